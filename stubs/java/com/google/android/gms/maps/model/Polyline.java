// Stand-in for Google Play services (a device/renderer stand-in written from this app's callers).
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

/** A line drawn on a GoogleMap, holding its own copy of the points and style it was added with. */
public final class Polyline {
    private final String id;
    private final Runnable onRemove;
    /**
     * Unlike the Maps Polyline, which offers getPoints, setPoints, getColor and getWidth, this
     * stub reads these copies only in toString.
     */
    private final List<LatLng> points;
    private final float width;
    private final int color;

    /** onRemove takes the line off its map. */
    public Polyline(String id, PolylineOptions options, Runnable onRemove) {
        this.id = id;
        this.onRemove = onRemove;
        this.points = new ArrayList<>(options.getPoints());
        this.width = options.getWidth();
        this.color = options.getColor();
    }

    public void remove() {
        onRemove.run();
    }

    @Override
    public String toString() {
        return "Polyline{" + id + " points=" + points.size() + " color=#" + Integer.toHexString(color) + " width=" + width + "}";
    }
}
