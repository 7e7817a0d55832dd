/*
 * Shows a Google map of dealers near the device's current location and, once a date is picked, a
 * chosen employee's visits for that day and last reported position. onCreate wires the views, asks
 * for the map asynchronously and connects a GoogleApiClient. onConnected leads through the
 * permission check to getMyLocation, whose settings callback stores the location and calls
 * displayCurrentAddress, which posts the nearby-dealer request. Picking a date runs onDateSet,
 * which validates the employee field and posts the history request. Both responses fill parallel
 * lists that showMarker reads by index, and mSearchToggle chooses which set it draws.
 */
package com.sylavik.contractorsclub.activities;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatDrawableManager;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONArrayRequestListener;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.gson.Gson;
import com.sylavik.contractorsclub.R;
import com.sylavik.contractorsclub.common.CodeSnippets;
import com.sylavik.contractorsclub.common.PreferenceManager;
import com.sylavik.contractorsclub.models.DealersMarkerData;
import com.sylavik.contractorsclub.models.MapViewHistoryData;
import com.sylavik.contractorsclub.utils.ApiUtil;
import com.sylavik.contractorsclub.utils.Utility;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.StringTokenizer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click listener, API client callbacks, map-ready callback and location listener,
 * so every callback runs on this one instance and shares its fields.
 */
public class MapViewActivity extends AppCompatActivity implements View.OnClickListener, GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, OnMapReadyCallback, LocationListener {
    /**
     * Options for the marker at the device's own location, shared by onMapReady and
     * displayCurrentAddress; each sets position and icon again before adding it.
     */
    private MarkerOptions markerOptions = new MarkerOptions();
    private Toolbar toolbar;
    private LinearLayout layMapView;
    private TextView vTvTitle;
    private String TAG = getClass().getSimpleName();
    private GoogleApiClient mGoogleApiClient;
    private Location mLocation;
    /**
     * Coordinates of the stored location; they stay 0.0 until a location is read, so onMapReady's
     * first marker lands at latitude 0, longitude 0 when the map is ready first.
     */
    private double latitude_curr = 0.0;
    private double longitude_curr = 0.0;
    private LatLngBounds.Builder mLatLongBuilder;
    /**
     * False makes showMarker draw nearby dealers; setCurrentLocation and setFieldVisitHistory set
     * it true to draw history, and nothing in this class sets it back to false.
     */
    private boolean mSearchToggle = false;
    private GoogleMap mGoogleMap;
    private ProgressDialog mProgressDialogue;
    private String token;
    private String type;
    private String user_name;
    /**
     * Parallel lists: entry i of mDealersName and mDealersSignage, and for history also mStartTime
     * and mEndTime, describes the point at index i of mDealersLatLong or mDealersLatLongHistory,
     * so they are cleared and filled together or showMarker reads mismatched or missing entries.
     */
    private List<LatLng> mDealersLatLong;
    private List<LatLng> mDealersLatLongHistory;
    /**
     * Holds at most one point, the employee's last reported position; setCurrentLocation clears it
     * before each add.
     */
    private List<LatLng> mExecutiveCurrentLocation;
    private List<String> mDealersName;
    private List<String> mDealersSignage;
    private List<String> mStartTime;
    private List<String> mEndTime;
    /**
     * Code and name split from the employee field by the non-"1" branch of onDateSet; showMarker
     * uses them as the title and snippet of the employee's position marker.
     */
    private String userCode;
    private String userName;
    /**
     * The first code marks the settings-resolution result in onActivityResult; the second is
     * passed to requestPermissions, although onRequestPermissionsResult does not check it.
     */
    private static final int REQUEST_CHECK_SETTINGS_GPS = 1;
    private static final int REQUEST_ID_MULTIPLE_PERMISSIONS = 2;
    private SupportMapFragment mapFragment;
    /**
     * One options object reused for every dealer and employee marker, so a field not set on a
     * pass, such as the snippet in the nearby-dealer branch, keeps the value from the previous
     * marker.
     */
    private MarkerOptions options_current = new MarkerOptions();
    private AutoCompleteTextView autoNameCode;
    /**
     * Used as the earth's radius in metres by the metre-to-degree conversions below.
     */
    private static final double EARTH_RADIUS = 6366198;
    private TextView vTvDate;
    /**
     * Holds the picked history date; it starts at today and is the date the picker opens on.
     */
    private Calendar mStartHourCalendar;
    private FloatingActionButton actionButton;

