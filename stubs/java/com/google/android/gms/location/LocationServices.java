// Stand-in for Google Play services (a device/renderer stand-in written from this app's callers).
package com.google.android.gms.location;

import android.content.Context;

import com.google.android.gms.common.api.Api;

/** Entry points of the location APIs; all of them hand on to the device's LocationManager. */
public final class LocationServices {
    public static final Api<Api.NoOptions> API = new Api<>("LocationServices.API");
    public static final FusedLocationProviderApi FusedLocationApi = new DeviceLocation.FusedApi();
    public static final SettingsApi SettingsApi = new DeviceLocation.SettingsChecker();
    public static final GeofencingApi GeofencingApi = new DeviceLocation.Geofencing();

    private LocationServices() {
    }

    public static GeofencingClient getGeofencingClient(Context context) {
        return new GeofencingClient(context);
    }
}
