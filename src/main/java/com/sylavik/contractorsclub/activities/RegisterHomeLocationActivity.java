/*
 * Lets a user register a home location by showing their current position on a map and submitting
 * it with an address and pin code. Startup builds a GoogleApiClient. Once it connects, the
 * fine-location permission is checked or requested, and getMyLocation reads the last known fix,
 * asks for updates every 15 minutes and verifies the device location settings. Each fix goes
 * through displayCurrentAddress, which stores the coordinates in latitude_curr and longitude_curr,
 * fills the address and pin fields by reverse geocoding, and redraws the marker. Saving reads
 * those same fields, writes the coordinates to preferences and posts them to the server.
 */
package com.sylavik.contractorsclub.activities;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatDrawableManager;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationListener;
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
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.gson.Gson;
import com.sylavik.contractorsclub.R;
import com.sylavik.contractorsclub.common.CodeSnippets;
import com.sylavik.contractorsclub.common.PreferenceManager;
import com.sylavik.contractorsclub.utils.ApiUtil;
import com.sylavik.contractorsclub.utils.Utility;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own callback for the API client, the map, clicks and fused location updates,
 * so every asynchronous result lands on methods of this one instance and shares its fields.
 */
public class RegisterHomeLocationActivity extends AppCompatActivity implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener,
        OnMapReadyCallback, View.OnClickListener, LocationListener {
    /**
     * Request code for the location-settings dialog; onActivityResult acts only on results that
     * carry it.
     */
    private static final int REQUEST_CHECK_SETTINGS_GPS = 0x1;
    /**
     * Request code for the runtime permission prompt; onRequestPermissionsResult does not check it
     * and simply reads the permission again.
     */
    private static final int REQUEST_ID_MULTIPLE_PERMISSIONS = 0x2;
    /**
     * One options object is reused for every marker: each redraw overwrites its position and icon
     * before it is added, so nothing from an earlier fix survives.
     */
    private MarkerOptions markerOptions = new MarkerOptions();
    private GoogleMap mGoogleMap;
    private SupportMapFragment mapFragment;
    private EditText vTvAddress, vTvPinCode;
    private TextView vTvTitle, vTvCancel, vTvSave, vTvTitlePinCode;
    /**
     * Most recent fix, from getLastLocation or onLocationChanged; it may be null when no fix is
     * cached, and it is also passed to the mock-location check on save.
     */
    private Location mLocation;
    private GoogleApiClient mGoogleApiClient;
    /**
     * Coordinates of the last fix actually drawn on the map; both keep the default 0.0 until
     * displayCurrentAddress runs with a location and a ready map, and these are the values that
     * get saved.
     */
    private double latitude_curr, longitude_curr;

    private String TAG = getClass().getSimpleName();
    private ProgressDialog mProgressDialogue;
    private RelativeLayout homeLocFrame;
    private Toolbar toolbar;

    /**
     * Rasterises a drawable resource into an ARGB bitmap at its intrinsic size so it can serve as
     * a marker icon, which needs a bitmap; Bitmap.createBitmap rejects a width or height of zero
     * or less, so the resource must declare a size.
     */
    public static Bitmap getBitmapFromVectorDrawable(Activity context, int drawableId) {
        Drawable drawable = AppCompatDrawableManager.get().getDrawable(context, drawableId);

        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP) {
            // Below Lollipop the drawable is wrapped and mutated so drawing it does not change the
            // state it shares with other copies of the same resource.
            drawable = DrawableCompat.wrap(drawable).mutate();
        }

        Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(),
                drawable.getIntrinsicHeight(),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // A new drawable has empty bounds, so they must be set to the whole canvas or draw paints
        // nothing.
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);

        return bitmap;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_home_location);
        // initView must run before the view fields below are used, since they stay null until it
        // assigns them.
        initView();
        //find title
        vTvTitle.setText(R.string.home_location);
        vTvTitlePinCode.setText(getString(R.string.pincode));
        setSupportActionBar(toolbar);
        // enabling action bar app icon and behaving it as toggle button
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        // Initialises the preferences singleton that onClick and performSaveHome later read
        // through getInstance.
        PreferenceManager.initInstance(getApplicationContext());
        // The map arrives asynchronously in onMapReady; until then mGoogleMap is null and
        // displayCurrentAddress skips drawing.
        mapFragment.getMapAsync(this);
        mProgressDialogue = new ProgressDialog(this);
        // Not cancellable, so the user cannot dismiss it while the save request is in flight;
        // every callback of performSaveHome dismisses it instead.
        mProgressDialogue.setCancelable(false);
        mProgressDialogue.setMessage("Please wait...");

        vTvCancel.setOnClickListener(this);
        vTvSave.setOnClickListener(this);

        // Started last so the connection callbacks find the views and the progress dialog already
        // set up.
        setUpGClient();
    }

    private synchronized void setUpGClient() {
        // enableAutoManage ties the client to this activity's lifecycle and routes unresolved
        // connection failures to onConnectionFailed; connect() starts the first connection, whose
        // success arrives in onConnected.
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .enableAutoManage(this, 0 /* clientId */, this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API).build();
        mGoogleApiClient.connect();
    }

    private void initView() {
        //find toolbar
        toolbar = findViewById(R.id.adminHomeToolbar);
        vTvTitle = findViewById(R.id.adminHomeNameToolbar);
        vTvAddress = findViewById(R.id.text_address);
        vTvPinCode = findViewById(R.id.edit_pin_code);
        vTvTitlePinCode = findViewById(R.id.text_title_pin);
        vTvCancel = findViewById(R.id.text_cancel);
        vTvSave = findViewById(R.id.text_save);
        mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        homeLocFrame = findViewById(R.id.activity_location_home);
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    @Override
    public void onLocationChanged(Location location) {
        // Each periodic fix replaces the stored one, redraws the map and refills the address and
        // pin fields, so text the user typed there can be overwritten by the next update.
        mLocation = location;
        try {
            displayCurrentAddress();
        } catch (SecurityException e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onConnected(Bundle bundle) {
        // Location work waits for the connection because getMyLocation does nothing on a
        // disconnected client.
        checkPermissions();
    }

    /**
     * Runs only when the client exists, is connected and fine location is granted; otherwise it
     * silently does nothing. It shows the last known fix at once, subscribes this activity to
     * updates, then checks the device location settings, whose result either shows the last fix
     * again or opens the system dialog that ends in onActivityResult.
     */
    private void getMyLocation() {
        if (mGoogleApiClient != null) {
            if (mGoogleApiClient.isConnected()) {
                int permissionLocation = ContextCompat.checkSelfPermission(this,
                        Manifest.permission.ACCESS_FINE_LOCATION);
                if (permissionLocation == PackageManager.PERMISSION_GRANTED) {
                    // getLastLocation can return null when no fix is cached; displayCurrentAddress
                    // then only logs.
                    mLocation = LocationServices.FusedLocationApi
                            .getLastLocation(mGoogleApiClient);
                    displayCurrentAddress();
                    LocationRequest locationRequest = new LocationRequest();
                    // 15 * 60 * 1000 = 900000 ms, so after the first fix new positions arrive
                    // about every 15 minutes.
                    locationRequest.setInterval(15 * 60 * 1000);
                    locationRequest.setFastestInterval(15 * 60 * 1000);
                    locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
                    LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder()
                            .addLocationRequest(locationRequest);
                    builder.setAlwaysShow(true);
                    // Updates are requested without waiting for the settings result and are
                    // delivered to onLocationChanged.
                    LocationServices.FusedLocationApi
                            .requestLocationUpdates(mGoogleApiClient, locationRequest, this);
                    PendingResult<LocationSettingsResult> result =
                            LocationServices.SettingsApi
                                    .checkLocationSettings(mGoogleApiClient, builder.build());
                    result.setResultCallback(new ResultCallback<LocationSettingsResult>() {
                        @Override
                        public void onResult(LocationSettingsResult result) {
                            final Status status = result.getStatus();

                            // Status codes other than the two handled here fall through with no
                            // action.
                            switch (status.getStatusCode()) {
                                case LocationSettingsStatusCodes.SUCCESS:
                                    // Permission is checked again because this callback runs later
                                    // and getLastLocation requires it.
                                    int permissionLocation = ContextCompat
                                            .checkSelfPermission(RegisterHomeLocationActivity.this,
                                                    Manifest.permission.ACCESS_FINE_LOCATION);
                                    if (permissionLocation == PackageManager.PERMISSION_GRANTED) {
                                        mLocation = LocationServices.FusedLocationApi
                                                .getLastLocation(mGoogleApiClient);
                                        displayCurrentAddress();
                                    }
                                    break;
                                case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                                    try {
                                        // Opens the system dialog to enable location; its outcome
                                        // comes back through onActivityResult under
                                        // REQUEST_CHECK_SETTINGS_GPS. If launching it throws, the
                                        // exception is dropped and nothing further happens.
                                        status.startResolutionForResult(RegisterHomeLocationActivity.this,
                                                REQUEST_CHECK_SETTINGS_GPS);
                                    } catch (IntentSender.SendIntentException e) {

                                    }
                                    break;
                            }
                        }
                    });
                }
            }
        }
    }

    /**
     * Needs both a fix and a ready map. If either is missing it only logs and leaves the
     * coordinate fields unchanged, so a fix that arrives before the map is not drawn until a later
     * fix. Example: a fix of 10.5, 76.25 sets latitude_curr and longitude_curr, geocodes that
     * point into the form and centres a single marker there at zoom 12.
     */
    private void displayCurrentAddress() {
        if (mLocation != null && mGoogleMap != null) {
            latitude_curr = mLocation.getLatitude();
            longitude_curr = mLocation.getLongitude();
            android.util.Log.d(TAG, Double.toString(latitude_curr) + "," + Double.toString(longitude_curr));
            gettingAddressFromGeoCoder(latitude_curr, longitude_curr);
            // Clearing first keeps exactly one marker on the map; without it every fix would add
            // another.
            mGoogleMap.clear();
            CameraPosition cameraPosition = new CameraPosition.Builder().target(
                    new LatLng(latitude_curr, longitude_curr)).zoom(12).build();
            markerOptions.position(new LatLng(latitude_curr, longitude_curr));
            markerOptions.icon(BitmapDescriptorFactory.fromBitmap(getBitmapFromVectorDrawable(this, R.drawable.ic_map)));
            mGoogleMap.addMarker(markerOptions);
            mGoogleMap.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
        } else {
            Log.d(TAG, "Location was null");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the settings dialog result is handled; any other request code is ignored.
        switch (requestCode) {
            case REQUEST_CHECK_SETTINGS_GPS:
                switch (resultCode) {
                    case Activity.RESULT_OK:
                        // Settings now allow location, so the whole sequence runs again to fetch a
                        // fix and subscribe to updates.
                        getMyLocation();
                        break;
                    case Activity.RESULT_CANCELED:
                        // Declining the settings dialog closes the screen without saving.
                        finish();
                        break;
                }
                break;
        }
    }

    //checking runtime permission
    private void checkPermissions() {
        // The list only ever holds the fine-location permission, so the prompt asks for that one
        // item.
        int permissionLocation = ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_FINE_LOCATION);
        List<String> listPermissionsNeeded = new ArrayList<>();
        // If the permission is already granted the flow goes straight to getMyLocation; otherwise
        // the prompt's answer reaches onRequestPermissionsResult.
        if (permissionLocation == PackageManager.PERMISSION_GRANTED) {
            getMyLocation();
        } else {
            listPermissionsNeeded.add(Manifest.permission.ACCESS_FINE_LOCATION);
            if (!listPermissionsNeeded.isEmpty()) {
                ActivityCompat.requestPermissions(this, listPermissionsNeeded
                        .toArray(new String[listPermissionsNeeded.size()]), REQUEST_ID_MULTIPLE_PERMISSIONS);
            }
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        // The request code and grant array are ignored and the permission is read afresh, so a
        // denial leaves the screen without location and raises no further prompt.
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
        // Uses latitude_curr and longitude_curr as they stand; if no fix has been shown yet both
        // are 0.0, so the marker and the geocoder lookup use 0,0 until displayCurrentAddress
        // redraws.
        CameraPosition cameraPosition = new CameraPosition.Builder().target(
                new LatLng(latitude_curr, longitude_curr)).zoom(12).build();
        markerOptions.position(new LatLng(latitude_curr, longitude_curr));
        markerOptions.icon(BitmapDescriptorFactory.fromBitmap(getBitmapFromVectorDrawable(this, R.drawable.ic_map)));
        gettingAddressFromGeoCoder(latitude_curr, longitude_curr);
        mGoogleMap.addMarker(markerOptions);
        mGoogleMap.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
        mGoogleMap.getUiSettings().setZoomControlsEnabled(true);
        mGoogleMap.getUiSettings().setAllGesturesEnabled(true);
        // for map
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

    }

    /**
     * Reverse geocodes one point, asking for at most one result, and copies its first address line
     * and postal code into the form. When the lookup throws IOException or returns null or an
     * empty list, the fields keep their current text.
     */
    private void gettingAddressFromGeoCoder(Double latPicker, Double longPicker) {
        Geocoder geocoder = new Geocoder(this, Locale.getDefault());
        try {
            List<Address> addressList = null;
            try {
                addressList = geocoder.getFromLocation(latPicker,
                        longPicker, 1);
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (addressList != null && addressList.size() > 0) {
                Address address = addressList.get(0);
                Log.d(TAG, "address :" + new Gson().toJson(address));
                Log.d(TAG, "ZIP CODE :" + address.getPostalCode());
                vTvAddress.setText(address.getAddressLine(0));
                // A null postal code empties the pin field, and saving is then refused with the
                // Enter Pincode message.
                vTvPinCode.setText(address.getPostalCode());

                Log.d(TAG, "ADDRESS CURRENT" + address.getAddressLine(1));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onConnectionSuspended(int i) {
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

    }

    /**
     * Checks run in order: address, then pin code, then the user type "6" refusal, then a fix
     * having arrived, then the mock location check. Only when all of them pass is anything saved.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.text_cancel:
                onBackPressed();
                break;
            case R.id.text_save:
                if (TextUtils.isEmpty(vTvAddress.getText().toString())) {
                    Toast.makeText(this, "Enter Address", Toast.LENGTH_SHORT).show();
                } else if (TextUtils.isEmpty(vTvPinCode.getText().toString())) {
                    Toast.makeText(this, "Enter Pincode", Toast.LENGTH_SHORT).show();
                } else {
                    if (PreferenceManager.getInstance().getUserType().equals("6")) {
                        Toast.makeText(this, "Admin no need to register home", Toast.LENGTH_SHORT)
                                .show();
                    } else {
                        // The coordinates stay 0.0 until a fix has been shown.
                        if (latitude_curr == 0 && longitude_curr == 0) {
                            Toast.makeText(this, "Location not available yet. Please wait", Toast.LENGTH_SHORT).show();
                        } else if (CodeSnippets.isMockLocation(mLocation) || CodeSnippets.isMockSettingsON(this)) {
                            Toast.makeText(this, "Mock location Enabled !.Disable to save your location ", Toast.LENGTH_SHORT).show();
                        } else {
                            performSaveHome();
                        }
                    }
                }
                break;
        }
    }

    /**
     * Saves the shown coordinates to preferences first and then posts them with the form text, so
     * preferences hold the new home even if the request fails. Example: latitude_curr 10.5 and
     * longitude_curr 76.25 become homeLat "10.5", homeLong "76.25" and lat_long "10.5 , 76.25".
     */
    private void performSaveHome() {

        String homeLat = String.valueOf(latitude_curr);
        String homeLong = String.valueOf(longitude_curr);
        PreferenceManager.getInstance()
                .setHomeLat(homeLat);

        PreferenceManager
                .getInstance().setHomeLong(homeLong);

        String mLatLong = latitude_curr + " , " + longitude_curr;
        String mPinCode = vTvPinCode.getText().toString();
        String mAddress = vTvAddress.getText().toString();
        String token = PreferenceManager.getInstance()
                .getUserToken();
        String user_id = PreferenceManager.getInstance()
                .getUserId();
        String user_name = PreferenceManager.getInstance().getUserName();
        android.util.Log.d(TAG, "ID " + user_id);
        android.util.Log.d(TAG, "user_name " + user_name);
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("user_name", user_name);
            jsonObj.put("user_id", user_id);
            jsonObj.put("lat_long", mLatLong);
            jsonObj.put("address", mAddress);
            jsonObj.put("pincode", mPinCode);
            jsonObj.put("controller", "home_location");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Shown before the asynchronous call; each listener path below dismisses it.
        mProgressDialogue.show();
        android.util.Log.d("REQUEST", "POST" + jsonObj);
        AndroidNetworking.post(ApiUtil.BASE_ADD_HOME_LOC)
                .setPriority(Priority.HIGH)
                .addJSONObjectBody(jsonObj)
                .addHeaders("Content-Type", "application/json; charset=utf-8")
                .addHeaders("Authorization", "Bearer " + token)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            android.util.Log.d("Response", response.toString());
                            // The code field is read as a string and parsed; 10 means success,
                            // which shows the server message and closes the screen. A missing or
                            // non-numeric code throws into the catch below.
                            if (Integer.parseInt(response.getString("code")) == 10) {
                                Toast.makeText(RegisterHomeLocationActivity.this, response.getString("message"), Toast.LENGTH_SHORT)
                                        .show();
                                mProgressDialogue.dismiss();
                                finish();
                            } else {
                                // Any other code keeps the screen open and shows the server
                                // message so the user can try again.
                                Utility.ShowLongNotification(RegisterHomeLocationActivity.this, response.getString("message"));
                                mProgressDialogue.dismiss();
                            }
                        } catch (Exception e) {
                            Utility.ShowLongNotification(RegisterHomeLocationActivity.this, "Please try again later.");
                            android.util.Log.e("Except", e.getMessage());
                            mProgressDialogue.dismiss();
                        }
                    }

                    @Override
                    public void onError(ANError error) {
                        android.util.Log.e("Error", String.valueOf(error.getMessage()));
                        // Every request error is reported as lost connectivity; Retry calls
                        // performSaveHome again, which rereads the current fields and preferences
                        // and shows the dialog again.
                        Snackbar.make(homeLocFrame, "No internet connection!", Snackbar.LENGTH_LONG)
                                .setAction("Retry", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        performSaveHome();
                                    }
                                })
                                .setActionTextColor(Color.GREEN)
                                .show();
                        mProgressDialogue.dismiss();
                    }
                });

    }

}
