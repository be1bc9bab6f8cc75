/*
 * Drives the timetable screen for a line and provides helpers that ReminderTest, ReportTest and
 * LinesTest reuse. line() looks up a Linha in the app's data through LineDataManager's summaries.
 * open() makes that line the shared current line before building TimesActivity, which reads it
 * from there. idle() moves the main looper's clock ahead 400 ms so delayed posts run. The tests
 * cover the title, fare, itinerary dropdown and day-type pages, nameless itineraries, recreation,
 * and the route and map actions.
 */
package com.synetix.onibus.sp.metropolitanos.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.synetix.onibus.sp.metropolitanos.R;
import com.synetix.onibus.sp.metropolitanos.TestSupport;
import com.synetix.onibus.sp.metropolitanos.model.Itinerarios;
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

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class TimesActivityTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.newProcess();
    }

    /** The line with this id, read from the app's data as the Lines tab reads it. */
    public static Linha line(String id) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Line data is loaded first because the summaries below are read from it.
        TestSupport.loadLineData(context);
        for (LinhaSummary summary : LineDataManager.getInstance().getLineSummaries(context)) {
            if (summary.getId().equals(id)) {
                // The first summary with an equal id is expanded into the full Linha, with its
                // itineraries and times; if no id matches, the method returns null.
                return summary.getFullLineInfo(context);
            }
        }
        return null;
    }

    /** Opens TimesActivity on a line as the Lines tab does, and lets its delayed scroll run. */
    public static ActivityController<TimesActivity> open(Linha line) {
        // This must happen before the activity is built, because the screen takes its line from
        // the manager and not from an intent.
        LineDataManager.getInstance().setCurrentLine(line);
        ActivityController<TimesActivity> controller = Robolectric.buildActivity(TimesActivity.class).setup();
        idle();
        return controller;
    }

    public static TimesActivity open(String id) throws Exception {
        return open(line(id)).get();
    }

    public static void idle() {
        // idleFor advances the main looper's clock 400 ms and runs every message due in that time,
        // including the screen's delayed scroll.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The text of the snackbar shown, or null. */
    public static String snackbar(Activity activity) {
        TextView text = activity.findViewById(com.google.android.material.R.id.snackbar_text);
        // Returns null when no snackbar text view is in the hierarchy, which the tests use to
        // assert that no message was shown.
        return text == null ? null : text.getText().toString();
    }

    /** The pager's page at the given position, shown first. */
    public static View page(Activity activity, int position) {
        ViewPager pager = activity.findViewById(R.id.pager);
        // Changes page without smooth scrolling and then idles, so the adapter builds the page
        // before the lookup.
        pager.setCurrentItem(position, false);
        idle();
        // Pages are tagged with their position; the int boxes to an Integer, which findViewWithTag
        // compares with equals.
        return pager.findViewWithTag(position);
    }

    /** The dropdown of line 290 lists its two itineraries and switches to the reverse one, and its times. */
    private static void switchesToTheReverseItinerary(TimesActivity activity) {
        ListView dropdown = activity.findViewById(R.id.times_page_dropdown_list);
        assertEquals(2, dropdown.getAdapter().getCount());
        // A null view with position 1 and id 1 is enough to reach the list's item click listener.
        dropdown.performItemClick(null, 1, 1);
        idle();
        assertEquals("Metrô Barra Funda - Osasco (Terminal)", text(activity, R.id.iti_spinner));
        // Choosing the reverse itinerary changes the title and also the times; its weekday page
        // now starts at 05:20 instead of 05:00.
        assertEquals("05:20", ((GridView) page(activity, 0).findViewById(R.id.timeTable)).getAdapter().getItem(0));
    }

    @Test
    public void showsItinerariesPagesAndFare() throws Exception {
        TimesActivity activity = open("0290");
        assertEquals("Linha 290", activity.getSupportActionBar().getTitle().toString());
        assertEquals("Osasco (Terminal) - Metrô Barra Funda", text(activity, R.id.iti_spinner));
        assertEquals("TARIFA: R$5,30", text(activity, R.id.txtTarifario));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.txtTarifario).getVisibility());
        ViewPager pager = activity.findViewById(R.id.pager);
        assertEquals(3, pager.getAdapter().getCount());
        String[] types = {"Dias Úteis", "Sábado", "Domingos e Feriados"};
        String[] first = {"05:00", "05:30", "06:00"};
        int[] counts = {13, 8, 6};
        // Each page is checked against the arrays at the same index; for example, page 1 is
        // "Sábado", with 8 times starting at 05:30.
        for (int i = 0; i < 3; i++) {
            View page = page(activity, i);
            GridView grid = page.findViewById(R.id.timeTable);
            assertEquals(types[i], ((TextView) page.findViewById(R.id.timeType)).getText());
            assertEquals(counts[i], grid.getAdapter().getCount());
            assertEquals(first[i], grid.getAdapter().getItem(0));
        }

        switchesToTheReverseItinerary(activity);

        // Line 430 runs on weekdays only: a single page
        TimesActivity single = open("0430");
        // Opening another line replaces the shared current line, so the new screen shows 430 with
        // its own fare and a single weekday page.
        assertEquals("Linha 430", single.getSupportActionBar().getTitle().toString());
        assertEquals(1, ((ViewPager) single.findViewById(R.id.pager)).getAdapter().getCount());
        assertEquals("Dias Úteis", ((TextView) page(single, 0).findViewById(R.id.timeType)).getText());
        assertEquals("TARIFA: R$6,60", text(single, R.id.txtTarifario));

        // Without a current line the screen closes at once
        assertTrue(Robolectric.buildActivity(TimesActivity.class).setup().get().isFinishing());
    }

    @Test
    public void itinerariesWithoutANameAreLeftOutOfTheDropdown() throws Exception {
        Linha line = line("0290");
        // After both inserts the list reads null, forward, empty Itinerarios, reverse: two entries
        // with no name around the two real ones.
        line.getItinerarios().add(0, null);
        line.getItinerarios().add(2, new Itinerarios());
        TimesActivity activity = open(line).get();
        // The dropdown still lists two entries and starts on the forward itinerary, so position 1
        // below maps to the reverse itinerary and not to the raw list index 1.
        assertEquals("Osasco (Terminal) - Metrô Barra Funda", text(activity, R.id.iti_spinner));
        assertEquals("05:00", ((GridView) page(activity, 0).findViewById(R.id.timeTable)).getAdapter().getItem(0));
        switchesToTheReverseItinerary(activity);
    }

    @Test
    public void aRecreatedScreenKeepsItsLine() throws Exception {
        ActivityController<TimesActivity> controller = open(line("0290"));
        // recreate destroys the activity and builds a new instance, as a screen rotation does.
        controller.recreate();
        idle();
        // The new instance neither finishes nor loses its line, title or itinerary.
        assertFalse(controller.get().isFinishing());
        assertEquals("Linha 290", controller.get().getSupportActionBar().getTitle().toString());
        assertEquals("Osasco (Terminal) - Metrô Barra Funda", text(controller.get(), R.id.iti_spinner));
    }

    @Test
    public void routeActionListsTheSelectedItinerarysStreets() throws Exception {
        TimesActivity activity = open("0290");
        ((ListView) activity.findViewById(R.id.times_page_dropdown_list)).performItemClick(null, 1, 1);
        idle();
        // The click on position 1 just above picked the reverse itinerary, so the route screen
        // must show that one; the RoboMenuItem carries only the id the handler checks.
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_bus_route));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(BusRouteActivity.class.getName(), next.getComponent().getClassName());

        BusRouteActivity route = Robolectric.buildActivity(BusRouteActivity.class, next).setup().get();
        assertEquals("Linha 290", text(route, R.id.bus_route_line));
        // The route screen receives the line and itinerary chosen on the timetable, and lists that
        // itinerary's 5 streets in order.
        assertEquals("Metrô Barra Funda - Osasco (Terminal)", text(route, R.id.bus_route_iti));
        ListView list = route.findViewById(R.id.bus_route_list);
        assertEquals(5, list.getAdapter().getCount());
        assertEquals("Rua Tagipuru", list.getAdapter().getItem(0));
        assertEquals("Av. dos Autonomistas", list.getAdapter().getItem(4));
    }

    @Test
    public void mapActionLoadsTheLinesMap() throws Exception {
        TimesActivity activity = open("0290");
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_bus_map));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(BusMapActivity.class.getName(), next.getComponent().getClassName());
        String url = "https://bustime.noxxonsat.com.br/emtu/emtu.html?linha=290";
        // The map address goes in the "mapUrl" extra, and its query carries the line number 290
        // and not the id 0290.
        assertEquals(url, next.getStringExtra("mapUrl"));

        BusMapActivity map = Robolectric.buildActivity(BusMapActivity.class, next).setup().get();
        // The map screen loads exactly the address it was given.
        assertEquals(url, shadowOf((WebView) map.findViewById(R.id.map_webview)).getLastLoadedUrl());
    }
}
