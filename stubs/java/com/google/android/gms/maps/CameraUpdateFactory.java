// Stand-in for Google Play services (a device/renderer stand-in written from this app's callers).
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLngBounds;

/** Camera moves. */
public final class CameraUpdateFactory {

    private CameraUpdateFactory() {
    }

    /**
     * Works before any map is ready, unlike Play services, where CameraUpdateFactory throws until
     * the maps library is initialized.
     */
    public static CameraUpdate newCameraPosition(CameraPosition position) {
        if (position == null) {
            throw new NullPointerException("CameraPosition must not be null");
        }
        return new CameraUpdate("newCameraPosition " + position);
    }

    /** Fits the bounds in the map view less padding px on each side. */
    public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int padding) {
        return new CameraUpdate("newLatLngBounds " + bounds + " padding " + padding);
    }

    /** Fits the bounds in a width x height px box less padding px on each side. */
    public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int width, int height, int padding) {
        return new CameraUpdate("newLatLngBounds " + bounds + " " + width + "x" + height + " padding " + padding);
    }
}
