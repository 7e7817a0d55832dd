// Stand-in for Google Play services (a device/renderer stand-in written from this app's callers).
package com.google.android.gms.location;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.google.android.gms.common.api.Status;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Keeps this app's registered fences and watches the device's GPS fixes through LocationManager.
 * When a fix crosses a fence (or, with the request's initial trigger, the first known position is
 * inside / outside it), the fence's PendingIntent is sent with the GeofencingEvent extras filled
 * in, plus LocationManager.KEY_PROXIMITY_ENTERING as a proximity alert would carry.
 */
final class GeofenceMonitor {
    static final int MAX_GEOFENCES = 100;
    static final int MAX_PENDING_INTENTS = 5;

    private static GeofenceMonitor instance;

    /** The monitor of the running application (a new Application gets a fresh monitor). */
    static synchronized GeofenceMonitor forContext(Context context) {
        Context app = DeviceLocation.appContext(context);
        if (instance == null || instance.context != app) {
            if (instance != null) {
                instance.stopListening();
            }
            instance = new GeofenceMonitor(app);
        }
        return instance;
    }

    private static final class Registration {
        final Geofence fence;
        final PendingIntent pendingIntent;
        final int initialTrigger;
        final long expiresAt; // elapsedRealtime, or Long.MAX_VALUE
        Boolean inside; // null until the first fix after registration

        Registration(Geofence fence, PendingIntent pendingIntent, int initialTrigger, long expiresAt) {
            this.fence = fence;
            this.pendingIntent = pendingIntent;
            this.initialTrigger = initialTrigger;
            this.expiresAt = expiresAt;
        }
    }

    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Fences live only in this process's memory and end when the process ends. Play services keeps
     * an app's fences after its process dies.
     */
    private final List<Registration> registrations = new ArrayList<>();
    private android.location.LocationListener gpsListener;

    private GeofenceMonitor(Context context) {
        this.context = context;
    }

