// Stand-in for Google Maps' SupportMapFragment: an empty view, and one GoogleMap stand-in handed
// to every getMapAsync caller.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

public class SupportMapFragment extends Fragment {

    private final GoogleMap map = new GoogleMap();

    /** Layouts create it from <fragment android:name="...">, hence the public no-arg form. */
    public SupportMapFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return new FrameLayout(inflater.getContext());
    }

    /**
     * Calls back with the map on the main thread, posted, as the name says: a Play services answer
     * (a Task's listener) asked for earlier may reach the main thread first.
     */
    public void getMapAsync(final OnMapReadyCallback callback) {
        // Any thread may call here; the real getMapAsync throws IllegalStateException off the main
        // thread.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onMapReady(map);
            }
        });
    }
}
