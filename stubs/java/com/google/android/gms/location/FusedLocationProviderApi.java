// Stand-in for Google Play services (a device/renderer stand-in written from this app's callers).
package com.google.android.gms.location;

import android.location.Location;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

/** LocationServices.FusedLocationApi: fixes from the device's LocationManager. */
public interface FusedLocationProviderApi {
    /** LocationManager's last known fix, GPS first, then network; null if none. */
    Location getLastLocation(GoogleApiClient client);

    /** Registers with LocationManager (GPS, the request's interval) on the main looper. */
    PendingResult<Status> requestLocationUpdates(GoogleApiClient client, LocationRequest request, LocationListener listener);
}
