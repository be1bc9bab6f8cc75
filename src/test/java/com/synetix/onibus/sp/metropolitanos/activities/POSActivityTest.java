/*
 * Tests the recharge points screen in Robolectric. start builds the activity and waits for rows.
 * rows reads each row as its name plus its distance, markers reaches the activity's private marker
 * map by reflection, keyed by latitude;longitude;name, and search sets a query and waits for the
 * expected count. The first test grants location, feeds a fix, and checks ordering, marker
 * visibility under search and the camera move on a tap. The second denies permission and checks
 * the snackbar and name ordering.
 */
package com.synetix.onibus.sp.metropolitanos.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;
import com.synetix.onibus.sp.metropolitanos.R;
import com.synetix.onibus.sp.metropolitanos.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/** Job 10: the recharge points by distance, their search, the map markers and the camera. */
@RunWith(RobolectricTestRunner.class)
public class POSActivityTest {

    private POSActivity activity;
    private ListView list;

    @Before
    public void setUp() throws Exception {
        // Only the fresh process is set up here; each test sets its own permission state before
        // calling start.
        TestSupport.newProcess();
    }

    /** Starts the screen and waits for the points and the map. */
    private void start() throws InterruptedException {
        activity = Robolectric.buildActivity(POSActivity.class).setup().get();
        list = activity.findViewById(R.id.pos_list);
        // The points arrive asynchronously, so the adapter is polled rather than read right after
        // setup.
        TestSupport.idleUntil(() -> list.getAdapter().getCount() > 0);
        // A final idle runs whatever the main looper still holds once the rows are in.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Each row as the list shows it: "name distance". */
    private List<String> rows() {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Passing null forces a fresh view for each position, independent of what the list has
            // laid out.
            View row = list.getAdapter().getView(i, null, list);
            rows.add(((TextView) row.findViewById(R.id.pos_name)).getText() + " "
                    + ((TextView) row.findViewById(R.id.pos_distance)).getText());
        }
        return rows;
    }

    @SuppressWarnings("unchecked")
    private Map<String, Marker> markers() throws Exception {
        // Depends on POSActivity keeping a field named markers of this map type; a change there
        // fails here with a reflection error.
        Field field = POSActivity.class.getDeclaredField("markers");
        field.setAccessible(true);
        return (Map<String, Marker>) field.get(activity);
    }

    private int visibleMarkers() throws Exception {
        // Counts markers the map shows, which the search is expected to hide and reveal.
        return (int) markers().values().stream().filter(Marker::isVisible).count();
    }

    private void search(SearchView searchView, String query) throws InterruptedException {
        searchView.setQuery(query, false);
        // The expected count is tied to this data: a query shorter than two characters still gives
        // all 8 points, and a longer one gives 1. For example, "s" waits for 8 and "sao bernardo"
        // waits for 1.
        TestSupport.idleUntil(() -> list.getAdapter().getCount() == (query.length() < 2 ? 8 : 1));
    }

    @Test
    public void pointsByDistanceSearchDrivesMarkersAndTapMovesCamera() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Permission and an enabled GPS provider are set before start so the screen can ask for
        // updates when it is created.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        start();
        // The device reports where it is (the screen's default spot) to the updates the screen asked for.
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(-22.9090325);
        here.setLongitude(-47.0624005);
        here.setTime(System.currentTimeMillis());
        // The fix goes to the location listeners the screen registered; the rows below expect it
        // to drive a nearest-first order.
        shadowOf(locationManager).simulateLocation(here);
        shadowOf(Looper.getMainLooper()).idle();

        // Nearest first, with distances under a kilometre in metres and larger ones in kilometres,
        // as in 315m, 1.4km and 11km.
        assertEquals(Arrays.asList("Banca Barão de Jaguara 315m", "Farmácia Popular Glória 575m",
                "Café e Recarga Cambuí 936m", "Papelaria Itapura 1.4km", "Lotérica Guanabara 2.4km",
                "Drogaria São Bernardo 2.9km", "Mercado Taquaral 3.9km", "Terminal Barão Geraldo 11km"), rows());
        assertEquals(8, visibleMarkers());

        Toolbar toolbar = activity.findViewById(R.id.pos_toolbar);
        MenuItem searchItem = toolbar.getMenu().findItem(R.id.action_search);
        searchItem.expandActionView();
        SearchView searchView = (SearchView) searchItem.getActionView();
        // The query has no accents, yet it matches the accented name.
        search(searchView, "sao bernardo");
        assertEquals(Arrays.asList("Drogaria São Bernardo 2.9km"), rows());
        assertEquals(1, visibleMarkers());
        assertTrue(markers().get("-22.93;-47.08;Drogaria São Bernardo").isVisible());
        search(searchView, "s");
        assertEquals(8, visibleMarkers());

        // A one-element array lets the lambda hand the map out.
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.pos_map))
                .getMapAsync(googleMap -> map[0] = googleMap);
        // The map callback is delivered on the main thread, so the looper is idled before map[0]
        // is read.
        shadowOf(Looper.getMainLooper()).idle();
        Marker cambui = markers().get("-22.903;-47.056;Café e Recarga Cambuí");
        // Checks that the camera is not already on the target, so the next assertion proves the
        // tap moved it.
        assertNotEquals(cambui.getPosition(), map[0].getCameraPosition().target);
        // Row 2 is the third nearest point, which is the Cambuí point in the sorted list above.
        list.performItemClick(list.getChildAt(2), 2, 2);
        assertEquals(cambui.getPosition(), map[0].getCameraPosition().target);
    }

    @Test
    public void withoutLocationPermissionSnackbarSaysSoAndListKeepsNameOrder() throws Exception {
        start();
        // The denial is delivered straight to the callback, as if the user had refused.
        activity.onRequestPermissionsResult(99, new String[] {Manifest.permission.ACCESS_FINE_LOCATION},
                new int[] {PackageManager.PERMISSION_DENIED});
        shadowOf(Looper.getMainLooper()).idle();

        TextView snackbar = activity.findViewById(com.google.android.material.R.id.snackbar_text);
        assertEquals("Sem a sua localização não é possivel determinar os pontos mais próximos",
                snackbar.getText().toString());
        // With no fix the names stay in alphabetic order and the distance text is empty, which
        // leaves the trailing space that rows adds.
        assertEquals(Arrays.asList("Banca Barão de Jaguara ", "Café e Recarga Cambuí ", "Drogaria São Bernardo ",
                "Farmácia Popular Glória ", "Lotérica Guanabara ", "Mercado Taquaral ", "Papelaria Itapura ",
                "Terminal Barão Geraldo "), rows());
    }
}
