// Stand-in for Google Play services (a device/renderer stand-in written from this app's callers).
package com.google.android.gms.location;

import android.app.Activity;
import android.content.Context;
import android.location.Location;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

/** Task-based access to the device's last known fix (LocationManager, GPS then network). */
public class FusedLocationProviderClient {
    private final Context context;

    public FusedLocationProviderClient(Activity activity) {
        this((Context) activity);
    }

    public FusedLocationProviderClient(Context context) {
        this.context = DeviceLocation.appContext(context);
    }

    public Task<Location> getLastLocation() {
        TaskCompletionSource<Location> source = new TaskCompletionSource<>();
        try {
            DeviceLocation.requireLocationPermission(context);
            // The Task is already complete when it is returned and holds LocationManager's cached
            // fix. Play services completes it later, from its fused provider.
            source.setResult(DeviceLocation.lastKnown(context));
        } catch (SecurityException e) {
            source.setException(e);
        }
        return source.getTask();
    }
}
