// Stand-in for Google Play services (a device/renderer stand-in written from this app's callers).
package com.google.android.gms.maps;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The map a SupportMapFragment hands out. It renders nothing; it keeps the markers, polylines and
 * marker click listener drawn on or given to it, which getMarkers(), getPolylines() and
 * getOnMarkerClickListener() expose for inspection.
 */
public final class GoogleMap {
    public static final int MAP_TYPE_NORMAL = 1;

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    private final Context context;
    private final UiSettings uiSettings = new UiSettings();
    private final List<Marker> markers = new ArrayList<>();
    private final List<Polyline> polylines = new ArrayList<>();
    private int nextMarkerId;
    private int nextPolylineId;
    private OnMarkerClickListener onMarkerClickListener;

    GoogleMap(Context context) {
        this.context = context;
    }

    /**
     * No main-thread check is made here, whereas Play services throws IllegalStateException when
     * the map is used off the main thread.
     */
    public Marker addMarker(MarkerOptions options) {
        if (options.getPosition() == null) {
            throw new IllegalArgumentException("Marker position must not be null.");
        }
        final Marker[] created = new Marker[1];
        created[0] = new Marker("m" + nextMarkerId++, options, new Runnable() {
            @Override
            public void run() {
                markers.remove(created[0]);
            }
        });
        markers.add(created[0]);
        return created[0];
    }

    public Polyline addPolyline(PolylineOptions options) {
        final Polyline[] created = new Polyline[1];
        created[0] = new Polyline("pl" + nextPolylineId++, options, new Runnable() {
            @Override
            public void run() {
                polylines.remove(created[0]);
            }
        });
        polylines.add(created[0]);
        return created[0];
    }

    /** Removes every marker and polyline. */
    public void clear() {
        markers.clear();
        polylines.clear();
    }

    /** The markers on the map now, in the order they were added. */
    public List<Marker> getMarkers() {
        return Collections.unmodifiableList(new ArrayList<>(markers));
    }

    /** The polylines on the map now, in the order they were added. */
    public List<Polyline> getPolylines() {
        return Collections.unmodifiableList(new ArrayList<>(polylines));
    }

    public void moveCamera(CameraUpdate update) {
        applyCamera(update);
    }

    /** Applied at once (the stand-in does not animate). */
    public void animateCamera(CameraUpdate update) {
        applyCamera(update);
    }

    /** Checks the move; the stand-in renders nothing, so there is no camera to turn. */
    private void applyCamera(CameraUpdate update) {
        if (update == null) {
            throw new NullPointerException("CameraUpdate must not be null");
        }
    }

    /** The stand-in draws one plain map whatever the type. */
    public void setMapType(int type) {
    }

    /** Needs ACCESS_FINE_LOCATION or ACCESS_COARSE_LOCATION, as on a device. */
    public void setMyLocationEnabled(boolean enabled) {
        if (enabled
                && context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            throw new SecurityException("my location requires permission ACCESS_FINE_LOCATION or ACCESS_COARSE_LOCATION");
        }
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    /**
     * The listener is only stored and nothing here ever calls it, whereas on a device a tap on a
     * marker does.
     */
    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        onMarkerClickListener = listener;
    }

    /** The listener set with setOnMarkerClickListener, or null. */
    public OnMarkerClickListener getOnMarkerClickListener() {
        return onMarkerClickListener;
    }

}
