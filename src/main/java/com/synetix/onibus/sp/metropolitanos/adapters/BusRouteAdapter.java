/*
 * Uses ArrayAdapter's own rows: each string in stops becomes the text of an inflated copy of
 * layout, in list order.
 */
package com.synetix.onibus.sp.metropolitanos.adapters;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

/**
 * The streets of an itinerary, one per row. The row layout must be a single TextView.
 */
public class BusRouteAdapter extends ArrayAdapter<String> {

    public BusRouteAdapter(Context context, int layout, List<String> stops) {
        super(context, layout, stops);
    }
}