    /**
     * Renders a drawable resource into a new ARGB_8888 bitmap of its intrinsic size so vector
     * resources can become marker icons through BitmapDescriptorFactory.fromBitmap. Below API 21
     * the drawable is wrapped and mutated through DrawableCompat before drawing.
     */
    public static Bitmap getBitmapFromVectorDrawable(Activity context, int drawableId) {
        Drawable drawable = AppCompatDrawableManager.get().getDrawable(context, drawableId);
        if (Build.VERSION.SDK_INT < 21) {
            drawable = DrawableCompat.wrap(drawable).mutate();
        }
        Bitmap bitmap = Bitmap.createBitmap(
                drawable.getIntrinsicWidth(),
                drawable.getIntrinsicHeight(),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // A drawable's bounds start empty, so without matching them to the canvas nothing would be
        // drawn into the bitmap.
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);

        return bitmap;
    }

    /**
     * Offsets a point by metres north and east with a flat approximation: latitude moves by metres
     * over the radius, longitude by metres over the radius scaled by cos(latitude). Accuracy drops
     * over long distances and near the poles, where the cosine approaches zero.
     */
    private static LatLng move(LatLng startLL, double toNorth, double toEast) {
        double lonDiff = meterToLongitude(toEast, startLL.latitude);
        double latDiff = meterToLatitude(toNorth);
        return new LatLng(startLL.latitude + latDiff, startLL.longitude
                + lonDiff);
    }

    /**
     * Example: 709 m east at latitude 60° gives 709 / (0.5 × 6366198) ≈ 2.227e-4 rad ≈ 0.01276° of
     * longitude.
     */
    private static double meterToLongitude(double meterToEast, double latitude) {
        double latArc = Math.toRadians(latitude);
        double radius = Math.cos(latArc) * EARTH_RADIUS;
        double rad = meterToEast / radius;
        return Math.toDegrees(rad);
    }

    /**
     * Example: 709 m north gives 709 / 6366198 ≈ 1.114e-4 rad ≈ 0.00638° of latitude, the same at
     * every latitude.
     */
    private static double meterToLatitude(double meterToNorth) {
        double rad = meterToNorth / EARTH_RADIUS;
        return Math.toDegrees(rad);
    }

