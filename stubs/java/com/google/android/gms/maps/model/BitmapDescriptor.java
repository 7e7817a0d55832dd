// Stand-in for Google Play services (a device/renderer stand-in written from this app's callers).
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

/**
 * A marker image, keeping what it was made from: a Bitmap, or the default marker with an
 * optional hue. The getters are the renderer's view of it.
 */
public final class BitmapDescriptor {
    private final Bitmap bitmap;
    private final boolean defaultMarker;
    private final Float hue;

    BitmapDescriptor(Bitmap bitmap, boolean defaultMarker, Float hue) {
        this.bitmap = bitmap;
        this.defaultMarker = defaultMarker;
        this.hue = hue;
    }

    /** The Bitmap given to fromBitmap, or null. */
    public Bitmap getBitmap() {
        return bitmap;
    }

    /** The hue given to defaultMarker(hue), or null. */
    public Float getHue() {
        return hue;
    }

    @Override
    public String toString() {
        if (defaultMarker) {
            return "BitmapDescriptor{defaultMarker" + (hue != null ? " hue=" + hue : "") + "}";
        }
        return "BitmapDescriptor{bitmap " + bitmap.getWidth() + "x" + bitmap.getHeight() + "}";
    }
}
