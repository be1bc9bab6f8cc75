/*
 * Drives MainActivity's Lines and Favorites tabs. The lists fill after setup returns, so the
 * helpers wait with TestSupport.idleUntil until an adapter shows the expected line ids, compared
 * as a List.toString string. The search box filters by line number, place or street. Tapping a row
 * sets LineDataManager's current line and starts TimesActivity. Favourites change from the
 * timetable menu or a row's star, are read back by MainApplication.onCreate after newProcess, and
 * the main screen refreshes its stars and Favorites tab when it resumes.
 */
package com.synetix.onibus.sp.metropolitanos.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.synetix.onibus.sp.metropolitanos.MainApplication;
import com.synetix.onibus.sp.metropolitanos.R;
import com.synetix.onibus.sp.metropolitanos.TestSupport;
import com.synetix.onibus.sp.metropolitanos.activities.MainActivity;
import com.synetix.onibus.sp.metropolitanos.activities.TimesActivity;
import com.synetix.onibus.sp.metropolitanos.activities.TimesActivityTest;
import com.synetix.onibus.sp.metropolitanos.model.Linha;
import com.synetix.onibus.sp.metropolitanos.model.LinhaSummary;
import com.synetix.onibus.sp.metropolitanos.util.LineDataManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LinesTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        TestSupport.newProcess();
    }

    private static MainActivity startMain() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Setup returns before the line list is filled, so the helper waits until the adapter has
        // at least one row.
        TestSupport.idleUntil(() -> lines(main).getAdapter().getCount() > 0);
        return main;
    }

    private static ListView lines(MainActivity main) {
        return main.findViewById(R.id.frag_lines_listview);
    }

    private static List<String> textualIds(ListAdapter adapter) {
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            // The adapter may hold either full Linha objects or summaries, so both kinds of id are
            // read; any other item type would throw ClassCastException.
            ids.add(item instanceof Linha ? ((Linha) item).getTextualId() : ((LinhaSummary) item).getTextId());
        }
        return ids;
    }

    private static void search(MainActivity main, String text, String expected) throws Exception {
        Toolbar toolbar = main.findViewById(R.id.main_toolbar);
        ((SearchView) toolbar.getMenu().findItem(R.id.action_search).getActionView()).setQuery(text, false);
        // The query is set without submitting, so the list filters as the user types; the helper
        // then waits until the ids shown equal the expected string exactly.
        TestSupport.idleUntil(() -> textualIds(lines(main).getAdapter()).toString().equals(expected));
    }

    /** Moves to the Favorites tab and waits for it to list the expected lines. */
    private static void favorites(MainActivity main, String expected) throws Exception {
        ViewPager pager = main.findViewById(R.id.main_pager);
        // Moving to page 0 and then to 1 forces a page change even when the Favorites tab is
        // already the current page.
        pager.setCurrentItem(0, false);
        pager.setCurrentItem(1, false);
        favoritesListed(main, expected);
    }

    /** Waits for the Favorites tab to list the expected lines (hidden when none). */
    private static void favoritesListed(MainActivity main, String expected) throws Exception {
        ListView list = main.findViewById(R.id.favoritesListView);
        // A hidden list means the tab shows no favourites, which only matches "[]"; otherwise the
        // adapter must exist and list exactly the expected ids.
        TestSupport.idleUntil(() -> list.getVisibility() == View.GONE ? expected.equals("[]")
                : list.getAdapter() != null && textualIds(list.getAdapter()).toString().equals(expected));
    }

    @Test
    public void linesTabListsSearchesAndOpensALine() throws Exception {
        MainActivity main = startMain();
        ListView list = lines(main);
        assertEquals("[107, 215, 290, 388A, 430]", textualIds(list.getAdapter()).toString());
        // Each row's name joins the textual id and the line's full name with " - ".
        assertEquals("290 - Osasco (Terminal) - São Paulo (Metrô Barra Funda)",
                ((TextView) list.getChildAt(2).findViewById(R.id.line_name)).getText().toString());

        search(main, "embu", "[430]");
        search(main, "Rua da Consolação", "[215, 430]");
        // A lower-case prefix of that street finds the same two lines, so matching ignores case
        // and accepts partial words.
        search(main, "consola", "[215, 430]");
        search(main, "Autonomistas", "[107, 290, 388A]");
        // An empty query brings back all five lines.
        search(main, "", "[107, 215, 290, 388A, 430]");

        list.performItemClick(list.getChildAt(2), 2, 2);
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(TimesActivity.class.getName(), next.getComponent().getClassName());
        // The current line holds the id "0290", while the list shows its textual id "290".
        assertEquals("0290", LineDataManager.getInstance().getCurrentLine().getId());
    }

    @Test
    public void favouriteShowsInItsTabAndOutlivesARestart() throws Exception {
        TimesActivity times = TimesActivityTest.open("0290");
        times.onOptionsItemSelected(new RoboMenuItem(R.id.action_line_favorite));
        TimesActivityTest.idle();
        assertEquals("Adicionado aos favoritos!", TimesActivityTest.snackbar(times));
        assertTrue(LineDataManager.getInstance().isFavorite("0290"));
        // A fresh main screen lists the new favourite in its tab.
        favorites(startMain(), "[290]");

        // A new process reads the favourites back as the application starts
        TestSupport.newProcess();
        // The new process has no favourites in memory until the application is created again.
        assertFalse(LineDataManager.getInstance().isFavorite("0290"));
        ((MainApplication) context).onCreate();
        // MainApplication.onCreate reads back the favourite saved by the previous process.
        assertTrue(LineDataManager.getInstance().isFavorite("0290"));
        MainActivity main = startMain();
        favorites(main, "[290]");

        // The star in the lines list removes it, for good
        lines(main).getChildAt(2).findViewById(R.id.line_favorite).performClick();
        // Tapping the star on row 2 removes 290 from the favourites right away.
        assertFalse(LineDataManager.getInstance().isFavorite("0290"));
        favorites(main, "[]");
        TestSupport.newProcess();
        ((MainApplication) context).onCreate();
        // The removal was saved too, since a further restart does not bring 290 back.
        assertFalse(LineDataManager.getInstance().isFavorite("0290"));
    }

    @Test
    public void starsAndFavoritesTabFollowATimetableWhenTheMainScreenComesBack() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        TestSupport.idleUntil(() -> lines(main).getAdapter().getCount() > 0);

        // 215 starred in its timetable: back on the main screen its row's star shows on, and a tap removes it
        TimesActivity times = TimesActivityTest.open("0215");
        times.onOptionsItemSelected(new RoboMenuItem(R.id.action_line_favorite));
        // The timetable changed the favourite while the main screen was in the background; pausing
        // and resuming it makes the screen refresh its rows.
        controller.pause().resume();
        TestSupport.idleUntil(() -> star(main, 1) == R.drawable.ic_star_on_24dp);
        lines(main).getChildAt(1).findViewById(R.id.line_favorite).performClick();
        assertFalse(LineDataManager.getInstance().isFavorite("0215"));
        // A tap on the star updates its drawable immediately, without waiting for a refresh.
        assertEquals(R.drawable.ic_star_off_24dp, star(main, 1));

        // 290 unstarred in a timetable opened from the Favorites tab: back there, the tab no longer lists it
        LineDataManager.getInstance().addFavorite("0290", context);
        favorites(main, "[290]");
        ListView list = main.findViewById(R.id.favoritesListView);
        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent next = shadowOf(main).getNextStartedActivity();
        // The main screen is paused before the timetable opens, as when another activity covers
        // it.
        controller.pause();
        times = Robolectric.buildActivity(TimesActivity.class, next).setup().get();
        times.onOptionsItemSelected(new RoboMenuItem(R.id.action_line_favorite));
        assertFalse(LineDataManager.getInstance().isFavorite("0290"));
        // Resuming the main screen makes the Favorites tab drop the line that was unstarred in the
        // timetable, leaving the list hidden.
        controller.resume();
        favoritesListed(main, "[]");
    }

    /** The drawable resource of the star on the given row of the Lines tab. */
    private static int star(MainActivity main, int row) {
        ImageView star = lines(main).getChildAt(row).findViewById(R.id.line_favorite);
        // getCreatedFromResId returns the resource the drawable was loaded from, so the on and off
        // stars can be compared by resource id.
        return shadowOf(star.getDrawable()).getCreatedFromResId();
    }
}
