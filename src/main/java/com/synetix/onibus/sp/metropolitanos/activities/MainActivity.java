/*
 * Builds the hub screen. A ViewPager holds three fragment tabs titled from TAB_TITLES and tied to
 * a TabLayout, and the toolbar menu starts the recharge points, balance and about activities. The
 * SearchView's text goes to the lines tab on every change. The lines fragment is captured when the
 * pager instantiates page 0; until then typed text is dropped. An ad is requested into
 * adPlaceHolder on every resume.
 */
package com.synetix.onibus.sp.metropolitanos.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.synetix.onibus.sp.metropolitanos.R;
import com.synetix.onibus.sp.metropolitanos.fragments.FavoritesFragment;
import com.synetix.onibus.sp.metropolitanos.fragments.LinesFragment;
import com.synetix.onibus.sp.metropolitanos.fragments.NewsFragment;

/**
 * The hub: lines, favorites and news tabs, a search over the lines and the way to the other screens.
 */
public class MainActivity extends BaseActivity implements SearchView.OnQueryTextListener {

    /**
     * Order matters: index i titles pager page i, and the array's length sets the page count.
     */
    private static final String[] TAB_TITLES = {"Linhas", "Favoritos", "Notícias"};

    // The lines tab, kept for the search
    private LinesFragment linesFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.main_activity);

        Toolbar toolbar = findViewById(R.id.main_toolbar);
        this.setSupportActionBar(toolbar);

        ViewPager pager = findViewById(R.id.main_pager);
        // The fragments track the tab shown through setUserVisibleHint.
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager(),
                FragmentPagerAdapter.BEHAVIOR_SET_USER_VISIBLE_HINT) {
            @Override
            public Fragment getItem(int position) {
                // Positions 0 and 1 give lines and favourites; any other position, which with
                // three pages is 2, gives news.
                switch (position) {
                    case 0:
                        return new LinesFragment();
                    case 1:
                        return new FavoritesFragment();
                    default:
                        return new NewsFragment();
                }
            }

            // getItem is skipped for fragments the FragmentManager restores, so the lines tab is
            // caught here.
            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // The parent returns either the fragment the FragmentManager already holds for
                // this position or a new one from getItem.
                Object fragment = super.instantiateItem(container, position);
                if (position == 0) {
                    linesFragment = (LinesFragment) fragment;
                }
                return fragment;
            }

            @Override
            public int getCount() {
                // Three pages, so getItem is never asked for a position above 2.
                return TAB_TITLES.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return TAB_TITLES[position];
            }
        });
        TabLayout tabs = findViewById(R.id.main_tabs);
        tabs.setupWithViewPager(pager);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.activity_main_actions, menu);
        getMenuInflater().inflate(R.menu.main_actions, menu);
        // The search item comes from the inflated menus, and its action view is the SearchView
        // this activity listens to.
        SearchView searchView = (SearchView) menu.findItem(R.id.action_search).getActionView();
        searchView.setOnQueryTextListener(this);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Each known item picks a target activity; any other item falls through to the parent and
        // returns its answer.
        Class<?> screen;
        switch (item.getItemId()) {
            case R.id.action_pos:
                screen = POSActivity.class;
                break;
            case R.id.action_saldo:
                screen = SaldoActivity.class;
                break;
            case R.id.action_about:
                screen = AboutActivity.class;
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        // A plain explicit intent with no extras.
        startActivity(new Intent(this, screen));
        return true;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Null until the pager has made page 0, so a query typed before then is ignored rather
        // than crashing.
        if (linesFragment != null) {
            linesFragment.filterLines(newText);
        }
        return true;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // false: the SearchView hides the keyboard
        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Called on each resume rather than once in onCreate, so the ad is loaded again whenever
        // the screen comes back to the front.
        loadAd(R.id.adPlaceHolder);
    }
}
