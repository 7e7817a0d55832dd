/*
 * Registers a dealer's location by showing a map, taking the device position from the fused
 * location provider, and filling the address and pincode fields from the position by reverse
 * geocoding. The user also picks a dealer "name-code" string from suggestions passed in the
 * launching intent, takes or picks a photo that is cropped square, and chooses a signage value,
 * after which everything is posted as one multipart upload. Location runs onCreate → setUpGClient
 * → onConnected → checkPermissions → getMyLocation → onLocationChanged, which writes
 * latitude_curr/longitude_curr. The photo runs through the chooser dialog, the camera or gallery,
 * onActivityResult, beginCrop and handleCrop, leaving the file in mImagePath. Save validates those
 * shared fields in performSaveDealer before callAPISaveDealerLocation sends them.
 */
package com.sylavik.contractorsclub.activities;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatDrawableManager;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.text.method.DigitsKeyListener;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.androidnetworking.interfaces.UploadProgressListener;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.FusedLocationProviderClient;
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
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.gson.Gson;
import com.sylavik.contractorsclub.R;
import com.sylavik.contractorsclub.common.CodeSnippets;
import com.sylavik.contractorsclub.common.PreferenceManager;
import com.soundcloud.android.crop.Crop;
import com.sylavik.contractorsclub.utils.ApiUtil;
import com.sylavik.contractorsclub.utils.Utility;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.StringTokenizer;

import org.json.JSONObject;

/**
 * One activity serves as the callback target for the Google API client, the map, the location
 * updates, every clickable view and the spinner, so each callback reads and writes the shared
 * fields below.
 */
