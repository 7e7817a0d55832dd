// Stand-in for Google Play services (a device/renderer stand-in written from this app's callers).
package com.google.android.gms.location;

import android.content.Intent;
import android.location.LocationManager;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Reads a geofence transition from the Intent the registered PendingIntent was sent with. The
 * stand-in's monitor puts the extras below into that Intent; a bare LocationManager proximity
 * alert (only KEY_PROXIMITY_ENTERING) reads as ENTER/EXIT with no triggering fences.
 */
public class GeofencingEvent {
    /** int: Geofence.GEOFENCE_TRANSITION_*. */
    public static final String EXTRA_TRANSITION = "com.google.android.gms.location.standin.EXTRA_TRANSITION";
    /** ArrayList of the triggering fences (Parcelable, as built by Geofence.Builder). */
    public static final String EXTRA_GEOFENCES = "com.google.android.gms.location.standin.EXTRA_GEOFENCES";
    /** int: a GeofenceStatusCodes error, when the event reports an error instead of a transition. */
    private static final String EXTRA_ERROR_CODE = "com.google.android.gms.location.standin.EXTRA_ERROR_CODE";

    private final int errorCode;
    private final int transition;
    private final List<Geofence> triggeringGeofences;

    private GeofencingEvent(int errorCode, int transition, List<Geofence> fences) {
        this.errorCode = errorCode;
        this.transition = transition;
        this.triggeringGeofences = fences;
    }

    /** The event the intent carries, or null when it carries none. */
    public static GeofencingEvent fromIntent(Intent intent) {
        if (intent == null) {
            return null;
        }
        // Only this class knows EXTRA_ERROR_CODE, so events sent by the monitor never report an
        // error. Play services sends GEOFENCE_NOT_AVAILABLE error events when location is turned
        // off.
        int error = intent.getIntExtra(EXTRA_ERROR_CODE, -1);
        int transition = intent.getIntExtra(EXTRA_TRANSITION, -1);
        if (transition == -1 && intent.hasExtra(LocationManager.KEY_PROXIMITY_ENTERING)) {
            transition = intent.getBooleanExtra(LocationManager.KEY_PROXIMITY_ENTERING, false)
                    ? Geofence.GEOFENCE_TRANSITION_ENTER : Geofence.GEOFENCE_TRANSITION_EXIT;
        }
        if (error == -1 && transition == -1) {
            return null;
        }
        List<Geofence> fences = new ArrayList<>();
        ArrayList<Parcelable> stored = intent.getParcelableArrayListExtra(EXTRA_GEOFENCES);
        if (stored != null) {
            for (Parcelable p : stored) {
                if (p instanceof Geofence) {
                    fences.add((Geofence) p);
                }
            }
        }
        return new GeofencingEvent(error, transition, Collections.unmodifiableList(fences));
    }

    public boolean hasError() {
        return errorCode != -1;
    }

    public int getErrorCode() {
        return errorCode;
    }

    /** Geofence.GEOFENCE_TRANSITION_ENTER / EXIT, or -1 for an error event. */
    public int getGeofenceTransition() {
        return transition;
    }

    public List<Geofence> getTriggeringGeofences() {
        return hasError() ? null : triggeringGeofences;
    }

}