    /**
     * Builds bounds around both points, then widens them so the box is at least about 1418 m on
     * each side around its centre; the camera therefore cannot zoom in past that even when the two
     * points coincide.
     */
    public static LatLngBounds createBoundsWithMinDiagonal(LatLng current, LatLng restLatLng) {
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        builder.include(current);
        builder.include(restLatLng);
        LatLngBounds tmpBounds = builder.build();

        /** Add 2 points 1000m from the center of the bounds.
         *  This should enlarge the initial bounds to have the minimum diagonal.
         */
        LatLng center = tmpBounds.getCenter();
        // Moving 709 m north and 709 m east puts this corner about sqrt(709² + 709²) ≈ 1003 m from
        // the centre, so the two added corners are about 2005 m apart.
        LatLng northEast = move(center, 709, 709);
        LatLng southWest = move(center, -709, -709);
        // Including points only ever grows the bounds, so when the first two points already span
        // more than this box their extent is kept as it is.
        builder.include(southWest);
        builder.include(northEast);
        return builder.build();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map_view);
        initView();
        // Reads the employee codes passed by the caller under a key taken from a string resource;
        // getExtras() is dereferenced directly, so the intent must carry an extras bundle.
        List<String> listDealerCode = getIntent().getExtras().getStringArrayList(getString(R.string.list_code));
        vTvTitle.setText(R.string.map_view);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        ArrayAdapter<String> dataCodeAdapter = null;
        // With no list supplied the adapter stays null and the field offers no suggestions.
        if (listDealerCode != null) {
            dataCodeAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, listDealerCode);
        }
        if (dataCodeAdapter != null) {
            dataCodeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        }
        autoNameCode.setAdapter(dataCodeAdapter);

        // Suggestions appear after one typed character.
        autoNameCode.setThreshold(1);
        autoNameCode.setOnClickListener(this);
        // Prefills the field with the stored user name; for user type "1" onDateSet accepts the
        // field only when it equals that name, alone or as the code part of "name-code".
        autoNameCode.setText(PreferenceManager.getInstance().getUserName());
        // The map arrives later in onMapReady.
        mapFragment.getMapAsync(this);
        setUpGClient();
    }

    /**
     * Creating google api client object
     */
    private synchronized void setUpGClient() {
        // enableAutoManage ties the client to this activity's lifecycle, connecting in onStart and
        // disconnecting in onStop, and sends failures it cannot resolve to onConnectionFailed; the
        // id 0 distinguishes it among auto-managed clients of this activity.
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .enableAutoManage(this, 0, this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API).build();
        // A successful connection calls onConnected, which starts the permission check.
        mGoogleApiClient.connect();
    }

    /**
     * Returns silently unless the client is connected and fine location is granted. It requests
     * periodic high-accuracy updates, then asks the settings API whether device settings meet that
     * request; the callback either reads the location or asks the user to change settings.
     */
    private void getMyLocation() {
        if (mGoogleApiClient != null) {
            if (mGoogleApiClient.isConnected()) {
                int permissionLocation = ContextCompat
                        .checkSelfPermission(this,
                                Manifest.permission.ACCESS_FINE_LOCATION);
                if (permissionLocation == PackageManager.PERMISSION_GRANTED) {
                    LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
                    // On the first pass mLocation is still null here, so this call only draws when
                    // a location was stored earlier and otherwise logs that it was null.
                    displayCurrentAddress();
                    LocationRequest locationRequest = new LocationRequest();
                    // 15 * 60 * 1000 = 900000 ms, so updates are requested every 15 minutes and no
                    // faster.
                    locationRequest.setInterval(15 * 60 * 1000);
                    locationRequest.setFastestInterval(15 * 60 * 1000);
                    locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
                    LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder()
                            .addLocationRequest(locationRequest);
                    // Shows the settings dialog without the option to never ask again.
                    builder.setAlwaysShow(true);
                    LocationServices.FusedLocationApi
                            .requestLocationUpdates(mGoogleApiClient, locationRequest, this);

                    PendingResult<LocationSettingsResult> settingsResult =
                            LocationServices.SettingsApi
                                    .checkLocationSettings(mGoogleApiClient, builder.build());
                    settingsResult.setResultCallback(result -> {
                        final Status status = result.getStatus();
                        switch (status.getStatusCode()) {
                            case LocationSettingsStatusCodes.SUCCESS:
                                final int permissionGranted = ContextCompat.checkSelfPermission
                                        (MapViewActivity.this,
                                                android.Manifest.permission.ACCESS_FINE_LOCATION);
                                if (permissionGranted == PackageManager.PERMISSION_GRANTED) {
                                    // This stored location is the one every later step uses;
                                    // location updates do not refresh it because onLocationChanged
                                    // does nothing.
                                    mLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
                                    // Before the map is ready, onMapReady shows the fix instead.
                                    if (mGoogleMap != null) {
                                        mGoogleMap.setMyLocationEnabled(true);
                                    }
                                    displayCurrentAddress();
                                }
                                break;

                            // Shows the system dialog for changing settings, whose answer returns
                            // to onActivityResult under REQUEST_CHECK_SETTINGS_GPS; if the dialog
                            // cannot be launched the exception is dropped and nothing further
                            // happens.
                            case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                                try {
                                    status.startResolutionForResult(MapViewActivity.this,
                                            REQUEST_CHECK_SETTINGS_GPS);
                                } catch (IntentSender.SendIntentException e1) {
                                }
                                break;
                            // Settings cannot be changed from here, so the map keeps whatever it
                            // already shows.
                            case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                                break;

                        }
                    });
                }
            }
        }
    }

    /**
     * Draws only when both a location and the map exist; it is called from onMapReady and from the
     * settings callback, and whichever finishes second does the work. It clears the map, places
     * the own-location marker, centres at zoom 16, empties the nearby-dealer lists and requests
     * nearby dealers.
     */
    private void displayCurrentAddress() {
        if (mLocation != null && mGoogleMap != null) {
            latitude_curr = mLocation.getLatitude();
            longitude_curr = mLocation.getLongitude();
            Log.d(TAG, Double.toString(latitude_curr) + "," + Double.toString(longitude_curr));

            // Clearing removes every marker, including the zoom-12 marker added in onMapReady.
            mGoogleMap.clear();
            CameraPosition cameraPosition = new CameraPosition.Builder()
                    .target(new LatLng(latitude_curr, longitude_curr)).zoom(16).build();
            markerOptions.position(new LatLng(latitude_curr, longitude_curr));
            markerOptions.icon(BitmapDescriptorFactory.fromBitmap
                    (getBitmapFromVectorDrawable(this, R.drawable.ic_map)));
            mGoogleMap.addMarker(markerOptions);
            mGoogleMap.moveCamera(CameraUpdateFactory
                    .newCameraPosition(cameraPosition));
            // The lists are emptied before the request so the response fills them from index 0 and
            // they stay aligned.
            mDealersLatLong.clear();
            mDealersName.clear();
            mDealersSignage.clear();
            mStartTime.clear();
            mEndTime.clear();
            callApiDealerPlaces();
        } else {
            Log.d(TAG, "Location was null");
        }

    }

    /**
     * Looks up the views, reads the stored token, user name and type that both API calls send, and
     * creates the progress dialog and the empty lists; the dialog cannot be cancelled by the user,
     * so each request path has to dismiss it.
     */
    private void initView() {
        layMapView = findViewById(R.id.lay_map_view);
        toolbar = findViewById(R.id.mapViewToolbar);
        vTvTitle = findViewById(R.id.mapViewNameToolbar);
        autoNameCode = findViewById(R.id.name_code_employee);
        vTvDate = findViewById(R.id.edit_date);
        mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        actionButton = findViewById(R.id.info_button);
        token = PreferenceManager.getInstance().getUserToken();
        user_name = PreferenceManager.getInstance().getUserName();
        type = PreferenceManager.getInstance().getUserType();
        mProgressDialogue = new ProgressDialog(this);
        mProgressDialogue.setCancelable(false);
        mProgressDialogue.setMessage("Please wait...");
        mLatLongBuilder = new LatLngBounds.Builder();
        mDealersLatLong = new ArrayList<LatLng>();
        mDealersLatLongHistory = new ArrayList<LatLng>();
        mExecutiveCurrentLocation = new ArrayList<LatLng>();
        mDealersName = new ArrayList<String>();
        mDealersSignage = new ArrayList<String>();
        mStartTime = new ArrayList<>();
        mEndTime = new ArrayList<>();
        mStartHourCalendar = Calendar.getInstance();
        actionButton.setOnClickListener(this);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the settings-resolution result is handled: accepting runs getMyLocation again,
        // whose settings check can now succeed and read the location, while declining closes the
        // activity; other result codes change nothing.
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

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Posts the current coordinates with summary_type "nearLocation" and expects a JSON array of
     * dealers. The progress dialog shows before the request and is dismissed on every response
     * path; on success each dealer's name, signage and position are appended to the three parallel
     * lists, which displayCurrentAddress emptied beforehand.
     */
    private void callApiDealerPlaces() {
        Log.d(TAG, "ID " + user_name);
        Log.d(TAG, "type " + type);
        Log.d(TAG, "User_name " + user_name);
        // If put throws, the partly filled body is still sent.
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("controller", "locationSummary");
            jsonObj.put("type", type);
            jsonObj.put("userName", user_name);
            jsonObj.put("latitude", latitude_curr);
            jsonObj.put("longitude", longitude_curr);
            jsonObj.put("summary_type", "nearLocation");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        mProgressDialogue.show();
        Log.d("REQUEST", "POST" + jsonObj);
        AndroidNetworking.post(ApiUtil.BASE_LOCATION_SUMMARY_API)
                .setPriority(Priority.HIGH)
                .addJSONObjectBody(jsonObj)
                .addHeaders("Content-Type", "application/json; charset=utf-8")
                .addHeaders("Authorization", "Bearer " + token)
                .build()
                .getAsJSONArray(new JSONArrayRequestListener() {
                    @Override
                    public void onResponse(JSONArray response) {
                        try {
                            mProgressDialogue.dismiss();
                            Log.d("RESPONSE", response.toString());
                            // An empty array shows a message and leaves only the own-location
                            // marker on the map.
                            if (response.length() == 0) {
                                Toast.makeText(MapViewActivity.this, "No data Available ", Toast.LENGTH_SHORT).show();

                            } else {
                                Gson gson = new Gson();
                                DealersMarkerData[] markerDatas = gson
                                        .fromJson(response.toString(),
                                                DealersMarkerData[].class);

                                for (DealersMarkerData marker : markerDatas) {
                                    // Coordinates arrive as strings; text that does not parse
                                    // throws NumberFormatException, caught below, so nothing from
                                    // this response is drawn although entries added before the
                                    // failure stay in the lists.
                                    double latitude = Double.parseDouble(marker.getLatitude());
                                    double longitude = Double.parseDouble(marker.getLongitude());
                                    mDealersName.add(marker.getDealerName());
                                    mDealersSignage.add(marker.getSignage());
                                    mDealersLatLong.add(new LatLng(latitude, longitude));
                                }
                                // Clearing removes the own-location marker drawn in
                                // displayCurrentAddress, leaving only dealer markers.
                                mGoogleMap.clear();
                                showMarker();
                                // The date field appears and becomes clickable only after a
                                // successful nearby-dealer load, and that field is the way into
                                // the history picker.
                                vTvDate.setVisibility(View.VISIBLE);
                                vTvDate.setOnClickListener(MapViewActivity.this);
                                Log.d(TAG, "markerDataList : " + mDealersLatLong);
                            }
                        } catch (Exception e) {
                            Utility.ShowLongNotification(MapViewActivity.this, "Please try again later.");
                            Log.e("Except" + TAG, e.getMessage());
                            mProgressDialogue.dismiss();
                        }
                    }

                    @Override
                    public void onError(ANError error) {
                        Log.e("Error", String.valueOf(error.getMessage()));
                        // Retry calls this method again with whatever coordinates the fields hold
                        // at that moment.
                        Snackbar.make(layMapView, "No internet connection!", Snackbar.LENGTH_LONG)
                                .setAction("Retry", view -> callApiDealerPlaces()).setActionTextColor(Color.GREEN).show();
                        mProgressDialogue.dismiss();
                    }
                });
    }

    /**
     * Posts the employee code and the date text with summary_type "dealerHistory" and expects an
     * object holding a current-location list and a visit list. The response branches on which of
     * the two lists are present and non-empty, drawing the employee's position, the visits or
     * both, and showing a message for whatever is missing.
     */
    private void callApiExecutiveHistory(String username) {
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("controller", "locationSummary");
            jsonObj.put("userName", username);
            // The date is sent exactly as displayed, in the form CodeSnippets.getOrdinaryDate
            // produced in onDateSet.
            jsonObj.put("date", vTvDate.getText().toString());
            jsonObj.put("summary_type", "dealerHistory");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        mProgressDialogue.show();
        Log.d("REQUEST", "POST" + jsonObj);
        AndroidNetworking.post(ApiUtil.BASE_LOCATION_SUMMARY_API)
                .setPriority(Priority.HIGH)
                .addJSONObjectBody(jsonObj)
                .addHeaders("Content-Type", "application/json; charset=utf-8")
                .addHeaders("Authorization", "Bearer " + token)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            mProgressDialogue.dismiss();
                            Log.d("RESPONSE", response.toString());
                            Gson gson = new Gson();
                            MapViewHistoryData mapViewHistoryData = gson
                                    .fromJson(response.toString(),
                                            MapViewHistoryData.class);

                            if (mapViewHistoryData != null) {
                                if (mapViewHistoryData.getCurrentLocationData() != null &&
                                        mapViewHistoryData.getDealersMarkerData() != null &&
                                        mapViewHistoryData.getDealersMarkerData().size() > 0 &&
                                        mapViewHistoryData.getCurrentLocationData().size() > 0) {
                                    // Each setter clears the map and calls showMarker; the second
                                    // draw still includes the employee marker because
                                    // mExecutiveCurrentLocation keeps its point, so the map ends
                                    // with both visits and position.
                                    setCurrentLocation(mapViewHistoryData);
                                    setFieldVisitHistory(mapViewHistoryData);

                                } else if (mapViewHistoryData.getDealersMarkerData() != null &&
                                        mapViewHistoryData.getDealersMarkerData().size() > 0 &&
                                        (mapViewHistoryData.getCurrentLocationData() == null ||
                                                mapViewHistoryData.getCurrentLocationData().size() == 0)) {

                                    // Visits are drawn without a current position, followed by a
                                    // message.
                                    setFieldVisitHistory(mapViewHistoryData);
                                    Toast.makeText(MapViewActivity.this, "No Current Location Available  ", Toast.LENGTH_SHORT).show();


                                } else if (mapViewHistoryData.getCurrentLocationData() != null &&
                                        mapViewHistoryData.getCurrentLocationData().size() > 0) {
                                    // Position is drawn without visits, followed by a message.
                                    setCurrentLocation(mapViewHistoryData);

                                    Toast.makeText(MapViewActivity.this, "History  not available  ", Toast.LENGTH_SHORT).show();

                                } else if (mapViewHistoryData.getCurrentLocationData() == null &&
                                        mapViewHistoryData.getDealersMarkerData().size() == 0) {
                                    // Reached only when the current-location list is null and the
                                    // visit list is empty.
                                    Toast.makeText(MapViewActivity.this, "History & Current Location not available", Toast.LENGTH_SHORT).show();

                                }
                            }
                        } catch (Exception e) {
                            // Any exception in handling, such as coordinates that do not parse,
                            // shows this message.
                            Utility.ShowLongNotification(MapViewActivity.this, "History & Current Location not available  ");
                            mProgressDialogue.dismiss();
                        }

                    }

                    @Override
                    public void onError(ANError error) {
                        Log.e("Error", String.valueOf(error.getMessage()));
                        Snackbar.make(layMapView, "No internet connection!", Snackbar.LENGTH_LONG)
                                .setAction("Retry", view -> callApiExecutiveHistory(username)).setActionTextColor(Color.GREEN).show();
                        mProgressDialogue.dismiss();
                    }
                });
    }

    /**
     * Appends each visit's name, signage, start and end time and position to the history lists,
     * which onDateSet emptied before the request, then switches showMarker to the history set and
     * redraws. The camera moves once per visit, so the last visit in the list decides the final
     * view.
     */
    private void setFieldVisitHistory(MapViewHistoryData mapViewHistoryData) {
        List<DealersMarkerData> markerData;
        markerData = mapViewHistoryData.getDealersMarkerData();
        if (markerData.size() == 0) {
            Toast.makeText(this, "No History Available ", Toast.LENGTH_SHORT).show();

        } else {
            Log.d("RESPONSE : markerData", markerData.toString());
            for (DealersMarkerData marker : markerData) {
                double latitude = Double.parseDouble(marker.getLatitude());
                double longitude = Double.parseDouble(marker.getLongitude());
                mDealersName.add(marker.getDealerName());
                mDealersSignage.add(marker.getSignage());
                mStartTime.add(marker.getStartTime());
                mEndTime.add(marker.getEndTime());
                mDealersLatLongHistory.add(new LatLng(latitude, longitude));
                setCameraPositionOnMarker(new LatLng(latitude, longitude));
                // Leaves the nearby-dealer list empty; the names and signage lists now hold
                // history entries, whose indexes match mDealersLatLongHistory.
                mDealersLatLong.clear();
            }
            mSearchToggle = true;
            mGoogleMap.clear();
            showMarker();
        }
    }

    private void setCurrentLocation(MapViewHistoryData mapViewHistoryData) {
        // Only the first entry of the current-location list is used.
        String current_lat = mapViewHistoryData.getCurrentLocationData().get(0).getCurrent_lat();
        String current_long = mapViewHistoryData.getCurrentLocationData().get(0).getCurrent_long();

        Log.d("RESPONSE : LAT", current_lat);
        Log.d("RESPONSE : LONG", current_long);
        // Double.valueOf throws on non-numeric text, which the caller's catch turns into the "not
        // available" message.
        LatLng userLatLng = new LatLng(Double.valueOf(current_lat), Double.valueOf(current_long));
        mExecutiveCurrentLocation.clear();
        mExecutiveCurrentLocation.add(userLatLng);
        mSearchToggle = true;
        // Frames the employee's position together with the device's stored location before the
        // markers are redrawn.
        setCameraPositionOnMarker(userLatLng);
        mGoogleMap.clear();
        showMarker();
    }

    /**
     * Draws one marker set chosen by mSearchToggle: nearby dealers coloured by signage, or history
     * visits with a "start - end" snippet plus the employee's position with a people icon. Names,
     * signage and times are read at the same index as the position list, so those lists must be at
     * least as long.
     */
    private void showMarker() {
        if (!mSearchToggle) {
            if (mDealersLatLong.size() != 0 && mDealersLatLong != null) {


                for (int i = 0; i < mDealersLatLong.size(); i++) {
                    mLatLongBuilder.include(mDealersLatLong.get(i));
                    if (mDealersLatLong.size() != 0) {
                        options_current.position(mDealersLatLong.get(i));
                        options_current.title(mDealersName.get(i));

                        // Signage picks the icon: orange, blue and green hues for the three named
                        // states, the home vector icon for "Home", and the default marker for
                        // "other" or any other value; matching is case-sensitive.
                        switch (mDealersSignage.get(i)) {
                            case "Available Lit":
                                options_current.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_ORANGE));
                                break;
                            case "Unavailable":
                                options_current.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_BLUE));
                                break;
                            case "Unavailable Lit":
                                options_current.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_GREEN));
                                break;
                            case "Home":
                                options_current.icon(BitmapDescriptorFactory.fromBitmap(getBitmapFromVectorDrawable(MapViewActivity.this, R.drawable.ic_home_marker)));
                                break;
                            case "other":
                                options_current.icon(BitmapDescriptorFactory.defaultMarker());
                                break;
                            default:
                                options_current.icon(BitmapDescriptorFactory.defaultMarker());
                                break;
                        }
                        Marker mMarker = mGoogleMap.addMarker(options_current);
                        // The map shows one info window at a time, so only the last marker added
                        // keeps its window open.
                        mMarker.showInfoWindow();
                    }
                }
            }
        } else {

            if (mDealersLatLongHistory.size() != 0 && mDealersLatLongHistory != null) {


                for (int i = 0; i < mDealersLatLongHistory.size(); i++) {
                    mLatLongBuilder.include(mDealersLatLongHistory.get(i));
                    if (mDealersLatLongHistory.size() != 0) {
                        Log.d(TAG, "showMarker: mStartTime " + mStartTime.get(i));
                        options_current.position(mDealersLatLongHistory.get(i));
                        options_current.title(mDealersName.get(i));

                        // Example: start "10:00" and end "10:45" give the snippet "10:00 - 10:45".
                        options_current.snippet(mStartTime.get(i) + " - " + mEndTime.get(i));

                        switch (mDealersSignage.get(i)) {
                            case "Available Lit":
                                options_current.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_ORANGE));
                                break;
                            case "Unavailable":
                                options_current.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_BLUE));
                                break;
                            case "Unavailable Lit":
                                options_current.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_GREEN));
                                break;
                            case "Home":
                                options_current.icon(BitmapDescriptorFactory.fromBitmap(getBitmapFromVectorDrawable(MapViewActivity.this, R.drawable.ic_home_marker)));
                                break;
                            case "other":
                                options_current.icon(BitmapDescriptorFactory.defaultMarker());
                                break;
                            default:
                                options_current.icon(BitmapDescriptorFactory.defaultMarker());
                                break;
                        }
                        Marker mMarker = mGoogleMap.addMarker(options_current);
                        mMarker.showInfoWindow();
                    }
                }
            }
            // Drawn after the visits, so the employee marker is the last added and its info window
            // stays open.
            if (mExecutiveCurrentLocation.size() != 0 && mExecutiveCurrentLocation != null) {

                options_current.position(mExecutiveCurrentLocation.get(0));
                // userCode and userName are set only by the non-"1" branch of onDateSet, so for
                // type "1" they hold whatever was set before, or null.
                options_current.title(userCode);
                options_current.snippet(userName);
                options_current.icon(BitmapDescriptorFactory.fromBitmap(getBitmapFromVectorDrawable(MapViewActivity.this, R.drawable.ic_people)));

                Marker mMarker = mGoogleMap.addMarker(options_current);
                mMarker.showInfoWindow();

            }
        }
    }

    /**
     * Animates the camera to frame the device's stored location and the given point; with no
     * stored location the camera does not move. The overload with width and height of 200 and
     * padding 1 uses a 200 × 200 pixel box instead of the map's own size, so it works before the
     * map has been laid out.
     */
    public void setCameraPositionOnMarker(LatLng latLng) {
        LatLng currentLatLng = null;
        LatLngBounds bounds = null;
        if (mLocation != null) {
            currentLatLng = new LatLng(mLocation.getLatitude(), mLocation.getLongitude());
        }
        if (currentLatLng != null) {
            bounds = createBoundsWithMinDiagonal(currentLatLng, latLng);
        }
        if (bounds != null) {
            CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds, 200, 200, 1);
            mGoogleMap.animateCamera(cu);
        }
    }

    /**
     * This is the method through which we will get current location
     * which may require access permission and run time permission
     */
    private void checkPermissions() {
        // When fine location is missing it asks for it and the answer arrives in
        // onRequestPermissionsResult; when already granted it goes straight to getMyLocation.
        int permissionLocation = ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_FINE_LOCATION);
        List<String> listPermissionsNeeded = new ArrayList<>();
        if (permissionLocation != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.ACCESS_FINE_LOCATION);
            if (!listPermissionsNeeded.isEmpty()) {
                ActivityCompat.requestPermissions(this, listPermissionsNeeded
                        .toArray(new String[listPermissionsNeeded.size()]), REQUEST_ID_MULTIPLE_PERMISSIONS);
            }
        } else {
            getMyLocation();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Reads the permission again instead of inspecting grantResults or the request code, and
        // goes on to getMyLocation only when granted; a refusal leaves the map with no location
        // and no dealers.
        int permissionLocation = ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_FINE_LOCATION);
        if (permissionLocation == PackageManager.PERMISSION_GRANTED) {
            getMyLocation();
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mGoogleMap = googleMap;
        mGoogleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        CameraPosition cameraPosition = new CameraPosition.Builder()
                .target(new LatLng(latitude_curr, longitude_curr)).zoom(12).build();
        markerOptions.position(new LatLng(latitude_curr, longitude_curr));
        markerOptions.icon(BitmapDescriptorFactory.fromBitmap(getBitmapFromVectorDrawable(this, R.drawable.ic_map)));
        mGoogleMap.addMarker(markerOptions);
        mGoogleMap.moveCamera(CameraUpdateFactory
                .newCameraPosition(cameraPosition));
        // Hides the map toolbar that otherwise appears when a marker is tapped.
        mGoogleMap.getUiSettings().setMapToolbarEnabled(false);
        displayCurrentAddress();

    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {
        checkPermissions();
    }

    @Override
    public void onLocationChanged(Location location) {

    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    /**
     * Opens a date picker on the last picked date, today at first, and limits the choice to the 90
     * days before today through today.
     */
    private void selectDate() {
        Calendar minCal = Calendar.getInstance();
        minCal.add(Calendar.DAY_OF_YEAR, -90);
        Calendar maxCal = Calendar.getInstance();
        DatePickerDialog hourStartDateDialog = DatePickerDialog.newInstance(iStartDateHourListener, mStartHourCalendar.get(Calendar.YEAR),
                mStartHourCalendar.get(Calendar.MONTH), mStartHourCalendar.get(Calendar.DAY_OF_MONTH));

        hourStartDateDialog.setMaxDate(maxCal);
        hourStartDateDialog.setMinDate(minCal);
        hourStartDateDialog.show(getFragmentManager(), "startDatePicker");
    }

    /**
     * Stores the picked date, shows it in the date field and empties the history lists, then
     * validates the employee field by user type before requesting history. The lists are emptied
     * before validation, so a refused entry still leaves them empty while the map keeps its
     * markers.
     */
    private DatePickerDialog.OnDateSetListener iStartDateHourListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
            mStartHourCalendar.set(Calendar.YEAR, year);
            mStartHourCalendar.set(Calendar.MONTH, monthOfYear);
            mStartHourCalendar.set(Calendar.DATE, dayOfMonth);
            vTvDate.setText(CodeSnippets.getOrdinaryDate(mStartHourCalendar));
            mDealersLatLongHistory.clear();
            mDealersName.clear();
            mDealersSignage.clear();
            mStartTime.clear();
            mEndTime.clear();
            // User type "1" may view only its own history: the field must be the stored user name,
            // alone or as the code part of "name-code".
            if (type.equals("1")) {
                if (TextUtils.isEmpty(autoNameCode.getText().toString())) {
                    Toast.makeText(MapViewActivity.this, "Enter Employee Code", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (autoNameCode.getText().toString().contains("-")) {
                    // Input is expected as "name-code". Example: "Name - E12" gives mName "Name "
                    // and, after trim, mCode "E12". Text with only one token, such as "E12-",
                    // is refused.
                    StringTokenizer tokenizer = new StringTokenizer(autoNameCode.getText().toString(), "-");
                    if (tokenizer.countTokens() < 2) {
                        Toast.makeText(MapViewActivity.this, "Enter valid Employee Code", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    String mName = tokenizer.nextToken();
                    String mCode = tokenizer.nextToken().trim();
                    Log.d(TAG, "mCode" + mCode);
                    Log.d(TAG, "mName" + mName);
                    Log.d(TAG, "user_name" + user_name);
                    // The trimmed code must equal the stored user name; any other employee is
                    // refused.
                    if (!mCode.equals(user_name)) {
                        Toast.makeText(MapViewActivity.this, "Enter valid Employee Code", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if (TextUtils.isEmpty(vTvDate.getText().toString())) {
                        Toast.makeText(MapViewActivity.this, "Enter Date", Toast.LENGTH_SHORT).show();
                        return;
                    } else {
                        // user_name is also the value callApiDealerPlaces sends, so later
                        // nearby-dealer requests use what is set here.
                        user_name = mCode;
                        callApiExecutiveHistory(user_name);
                    }
                } else {
                    // Without a dash the whole field text must equal the stored user name.
                    if (!autoNameCode.getText().toString().equals(user_name)) {
                        Toast.makeText(MapViewActivity.this, "Enter valid Employee Code", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if (TextUtils.isEmpty(vTvDate.getText().toString())) {
                        Toast.makeText(MapViewActivity.this, "Enter Date", Toast.LENGTH_SHORT).show();
                        return;
                    } else {
                        user_name = autoNameCode.getText().toString();
                        callApiExecutiveHistory(user_name);
                    }
                }
            } else {
                // Other user types must pick an entry in "name-code" form from the suggestion
                // list, and any employee on it may be chosen.
                if (TextUtils.isEmpty(autoNameCode.getText().toString())) {
                    Toast.makeText(MapViewActivity.this, "Enter Employee Code", Toast.LENGTH_SHORT).show();
                } else if (!autoNameCode.getText().toString().contains("-")) {
                    Toast.makeText(MapViewActivity.this, "Select Employee from List", Toast.LENGTH_SHORT).show();
                    return;
                } else if (TextUtils.isEmpty(vTvDate.getText().toString())) {
                    Toast.makeText(MapViewActivity.this, "Enter Date", Toast.LENGTH_SHORT).show();
                    return;
                } else {
                    StringTokenizer tokenizer = new StringTokenizer(autoNameCode.getText().toString(), "-");
                    if (tokenizer.countTokens() < 2) {
                        Toast.makeText(MapViewActivity.this, "Select Employee from List", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    String mName = tokenizer.nextToken();
                    // The code is sent untrimmed: "Name - E12" gives mName "Name " and mCode "
                    // E12".
                    String mCode = tokenizer.nextToken();
                    // Kept so showMarker can label the employee's position marker with this code
                    // and name.
                    userCode = mCode;
                    userName = mName;
                    Log.d(TAG, "mCode" + mCode);
                    Log.d(TAG, "mName" + mName);
                    callApiExecutiveHistory(mCode);
                }
            }
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.edit_date:
                selectDate();
                break;
            case R.id.name_code_employee:
                // Opens the suggestion list on a tap, without any typing.
                autoNameCode.showDropDown();
                break;
            case R.id.info_button:
                showAlert();
                break;
        }
    }

    /**
     * Shows the info layout in a title-less dialog with a transparent background, sized to 80% of
     * the screen width. Example: a 1080-pixel-wide screen gives (int)(1080 × 0.80) = 864 pixels,
     * with the height wrapping the content.
     */
    private void showAlert() {
        Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.info_dealer_type);
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        int screenwidth = metrics.widthPixels;
        int dialogwidth = (int) (screenwidth * 0.80);
        dialog.getWindow().setLayout(dialogwidth, WindowManager.LayoutParams.WRAP_CONTENT);
        dialog.show();
        dialog.setCancelable(true);
    }
}
