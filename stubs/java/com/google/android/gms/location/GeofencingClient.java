// Stand-in for Google Play services (a device/renderer stand-in written from this app's callers).
package com.google.android.gms.location;

import android.app.PendingIntent;
import android.content.Context;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

/**
 * Adds and removes this app's geofences (LocationServices.getGeofencingClient). The returned Task
 * reports on the main looper; a fix crossing a fence sends its PendingIntent (see GeofencingEvent).
 */
public class GeofencingClient {
    private final Context context;

    public GeofencingClient(Context context) {
        this.context = DeviceLocation.appContext(context);
    }

    public Task<Void> addGeofences(GeofencingRequest request, PendingIntent pendingIntent) {
        return complete(GeofenceMonitor.forContext(context).add(request, pendingIntent));
    }

    public Task<Void> removeGeofences(PendingIntent pendingIntent) {
        return complete(GeofenceMonitor.forContext(context).remove(pendingIntent));
    }

    private static Task<Void> complete(Status status) {
        // The Task is already complete when it is returned, where Play services completes it
        // later.
        TaskCompletionSource<Void> source = new TaskCompletionSource<>();
        if (status.isSuccess()) {
            source.setResult(null);
        } else {
            source.setException(new ApiException(status));
        }
        return source.getTask();
    }
}
