/*
 * Runs as a foreground Android service that measures how far the device travels for one job record
 * and watches geofences around a destination. onCreate posts a persistent notification; the first
 * start command reads the geofencing request, job id and record id from its intent, loads the
 * matching LocationData row from Realm and starts connecting a GoogleApiClient. Once connected,
 * onConnected asks for minute-by-minute high-accuracy fixes and registers the geofences. Each fix
 * adds the straight-line distance from the stored coordinates to the new fix onto the row's stored
 * distance, then stores the new coordinates. The realm field and mOngoingLocationData are shared
 * between these callbacks.
 */
package com.sylavik.contractorsclub.service;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.sylavik.contractorsclub.R;
import com.sylavik.contractorsclub.activities.DestinationReachedAlertActivity;
import com.sylavik.contractorsclub.activities.DirectionActivity;
import com.sylavik.contractorsclub.common.PreferenceManager;
import com.sylavik.contractorsclub.realm.LocationData;

import io.realm.Realm;

public class LocationService extends Service
        implements IHaversineCalculator, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, ResultCallback<Status> {
    /**
     * Built in setUpGClient and disconnected in onDestroy; it stays null until a start command
     * with a non-null intent has been handled.
     */
    private GoogleApiClient mGoogleApiClient;
    /**
     * Geofences taken from the start intent's "request" extra and registered once the client
     * connects.
     */
    GeofencingRequest mRequest;
    /**
     * START_STICKY lets the system recreate the service with a null intent, which the guard in
     * onStartCommand skips.
     */
    int mStartMode = START_STICKY;       // indicates how to behave if the service is killed
    IBinder mBinder;      // interface for clients that bind
    boolean mAllowRebind; // indicates whether onRebind should be used
    /**
     * Becomes true only after setUpGClient returns, so later start commands neither rebuild the
     * client nor reread the extras.
     */
    private boolean isCommandCalled = false;
    private String TAG = this.getClass().getSimpleName();
    private Realm realm;
    /**
     * The LocationData row whose id equals dataId; each fix updates its distance and current
     * coordinates.
     */
    private LocationData mOngoingLocationData;
    private String mJobId;
    /**
     * Primary key of the tracked row, 0 when the intent lacks "data_id".
     */
    private int dataId;

    @Override
    public void onCreate() {
        Log.d(TAG, "onCreate");

        // startForeground is called here, before any start command is handled.
        configureNotificationService();
        // The service is being created
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (!isCommandCalled && intent != null) {
            mRequest = intent.getParcelableExtra("request");
            mJobId = intent.getStringExtra(getString(R.string.job_id));
            // A missing extra gives 0, which is then used both as the stored local job id and as
            // the lookup key.
            dataId = intent.getIntExtra("data_id", 0);
            realm = Realm.getDefaultInstance();
            PreferenceManager.getInstance().setLocalJobId(dataId);

            try {
                mOngoingLocationData = realm.where(LocationData.class)
                        .equalTo("id", dataId)
                        .findFirst();
                // Connecting is asynchronous; location updates and geofences start later, in
                // onConnected.
                setUpGClient();
                isCommandCalled = true;
            } finally {
                realm.close();
            }
        }
        Log.d(TAG, "onStartCommand");
        return mStartMode;
    }

    /**
     * Get the location of the user
     */
    public void getMyLocation() {
        // If the client exists but is not connected, or fine location permission is missing,
        // nothing is requested and nothing is shown; the toast appears only when the client is
        // null.
        if (mGoogleApiClient != null) {
            Log.d(TAG, "mGoogleApiClient.isConnected() " + mGoogleApiClient.isConnected());
            if (mGoogleApiClient.isConnected()) {
                int permissionLocation = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION);
                if (permissionLocation == PackageManager.PERMISSION_GRANTED) {
                    Log.d(TAG, "PERMISSION_GRANTED");
                    LocationRequest locationRequest = new LocationRequest();
                    // 60000 ms is one minute for both the normal and fastest interval, so fixes
                    // arrive no more often than once a minute.
                    locationRequest.setInterval(60000L);
                    locationRequest.setFastestInterval(60000L);
                    locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
                    LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder().addLocationRequest(locationRequest).setAlwaysShow(true);

                    Location location = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
                    // Each fix is one segment: the stored coordinates are the previous fix and
                    // location1 is the new one.
                    LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, locationRequest, location1 -> {
                        Log.d(TAG, "onLocationChanged");
                        if (location1 != null) {
                            try {
                                // The realm opened at start was closed there, so the record is
                                // read again from a realm opened for this fix.
                                realm = Realm.getDefaultInstance();
                                mOngoingLocationData = realm.where(LocationData.class).equalTo("id", dataId).findFirst();
                                // The distance must be added before the coordinates are
                                // overwritten; with stored (10.0, 20.0) and a fix at (10.01,
                                // 20.0), about 1.1 km is added, then (10.01, 20.0) becomes the
                                // starting point for the next fix.
                                calculateDistance(mOngoingLocationData.getCurrentLatitude(), mOngoingLocationData.getCurrentLongitude(),
                                        location1.getLatitude(), location1.getLongitude());
                                realm.executeTransaction(transactionRealm -> {
                                    mOngoingLocationData.setCurrentLatitude(location1.getLatitude());
                                    mOngoingLocationData.setCurrentLongitude(location1.getLongitude());
                                });
                                realm.close();
                            } catch (SecurityException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }


            }
        } else {
            Toast.makeText(this, "null google client", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Registers this service as both connection and failure listener, so onConnected or
     * onConnectionFailed follows the connect call.
     */
    public synchronized void setUpGClient() {
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();
        mGoogleApiClient.connect();
    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {
        // Location updates are requested before the geofences, both on the same connected client.
        getMyLocation();
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            // Transitions of mRequest's geofences launch the activity from
            // getGeofencePendingIntent; the result goes to onResult.
            LocationServices.GeofencingApi.addGeofences(
                    mGoogleApiClient,
                    mRequest,
                    getGeofencePendingIntent()
            ).setResultCallback(this); // Result processed in onResult().
            Log.d(TAG, "onConnected");
        }
    }

    @Override
    public void onResult(@NonNull Status status) {

    }

    /**
     * Gets a PendingIntent to be sent for each geofence transition.
     */
    private PendingIntent getGeofencePendingIntent() {

        // With request code 0 and FLAG_UPDATE_CURRENT, repeated calls return the same
        // PendingIntent.
        Intent intent = new Intent(this, DestinationReachedAlertActivity.class);

        return PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public IBinder onBind(Intent intent) {

        // Returns whatever mBinder holds; the field starts as null.
        return mBinder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // The field starts false, and a false return means onRebind is not called for later binds.
        return mAllowRebind;
    }

    @Override
    public void onRebind(Intent intent) {
        // A client is binding to the service with bindService(),
        // after onUnbind() has already been called
    }

    @Override
    public void onDestroy() {
        // Disconnecting the client also removes the location updates requested through it.
        if (mGoogleApiClient != null) {
            mGoogleApiClient.disconnect();
        }
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

    }

    /**
     * Uses the haversine getDistance and writes through the realm field, so that realm must be
     * open and hold mOngoingLocationData when this runs.
     */
    public void calculateDistance(Point point1, Point point2) {
        double distance = getDistance(point1, point2);
        Log.d(TAG, "distance" + distance);
        distance += mOngoingLocationData.getDistance();
        Log.d(TAG, "POINT 1" + point1);
        Log.d(TAG, "POINT 2" + point2);
        double finalDistance = distance;
        Log.d(TAG, "finalDistance" + finalDistance);

        realm.executeTransaction(transactionRealm -> {
            mOngoingLocationData.setDistance(finalDistance);
        });
    }

    public void calculateDistance(double startLat, double startLng, double endLat, double endLng) {
        // The platform measurement in km is used here rather than the haversine version.
        double distance = getSDKDistance(startLat, startLng, endLat, endLng);
        Log.d(TAG, "distance" + distance);
        // With no job id in the start intent, no distance is accumulated, though the caller still
        // updates the coordinates.
        if (mJobId != null && distance >= 0) {
            Log.d(TAG, "distance LOCAL DB : " + mOngoingLocationData.getDistance());
            distance += mOngoingLocationData.getDistance();
            double finalDistance = distance;
            Log.d(TAG, "finalDistance" + finalDistance);
            realm.executeTransaction(transactionRealm -> {
                mOngoingLocationData.setDistance(finalDistance);
            });
        }


    }


    /**
     * @return distance in kilometers
     */
    @Override
    public double getDistance(Point point1, Point point2) {
        // The factor is π/180, turning degrees into radians; 6367.45 km is the earth radius used.
        final double DEGREES_TO_RADIANS = 0.01745329251994;
        final double EARTH_RADIUS = 6367.45; // km

        double latDistance = (point2.getLatitude() - point1.getLatitude()) * DEGREES_TO_RADIANS;
        double lonDistance = (point2.getLongitude() - point1.getLongitude()) * DEGREES_TO_RADIANS;
        // This is the haversine term sin²(Δlat/2) + sin²(Δlon/2)·cos(lat1)·cos(lat2).
        double a = Math.sin(0.5 * latDistance) * Math.sin(0.5 * latDistance)
                + Math.sin(0.5 * lonDistance) * Math.sin(0.5 * lonDistance)
                * Math.cos(point1.getLatitude() * DEGREES_TO_RADIANS) * Math.cos(point2.getLatitude() * DEGREES_TO_RADIANS);
        // For two equator points 1° of longitude apart: Δlon = 0.017453, sin(0.0087266)² ≈
        // 7.615e-5, asin(√a) ≈ 0.0087266, times 2 × 6367.45 gives about 111.13 km.
        double distance = Math.asin(Math.sqrt(a)) * EARTH_RADIUS * 2.0;
        return distance;
    }

    /**
     * @return distance in kilometers
     */
    @Override
    public double getDistance(double startLat, double startLng,
                              double endLat, double endLng) {
        final double DEGREES_TO_RADIANS = 0.01745329251994;
        double earthRadius = 6367.45; // km
        // Same haversine formula as the Point overload, taking raw coordinates instead.
        double dLat = (endLat - startLat) * DEGREES_TO_RADIANS;
        double dLng = (endLng - startLng) * DEGREES_TO_RADIANS;
        double sindLat = Math.sin(0.5 * dLat);
        double sindLng = Math.sin(0.5 * dLng);
        double a = sindLat * sindLat + sindLng * sindLng
                * Math.cos(DEGREES_TO_RADIANS * startLat)
                * Math.cos(DEGREES_TO_RADIANS * endLat);
        double distance = Math.asin(Math.sqrt(a)) * earthRadius * 2.0;

        return distance;
    }


    @Override
    public double getSDKDistance(Point point1, Point point2) {
        // The provider string only labels the Location; just latitude and longitude take part in
        // distanceTo.
        Location locationA = new Location("point 1");

        locationA.setLatitude(point1.getLatitude());
        locationA.setLongitude(point1.getLongitude());

        Location locationB = new Location("point 2");

        locationB.setLatitude(point2.getLatitude());
        locationB.setLongitude(point2.getLongitude());

        // distanceTo returns metres as a float, so 1500 m becomes 1.5 km.
        return (locationA.distanceTo(locationB)) * 0.001;
    }

    @Override
    public double getSDKDistance(double startLat, double startLng, double endLat, double endLng) {
        Location locationA = new Location("point 1");

        locationA.setLatitude(startLat);
        locationA.setLongitude(startLng);

        Location locationB = new Location("point 2");

        locationB.setLatitude(endLat);
        locationB.setLongitude(endLng);

        return (locationA.distanceTo(locationB)) * 0.001; // km
    }

    private void configureNotificationService() {
        final String NOTIFICATION_CHANNEL_ID = "com.sylavik.contractorsclub";
        // From Android O on, a notification must name an existing channel, so one is created
        // first.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The user-visible name of the channel.
            String channelName = "My Background Service";
            NotificationChannel chan = new NotificationChannel(NOTIFICATION_CHANNEL_ID,
                    channelName, NotificationManager.IMPORTANCE_NONE);
            chan.setLightColor(Color.BLUE);
            chan.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
            NotificationManager manager = (NotificationManager) getSystemService(
                    Context.NOTIFICATION_SERVICE);
            assert manager != null;
            manager.createNotificationChannel(chan);
            // Tapping the notification opens DirectionActivity; CLEAR_TOP with SINGLE_TOP reuses
            // an instance already on top of the stack instead of stacking a new one.
            Intent i = new Intent(this, DirectionActivity.class);

            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            PendingIntent pi = PendingIntent.getActivity(LocationService.this, 0, i, 0);

            Notification note = new Notification.Builder(this, NOTIFICATION_CHANNEL_ID)
                    .setContentTitle(getString(R.string.field_visit_tracking))
                    .setContentText("Tap to view your tracking!")
                    .setSmallIcon(R.drawable.logo2)
                    .setContentIntent(pi)
                    .setPriority(Notification.PRIORITY_MAX)
                    .build();

            // FLAG_NO_CLEAR stops the user from dismissing the notification while tracking runs.
            note.flags |= Notification.FLAG_NO_CLEAR;

            // Both branches use the same notification id.
            startForeground(1337, note);
        } else {
            Intent i = new Intent(this, DirectionActivity.class);

            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            PendingIntent pi = PendingIntent.getActivity(LocationService.this, 0, i, 0);

            // The builder without a channel id is used below Android O, where channels do not
            // exist.
            Notification note = new Notification.Builder(this)
                    .setContentTitle(getString(R.string.field_visit_tracking))
                    .setContentText("Tap to view your tracking!")
                    .setSmallIcon(R.drawable.logo2)
                    .setContentIntent(pi)
                    .setPriority(Notification.PRIORITY_MAX)
                    .build();

            note.flags |= Notification.FLAG_NO_CLEAR;

            startForeground(1337, note);
        }


    }
}
