/*
 * Checks the About screen in Robolectric: the expandable list has seven groups, the first
 * question's text is right, and clicking group 5 expands it so that its answer appears as flat row
 * 6 containing the version string.
 */
package com.synetix.onibus.sp.metropolitanos.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.synetix.onibus.sp.metropolitanos.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Job 12: the FAQ as an expandable list. */
@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void listsSevenQuestionsAndTheSixthExpandsToTheVersion() {
        AboutActivity activity = Robolectric.buildActivity(AboutActivity.class).setup().get();
        ExpandableListView list = activity.findViewById(R.id.about_list);
        assertEquals(7, list.getExpandableListAdapter().getGroupCount());
        // The rows as the list shows them: groups, and the children of expanded groups.
        ListAdapter rows = list.getAdapter();
        assertEquals("Quais são os termos de uso e a política de privacidade deste aplicativo?",
                text(rows.getView(0, null, list), R.id.about_question));

        // Flat row 5 is group 5 because every group before it is collapsed; the click goes through
        // the list's own handling, which expands the group.
        list.performItemClick(rows.getView(5, null, list), 5, rows.getItemId(5));
        assertTrue(list.isGroupExpanded(5));
        // Once group 5 is expanded, its child sits right after it at flat position 6.
        assertTrue(text(rows.getView(6, null, list), R.id.about_answer).contains("Versão: 2.1.10"));
    }
}
