// Stand-in for Google Play services (a device/renderer stand-in written from this app's callers).
package com.google.android.gms.location;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.util.IdentityHashMap;
import java.util.Map;
import java.util.WeakHashMap;

/** The device side of LocationServices: everything is handed on to Android's LocationManager. */
final class DeviceLocation {
    private DeviceLocation() {
    }

    static Context appContext(Context context) {
        Context app = context.getApplicationContext();
        return app != null ? app : context;
    }

    static LocationManager manager(Context context) {
        return (LocationManager) appContext(context).getSystemService(Context.LOCATION_SERVICE);
    }

    static boolean granted(Context context, String permission) {
        return context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    static void requireLocationPermission(Context context) {
        if (!granted(context, Manifest.permission.ACCESS_FINE_LOCATION)
                && !granted(context, Manifest.permission.ACCESS_COARSE_LOCATION)) {
            throw new SecurityException("Client must have ACCESS_COARSE_LOCATION or ACCESS_FINE_LOCATION permission to perform any location operations.");
        }
    }

    static void requireFineLocationPermission(Context context) {
        if (!granted(context, Manifest.permission.ACCESS_FINE_LOCATION)) {
            throw new SecurityException("Geofencing requires the ACCESS_FINE_LOCATION permission.");
        }
    }

    static boolean gpsEnabled(Context context) {
        LocationManager lm = manager(context);
        return lm != null && lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    /** LocationManager's last known fix: GPS first, then network. */
    static Location lastKnown(Context context) {
        LocationManager lm = manager(context);
        if (lm == null) {
            return null;
        }
        Location gps = safeLastKnown(lm, LocationManager.GPS_PROVIDER);
        return gps != null ? gps : safeLastKnown(lm, LocationManager.NETWORK_PROVIDER);
    }

    private static Location safeLastKnown(LocationManager lm, String provider) {
        try {
            return lm.getLastKnownLocation(provider);
        } catch (IllegalArgumentException e) {
            return null; // provider not present on this device
        }
    }

    /** LocationServices.FusedLocationApi. */
    static final class FusedApi implements FusedLocationProviderApi {
        private final Map<GoogleApiClient, Map<LocationListener, android.location.LocationListener>> registrations = new WeakHashMap<>();

        @Override
        public Location getLastLocation(GoogleApiClient client) {
            client.checkConnected();
            requireLocationPermission(client.getContext());
            return lastKnown(client.getContext());
        }

        @Override
        public PendingResult<Status> requestLocationUpdates(final GoogleApiClient client, LocationRequest request,
                                                            final LocationListener listener) {
            client.checkConnected();
            if (listener == null) {
                throw new NullPointerException("Listener must not be null");
            }
            Context context = client.getContext();
            requireLocationPermission(context);
            removeLocationUpdates(client, listener);
            android.location.LocationListener forward = new android.location.LocationListener() {
                @Override
                public void onLocationChanged(Location location) {
                    listener.onLocationChanged(location);
                }

                @Override
                public void onStatusChanged(String provider, int status, android.os.Bundle extras) {
                }

                @Override
                public void onProviderEnabled(String provider) {
                }

                @Override
                public void onProviderDisabled(String provider) {
                }
            };
            // Fixes come only from GPS, on the main looper, and use only the interval and the
            // smallest displacement. The request's priority and fastest interval are ignored,
            // where Play services would serve the request from its fused provider.
            manager(context).requestLocationUpdates(LocationManager.GPS_PROVIDER, request.getInterval(),
                    request.getSmallestDisplacement(), forward, Looper.getMainLooper());
            synchronized (registrations) {
                Map<LocationListener, android.location.LocationListener> forClient = registrations.get(client);
                if (forClient == null) {
                    forClient = new IdentityHashMap<>();
                    registrations.put(client, forClient);
                }
                forClient.put(listener, forward);
            }
            client.addDisconnectHook(new GoogleApiClient.DisconnectHook() {
                @Override
                public void onDisconnect(GoogleApiClient c) {
                    removeAll(c);
                }
            });
            return new PendingResult<>(Status.RESULT_SUCCESS);
        }

        private PendingResult<Status> removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
            android.location.LocationListener forward = null;
            synchronized (registrations) {
                Map<LocationListener, android.location.LocationListener> forClient = registrations.get(client);
                if (forClient != null) {
                    forward = forClient.remove(listener);
                }
            }
            if (forward != null) {
                manager(client.getContext()).removeUpdates(forward);
            }
            return new PendingResult<>(Status.RESULT_SUCCESS);
        }

        private void removeAll(GoogleApiClient client) {
            Map<LocationListener, android.location.LocationListener> forClient;
            synchronized (registrations) {
                forClient = registrations.remove(client);
            }
            if (forClient != null) {
                LocationManager lm = manager(client.getContext());
                for (android.location.LocationListener forward : forClient.values()) {
                    lm.removeUpdates(forward);
                }
            }
        }
    }

    /** LocationServices.SettingsApi: the request can be met when the GPS provider is enabled. */
    static final class SettingsChecker implements SettingsApi {
        @Override
        public PendingResult<LocationSettingsResult> checkLocationSettings(GoogleApiClient client, LocationSettingsRequest request) {
            Status status;
            // Only the GPS provider decides the result, and the request's location requests are
            // ignored. When location is off, the resolution opens the system settings screen
            // rather than the Play services dialog.
            if (gpsEnabled(client.getContext())) {
                status = new Status(LocationSettingsStatusCodes.SUCCESS);
            } else {
                status = new Status(LocationSettingsStatusCodes.RESOLUTION_REQUIRED, "Location is off",
                        new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS));
            }
            return new PendingResult<>(new LocationSettingsResult(status));
        }
    }

    /** LocationServices.GeofencingApi over the shared GeofenceMonitor. */
    static final class Geofencing implements GeofencingApi {
        @Override
        public PendingResult<Status> addGeofences(GoogleApiClient client, GeofencingRequest request, android.app.PendingIntent pendingIntent) {
            client.checkConnected();
            return new PendingResult<>(GeofenceMonitor.forContext(client.getContext()).add(request, pendingIntent));
        }
    }
}
