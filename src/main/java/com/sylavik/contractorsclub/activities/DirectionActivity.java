/*
 * Shows a Google map route between a start and a destination, each held as a "lat,long" string,
 * and runs the server-side start and end of a field visit. onCreate loads the trip from the Realm
 * record at the stored local job id when LocationService is already running, and from the
 * launching intent's bundle otherwise. Once the GoogleApiClient connects, the flow checks the
 * location permission, then the location settings, and then asks DirectionFinder for a route,
 * which onDirectionFinderSuccess draws. The first button press registers the landmark geofences
 * and posts the start. On success it writes a LocationData record, starts LocationService and
 * schedules a ten-minute home-distance check. A later press posts the end using the distance
 * stored in that record, then opens the summary screen; isStarted, mLocation and realm are the
 * state these steps share.
 */
package com.sylavik.contractorsclub.activities;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingClient;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.sylavik.contractorsclub.R;
import com.sylavik.contractorsclub.common.CodeSnippets;
import com.sylavik.contractorsclub.common.Constants.HomeWaitConstants;
import com.sylavik.contractorsclub.common.PreferenceManager;
import com.sylavik.contractorsclub.mapDirections.DirectionFinder;
import com.sylavik.contractorsclub.mapDirections.DirectionFinderListener;
import com.sylavik.contractorsclub.mapDirections.Route;
import com.sylavik.contractorsclub.models.FieldVisitCompletedData;
import com.sylavik.contractorsclub.realm.LocationData;
import com.sylavik.contractorsclub.service.GeofenceErrorMessages;
import com.sylavik.contractorsclub.service.GeofenceTransitionsIntentService;
import com.sylavik.contractorsclub.service.LocationService;
import com.sylavik.contractorsclub.utils.ApiUtil;
import com.sylavik.contractorsclub.utils.Utility;

