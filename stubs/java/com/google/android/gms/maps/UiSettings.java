// Stand-in for Google Play services (a device/renderer stand-in written from this app's callers).
package com.google.android.gms.maps;

/** The map's on-screen controls and gestures. */
public final class UiSettings {

    UiSettings() {
    }

    // The plain renderer draws no controls and takes no gestures: these settings change nothing.

    public void setZoomControlsEnabled(boolean enabled) {
    }

    public void setMapToolbarEnabled(boolean enabled) {
    }

    public void setAllGesturesEnabled(boolean enabled) {
    }
}
