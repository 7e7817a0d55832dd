/*
 * Turns each geofencing intent into one log line. A null event is dropped silently, and a failed
 * event is logged with the readable text from GeofenceErrorMessages. An enter or exit lists the
 * ids of the fences that triggered it, and any other transition type is logged as invalid. As an
 * IntentService it handles the intents one at a time on its worker thread.
 */
package com.sylavik.contractorsclub.service;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingEvent;

/**
 * Receives the transitions of the landmark geofences DirectionActivity registers (home and the
 * GEOFENCED_PLACES) and logs which fences were entered or left.
 */
public class GeofenceTransitionsIntentService extends IntentService {

    private static final String TAG = "GeofenceTransitionsIS";

    public GeofenceTransitionsIntentService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        GeofencingEvent geofencingEvent = GeofencingEvent.fromIntent(intent);
        // A null event is dropped without any log line, before the error check can dereference it.
        if (geofencingEvent == null) {
            return;
        }
        if (geofencingEvent.hasError()) {
            Log.e(TAG, GeofenceErrorMessages.getErrorString(this, geofencingEvent.getErrorCode()));
            return;
        }
        int transition = geofencingEvent.getGeofenceTransition();
        if (transition == Geofence.GEOFENCE_TRANSITION_ENTER || transition == Geofence.GEOFENCE_TRANSITION_EXIT) {
            StringBuilder ids = new StringBuilder();
            for (Geofence geofence : geofencingEvent.getTriggeringGeofences()) {
                // The separator goes only between ids, so fences "A" and "B" entered together log
                // as "Entered: A, B".
                ids.append(ids.length() == 0 ? "" : ", ").append(geofence.getRequestId());
            }
            Log.i(TAG, (transition == Geofence.GEOFENCE_TRANSITION_ENTER ? "Entered: " : "Exited: ") + ids);
        } else {
            Log.e(TAG, "Invalid geofence transition type: " + transition);
        }
    }
}
