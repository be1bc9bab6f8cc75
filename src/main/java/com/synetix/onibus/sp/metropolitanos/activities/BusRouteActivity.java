/*
 * Lists the stops of one bus route passed in through the intent, with optional line and itinerary
 * headers and an up arrow that acts as back. The caller must put the stop list under EXTRA_ITEMS
 * and may add EXTRA_LINE and EXTRA_ITINERARY strings.
 */
package com.synetix.onibus.sp.metropolitanos.activities;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.synetix.onibus.sp.metropolitanos.R;
import com.synetix.onibus.sp.metropolitanos.adapters.BusRouteAdapter;

import java.util.List;

/**
 * Receives a list of strings as intent extra, containing the stops of a route
 */
public class BusRouteActivity extends BaseActivity {

    // Intent extras key
    public static String EXTRA_ITEMS = "S";
    public static String EXTRA_LINE = "L";
    public static String EXTRA_ITINERARY = "D";

    private Toolbar toolbar;
    private CoordinatorLayout coordinatorLayout;
    private ListView routeListView;
    private BusRouteAdapter adapter;
    private List<String> stops = null;

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        // When there are no extras, or no stop list below, onCreate returns before setContentView,
        // so the activity stays open with no layout and no toolbar.
        if(getIntent() == null || getIntent().getExtras() == null){
            return;
        }

        // getStringArrayList returns null if the extra is absent or was stored as another type,
        // and the next check covers that case.
        stops = getIntent().getExtras().getStringArrayList(EXTRA_ITEMS);

        if(stops == null){
            return;
        }

        setContentView(R.layout.bus_route_activity);
        coordinatorLayout = findViewById(R.id.route_coordinatorLayout);
        toolbar = findViewById(R.id.route_toolbar);
        // Toolbar: apply over Actionbar
        this.setSupportActionBar(toolbar);
        // Toolbar: enable support Actionbar to use toolbar features such as back button
        androidx.appcompat.app.ActionBar actionbar = this.getSupportActionBar();
        if (actionbar != null) {
            actionbar.setDisplayHomeAsUpEnabled(true);
            actionbar.setDisplayShowHomeEnabled(true);
        }

        routeListView = findViewById(R.id.bus_route_list);
        adapter = new BusRouteAdapter(this, R.layout.bus_route_list_item, stops);
        routeListView.setAdapter(adapter);
        // The nolines view is shown in place of the list when the stop list is empty.
        routeListView.setEmptyView(findViewById(R.id.nolines));

        // Line and itinerary headers, hidden when not given
        String line = getIntent().getExtras().getString(EXTRA_LINE, null);
        // getString with a null default means a missing header extra hides its TextView, and GONE
        // also frees the space the view would take.
        TextView lineTextview = findViewById(R.id.bus_route_line);
        if(line != null)
            lineTextview.setText(line);
        else
            lineTextview.setVisibility(View.GONE);
        String iti = getIntent().getExtras().getString(EXTRA_ITINERARY, null);
        TextView itiTextview = findViewById(R.id.bus_route_iti);
        if(iti != null)
            itiTextview.setText(iti);
        else
            itiTextview.setVisibility(View.GONE);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The up arrow is treated as back, and returning true marks the click as handled.
        if (id == android.R.id.home) {
            this.onBackPressed();
            return true;
        } else
            return super.onOptionsItemSelected(item);
    }

}