public class RegisterDealerLocationActivity extends AppCompatActivity implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, OnMapReadyCallback, View.OnClickListener, LocationListener,
        AdapterView.OnItemSelectedListener {
    /**
     * The five request codes are distinct so that onActivityResult and the permission requests can
     * tell their results apart.
     */
    private static final int REQUEST_CHECK_SETTINGS_GPS = 0x1;
    private static final int REQUEST_ID_MULTIPLE_PERMISSIONS = 0x2;
    private static final int REQUEST_ID_MULTIPLE_GALLERY_PERMISSIONS = 0x3;
    private static final int REQUEST_CAMERA = 0x4;
    private static final int SELECT_FILE = 0x5;
    private GoogleApiClient mGoogleApiClient;
    /**
     * Last fix seen, from getLastLocation or onLocationChanged; it may be null, and it is what the
     * mock-location check at save inspects.
     */
    private Location mLocation;
    /**
     * Reused for every marker drawn; each update changes its position and icon and then adds a new
     * marker.
     */
    private MarkerOptions markerOptions = new MarkerOptions();
    private SupportMapFragment mapFragment;
    private GoogleMap mGoogleMap;
    /**
     * Both stay 0.0 until onLocationChanged runs with a non-null map, and performSaveDealer treats
     * 0,0 as "no fix yet".
     */
    private double latitude_curr, longitude_curr;
    private String TAG = getClass().getSimpleName();
    private Toolbar toolbar;
    private TextView vTvSave, vTvCancel, vTvTitle, vTvTitlePinCode;
    private EditText vTvAddress, vETContactNumber;
    private EditText vTvPinCode;
    private AutoCompleteTextView autoNameCode;
    private RelativeLayout dealerLocFrame;
    private ImageButton buttonCapture;
    private ImageView locationImageView;
    private Spinner spinnerSignageAvailability;
    /**
     * Text of the spinner item last reported through onItemSelected; null until that callback
     * runs.
     */
    private String mSelectedAvailability;
    private ProgressDialog mProgressDialogue;
    /**
     * Chooser dialog built in OnClickCapture; the camera and gallery cases in onClick dismiss it.
     */
    private Dialog dialog;
    /**
     * Holds the camera's target file path from createImageFile, and after a successful crop the
     * cropped file's path, which is the file uploaded.
     */
    private String mImagePath;
    /**
     * Uri handed to the camera as EXTRA_OUTPUT: a FileProvider content Uri on Android N and later,
     * a file Uri before that.
     */
    private Uri getmImagePathURI;


    /**
     * Renders a drawable (such as a vector) into an ARGB_8888 bitmap at its intrinsic size,
     * because the marker icon factory needs a bitmap. Bitmap.createBitmap throws if the intrinsic
     * width or height is zero or less, so the drawable must report a size.
     */
    public static Bitmap getBitmapFromVectorDrawable(Activity context, int drawableId) {
        Drawable drawable = AppCompatDrawableManager.get().getDrawable(context, drawableId);
        // Below API 21 the drawable is wrapped with DrawableCompat and mutated so it can be drawn
        // through the compat path without changing the shared instance.
        if (Build.VERSION.SDK_INT < 21) {
            drawable = DrawableCompat.wrap(drawable).mutate();
        }

        Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);

        return bitmap;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_dealer_location);
        initView();
        // getExtras() must be non-null; a missing list only leaves the autocomplete without
        // suggestions.
        List<String> listDealerCode = getIntent().getExtras().getStringArrayList(getString(R.string.list_code));
        vTvTitle.setText(R.string.dealer_location);
        vTvTitlePinCode.setText(getString(R.string.pincode));
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        // The map arrives asynchronously in onMapReady; until then onLocationChanged ignores
        // fixes.
        mapFragment.getMapAsync(this);

        //Progress dialog
        mProgressDialogue = new ProgressDialog(RegisterDealerLocationActivity.this);
        mProgressDialogue.setCancelable(false);
        mProgressDialogue.setMessage("Please wait...");

        vTvCancel.setOnClickListener(this);
        vTvSave.setOnClickListener(this);
        spinnerSignageAvailability.setOnItemSelectedListener(this);
        // Spinner Drop down elements
        List<String> categories = Arrays.asList(getResources().getStringArray(R.array.signage_availability));

        // Creating adapter for spinner
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, categories);

        // Drop down layout style - list view with radio button
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        // attaching data adapter to spinner
        spinnerSignageAvailability.setAdapter(dataAdapter);

        // The code suggestions come from the intent's string list; with no list the adapter stays
        // null and the field offers nothing.
        ArrayAdapter<String> dataCodeAdapter = null;
        if (listDealerCode != null) {
            dataCodeAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, listDealerCode);
        }
        if (dataCodeAdapter != null) {
            dataCodeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        }
        autoNameCode.setAdapter(dataCodeAdapter);
        // A threshold of 1 shows matches after the first typed character.
        autoNameCode.setThreshold(1);
        autoNameCode.setOnClickListener(this);
        buttonCapture.setOnClickListener(this);
        // Restricts the contact field to the characters in CodeSnippets.PHONE_NUMBER_DIGITS.
        vETContactNumber.setKeyListener(DigitsKeyListener.getInstance(CodeSnippets.PHONE_NUMBER_DIGITS));

        // Must run before callAPISaveDealerLocation calls PreferenceManager.getInstance() for the
        // token and user fields.
        PreferenceManager.initInstance(getApplicationContext());
        // Started last so that onConnected, which begins the permission and location flow, runs
        // after every view is set up.
        setUpGClient();
    }

    private void setUpGClient() {
        // enableAutoManage ties the client to this activity's lifecycle and sends unresolved
        // connection failures to this listener. A successful connection leads to onConnected.
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .enableAutoManage(this, 0 /* clientId */, this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API).build();

        mGoogleApiClient.connect();
    }

    private void initView() {
        toolbar = findViewById(R.id.adminHomeToolbar);
        vTvTitle = findViewById(R.id.adminHomeNameToolbar);
        vTvAddress = findViewById(R.id.text_address);
        vTvPinCode = findViewById(R.id.edit_pin_code);
        vTvTitlePinCode = findViewById(R.id.text_title_pin);
        mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        vTvCancel = findViewById(R.id.text_cancel);
        vTvSave = findViewById(R.id.text_save);
        dealerLocFrame = findViewById(R.id.activity_location_dealer);
        vETContactNumber = findViewById(R.id.edit_number);
        spinnerSignageAvailability = findViewById(R.id.spinner_availability);
        buttonCapture = findViewById(R.id.button_capture);
        locationImageView = findViewById(R.id.location_image);
        autoNameCode = findViewById(R.id.name_code_auto);
    }

    /**
     * The spinner's selected text is kept as is and sent later as the "signage" parameter.
     */
    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
        mSelectedAvailability = adapterView.getItemAtPosition(i).toString();
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    /**
     * Called by the fused provider after requestLocationUpdates in getMyLocation. Each fix updates
     * the shared coordinates, refills address and pincode, and redraws a single marker centred at
     * zoom 12.
     */
    @Override
    public void onLocationChanged(Location location) {
        mLocation = location;
        try {
            // A fix that arrives before onMapReady is kept in mLocation but does not update the
            // coordinates, so they stay 0.0 until the map exists.
            if (mLocation != null && mGoogleMap != null) {
                latitude_curr = mLocation.getLatitude();
                longitude_curr = mLocation.getLongitude();

                Log.d(TAG, Double.toString(latitude_curr) + "," + Double.toString(longitude_curr));
                // Address and pincode are overwritten on every fix, which replaces anything the
                // user typed there.
                gettingAddressFromGeoCoder(latitude_curr,
                        longitude_curr);
                // clear() removes the old marker so only the current position is shown.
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
        } catch (SecurityException e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs only when the client is connected and fine location is granted; otherwise it does
     * nothing. It reads the last known fix and subscribes this activity to high-accuracy updates
     * every 900000 ms, which is 15 minutes. It then asks the settings API whether device settings
     * allow that request.
     */
    private void getMyLocation() {
        if (mGoogleApiClient != null) {
            if (mGoogleApiClient.isConnected()) {
                int permissionLocation = ContextCompat.checkSelfPermission(RegisterDealerLocationActivity.this,
                        Manifest.permission.ACCESS_FINE_LOCATION);
                if (permissionLocation == PackageManager.PERMISSION_GRANTED) {
                    // getLastLocation may return null, for example when no fix has been cached
                    // yet; the coordinates are not taken from it here.
                    mLocation = LocationServices.FusedLocationApi
                            .getLastLocation(mGoogleApiClient);
                    LocationRequest locationRequest = new LocationRequest();
                    locationRequest.setInterval(900000L);
                    locationRequest.setFastestInterval(900000L);
                    locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
                    LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder()
                            .addLocationRequest(locationRequest);
                    // setAlwaysShow makes the settings dialog appear when the request needs a
                    // settings change.
                    builder.setAlwaysShow(true);
                    FusedLocationProviderClient mFusedLocationClient = new FusedLocationProviderClient(this);
                    mFusedLocationClient.getLastLocation();
                    // Updates are delivered to onLocationChanged; each call registers this
                    // activity again with the same request.
                    LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, locationRequest, this);
                    PendingResult<LocationSettingsResult> result =
                            LocationServices.SettingsApi
                                    .checkLocationSettings(mGoogleApiClient,
                                            builder.build());
                    // The callback runs after the settings check. On SUCCESS it only re-reads the
                    // last fix. On RESOLUTION_REQUIRED it opens the system dialog, whose answer
                    // reaches onActivityResult under REQUEST_CHECK_SETTINGS_GPS. The other codes
                    // are ignored.
                    result.setResultCallback(new ResultCallback<LocationSettingsResult>() {

                        @Override
                        public void onResult(LocationSettingsResult result) {
                            final Status status = result.getStatus();
                            switch (status.getStatusCode()) {
                                case LocationSettingsStatusCodes.SUCCESS:
                                    // All location settings are satisfied.
                                    int permissionCheck = ContextCompat.checkSelfPermission(RegisterDealerLocationActivity.this,
                                            Manifest.permission.ACCESS_FINE_LOCATION);
                                    if (permissionCheck == PackageManager.PERMISSION_GRANTED)
                                        mLocation = LocationServices.FusedLocationApi
                                                .getLastLocation(mGoogleApiClient);
                                    break;

                                case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                                    // Location settings are not satisfied.
                                    // But could be fixed by showing the user
                                    // a dialog.
                                    try {
                                        // Show the dialog by calling
                                        // startResolutionForResult(),
                                        // and check the result in onActivityResult().
                                        status.startResolutionForResult(RegisterDealerLocationActivity.this,
                                                REQUEST_CHECK_SETTINGS_GPS);
                                    } catch (IntentSender.SendIntentException e) {
                                    }
                                    break;
                                case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                                    break;
                                default:
                                    break;
                            }
                        }
                    });
                }
            }
        }

    }

    /**
     * Entry point after the client connects: with fine location already held it goes straight to
     * getMyLocation; otherwise it asks for fine and coarse location, and the answer arrives in
     * onRequestPermissionsResult.
     */
    private void checkPermissions() {

        int permissionLocation = ContextCompat.checkSelfPermission(RegisterDealerLocationActivity.this,
                Manifest.permission.ACCESS_FINE_LOCATION);

        List<String> listPermissionsNeeded = new ArrayList<>();

        if (permissionLocation == PackageManager.PERMISSION_GRANTED) {
            getMyLocation();
        } else {
            listPermissionsNeeded.add(Manifest.permission.ACCESS_FINE_LOCATION);
            listPermissionsNeeded.add(Manifest.permission.ACCESS_COARSE_LOCATION);
            if (!listPermissionsNeeded.isEmpty()) {
                ActivityCompat.requestPermissions(this, listPermissionsNeeded.toArray
                        (new String[listPermissionsNeeded.size()]), REQUEST_ID_MULTIPLE_PERMISSIONS);
            }
        }
    }

    /**
     * Only CAMERA is checked; when it is held the camera/gallery choice opens, otherwise the storage
     * permissions are requested along with it.
     */
    private void checkGalleryPermissions() {
        int permissionGallery = ContextCompat.checkSelfPermission(RegisterDealerLocationActivity.this,
                Manifest.permission.CAMERA);

        List<String> listPermissionsNeeded = new ArrayList<>();

        if (permissionGallery == PackageManager.PERMISSION_GRANTED) {
            OnClickCapture();
        } else {
            listPermissionsNeeded.add(Manifest.permission.READ_EXTERNAL_STORAGE);
            listPermissionsNeeded.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            listPermissionsNeeded.add(Manifest.permission.CAMERA);
            if (!listPermissionsNeeded.isEmpty()) {
                // The answer arrives in onRequestPermissionsResult, which opens the camera
                // directly rather than the camera/gallery chooser.
                ActivityCompat.requestPermissions(this, listPermissionsNeeded.toArray
                        (new String[listPermissionsNeeded.size()]), REQUEST_ID_MULTIPLE_GALLERY_PERMISSIONS);
            }
        }
    }

    /**
     * Reverse-geocodes one position synchronously, asking for at most one address. When the lookup
     * throws IOException or finds nothing, the address and pincode fields keep their current text.
     * Any other exception, such as an invalid coordinate, is caught by the outer try.
     */
    private void gettingAddressFromGeoCoder(Double latPicker, Double longPicker) {
        Geocoder geocoder = new Geocoder(this, Locale.getDefault());

        try {
            List<Address> listAddresses = null;
            try {
                listAddresses = geocoder.getFromLocation(latPicker, longPicker, 1);
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (null != listAddresses && listAddresses.size() > 0) {
                Address address = listAddresses.get(0);

                Log.d(TAG, "address :" + new Gson().toJson(address));
                Log.d(TAG, "ZIP CODE :" + address.getPostalCode());

                // Only the first address line and the postal code are written to the form.
                vTvAddress.setText(address.getAddressLine(0));

                vTvPinCode.setText(address.getPostalCode());

                Log.d(TAG, "ADDRESS CURRENT" + address.getAddressLine(1));

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Connection success is the trigger for the whole location flow.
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
     * Ignores requestCode and checks both permissions afresh each time. A grant of fine location
     * restarts getMyLocation, and a grant of camera launches the camera, so one result can trigger
     * both.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String permissions[], @NonNull int[] grantResults) {
        int permissionLocation = ContextCompat.checkSelfPermission(RegisterDealerLocationActivity.this,
                Manifest.permission.ACCESS_FINE_LOCATION);
        int permissionGallery = ContextCompat.checkSelfPermission(RegisterDealerLocationActivity.this,
                Manifest.permission.CAMERA);
        if (permissionLocation == PackageManager.PERMISSION_GRANTED) {
            getMyLocation();
        }
        if (permissionGallery == PackageManager.PERMISSION_GRANTED) {
            dispatchTakePictureIntent();
        }
    }

    /**
     * At this point latitude_curr and longitude_curr are still 0.0, because only onLocationChanged
     * sets them and it needs this map. The first marker is therefore placed at 0,0 until a fix
     * arrives.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        mGoogleMap = googleMap;
        mGoogleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        CameraPosition cameraPosition = new CameraPosition.Builder().target(
                new LatLng(latitude_curr, longitude_curr)).zoom(12).build();

        markerOptions.position(new LatLng(latitude_curr, longitude_curr));
        markerOptions.icon(BitmapDescriptorFactory.fromBitmap(getBitmapFromVectorDrawable(this, R.drawable.ic_map)));

        mGoogleMap.addMarker(markerOptions);

        // Returning true consumes marker taps, so the map neither centres on the marker nor opens
        // an info window.
        mGoogleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                return true;
            }

        });

        mGoogleMap.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
        mGoogleMap.getUiSettings().setZoomControlsEnabled(true);
        mGoogleMap.getUiSettings().setAllGesturesEnabled(true);
        // ADJUST_PAN pans the window when the keyboard opens instead of resizing the layout that
        // holds the map.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d(TAG, " On resume mImagePath " + mImagePath);
    }

    /**
     * Dispatches four flows. In the settings flow, OK retries getMyLocation and cancel closes the
     * screen. Camera and gallery results go into the crop step. Crop results update the photo.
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
                        // Declining the location settings dialog ends the activity, so a dealer
                        // location cannot be saved without it.
                        finish();
                        break;
                }
                break;
            case REQUEST_CAMERA:
                switch (resultCode) {
                    case Activity.RESULT_OK:
                        Log.d(TAG, "mImagePath " + mImagePath);
                        Log.d(TAG, "getmImagePathURI " + getmImagePathURI);
                        // The camera writes to the file whose path createImageFile stored in
                        // mImagePath; cropping starts only if that path is set and the file
                        // exists.
                        if (!TextUtils.isEmpty(mImagePath)) {
                            File file = new File(mImagePath);
                            if (file.exists()) {
                                beginCrop(Uri.fromFile(file));
                            }
                        }
                        break;
                }
                break;
            case SELECT_FILE:
                switch (resultCode) {
                    case Activity.RESULT_OK:
                        // For a gallery pick the result intent's data Uri is the chosen image and
                        // is used directly as the crop source.
                        beginCrop(data.getData());
                        break;
                }
                break;
            // crop request
            case Crop.REQUEST_CROP:
                switch (resultCode) {
                    case Activity.RESULT_OK:
                        // handleCrop is passed the crop's resultCode, so its
                        // RESULT_OK comparison applies to the crop outcome.
                        handleCrop(resultCode, data);
                        break;
                }
                break;
        }
    }

    /**
     * Resolves a Uri to a file path by querying the MediaStore DATA column. When the query gives
     * no cursor, as can happen for a file Uri, it falls back to the Uri's own path, and a null Uri
     * gives null.
     */
    public String getPath(Uri uri) {
        String path = null;
        if (uri == null) {
            return path;
        }
        String[] projection = {MediaStore.Images.Media.DATA};
        Cursor cursor = managedQuery(uri, projection, null, null, null);
        if (cursor != null) {
            int column_index = cursor
                    .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            // Only the first row is read.
            cursor.moveToFirst();
            path = cursor.getString(column_index);
            cursor.close();
            return path;
        }

        path = uri.getPath();
        return path;
    }

    /**
     * Starts a square crop of the image, writing the output to the app cache directory under the
     * millisecond clock value followed by "cropped.png", so separate crops get separate files. The
     * library returns its result under Crop.REQUEST_CROP.
     */
    private void beginCrop(Uri source) {
        Uri destination = Uri.fromFile(new File(getCacheDir(), System.currentTimeMillis() + "cropped.png"));
        Crop.of(source, destination).asSquare().start(this);
    }

    /**
     * On success it shows the cropped image and points mImagePath at the cropped file, so that
     * file is what is uploaded instead of the original photo.
     */
    private void handleCrop(int resultCode, Intent result) {
        if (resultCode == RESULT_OK) {
            Log.d(TAG, "handleCrop: " + Crop.getOutput(result).getPath());

            locationImageView.setImageURI(Crop.getOutput(result));
            mImagePath = getPath(Crop.getOutput(result));

        } else if (resultCode == Crop.RESULT_ERROR) {
            Log.d(TAG, "handleCrop: Problem with cropping");
        }
    }

    /**
     * One handler serves the toolbar actions, the code field, the capture button and the two
     * chooser rows. The chooser cases dismiss `dialog`, which OnClickCapture creates before those
     * rows can be clicked.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.text_cancel:
                onBackPressed();
                break;
            case R.id.text_save:
                performSaveDealer();
                break;
            // Tapping the code field shows the suggestion list without the user typing first.
            case R.id.name_code_auto:
                autoNameCode.showDropDown();
                break;
            case R.id.txtCamera:
                dispatchTakePictureIntent();
                dialog.dismiss();
                break;
            case R.id.txtGallery:
                onGalleryClick();
                dialog.dismiss();
                break;
            case R.id.button_capture:
                checkGalleryPermissions();
                break;
        }
    }

    /**
     * Builds the untitled camera/gallery chooser with a transparent background and a width of 80%
     * of the screen, e.g. 1080 px wide gives (int)(1080 * 0.8) = 864 px. The two rows route back
     * through onClick.
     */
    private void OnClickCapture() {
        dialog = new Dialog(RegisterDealerLocationActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        dialog.setContentView(R.layout.dialog_capture_image);
        TextView vCameraTxt = dialog.findViewById(R.id.txtCamera);
        TextView vGalleyTxt = dialog.findViewById(R.id.txtGallery);

        vCameraTxt.setOnClickListener(this);
        vGalleyTxt.setOnClickListener(this);
        final DisplayMetrics metrics = getResources().getDisplayMetrics();
        int screenwidth = metrics.widthPixels;
        int dialogwidth = (int) (screenwidth * 0.8);
        dialog.getWindow().setLayout(dialogwidth,
                WindowManager.LayoutParams.WRAP_CONTENT);
        dialog.show();
        dialog.setCancelable(true);
    }

    /**
     * Creates an empty temp file named "pictures", then random characters, then ".jpg", in the
     * app's external Pictures directory. Its absolute path is stored in mImagePath as the camera
     * target. If that directory is null, File.createTempFile uses the system temp directory.
     */
    private File createImageFile() throws IOException {
        mImagePath = "pictures";
        File storageDir = this.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File image = File.createTempFile(
                mImagePath,
                ".jpg",
                storageDir
        );
        mImagePath = image.getAbsolutePath();
        Log.d(TAG, "mImagePath  " + mImagePath);
        return image;
    }

    /**
     * Does nothing when no app can handle the capture intent. If the file cannot be created it
     * shows a toast and does not launch the camera.
     */
    private void dispatchTakePictureIntent() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Ensure that there's a camera activity to handle the intent
        if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
            // Create the File where the photo should go
            File photoFile = null;
            try {
                photoFile = createImageFile();
                Log.d(TAG, "photoFile try: " + photoFile);
            } catch (IOException ex) {
                Toast.makeText(this, "Can't create path", Toast.LENGTH_SHORT).show();
            }
            // Continue only if the File was successfully created
            if (photoFile != null) {
                // From Android N a file Uri given to another app raises FileUriExposedException,
                // so a FileProvider content Uri is used. Its authority is the package name, and
                // getUriForFile needs a provider registered under that authority.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    getmImagePathURI = FileProvider.getUriForFile(RegisterDealerLocationActivity.this,
                            getPackageName(),
                            photoFile);
                } else {
                    getmImagePathURI = Uri.fromFile(photoFile);
                }
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, getmImagePathURI);
                startActivityForResult(takePictureIntent, REQUEST_CAMERA);
                Log.d(TAG, "photoFile URI : " + getmImagePathURI);
            }
        }
    }


    /**
     * Opens an image picker; its result comes back as SELECT_FILE, and failures such as no
     * matching app are only logged.
     */
    public void onGalleryClick() {
        try {
            Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
            photoPickerIntent.setType("image/*");
            startActivityForResult(photoPickerIntent, SELECT_FILE);
        } catch (Exception e) {
            Log.i("Error", e.toString());
        }
    }

    /**
     * Checks the form in a fixed order and stops at the first failure with a toast. The order is
     * dealer text, non-empty contact, at least 10 digits, the CodeSnippets phone filter, a photo
     * path, address, pincode, a received fix, and finally the mock-location helpers. The upload
     * starts only when every check passes.
     */
    private void performSaveDealer() {
        if (TextUtils.isEmpty(autoNameCode.getText().toString())) {
            Toast.makeText(this, "Enter Name and Code of Dealer", Toast.LENGTH_SHORT).show();
            return;
        } else if (TextUtils.isEmpty(vETContactNumber.getText().toString())) {
            Toast.makeText(this, "Enter Contact Number", Toast.LENGTH_SHORT).show();
            return;
        } else if (vETContactNumber.getText().toString().length() < 10) {
            Toast.makeText(this, "Enter 10 digit Contact Number", Toast.LENGTH_SHORT).show();
            return;
        } else if (!CodeSnippets.filterPhone(vETContactNumber.getText().toString())) {
            Toast.makeText(this, "Enter valid Contact Number", Toast.LENGTH_SHORT).show();
            return;
        } else if (TextUtils.isEmpty(mImagePath)) {
            Toast.makeText(this, "Please upload the picture", Toast.LENGTH_SHORT).show();
            return;
        } else if (TextUtils.isEmpty(vTvAddress.getText().toString())) {
            Toast.makeText(this, "Enter Address", Toast.LENGTH_SHORT).show();
            return;
        } else if (TextUtils.isEmpty(vTvPinCode.getText().toString())) {
            Toast.makeText(this, "Enter Pincode", Toast.LENGTH_SHORT).show();
            return;
        } else if (latitude_curr == 0 && longitude_curr == 0) {
            // The coordinates stay 0.0 until a fix has been shown.
            Toast.makeText(this, "Location not available yet. Please wait", Toast.LENGTH_SHORT).show();
            return;
        } else if (CodeSnippets.isMockLocation(mLocation) || CodeSnippets.isMockSettingsON(this)) {
            Toast.makeText(this, "Mock location Enabled !.Disable to save your location ", Toast.LENGTH_SHORT).show();
            return;
        }
        callAPISaveDealerLocation();
    }

    /**
     * Splits the dealer text into name and code, gathers the form, coordinates and stored user
     * credentials, and posts them as a multipart upload under a progress dialog. The Snackbar's
     * Retry calls this method directly, so the checks in performSaveDealer are not repeated then.
     */
    private void callAPISaveDealerLocation() {
        String mNameCode = autoNameCode.getText().toString();
        if (!mNameCode.contains("-")) {
            Toast.makeText(this, "Select Dealer from List", Toast.LENGTH_SHORT).show();
            return;
        }
        // StringTokenizer skips empty tokens, so "-D104" yields one token and is rejected.
        // "Shop-D104" gives name "Shop" and code "D104", and "A-B-C" gives name "A" and code "B",
        // with "C" ignored.
        StringTokenizer tokenizer = new StringTokenizer(mNameCode, "-");
        if (tokenizer.countTokens() < 2) {
            Toast.makeText(this, "Select Dealer from List", Toast.LENGTH_SHORT).show();
            return;
        }
        String mName = tokenizer.nextToken();
        String mCode = tokenizer.nextToken();
        Log.d(TAG, "CODE====>" + mCode);
        Log.d(TAG, "Name====>" + mName);
        String mContactNumber = vETContactNumber.getText().toString();
        String mAvailability = mSelectedAvailability;
        Log.d(TAG, "IMAGE PATH OF LIVE PATH " + mImagePath);
        File mImageFile = new File(mImagePath);
        // Sent as "lat , long", e.g. "12.5 , 77.25"; performSaveDealer has checked that a fix came.
        String mLatLong = latitude_curr + " , " + longitude_curr;
        String mAddress = vTvAddress.getText().toString();
        String mPinCode = vTvPinCode.getText().toString();
        String token = PreferenceManager.getInstance().getUserToken();
        String user_id = PreferenceManager.getInstance().getUserId();
        String type = PreferenceManager.getInstance().getUserType();
        Log.d(TAG, "user_id" + user_id);
        Log.d(TAG, "image path " + mImageFile);
        Log.d(TAG, "Dealer Code " + mCode);
        mProgressDialogue.show();


        // The request carries the photo as "image", a Bearer authorization header, and the user
        // id, type, dealer code, contact, signage, lat_long, address and pincode as multipart
        // fields.
        AndroidNetworking.upload(ApiUtil.BASE_ADD_DEALER_LOC)
                .addMultipartFile("image", mImageFile)
                .addHeaders("Authorization", "Bearer " + token)
                .addMultipartParameter("controller", "dealer_details")
                .addMultipartParameter("user_id", user_id)
                .addMultipartParameter("type", type)
                .addMultipartParameter("dealerCode", mCode)
                .addMultipartParameter("contact_number", mContactNumber)
                .addMultipartParameter("signage", mAvailability)
                .addMultipartParameter("lat_long", mLatLong)
                .addMultipartParameter("address", mAddress)
                .addMultipartParameter("pincode", mPinCode)
                .setPriority(Priority.HIGH)
                .build()
                .setUploadProgressListener(new UploadProgressListener() {
                    @Override
                    public void onProgress(long bytesUploaded, long totalBytes) {
                        mProgressDialogue.show();
                    }
                })
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            Log.d("Response", response.toString());
                            // The "code" field is read as a string and parsed to an int. Only 10
                            // counts as success, closing the screen. A missing field or a
                            // non-numeric code throws and goes to the catch below.
                            if (Integer.parseInt(response.getString("code")) == 10) {
                                Toast.makeText(RegisterDealerLocationActivity.this, response.getString("message"), Toast.LENGTH_SHORT).show();
                                mProgressDialogue.dismiss();
                                finish();
                            } else {
                                Utility.ShowLongNotification(RegisterDealerLocationActivity.this, response.getString("message"));
                                mProgressDialogue.dismiss();
                            }
                        } catch (Exception e) {
                            Toast.makeText(RegisterDealerLocationActivity.this, "NO response", Toast.LENGTH_SHORT).show();
                            Utility.ShowLongNotification(RegisterDealerLocationActivity.this, "Please try again later.");
                            Log.e("Except", e.getMessage());
                            mProgressDialogue.dismiss();
                        }
                    }

                    @Override
                    public void onError(ANError error) {
                        Log.e("Error", String.valueOf(error.getMessage()));
                        Snackbar.make(dealerLocFrame, "No internet connection!", Snackbar.LENGTH_LONG)
                                .setAction("Retry", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        callAPISaveDealerLocation();
                                    }
                                })
                                .setActionTextColor(Color.GREEN)
                                .show();
                        mProgressDialogue.dismiss();
                    }
                });

    }


}
