/*
 * Checks the problem report dialog opened from the timetable menu, tagged "report". A problem type
 * must be chosen, and the "other" type also needs a comment. A valid report closes the dialog,
 * logs a "problem" analytics event naming the item and the line it concerns, and shows a thank-you
 * snackbar. Events are read back from the log that ShadowLog captures under the FirebaseAnalytics
 * tag. A second test shows that a report sent after recreation still names the line.
 */
package com.synetix.onibus.sp.metropolitanos.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.RadioGroup;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.synetix.onibus.sp.metropolitanos.R;
import com.synetix.onibus.sp.metropolitanos.TestSupport;
import com.synetix.onibus.sp.metropolitanos.activities.TimesActivity;
import com.synetix.onibus.sp.metropolitanos.activities.TimesActivityTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ReportTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.newProcess();
    }

    private static List<String> problemsLogged() {
        List<String> events = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FirebaseAnalytics")) {
            // Only messages that start with "event problem " count; other analytics logging under
            // the same tag is ignored.
            if (item.msg.startsWith("event problem ")) {
                events.add(item.msg);
            }
        }
        return events;
    }

    private static void send(AlertDialog dialog, int option, String comment) {
        RadioGroup options = dialog.findViewById(R.id.radio_group);
        // Option 0 means no choice, so the group is cleared and no radio button stays checked.
        if (option == 0) {
            options.clearCheck();
        } else {
            options.check(option);
        }
        ((EditText) dialog.findViewById(R.id.input_comment)).setText(comment);
        // The positive button is pressed after each setup; a rejected report leaves the dialog
        // open, so one dialog serves every attempt in a test.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TimesActivityTest.idle();
    }

    @Test
    public void reportNeedsATypeAndACommentForOther() throws Exception {
        TimesActivity activity = TimesActivityTest.open("0290");
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_report));
        TimesActivityTest.idle();
        AlertDialog dialog = (AlertDialog) ((DialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("report")).getDialog();
        assertEquals("Enviar", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());

        // "Outro problema" wants a comment of 3 characters or more
        send(dialog, R.id.option_other, " ab ");
        // " ab " has 4 characters but only 2 once trimmed, so the report is refused and the dialog
        // stays open.
        assertTrue(dialog.isShowing());
        // No type chosen: nothing is sent, whatever the comment
        send(dialog, 0, "horário errado");
        assertTrue(dialog.isShowing());
        // Neither refused attempt logged an event or showed a snackbar.
        assertEquals(0, problemsLogged().size());
        assertNull(TimesActivityTest.snackbar(activity));

        // The "line" type needs no comment, so an empty one is accepted.
        send(dialog, R.id.option_line, "");
        assertFalse(dialog.isShowing());
        assertEquals(1, problemsLogged().size());
        // The logged message is passed as the assertion message, so a failure shows the whole
        // event.
        assertTrue(problemsLogged().get(0), problemsLogged().get(0).contains("item_name=linha"));
        // The event names the line by its full name, with "São Paulo" before the metro station.
        assertTrue(problemsLogged().get(0).contains("reported_on=Osasco (Terminal) - São Paulo (Metrô Barra Funda)"));
        assertEquals("Obrigado por reportar este problema e contribuir para a melhoria do aplicativo.",
                TimesActivityTest.snackbar(activity));
    }

    @Test
    public void aReportSentAfterTheScreenTurnsNamesTheLine() throws Exception {
        ActivityController<TimesActivity> controller = TimesActivityTest.open(TimesActivityTest.line("0290"));
        controller.get().onOptionsItemSelected(new RoboMenuItem(R.id.action_report));
        TimesActivityTest.idle();
        // The screen is recreated while the report dialog is open; the fragment is restored under
        // the same tag.
        controller.recreate();
        TimesActivityTest.idle();

        AlertDialog dialog = (AlertDialog) ((DialogFragment) controller.get().getSupportFragmentManager()
                .findFragmentByTag("report")).getDialog();
        // The "time" type is accepted with an empty comment, and the restored dialog still knows
        // which line it reports on.
        send(dialog, R.id.option_time, "");
        assertFalse(dialog.isShowing());
        assertEquals(1, problemsLogged().size());
        assertTrue(problemsLogged().get(0).contains("reported_on=Osasco (Terminal) - São Paulo (Metrô Barra Funda)"));
    }
}
