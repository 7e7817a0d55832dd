// Stand-in for Google Play services (a device/renderer stand-in written from this app's callers).
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

/** A camera move made by CameraUpdateFactory and applied by GoogleMap.moveCamera / animateCamera. */
public final class CameraUpdate {
    interface Move {
        /** The new position, given the current one and the map's size in pixels. */
        CameraPosition apply(CameraPosition current, int widthPx, int heightPx, float density);
    }

    private final String description;
    private final Move move;

    CameraUpdate(String description, Move move) {
        this.description = description;
        this.move = move;
    }

    CameraPosition apply(CameraPosition current, int widthPx, int heightPx, float density) {
        return move.apply(current, widthPx, heightPx, density);
    }

    @Override
    public String toString() {
        return "CameraUpdate{" + description + "}";
    }
}
