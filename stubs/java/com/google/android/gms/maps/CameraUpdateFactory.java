// Stand-in for Google Play services (a device/renderer stand-in written from this app's callers).
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

/**
 * Camera moves. The bounds moves compute the centre and the largest zoom at which the bounds fit
 * in the map (or the given size) less the padding, on a Web-Mercator world 256 dp wide at zoom 0.
 */
public final class CameraUpdateFactory {
    static final float MIN_ZOOM = 2f;
    static final float MAX_ZOOM = 21f;

    private CameraUpdateFactory() {
    }

    public static CameraUpdate newCameraPosition(final CameraPosition position) {
        if (position == null) {
            throw new NullPointerException("CameraPosition must not be null");
        }
        return new CameraUpdate("newCameraPosition " + position, new CameraUpdate.Move() {
            @Override
            public CameraPosition apply(CameraPosition current, int w, int h, float density) {
                return position;
            }
        });
    }

    /** Fits the bounds in the map view less padding px on each side. */
    public static CameraUpdate newLatLngBounds(final LatLngBounds bounds, final int padding) {
        return new CameraUpdate("newLatLngBounds " + bounds + " padding " + padding, new CameraUpdate.Move() {
            @Override
            public CameraPosition apply(CameraPosition current, int w, int h, float density) {
                return fit(bounds, w, h, padding, density);
            }
        });
    }

    /** Fits the bounds in a width x height px box less padding px on each side. */
    public static CameraUpdate newLatLngBounds(final LatLngBounds bounds, final int width, final int height, final int padding) {
        return new CameraUpdate("newLatLngBounds " + bounds + " " + width + "x" + height + " padding " + padding,
                new CameraUpdate.Move() {
                    @Override
                    public CameraPosition apply(CameraPosition current, int w, int h, float density) {
                        return fit(bounds, width, height, padding, density);
                    }
                });
    }

    private static double mercatorY(double latitudeDegrees) {
        double lat = Math.toRadians(Math.max(-85.05112878, Math.min(85.05112878, latitudeDegrees)));
        return Math.log(Math.tan(Math.PI / 4 + lat / 2));
    }

    static CameraPosition fit(LatLngBounds bounds, int widthPx, int heightPx, int paddingPx, float density) {
        double ySouth = mercatorY(bounds.southwest.latitude);
        double yNorth = mercatorY(bounds.northeast.latitude);
        double lngSpan = bounds.northeast.longitude - bounds.southwest.longitude;
        if (lngSpan < 0) {
            lngSpan += 360.0;
        }
        double latFraction = (yNorth - ySouth) / (2 * Math.PI);
        double lngFraction = lngSpan / 360.0;
        double availableW = Math.max(1, widthPx - 2 * paddingPx) / density;
        double availableH = Math.max(1, heightPx - 2 * paddingPx) / density;
        double zoom = MAX_ZOOM;
        if (lngFraction > 0) {
            zoom = Math.min(zoom, log2(availableW / 256.0 / lngFraction));
        }
        if (latFraction > 0) {
            zoom = Math.min(zoom, log2(availableH / 256.0 / latFraction));
        }
        zoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom));
        double centerLat = Math.toDegrees(Math.atan(Math.sinh((ySouth + yNorth) / 2)));
        LatLng center = new LatLng(centerLat, bounds.getCenter().longitude);
        return new CameraPosition(center, (float) zoom, 0f, 0f);
    }

    private static double log2(double x) {
        return Math.log(x) / Math.log(2);
    }
}
