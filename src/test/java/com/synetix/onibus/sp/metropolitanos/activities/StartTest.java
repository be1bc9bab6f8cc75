/*
 * Checks where the splash screen leads. With no link in remote config it starts MainActivity and
 * finishes. When alternate_package_link is set after the splash is created, it starts
 * AlternateActivity instead. That screen shows the link and opens it with an ACTION_VIEW intent.
 * Line data is loaded before each test, on top of the fresh process state.
 */
package com.synetix.onibus.sp.metropolitanos.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.synetix.onibus.sp.metropolitanos.R;
import com.synetix.onibus.sp.metropolitanos.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Map;

/** Job 1: the splash moves on to MainActivity, or to AlternateActivity when remote config names a link. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * The link the tests place in remote config, then expect to see displayed and opened.
     */
    private static final String LINK = "https://play.google.com/store/apps/details?id=example.novo";

    /** Remote config's fetched link outlives the defaults each screen's onCreate sets, as on a device. */
    public static class FetchedAlternateActivity extends AlternateActivity {
        @Override
        public void onContentChanged() {
            // super runs first so the layout is set up as usual; the link default is replaced
            // right after the content view is attached.
            super.onContentChanged();
            FirebaseRemoteConfig.getInstance().setDefaultsAsync(Map.<String, Object>of("alternate_package_link", LINK));
        }
    }

    @Before
    public void setUp() throws Exception {
        TestSupport.newProcess();
        TestSupport.loadLineData(RuntimeEnvironment.getApplication());
    }

    @Test
    public void splashOpensMainActivityAndFinishes() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void alternateLinkLeadsToAlternateActivityWhichOpensIt() {
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).create();
        // The link is set between create and start, after the splash's own onCreate has run, so
        // the splash can see it when it decides where to go.
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(Map.<String, Object>of("alternate_package_link", LINK));
        SplashActivity splash = controller.start().resume().get();
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(AlternateActivity.class.getName(), next.getComponent().getClassName());
        // A second call returns null: the splash started only AlternateActivity and not
        // MainActivity as well.
        assertNull(shadowOf(splash).getNextStartedActivity());
        assertTrue(splash.isFinishing());

        // Built from the splash's own intent, using the subclass that keeps the fetched link in
        // place.
        AlternateActivity alternate = Robolectric.buildActivity(FetchedAlternateActivity.class, next).setup().get();
        assertEquals(LINK, ((TextView) alternate.findViewById(R.id.alternate_link)).getText().toString());
        alternate.findViewById(R.id.alternate_open).performClick();
        Intent view = shadowOf(alternate).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.parse(LINK), view.getData());
    }
}
