/*
 * Tests the hub in Robolectric after a fresh process and loaded line data, so the lines tab has
 * content when the activity is built. setUp idles the main looper once more to run posted work.
 * One test checks the tab titles and that each menu item starts its activity; the other checks
 * that the ad slot ends up GONE.
 */
package com.synetix.onibus.sp.metropolitanos.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.Menu;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import com.google.android.material.tabs.TabLayout;
import com.synetix.onibus.sp.metropolitanos.R;
import com.synetix.onibus.sp.metropolitanos.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        TestSupport.newProcess();
        TestSupport.loadLineData(RuntimeEnvironment.getApplication());
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Job 1: the hub's three tabs, and its menu opens the recharge points, balance and about screens. */
    @Test
    public void showsThreeTabsAndMenuOpensTheOtherScreens() {
        TabLayout tabs = activity.findViewById(R.id.main_tabs);
        String[] titles = {"Linhas", "Favoritos", "Notícias"};
        assertEquals(titles.length, tabs.getTabCount());
        for (int i = 0; i < titles.length; i++) {
            assertEquals(titles[i], tabs.getTabAt(i).getText().toString());
        }

        // The menu is read from the toolbar because the activity set that toolbar as its support
        // action bar.
        Menu menu = ((Toolbar) activity.findViewById(R.id.main_toolbar)).getMenu();
        int[] items = {R.id.action_pos, R.id.action_saldo, R.id.action_about};
        Class<?>[] screens = {POSActivity.class, SaldoActivity.class, AboutActivity.class};
        for (int i = 0; i < items.length; i++) {
            // performIdentifierAction routes the item to onOptionsItemSelected, where true means
            // handled. The started intent is then taken from the shadow's queue, in the order the
            // items were clicked.
            assertTrue(menu.performIdentifierAction(items[i], 0));
            assertEquals(screens[i].getName(),
                    shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        }
    }

    /** Job 13: no ad comes, so the banner slot collapses. */
    @Test
    public void adSlotCollapsesWhenTheAdFails() {
        assertEquals(View.GONE, activity.findViewById(R.id.adPlaceHolder).getVisibility());
    }
}