import io.realm.Realm;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class DirectionActivity extends AppCompatActivity implements
        GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener,
        OnMapReadyCallback, DirectionFinderListener, View.OnClickListener, OnCompleteListener<Void> {

    /**
     * Request code passed to startResolutionForResult when the location settings need changing,
     * and matched again in onActivityResult.
     */
    private static final int REQUEST_CHECK_SETTINGS_GPS = 1;

    private Toolbar toolbar;
    /**
     * Anchor view for the Snackbars shown when a start or end request fails.
     */
    LinearLayout layoutDirections;
    private TextView vTvTitle;
    private Button btnDestination;
    private SupportMapFragment mapFragment;
    /**
     * Last known position from the fused location API, set in getMyLocation and null until then.
     * Both the Realm insert and the service start are skipped while it is null.
     */
    private Location mLocation;
    /**
     * mStart and mDestination are "lat,long" strings: DirectionFinder receives them as they are,
     * and insertCurrentLatLong splits them on the comma. mMode "Bus" selects transit directions.
     * mStartId is only assigned on the bundle path of onCreate, and checkHomeDistance compares it
     * with "HOME".
     */
    private String mStart, mDestination, mToken, mUser_name, mType, mJobID, mDealerCode, mMode, mStartId;
    private String mUser_Id;
    private GoogleMap mMap;
    private GoogleApiClient mGoogleApiClient;
    /**
     * Request code for the permission request. onRequestPermissionsResult ignores it and re-checks
     * the permission directly.
     */
    private static final int REQUEST_ID_MULTIPLE_PERMISSIONS = 2;
    /**
     * Dialog for the direction lookup only. The start and end API calls use mProgressDialog
     * instead.
     */
    private ProgressDialog progressDialog;
    /**
     * Markers and polylines drawn for the current route. onDirectionFinderStart removes them from
     * the map and onDirectionFinderSuccess replaces the lists.
     */
    private List<Marker> originMarkers = new ArrayList<>();
    private List<Marker> destinationMarkers = new ArrayList<>();
    private List<Polyline> polylinePaths = new ArrayList<>();
    /**
     * Selects what the button does: false posts a start, true asks to end. It becomes true after
     * the server confirms the start, or in onCreate when LocationService is already running.
     */
    private boolean isStarted = false;
    private String TAG = getClass().getSimpleName();
    private Realm realm;
    private int mJobLocalID;
    /**
     * Starts as a plain unmanaged object. insertCurrentLatLong replaces it with the Realm-managed
     * record it creates, whose id and end coordinates afterStartClicked and buildGeoFence then
     * read.
     */
    private LocationData mLocationData = new LocationData();
    /**
     * Collects the estimated km and time from the directions, then the travelled km, time taken,
     * job id and mode when the visit ends. It is then handed as an extra to
     * FieldVisitDestinationActivity.
     */
    private FieldVisitCompletedData fieldVisitCompletedData = new FieldVisitCompletedData();

    /**
     * Only ever set back to NONE in onComplete.
     */
    private enum PendingGeofenceTask {
        ADD, REMOVE, NONE
    }

    private PendingGeofenceTask mPendingGeofenceTask = PendingGeofenceTask.NONE;
    /**
     * Filled in initView through populateGeofenceList and sent as a whole by getGeofencingRequest
     * when the visit is started.
     */
    private ArrayList<Geofence> mGeofenceList;
    /**
     * getGeofencePendingIntent returns this when it is non-null and otherwise builds a new
     * PendingIntent.
     */
    private PendingIntent mGeofencePendingIntent;
    ProgressDialog mProgressDialog;
    private GeofencingClient mGeofencingClient;
    /**
     * Set by delayCalculation and cancelled in onDestroy so that the delayed check does not fire
     * after the screen is gone.
     */
    private Timer mTimer;


    /**
     * Walks the services reported by ActivityManager, with no limit on their count, and compares
     * class names. A match tells onCreate that a trip is already in progress, and it guards each
     * stop of LocationService.
     */
    public boolean isMyServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_direction);

        // initView must come before getMapAsync because it is what assigns mapFragment. The map
        // itself arrives later in onMapReady.
        initView();

        mapFragment.getMapAsync(this);

        vTvTitle.setText(R.string.field_visit);
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        getSupportActionBar().setDisplayShowHomeEnabled(true);

        // Get a Realm instance for this thread
        realm = Realm.getDefaultInstance();
        Log.d("REALM database path : ", realm.getPath());

        // A running LocationService means a trip has already started. The trip is then rebuilt
        // from the Realm record at the stored local job id instead of the intent, and the button
        // is switched straight to its "reached destination" role.
        if (isMyServiceRunning(LocationService.class)) {
            mJobLocalID = PreferenceManager.getInstance().getLocalJobId();
            LocationData locationData = realm.where(LocationData.class).equalTo("id", mJobLocalID).findFirst();
            // The start and end strings are rebuilt in the same "lat,long" form as the intent
            // supplies, so sendRequest and the tokenizer treat both paths alike.
            mStart = locationData.getStartLatitude() + "," + locationData.getStartLongitude();
            mDestination = locationData.getEndLatitude() + "," + locationData.getEndLongitude();
            mMode = locationData.getTransportMode();
            Log.d("Transport mode : ", mMode);
            mJobID = locationData.getJobID();
            mDealerCode = locationData.getDealerCode();
            isStarted = true;
            btnDestination.setText(R.string.reached_destination);
            System.out.println(locationData.getTransportMode() + " " + locationData.getDistance());

        } else {
            // The bundle and each of its keys are looked up through string resources. A launch
            // without the track_values bundle leaves bundle null.
            Bundle bundle = getIntent().getBundleExtra(getString(R.string.track_values));
            mStart = bundle.getString(getString(R.string.start));
            mDestination = bundle.getString(getString(R.string.destination));
            mMode = bundle.getString(getString(R.string.mode));
            mJobID = bundle.getString(getString(R.string.job_id));
            mStartId = bundle.getString(getString(R.string.start_id));
            mDealerCode = bundle.getString(getString(R.string.dealer_code));

        }

        // Credentials used in every request body and in the Bearer Authorization header of the
        // start and end calls.
        mToken = PreferenceManager.getInstance().getUserToken();
        mUser_name = PreferenceManager.getInstance().getUserName();
        mUser_Id = PreferenceManager.getInstance().getUserId();
        mType = PreferenceManager.getInstance().getUserType();

        Log.d(TAG, "START : " + mStart);
        Log.d(TAG, "DESTINATION : " + mDestination);

        btnDestination.setOnClickListener(this);

        // One non-cancelable dialog shared by the start and end calls. Every response and error
        // path dismisses it.
        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setCancelable(false);
        mProgressDialog.setMessage("Please wait...");

        // Called last because its connection callback starts the chain that runs permission, then
        // location settings, then directions.
        setUpGClient();
    }

    /**
     * Stops LocationService using an explicit intent built on the base context.
     */
    public void stopService() {
        stopService(new Intent(getBaseContext(), LocationService.class));
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    /**
     * Binds the views and prepares geofencing: an empty list, a cleared PendingIntent and the
     * client. It then fills the list so it is ready when the user presses start.
     */
    private void initView() {
        mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        toolbar = findViewById(R.id.fieldMapToolbar);
        btnDestination = findViewById(R.id.button_start_destination);
        vTvTitle = findViewById(R.id.fieldMapNameToolbar);
        layoutDirections = findViewById(R.id.lay_directions);

        mGeofenceList = new ArrayList<>();
        mGeofencePendingIntent = null;
        mGeofencingClient = LocationServices.getGeofencingClient(this);

        populateGeofenceList();

    }

    /**
     * Builds one enter-only geofence with a 50 m radius around mLocationData's end coordinates,
     * never expiring, with 1000 ms responsiveness. Instead of registering it here, it attaches the
     * GeofencingRequest to the service intent under "request". It must run after
     * insertCurrentLatLong has assigned mLocationData, and the intent still has to be passed to
     * startService.
     */
    private void buildGeoFence(Intent intent) {
        Geofence mGeoFence = new Geofence.Builder()
                .setCircularRegion(mLocationData.getEndLatitude(), mLocationData.getEndLongitude(), 50.0F)
                .setExpirationDuration(Geofence.NEVER_EXPIRE)
                .setNotificationResponsiveness(1000)
                .setRequestId("myGeoFence")
                .setTransitionTypes(Geofence.GEOFENCE_TRANSITION_ENTER)
                .build();

        GeofencingRequest geofencingRequest = new GeofencingRequest.Builder()
                .addGeofence(mGeoFence)
                .setInitialTrigger(GeofencingRequest.INITIAL_TRIGGER_ENTER)
                .build();

        intent.putExtra("request", geofencingRequest);

        Log.d(TAG, "Service startd");
    }

    /**
     * Wraps every entry of mGeofenceList, also with an immediate enter trigger. The list holds at
     * least the home entry, because populateGeofenceList adds it to the map before copying the
     * map.
     */
    private GeofencingRequest getGeofencingRequest() {
        GeofencingRequest.Builder builder = new GeofencingRequest.Builder();
        builder.setInitialTrigger(GeofencingRequest.INITIAL_TRIGGER_ENTER);
        builder.addGeofences(mGeofenceList);
        return builder.build();
    }

    /**
     * Transitions are delivered to GeofenceTransitionsIntentService. FLAG_UPDATE_CURRENT with
     * request code 0 makes repeated calls resolve to the same PendingIntent, updating its extras
     * instead of adding another.
     */
    private PendingIntent getGeofencePendingIntent() {
        if (mGeofencePendingIntent != null) {
            return mGeofencePendingIntent;
        }
        Intent intent = new Intent(this, GeofenceTransitionsIntentService.class);
        return PendingIntent.getService(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Reads the stored home latitude and longitude strings. An empty value leaves that coordinate
     * at 0, and a non-numeric one makes parseDouble throw NumberFormatException. Example: "12.5"
     * parses to 12.5.
     */
    private void populateGeofenceList() {
        double homeLat = 0;
        double homeLong = 0;

        if (!PreferenceManager.getInstance().getHomeLat().equals("")) {
            homeLat = Double.parseDouble(PreferenceManager.getInstance().getHomeLat());
        }

        if (!PreferenceManager.getInstance().getHomeLong().equals("")) {
            homeLong = Double.parseDouble(PreferenceManager.getInstance().getHomeLong());
        }
        // put overwrites any earlier entry under the home_location key, so the map holds at most
        // one home entry. Each call of this method still appends all entries to mGeofenceList.
        Constants.GEOFENCED_PLACES.put(getString(R.string.home_location), new LatLng(homeLat, homeLong));


        // Every map entry becomes a 50 m fence firing on both enter and exit. It expires after
        // 86400000 ms, which is 24 hours, and its request id is the map key.
        for (Map.Entry<String, LatLng> entry : Constants.GEOFENCED_PLACES.entrySet()) {
            mGeofenceList.add(new Geofence.Builder()
                    .setRequestId(entry.getKey())
                    .setCircularRegion(entry.getValue().latitude, entry.getValue().longitude, 50.0F)
                    .setExpirationDuration(86400000L)
                    .setTransitionTypes(Geofence.GEOFENCE_TRANSITION_ENTER |
                            Geofence.GEOFENCE_TRANSITION_EXIT)
                    .build());
        }
    }

    /**
     * The toolbar's up arrow behaves exactly like the back button.
     */
    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    /**
     * enableAutoManage with client id 0 ties connect and disconnect to this activity's lifecycle,
     * and the explicit connect starts the first connection now. Success arrives in onConnected and
     * failure in onConnectionFailed.
     */
    public synchronized void setUpGClient() {
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .enableAutoManage(this, 0, this).addConnectionCallbacks(this).addOnConnectionFailedListener(this)
                .addApi(LocationServices.API).build();
        mGoogleApiClient.connect();
    }

    /**
     * Any mode other than exactly "Bus" falls back to driving, and mMode must be non-null for
     * equals. DirectionFinder reports back through onDirectionFinderStart and
     * onDirectionFinderSuccess. If building the request throws UnsupportedEncodingException, it is
     * only printed and no route is drawn.
     */
    private void sendRequest() {
        String mUrlMode = "";
        if (mMode.equals("Bus")) {
            mUrlMode = getString(R.string.transit);
        } else {
            mUrlMode = getString(R.string.driving);
        }
        try {
            new DirectionFinder(this, mStart, mDestination, mUrlMode).execute();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * Keeps the map for the marker, polyline and camera calls. getMyLocation checks for null first
     * because the map can arrive after the location chain has finished. ADJUST_PAN makes the soft
     * keyboard pan the window instead of resizing the layout.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        mMap.getUiSettings().setMapToolbarEnabled(false);

    }

    /**
     * Shows an indeterminate dialog and removes what the previous lookup drew. The lists
     * themselves are replaced, not cleared, in onDirectionFinderSuccess.
     */
    @Override
    public void onDirectionFinderStart() {
        progressDialog = ProgressDialog.show(this, "Please wait.",
                "Finding direction..!", true);

        if (originMarkers != null) {
            for (Marker marker : originMarkers) {
                marker.remove();
            }
        }

        if (destinationMarkers != null) {
            for (Marker marker : destinationMarkers) {
                marker.remove();
            }
        }

        if (polylinePaths != null) {
            for (Polyline polyline : polylinePaths) {
                polyline.remove();
            }
        }
    }

    @Override

    public void onDirectionFinderSuccess(List<Route> routes) {
        // Each route adds its own pair of markers and a polyline. The estimated values, the text
        // views and the camera are overwritten on each pass, so with several routes the last one
        // wins.
        progressDialog.dismiss();
        polylinePaths = new ArrayList<>();
        originMarkers = new ArrayList<>();
        destinationMarkers = new ArrayList<>();

        for (Route route : routes) {
            String mEstimatedTIME = route.duration.text;
            // Drops every character except digits, '_' and '.'. Example: "12.5 km" becomes "12.5"
            // and then 12.5, while "1,204 km" becomes "1204". If nothing numeric is left,
            // Double.valueOf throws on the empty string.
            String mKiloMeter = route.distance.text.replaceAll("[^0-9_.]", "");
            Log.d(TAG, "Estimated Kilo Meter" + mKiloMeter);
            Log.d(TAG, "Double Estimated Kilo Meter" + mKiloMeter);
            fieldVisitCompletedData.setmEstimatedKm(Double.valueOf(mKiloMeter));
            fieldVisitCompletedData.setmEstimatedTime(mEstimatedTIME);

            ((TextView) findViewById(R.id.tvDuration)).setText(route.duration.text);
            ((TextView) findViewById(R.id.tvDistance)).setText(route.distance.text);

            originMarkers.add(mMap.addMarker(new MarkerOptions()
                    .icon(BitmapDescriptorFactory.fromBitmap(RegisterHomeLocationActivity.getBitmapFromVectorDrawable(DirectionActivity.this, R.drawable.ic_start_marker)))
                    .title(getString(R.string.start))
                    .snippet(route.startAddress)
                    .position(route.startLocation)));
            destinationMarkers.add(mMap.addMarker(new MarkerOptions()
                    .icon(BitmapDescriptorFactory.fromBitmap(RegisterHomeLocationActivity.getBitmapFromVectorDrawable(DirectionActivity.this, R.drawable.ic_end_marker)))
                    .title(getString(R.string.destination))
                    .snippet(route.endAddress)
                    .position(route.endLocation)));

            // Fits the camera to just the start and end points, with 20 px of padding.
            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            builder.include(route.startLocation);
            builder.include(route.endLocation);
            final LatLngBounds bounds = builder.build();
            mMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 20));

            PolylineOptions polylineOptions = new PolylineOptions().
                    geodesic(true).
                    color(ContextCompat.getColor(getApplicationContext(), R.color.blue_line)).
                    width(10).
                    clickable(true);

            for (int i = 0; i < route.points.size(); i++)
                polylineOptions.add(route.points.get(i));

            polylinePaths.add(mMap.addPolyline(polylineOptions));
        }
    }

    /**
     * Acts only when the client is connected and fine location is granted; otherwise it returns
     * silently. It asks the Settings API whether high-accuracy updates every 10 s can run, and
     * setAlwaysShow forces the dialog if they cannot. On SUCCESS it re-reads the location, turns
     * on the my-location layer and requests directions. On RESOLUTION_REQUIRED it shows the system
     * dialog, whose answer comes back in onActivityResult, and any other status does nothing.
     */
    public void getMyLocation() {

        if (mGoogleApiClient != null) {
            if (mGoogleApiClient.isConnected()) {
                int permissionLocation = ContextCompat.checkSelfPermission(this,
                        android.Manifest.permission.ACCESS_FINE_LOCATION);
                if (permissionLocation == PackageManager.PERMISSION_GRANTED) {
                    // This first read can return null. It is read again once the settings check
                    // succeeds.
                    mLocation = LocationServices.FusedLocationApi
                            .getLastLocation(mGoogleApiClient);

                    LocationRequest locationRequest = new LocationRequest();
                    locationRequest.setInterval(10000);
                    locationRequest.setFastestInterval(10000);
                    locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
                    LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder()
                            .addLocationRequest(locationRequest);
                    builder.setAlwaysShow(true);

                    PendingResult<LocationSettingsResult> result =
                            LocationServices.SettingsApi.checkLocationSettings(mGoogleApiClient, builder.build());
                    result.setResultCallback(settingsResult -> {
                        final Status status = settingsResult.getStatus();
                        switch (status.getStatusCode()) {
                            case LocationSettingsStatusCodes.SUCCESS:
                                int permission = ContextCompat.checkSelfPermission(DirectionActivity.this,
                                        android.Manifest.permission.ACCESS_FINE_LOCATION);
                                if (permission == PackageManager.PERMISSION_GRANTED) {
                                    mLocation = LocationServices.FusedLocationApi
                                            .getLastLocation(mGoogleApiClient);
                                    if (mMap != null) {
                                        mMap.setMyLocationEnabled(true);
                                    }
                                    sendRequest();
                                }
                                break;
                            // The settings answer comes back through REQUEST_CHECK_SETTINGS_GPS in
                            // onActivityResult. If the dialog cannot be sent, the exception is
                            // swallowed and the chain stops here.
                            case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:

                                try {
                                    // Show the dialog by calling startResolutionForResult(), and check the result
                                    // in onActivityResult().
                                    status.startResolutionForResult(DirectionActivity.this, REQUEST_CHECK_SETTINGS_GPS);

                                } catch (IntentSender.SendIntentException e) {

                                }

                                break;
                        }
                    });

                }
            }
        }
    }

    /**
     * Accepting the settings change reruns getMyLocation, which now passes the settings check.
     * Declining finishes the screen. Other request codes fall through with no effect.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_CHECK_SETTINGS_GPS:
                switch (resultCode) {
                    case Activity.RESULT_OK:
                        getMyLocation();
                        break;
                    case Activity.RESULT_CANCELED:
                        finish();
                        break;
                }
                break;
        }
    }

    /**
     * Without fine location it requests the permission and waits for onRequestPermissionsResult.
     * With it, the flow goes straight on to getMyLocation.
     */
    private void checkPermissions() {
        int permissionLocation = ContextCompat.checkSelfPermission(this,
                android.Manifest.permission.ACCESS_FINE_LOCATION);
        List<String> listPermissionsNeeded = new ArrayList<>();
        if (permissionLocation != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(android.Manifest.permission.ACCESS_FINE_LOCATION);
            if (!listPermissionsNeeded.isEmpty()) {
                ActivityCompat.requestPermissions(this, listPermissionsNeeded.toArray
                        (new String[listPermissionsNeeded.size()]), REQUEST_ID_MULTIPLE_PERMISSIONS);
            }
        } else {
            getMyLocation();
        }
    }

    /**
     * Reads the current permission state instead of grantResults. A denial leaves the screen
     * without a route, and nothing asks again.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        int permissionLocation = ContextCompat.checkSelfPermission(this,
                android.Manifest.permission.ACCESS_FINE_LOCATION);
        if (permissionLocation == PackageManager.PERMISSION_GRANTED) {
            getMyLocation();
        }
    }

    /**
     * Entry point of the chain, run each time the client connects: permission, then location
     * settings, then directions.
     */
    @Override
    public void onConnected(@Nullable Bundle bundle) {
        checkPermissions();
    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

    }

    /**
     * Caller guarantees mLocation is non-null. The strings are split on the comma, so "12.9,77.6"
     * yields "12.9" and "77.6"; a string with fewer than two parts throws NoSuchElementException.
     * executeTransaction runs the lambda on this thread and commits before afterStartClicked reads
     * mLocationData.
     */
    private void insertCurrentLatLong() {
        Log.d(TAG, "CURRENT LAT AND LONG : " + mLocation.getLatitude() + "," + mLocation.getLongitude());

        StringTokenizer startTokenizer = new StringTokenizer(mStart, ",");
        String startLat = startTokenizer.nextToken();
        String startLong = startTokenizer.nextToken();

        StringTokenizer endTokenizer = new StringTokenizer(mDestination, ",");
        String endLat = endTokenizer.nextToken();
        String endLong = endTokenizer.nextToken();

        realm.executeTransaction(transactionRealm -> {
            // Creates a managed record whose primary key comes from getNextId, read inside the
            // same transaction.
            mLocationData = transactionRealm.createObject(LocationData.class, getNextId());
            mLocationData.setStartLatitude(Double.valueOf(startLat));
            mLocationData.setStartLongitude(Double.valueOf(startLong));
            mLocationData.setEndLatitude(Double.valueOf(endLat));
            mLocationData.setEndLongitude(Double.valueOf(endLong));
            mLocationData.setTransportMode(mMode);
            mLocationData.setJobID(mJobID);
            mLocationData.setDealerCode(mDealerCode);
            mLocationData.setCurrentLatitude(mLocation.getLatitude());
            mLocationData.setCurrentLongitude(mLocation.getLongitude());
        });

        afterStartClicked();

    }

    /**
     * Takes the highest existing id and adds 1. An empty table gives null from max, which starts
     * at 1. Example: a maximum of 7 gives 8.
     */
    private int getNextId() {
        Number currentIdNum = realm.where(LocationData.class).max("id");
        int nextId;
        if (currentIdNum == null) {
            nextId = 1;
        } else {
            nextId = currentIdNum.intValue() + 1;
        }
        return nextId;
    }

    /**
     * The button toggles on isStarted. The first press registers the landmark geofences and calls
     * the start API. Once the server has confirmed the start, later presses ask for confirmation
     * and then end the trip.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_start_destination:
                if (!isStarted) {
                    if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                            == PackageManager.PERMISSION_GRANTED) {
                        mGeofencingClient.addGeofences(getGeofencingRequest(), getGeofencePendingIntent())
                                .addOnCompleteListener(this);

                        callStartAPI();
                    }
                } else {
                    buttonEndClicked(v);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Posts a start for the job, with dist_estimate taken from the last route drawn. Geofences
     * have already been requested in onClick whatever this call returns. Only response code 10
     * marks the visit started. Any other code shows the server's message, and a network error
     * offers a Snackbar that retries this same call.
     */
    private void callStartAPI() {
        Log.d(TAG, "ID " + mUser_name);
        Log.d(TAG, "type " + mType);

        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("user_name", mUser_name);
            jsonObj.put("type", mType);
            jsonObj.put("controller", "field_visit_start");
            jsonObj.put("status", "start");
            jsonObj.put("start_id", mStartId);
            jsonObj.put("job_id", mJobID);
            jsonObj.put("dist_estimate", fieldVisitCompletedData.getmEstimatedKm());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        mProgressDialog.show();
        Log.d("REQUEST", "POST" + jsonObj);
        AndroidNetworking.post(ApiUtil.BASE_GET_FIELD_LIST)
                .setPriority(Priority.HIGH)
                .addJSONObjectBody(jsonObj)
                .addHeaders("Content-Type", "application/json; charset=utf-8")
                .addHeaders("Authorization", "Bearer " + mToken)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {

                        try {
                            // The code arrives as a string. A missing or non-numeric value throws,
                            // and the catch below shows the exception message instead.
                            int code = Integer.parseInt(response.getString("code"));
                            if (code == 10) {
                                Toast.makeText(DirectionActivity.this, "Started successfully", Toast.LENGTH_SHORT).show();
                                mProgressDialog.dismiss();
                                isStarted = true;
                                btnDestination.setText(R.string.reached_destination);
                                // insert into db
                                if (mLocation != null) {
                                    insertCurrentLatLong();
                                }

                            } else {
                                Utility.ShowLongNotification(DirectionActivity.this, response.getString("message"));
                                mProgressDialog.dismiss();
                            }
                        } catch (Exception e) {
                            Utility.ShowLongNotification(DirectionActivity.this, e.getMessage());
                            Log.e("Except", e.getMessage());
                            mProgressDialog.dismiss();
                        }

                    }

                    @Override
                    public void onError(ANError error) {
                        Log.e("Error", String.valueOf(error.getMessage()));
                        Snackbar snackbar = Snackbar
                                .make(layoutDirections, "No internet connection!", Snackbar.LENGTH_LONG)
                                .setAction("Retry", view -> callStartAPI());
                        snackbar.setActionTextColor(Color.GREEN);
                        snackbar.show();

                        mProgressDialog.dismiss();
                    }
                });

    }

    /**
     * Sends the end, or a forced end when status is "force_end", for the record at the stored
     * local job id. The record's current coordinates become the reached position, and its
     * distance, passed through CodeSnippets.round with 2, becomes dist_travelled as a string. With
     * no record it only shows a toast and sends nothing.
     */
    private void callEndAPI(String status) {

        String finalDistance = "";
        double travelledDistance;

        Log.d(TAG, "ID " + mUser_name);
        Log.d(TAG, "type " + mType);

        mJobLocalID = PreferenceManager.getInstance().getLocalJobId();
        Log.d(TAG, "mJobLocalID" + mJobLocalID);
        LocationData locationData = realm.where(LocationData.class).equalTo("id", mJobLocalID).findFirst();
        if (locationData != null) {
            double endLat = locationData.getCurrentLatitude();
            double endLong = locationData.getCurrentLongitude();
            travelledDistance = CodeSnippets.round(locationData.getDistance(), 2);
            Log.d(TAG, "Last Distance " + travelledDistance);
            finalDistance = String.valueOf(travelledDistance);
            Log.d(TAG, "finalDistance " + finalDistance);

            JSONObject jsonObj = new JSONObject();
            try {
                jsonObj.put("user_name", mUser_name);
                jsonObj.put("type", mType);
                jsonObj.put("controller", "field_visit_start");
                jsonObj.put("status", status);
                jsonObj.put("reached_lat", endLat);
                jsonObj.put("reached_long", endLong);
                jsonObj.put("dist_travelled", finalDistance);
                jsonObj.put("dealerCode", mDealerCode);
                jsonObj.put("jobid", mJobID);
                jsonObj.put("user_id", mUser_Id);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            mProgressDialog.show();
            Log.d("REQUEST", "POST" + jsonObj);
            AndroidNetworking.post(ApiUtil.BASE_GET_FIELD_LIST)
                    .setPriority(Priority.HIGH)
                    .addJSONObjectBody(jsonObj)
                    .addHeaders("Content-Type", "application/json; charset=utf-8")
                    .addHeaders("Authorization", "Bearer " + mToken)
                    .build()
                    .getAsJSONObject(new JSONObjectRequestListener() {
                        @Override
                        public void onResponse(JSONObject response) {

                            try {

                                int code = Integer.parseInt(response.getString("code"));
                                // 1 (or any other code) only closes the dialog. 10 ends the trip
                                // and opens the summary screen. 11 asks whether to force the end,
                                // which resends with status "force_end".
                                switch (code) {
                                    case 1:
                                    default:
                                        mProgressDialog.dismiss();
                                        break;
                                    case 10:
                                        Toast.makeText(DirectionActivity.this,
                                                "Ended successfully", Toast.LENGTH_SHORT).show();
                                        mProgressDialog.dismiss();
                                        isStarted = false;
                                        // The summary receives the server's timeTaken together
                                        // with the distance worked out locally before the request.
                                        afterEndClicked(response.getString("timeTaken"), travelledDistance);
                                        break;
                                    case 11:
                                        // The server's message becomes the start of the force-end
                                        // question.
                                        alertForceQuit(response.getString("message"));
                                        mProgressDialog.dismiss();
                                        break;
                                }


                            } catch (Exception e) {
                                Utility.ShowLongNotification(DirectionActivity.this, "Please try again later.");
                                Log.e("Except", e.getMessage());
                                mProgressDialog.dismiss();
                            }

                        }

                        @Override
                        public void onError(ANError error) {
                            // The dialog is closed, but isStarted is unchanged, so pressing the
                            // button again asks to end once more.
                            Log.e("Error", String.valueOf(error.getMessage()));
                            Snackbar snackbar = Snackbar
                                    .make(layoutDirections, "No internet connection!", Snackbar.LENGTH_LONG)
                                    .setAction("Retry", view -> {

                                    });
                            snackbar.setActionTextColor(Color.GREEN);
                            snackbar.show();
                            mProgressDialog.dismiss();
                        }
                    });
        } else {
            Toast.makeText(DirectionActivity.this,
                    "Null data available", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * isStarted stays true while the dialog is open, so choosing "No" keeps the trip running.
     * "Yes" sends force_end, and only the server's confirmation clears it.
     */
    final void alertForceQuit(String message) {
        AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.setTitle("Force End");
        alertDialog.setMessage(message + " Do you want to end the travel? ");
        alertDialog.setButton(DialogInterface.BUTTON_NEUTRAL, "Yes", (dialog, which) ->
        {
            dialog.dismiss();
            callEndAPI("force_end");
        });
        alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "No", (dialog, which) -> dialog.dismiss());
        isStarted = true;
        alertDialog.show();
    }

    /**
     * Asked when a visit from HOME has barely moved after ten minutes. Continue clears isStarted
     * and stops the service through navigateToHome. Cancel keeps the trip running, since isStarted
     * is forced true while the dialog is open.
     */
    private void alertRestart() {
        AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.setTitle("Restart Field Visit");
        alertDialog.setMessage(" Do you like to restart the field visit again? ");
        alertDialog.setButton(DialogInterface.BUTTON_NEUTRAL, "Continue", (dialog, which) ->
        {
            isStarted = false;
            dialog.dismiss();
            navigateToHome();
        });
        alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel", (dialog, which) -> dialog.dismiss());
        isStarted = true;
        alertDialog.show();
    }

    /**
     * Does nothing, and the screen stays open, when LocationService is not running.
     */
    private void navigateToHome() {
        if (isMyServiceRunning(LocationService.class)) {
            stopService();
            onBackPressed();
        }
    }

    /**
     * Confirmation step before an ordinary end. Yes sends status "end", and callEndAPI's response
     * handler decides what follows. The view argument is not read.
     */
    public void buttonEndClicked(View view) {

        AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.setTitle("End Travel");
        alertDialog.setMessage("Are you sure do you want to end the travel ?");
        alertDialog.setButton(DialogInterface.BUTTON_NEUTRAL, "Yes", (dialog, which) ->
        {
            dialog.dismiss();
            callEndAPI("end");
        });

        alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "No", (dialog, which) -> dialog.dismiss());

        alertDialog.show();

    }

    /**
     * Stops tracking, then fills the completed-visit data and opens FieldVisitDestinationActivity
     * with it. setFlags(0) clears any flags on the intent, and finish removes this screen so back
     * does not return to it.
     */
    final void afterEndClicked(String takenTime, double distanceTravel) {
        if (isMyServiceRunning(LocationService.class)) {
            stopService();
        }

        Log.d(TAG, "distanceTravel : " + distanceTravel);
        fieldVisitCompletedData.setmTravelledKm(distanceTravel);
        fieldVisitCompletedData.setmTakenTime(takenTime);
        fieldVisitCompletedData.setmJobId(mJobID);
        fieldVisitCompletedData.setmMode(mMode);

        if (fieldVisitCompletedData != null) {
            Intent intent = new Intent(DirectionActivity.this, FieldVisitDestinationActivity.class);
            intent.putExtra(getString(R.string.travel_end), fieldVisitCompletedData);
            intent.setFlags(0);
            startActivity(intent);
            finish();
        }
    }

    /**
     * Runs only with a location fix. Order matters: it schedules the home check, then builds the
     * service intent with the new record's id and the job id, attaches the geofence request that
     * reads mLocationData, and finally starts LocationService.
     */
    private void afterStartClicked() {
        if (mLocation != null) {

            delayCalculation();

            //Build notification and start service
            Intent intent = new Intent(this, LocationService.class);
            intent.putExtra("data_id", mLocationData.getId());
            intent.putExtra(getString(R.string.job_id), mJobID);
            buildGeoFence(intent);
            startService(intent);
        }
    }

    /**
     * java.util.Timer fires on its own background thread, so runOnUiThread moves the check to the
     * main thread. That is the thread this activity's Realm instance is confined to and the one
     * dialogs need. Each call replaces mTimer with a new timer.
     */
    private void delayCalculation() {
        // Check the travelled distance after 10 minutes
        mTimer = new Timer();
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(() -> {
                    checkHomeDistance();
                });
            }
        }, HomeWaitConstants.TEN_MINUTES);
    }

    /**
     * Reads the record at the stored local job id and passes its distance through
     * CodeSnippets.round with 2. A visit that started from "HOME" and has gone no further than
     * HOME_DISTANCE_WAIT triggers the restart question; anything else is only logged. With no
     * record nothing happens, and mStartId must be non-null.
     */
    private void checkHomeDistance() {
        double finalDistance = 0;
        double travelledDistance;
        mJobLocalID = PreferenceManager.getInstance().getLocalJobId();
        LocationData locationData = realm.where(LocationData.class).equalTo("id", mJobLocalID).findFirst();
        if (locationData != null) {
            travelledDistance = CodeSnippets.round(locationData.getDistance(), 2);
            Log.d(TAG, "Last Distance " + travelledDistance);
            finalDistance = travelledDistance;

            if (mStartId.equals("HOME") && finalDistance <= HomeWaitConstants.HOME_DISTANCE_WAIT) {
                //Restart home service
                alertRestart();
            } else {
                Log.d(TAG, "distanceTravel : Home time limit achieved");
            }
        }
    }

    /**
     * Every new intent delivered to this running activity shows the "Reached Destination" dialog.
     * The intent's contents are not read, and getIntent is not updated.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.setTitle("Reached Destination");
        alertDialog.setMessage(getString(R.string.reached_your_destination));
        alertDialog.setButton(DialogInterface.BUTTON_NEUTRAL, "Ok",
                (dialog, which) -> dialog.dismiss());
        alertDialog.show();
    }

    @Override
    protected void onDestroy() {
        // The 10-minute check belongs to this screen; it must not run once the screen is gone.
        if (mTimer != null) {
            mTimer.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Receives the result of the addGeofences call made from onClick. It resets the pending task
     * and logs the outcome. On failure GeofenceErrorMessages turns the exception into a readable
     * message, and nothing is retried.
     */
    @Override
    public void onComplete(@NonNull Task<Void> task) {
        mPendingGeofenceTask = PendingGeofenceTask.NONE;
        if (task.isSuccessful()) {
            Log.d(TAG, "distanceTravel : Home time limit achieved");
        } else {
            // Get the status code for the error and log it using a user-friendly message.
            String errorMessage = GeofenceErrorMessages.getErrorString(this,
                    task.getException());
            Log.w(TAG, errorMessage);
        }
    }
}