    synchronized Status add(GeofencingRequest request, PendingIntent pendingIntent) {
        if (pendingIntent == null) {
            throw new NullPointerException("PendingIntent can not be null.");
        }
        DeviceLocation.requireFineLocationPermission(context);
        if (!DeviceLocation.gpsEnabled(context)) {
            return new Status(GeofenceStatusCodes.GEOFENCE_NOT_AVAILABLE, "Location is off");
        }
        dropExpired();
        Set<String> newIds = new LinkedHashSet<>();
        for (Geofence fence : request.getGeofences()) {
            newIds.add(fence.getRequestId());
        }
        int kept = 0;
        Set<PendingIntent> intents = new LinkedHashSet<>();
        for (Registration r : registrations) {
            if (!newIds.contains(r.fence.getRequestId())) {
                kept++;
                intents.add(r.pendingIntent);
            }
        }
        intents.add(pendingIntent);
        if (kept + newIds.size() > MAX_GEOFENCES) {
            return new Status(GeofenceStatusCodes.GEOFENCE_TOO_MANY_GEOFENCES);
        }
        if (intents.size() > MAX_PENDING_INTENTS) {
            return new Status(GeofenceStatusCodes.GEOFENCE_TOO_MANY_PENDING_INTENTS);
        }
        // A fence added again under the same request id replaces the old one.
        for (Iterator<Registration> it = registrations.iterator(); it.hasNext(); ) {
            if (newIds.contains(it.next().fence.getRequestId())) {
                it.remove();
            }
        }
        long now = SystemClock.elapsedRealtime();
        for (Geofence fence : request.getGeofences()) {
            long duration = fence.getExpirationDuration();
            long expiresAt = duration < 0 ? Long.MAX_VALUE : now + duration;
            registrations.add(new Registration(fence, pendingIntent, request.getInitialTrigger(), expiresAt));
        }
        startListening();
        // The initial trigger is judged against the last known fix, after the add has been reported.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                Location last = DeviceLocation.lastKnown(context);
                if (last != null) {
                    onFix(last);
                }
            }
        });
        return Status.RESULT_SUCCESS;
    }

    synchronized Status remove(PendingIntent pendingIntent) {
        for (Iterator<Registration> it = registrations.iterator(); it.hasNext(); ) {
            if (it.next().pendingIntent.equals(pendingIntent)) {
                it.remove();
            }
        }
        if (registrations.isEmpty()) {
            stopListening();
        }
        return Status.RESULT_SUCCESS;
    }

    private void startListening() {
        if (gpsListener != null) {
            return;
        }
        gpsListener = new android.location.LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                onFix(location);
            }

            @Override
            public void onStatusChanged(String provider, int status, android.os.Bundle extras) {
            }

            @Override
            public void onProviderEnabled(String provider) {
            }

            // Turning GPS off leaves the fences registered and sends nothing. Play services
            // removes the app's fences when location is turned off and sends a
            // GEOFENCE_NOT_AVAILABLE error event through the PendingIntent.
            @Override
            public void onProviderDisabled(String provider) {
            }
        };
        // Fences are judged only on GPS fixes, taken as often as GPS gives them; Play services
        // also draws on other location sources.
        DeviceLocation.manager(context).requestLocationUpdates(LocationManager.GPS_PROVIDER, 0L, 0f,
                gpsListener, Looper.getMainLooper());
    }

    private void stopListening() {
        if (gpsListener != null) {
            DeviceLocation.manager(context).removeUpdates(gpsListener);
            gpsListener = null;
        }
    }

    private void dropExpired() {
        long now = SystemClock.elapsedRealtime();
        for (Iterator<Registration> it = registrations.iterator(); it.hasNext(); ) {
            if (it.next().expiresAt <= now) {
                it.remove();
            }
        }
    }

    /** Judges every fence against the fix and sends one intent per PendingIntent and transition. */
    void onFix(Location location) {
        Map<PendingIntent, Map<Integer, ArrayList<Geofence>>> toSend = new LinkedHashMap<>();
        synchronized (this) {
            dropExpired();
            for (Registration r : registrations) {
                float[] distance = new float[1];
                Location.distanceBetween(location.getLatitude(), location.getLongitude(),
                        r.fence.getLatitude(), r.fence.getLongitude(), distance);
                boolean inside = distance[0] <= r.fence.getRadius();
                Boolean before = r.inside;
                r.inside = inside;
                int transition = 0;
                if (before == null) {
                    if (inside && (r.initialTrigger & GeofencingRequest.INITIAL_TRIGGER_ENTER) != 0) {
                        transition = Geofence.GEOFENCE_TRANSITION_ENTER;
                    } else if (!inside && (r.initialTrigger & GeofencingRequest.INITIAL_TRIGGER_EXIT) != 0) {
                        transition = Geofence.GEOFENCE_TRANSITION_EXIT;
                    }
                } else if (inside && !before) {
                    transition = Geofence.GEOFENCE_TRANSITION_ENTER;
                } else if (!inside && before) {
                    transition = Geofence.GEOFENCE_TRANSITION_EXIT;
                }
                if (transition == 0 || (r.fence.getTransitionTypes() & transition) == 0) {
                    continue;
                }
                Map<Integer, ArrayList<Geofence>> byTransition = toSend.get(r.pendingIntent);
                if (byTransition == null) {
                    byTransition = new LinkedHashMap<>();
                    toSend.put(r.pendingIntent, byTransition);
                }
                ArrayList<Geofence> fences = byTransition.get(transition);
                if (fences == null) {
                    fences = new ArrayList<>();
                    byTransition.put(transition, fences);
                }
                fences.add(r.fence);
            }
        }
        for (Map.Entry<PendingIntent, Map<Integer, ArrayList<Geofence>>> e : toSend.entrySet()) {
            for (Map.Entry<Integer, ArrayList<Geofence>> t : e.getValue().entrySet()) {
                send(e.getKey(), t.getKey(), t.getValue());
            }
        }
    }

    private void send(PendingIntent pendingIntent, int transition, ArrayList<Geofence> fences) {
        Intent fillIn = new Intent();
        fillIn.putExtra(GeofencingEvent.EXTRA_TRANSITION, transition);
        ArrayList<Geofence.CircularGeofence> parcelable = new ArrayList<>();
        for (Geofence fence : fences) {
            parcelable.add((Geofence.CircularGeofence) fence);
        }
        fillIn.putParcelableArrayListExtra(GeofencingEvent.EXTRA_GEOFENCES, parcelable);
        fillIn.putExtra(LocationManager.KEY_PROXIMITY_ENTERING, transition == Geofence.GEOFENCE_TRANSITION_ENTER);
        try {
            pendingIntent.send(context, 0, fillIn);
        } catch (PendingIntent.CanceledException canceled) {
            remove(pendingIntent);
        }
    }
}
