/*
 * Runs as a foreground service that reports the device's position to a backend while it is alive.
 * onCreate posts a notification and calls startForeground. Each start command builds a new Google
 * API client and starts connecting it. When the connection succeeds, and fine location permission
 * is granted, the service requests high-accuracy updates every ten minutes. Each fix is sent with
 * the user's token, name and type from PreferenceManager. The client field is shared by
 * onStartCommand, getMyLocation and onDestroy, and disconnecting it ends the updates.
 */
package com.sylavik.contractorsclub.service;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.widget.Toast;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.sylavik.contractorsclub.R;
import com.sylavik.contractorsclub.activities.SplashScreen;
import com.sylavik.contractorsclub.common.MRFApplication;
import com.sylavik.contractorsclub.common.PreferenceManager;
import com.sylavik.contractorsclub.utils.ApiUtil;
import com.sylavik.contractorsclub.utils.Utility;

import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class CurrentLocationService extends Service implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
    /**
     * START_STICKY asks the system to recreate the service after it is killed and call
     * onStartCommand again, with a null intent when no start is pending.
     */
    int mStartMode = Service.START_STICKY;
    IBinder mBinder;      // interface for clients that bind
    /**
     * onUnbind returns this value. False, the default, means onRebind is not called for later
     * binds.
     */
    boolean mAllowRebind; // indicates whether onRebind should be used
    private GoogleApiClient mGoogleApiClient;
    @Override
    public void onCreate() {
        Log.d(TAG,"onCreate");
        // Running this in onCreate puts the service in the foreground once per instance, before
        // its first start command runs.
        configureNotificationService();


    }

    private boolean isCommandCalled = false;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {


        // The finally block only logs. An exception thrown by setUpGClient still leaves the method
        // after the log line.
        try {
            // Each start command replaces mGoogleApiClient with a new client that begins
            // connecting. The old one is disconnected first, which drops its location updates.
            if (mGoogleApiClient != null) {
                mGoogleApiClient.disconnect();
            }
            setUpGClient();
            isCommandCalled=true;

        } finally {
            Log.d("CLOSE","location client delete");
        }


        Log.d(TAG,"onStartCommand");

        return mStartMode;
    }

    /**
     * Called from onConnected, after connect has finished. If the client is not connected or
     * permission is missing, nothing is requested and no position is sent.
     */
    public void getMyLocation(){
        if(mGoogleApiClient != null) {
            Log.d(TAG,"mGoogleApiClient.isConnected() "+ mGoogleApiClient.isConnected());
            if (mGoogleApiClient.isConnected()) {
                int permissionLocation = ContextCompat.checkSelfPermission(this,
                        android.Manifest.permission.ACCESS_FINE_LOCATION);
                if(permissionLocation == PackageManager.PERMISSION_GRANTED){
                    Log.d(TAG,"PERMISSION_GRANTED");
                    LocationRequest locationRequest = new LocationRequest();
                    // 600000 ms is 10 minutes. Setting the fastest interval to the same value
                    // stops fixes requested by other apps from arriving more often than that.
                    locationRequest.setInterval(600000);
                    locationRequest.setFastestInterval(600000);
                    locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
                    LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder();
                    builder.addLocationRequest(locationRequest);
                    builder.setAlwaysShow(true);
                    LocationServices.FusedLocationApi
                            .getLastLocation(mGoogleApiClient);

                    // The listener is anonymous and no reference to it is kept, so these updates
                    // end only when this client disconnects.
                    LocationServices.FusedLocationApi.requestLocationUpdates(
                            mGoogleApiClient, locationRequest, new com.google.android.gms.location.LocationListener()

                            {
                                @Override
                                public void onLocationChanged(Location location) {
                                    Log.d(TAG, "onLocationChanged");

                                    // Each non-null fix is sent straight to the server and is not
                                    // stored on the device.
                                    if (location != null) {
                                        try {
                                            double currentLatitude = location.getLatitude();
                                            double currentLongitude = location.getLongitude();
                                            performSaveLocation(currentLatitude,currentLongitude);

                                        } catch (SecurityException e) {
                                            e.printStackTrace();
                                        }
                                    }

                                }
                            });
                }


            }
        }else {
            Toast.makeText(this,"null google client",Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * connect returns at once. onConnected or onConnectionFailed is called on this service later,
     * when the connection attempt ends.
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
getMyLocation();
        Log.d(TAG,"onConnected");
    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return mAllowRebind;
    }

    @Override
    public void onRebind(Intent intent) {

    }


    @Override
    public void onDestroy() {
        // Disconnecting here stops the location updates tied to this client when the service is
        // destroyed.
        if (mGoogleApiClient != null) {
            mGoogleApiClient.disconnect();
        }
    }

    private String TAG = this.getClass().getSimpleName();

    private void configureNotificationService() {
        Intent i = new Intent(this, SplashScreen.class);
        // CLEAR_TOP with SINGLE_TOP reuses an existing SplashScreen at the top of the task instead
        // of stacking a new one when the notification is tapped.
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent.getActivity(this, 0, i, 0);



        PendingIntent resultPendingIntent = PendingIntent.getActivity(this, 0, i, 0);
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this, MRFApplication.NOTIFICATION_CHANNEL_ID);
        Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        // The later setWhen call overrides setWhen(0), so the notification shows the time it was
        // built.
        Notification foregroundNotification = mBuilder.setSmallIcon(getNotificationIcon()).setTicker("MRF").setWhen(0)
                .setAutoCancel(true)
                .setContentIntent(resultPendingIntent)
                .setContentTitle("MRF")
                .setSound(soundUri)
                .setChannelId(MRFApplication.NOTIFICATION_CHANNEL_ID)
                .setContentText("Your location is tracking!").setGroup("MRF").setGroupSummary(true)
                .setWhen(Calendar.getInstance().getTimeInMillis()).setShowWhen(true)
                .build();
        // Notification id 1338 ties the foreground notification to this service. startForeground
        // requires the id to be non-zero.
        startForeground(1338, foregroundNotification);
    }

    public int getNotificationIcon() {
        boolean useWhiteIcon = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP);
        return useWhiteIcon ? R.mipmap.ic_launcher : R.mipmap.ic_launcher;
    }
    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

    }
    /**
     * Sends the current location to the backend server.
     */
    private void performSaveLocation(double latitude, double longitude) {

        // Preferences are read again for every fix, so a changed token or user reaches the server
        // with the next update.
        String token = PreferenceManager.getInstance().getUserToken();
        String userName = PreferenceManager.getInstance().getUserName();
        String userType = PreferenceManager.getInstance().getUserType();
        Log.d(TAG,"ID "+userName);
        Log.d(TAG,"type "+userType);

        JSONObject jsonObj = new JSONObject();
        // JSONObject.put with a double throws only for NaN or infinite values. In that case the
        // request is still sent, without the fields that were not added.
        try {
            jsonObj.put("userName", userName);
            jsonObj.put("current_lat", latitude);
            jsonObj.put("current_long", longitude);
            jsonObj.put("type", userType);
            jsonObj.put("controller", "executive_location_update");



        } catch (JSONException e) {
            e.printStackTrace();
        }

        Log.d("REQUEST", "POST"+jsonObj);

        // The POST is asynchronous and authenticated by a bearer token, and the method returns
        // before any reply arrives.
        AndroidNetworking.post(ApiUtil.BASE_LOCATION_UPDATE)
           .setPriority(Priority.HIGH)
            .addJSONObjectBody(jsonObj)
            .addHeaders("Content-Type", "application/json; charset=utf-8")
                .addHeaders("Authorization", "Bearer "+token)
                        .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
           @Override
           public void onResponse(JSONObject response) {
               try {
                    Log.d("Response",response.toString());
                   // The reply must contain a "code" value that parses as an int. A missing key or
                   // a non-numeric value falls into the catch and shows the user a retry message.
                   // A parsed code is only logged.
                   int code = Integer.parseInt(response.getString("code"));
                    Log.d("CODE", "RESPONSE"+code);
                } catch (Exception e) {
                    Utility.ShowLongNotification(getApplicationContext(), "Please try again later.");
                    Log.e("Except", e.getMessage());

                }
           }

           @Override
           public void onError(ANError error) {
               // Network and HTTP failures are only logged, and the fix is not sent again.
               Log.e("Error", String.valueOf(error.getMessage()));
           }
       });
    }


}
