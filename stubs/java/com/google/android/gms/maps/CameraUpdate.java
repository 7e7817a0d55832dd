// Stand-in for Google Play services (a device/renderer stand-in written from this app's callers).
package com.google.android.gms.maps;

/**
 * A camera move made by CameraUpdateFactory for GoogleMap.moveCamera / animateCamera. The map
 * renders nothing, so a move is only what it asks for.
 */
public final class CameraUpdate {
    private final String description;

    CameraUpdate(String description) {
        this.description = description;
    }

    @Override
    public String toString() {
        return "CameraUpdate{" + description + "}";
    }
}
