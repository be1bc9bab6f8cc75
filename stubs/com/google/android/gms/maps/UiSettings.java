// Stand-in for Google Maps' UiSettings: nothing is drawn, so there is no button to show.
package com.google.android.gms.maps;

public final class UiSettings {

    UiSettings() {
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
    }
}
