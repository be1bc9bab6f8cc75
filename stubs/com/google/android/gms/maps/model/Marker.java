// Stand-in for Google Maps' Marker: a marker kept by the stand-in GoogleMap, visible at first.
package com.google.android.gms.maps.model;

public final class Marker {

    private final LatLng position;
    private boolean visible = true;
    private boolean infoWindowShown = false;

    public Marker(MarkerOptions options) {
        position = options.position;
    }

    public LatLng getPosition() {
        return position;
    }

    public boolean isInfoWindowShown() {
        return infoWindowShown;
    }

    public void showInfoWindow() {
        // Sets the flag even for a hidden marker, unlike Google Maps.
        infoWindowShown = true;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }
}
