// Stand-in for Google Maps' GoogleMap: draws nothing and takes no taps; it keeps its camera, and
// each marker it adds keeps its own state.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

public final class GoogleMap {

    /** Told when the user taps a marker; true means the tap was handled. */
    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    private final UiSettings uiSettings = new UiSettings();
    private CameraPosition cameraPosition = new CameraPosition(new LatLng(0, 0), 0f);

    GoogleMap() {
    }

    public void moveCamera(CameraUpdate update) {
        // Target and zoom are kept as given; Google Maps clamps zoom to the map's allowed range.
        cameraPosition = new CameraPosition(update.target, update.zoom);
    }

    public CameraPosition getCameraPosition() {
        return cameraPosition;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    /** Nothing is drawn, so there is no location dot to show. */
    public void setMyLocationEnabled(boolean enabled) {
    }

    public Marker addMarker(MarkerOptions options) {
        return new Marker(options);
    }

    /** Nothing is drawn, so no marker is ever tapped. */
    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
    }
}
