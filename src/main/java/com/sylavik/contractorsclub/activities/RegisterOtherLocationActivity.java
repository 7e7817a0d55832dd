/*
 * Lets a signed-in user register an "other" location: a category chosen from a spinner, contact
 * details, a photo and a street address, which are sent to the server with the device's GPS
 * position. Startup wires the views, asks for a map asynchronously and connects a Google API
 * client. Once connected, location permission is checked and fused location updates start. Each
 * fix fills latitude_curr/longitude_curr, redraws the single map marker and reverse-geocodes the
 * address and pin code into the form. The photo goes from camera or gallery through a square crop
 * into mImagePath. Save validates the form, then posts a multipart upload and closes the screen on
 * success.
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
import com.soundcloud.android.crop.Crop;
import com.sylavik.contractorsclub.utils.ApiUtil;
import com.sylavik.contractorsclub.utils.Utility;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

public class RegisterOtherLocationActivity extends AppCompatActivity implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, OnMapReadyCallback, View.OnClickListener,
        LocationListener, AdapterView.OnItemSelectedListener {

    /**
     * Request codes: the two permission flows are told apart in onRequestPermissionsResult, while
     * camera, gallery and GPS-settings results are routed by onActivityResult alongside
     * Crop.REQUEST_CROP.
     */
    private static final int REQUEST_ID_MULTIPLE_PERMISSIONS = 2;
    private static final int REQUEST_ID_MULTIPLE_GALLERY_PERMISSIONS = 3;
    private static final int REQUEST_CAMERA = 4;
    private static final int SELECT_FILE = 5;
    private static final int REQUEST_CHECK_SETTINGS_GPS = 1;


    private Toolbar toolbar;
    private TextView vTvTitle;
    private TextView vTvCancel;
    private TextView vTvSave;
    private TextView vTvTitlePinCode;
    private EditText vTvAddress;
    private EditText vTvPinCode;
    private EditText vETOther;
    private EditText vETName;
    private EditText vETCompanyName;
    private EditText vETEmailID;
    private EditText vETContactNumber;
    private Spinner spinnerCategory;
    private GoogleMap mGoogleMap;
    private SupportMapFragment mapFragment;
    private RelativeLayout otherLocFrame;
    private Dialog dialog;
    /**
     * One MarkerOptions instance is shared by onMapReady and onLocationChanged, and each resets
     * position and icon before adding it, so the marker always reflects the latest coordinates.
     */
    private MarkerOptions markerOptions = new MarkerOptions();
    private GoogleApiClient mGoogleApiClient;
    /**
     * Holds the latest fix from getLastLocation or an update, and may be null. performSaveOther
     * passes it to the mock-location check.
     */
    private Location mLocation;
    /**
     * URI handed to the camera app as EXTRA_OUTPUT: a FileProvider content URI on Android N and
     * later, otherwise a file URI.
     */
    private Uri getmImagePathURI;
    /**
     * First the camera temp file's path, then the cropped image's path once handleCrop runs. Save
     * refuses to proceed while it is empty and uploads the file it names.
     */
    private String mImagePath;
    private String TAG = getClass().getSimpleName();
    /**
     * Set only by the spinner selection callback and read by both save methods to decide whether
     * the free-text "other" category replaces it.
     */
    private String mSelectedCategory;
    /**
     * Written only in onLocationChanged. Both coordinates at their default 0.0 are treated by
     * performSaveOther as "no fix yet".
     */
    private double latitude_curr;
    private double longitude_curr;
    private ImageButton buttonCapture;
    private ProgressDialog mProgressDialogue;
    private ImageView locationImageView;

    /**
     * Renders a possibly vector drawable into an ARGB_8888 bitmap at the drawable's intrinsic
     * size, because BitmapDescriptorFactory needs a bitmap for the marker icon. Below API 21 the
     * drawable is wrapped and mutated through DrawableCompat first, so the shared drawable state
     * is not altered.
     */
    public static Bitmap getBitmapFromVectorDrawable(Activity context, int drawableId) {
        Drawable drawable = AppCompatDrawableManager.get().getDrawable(context, drawableId);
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
        setContentView(R.layout.activity_register_other_location);

        // initView must run first, since every later line in onCreate uses the fields it assigns.
        initView();
        vTvTitle.setText(R.string.other_location);
        vTvTitlePinCode.setText(getString(R.string.pincode));
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        // The map arrives later in onMapReady, so mGoogleMap stays null until then and
        // onLocationChanged has to allow for that.
        mapFragment.getMapAsync(this);
        mProgressDialogue = new ProgressDialog(this);
        mProgressDialogue.setCancelable(false);
        mProgressDialogue.setMessage("Please wait...");
        vTvCancel.setOnClickListener(this);
        vTvSave.setOnClickListener(this);

        spinnerCategory.setOnItemSelectedListener(this);
        // The spinner's entries come from the other_categories array; selecting one, including the
        // first selection the spinner reports, fills mSelectedCategory through onItemSelected.
        List<String> categories = Arrays.asList(getResources().getStringArray(R.array.other_categories));
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, categories);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerCategory.setAdapter(dataAdapter);
        buttonCapture.setOnClickListener(this);
        // Limits the contact field to the characters in CodeSnippets.PHONE_NUMBER_DIGITS. Length
        // and format are only checked at save time.
        vETContactNumber.setKeyListener(DigitsKeyListener.getInstance(CodeSnippets.PHONE_NUMBER_DIGITS));

        // The preference store must be initialised before callAPISaveOtherLocation reads the
        // token, user id and user type from it.
        PreferenceManager.initInstance(getApplicationContext());

        // Runs last, because its connect leads to onConnected, which may reach getMyLocation and
        // requestLocationUpdates.
        setUpGClient();
    }

    private void setUpGClient() {

        // enableAutoManage ties the client to this activity's lifecycle, with client id 0 and this
        // activity as the unresolved-failure listener. Connection callbacks go to onConnected and
        // its siblings.
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .enableAutoManage(this, 0, this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();

        mGoogleApiClient.connect();

    }

    /**
     * Looks up every view and the map fragment, and applies the alphabet-only input filters to the
     * name, company and other-category fields.
     */
    private void initView() {
        toolbar = findViewById(R.id.otherToolbar);
        vTvTitle = findViewById(R.id.otherNameToolbar);
        vTvAddress = findViewById(R.id.text_address);
        vTvPinCode = findViewById(R.id.edit_pin_code);
        vTvTitlePinCode = findViewById(R.id.text_title_pin);
        vTvCancel = findViewById(R.id.text_cancel);
        vTvSave = findViewById(R.id.text_save);
        mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        otherLocFrame = findViewById(R.id.activity_location_other);
        buttonCapture = findViewById(R.id.button_capture);
        locationImageView = findViewById(R.id.location_image);
        spinnerCategory = findViewById(R.id.spinner_category);
        vETOther = findViewById(R.id.edit_cat_other);
        vETName = findViewById(R.id.edit_name);
        vETCompanyName = findViewById(R.id.edit_company_name);
        vETEmailID = findViewById(R.id.edit_email_id);
        vETContactNumber = findViewById(R.id.edit_number);

        // The free-text category field starts hidden and is shown only when the "others" entry is
        // picked in the spinner.
        vETOther.setVisibility(View.GONE);
        vETName.setFilters(CodeSnippets.getAlphabetFilters());
        vETCompanyName.setFilters(CodeSnippets.getAlphabetFilters());
        vETOther.setFilters(CodeSnippets.getAlphabetFilters());

    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // The chosen text is compared with the others string resource to toggle the free-text
        // field. Any other choice hides it again, although its text is left in place.
        mSelectedCategory = parent.getItemAtPosition(position).toString();
        if (mSelectedCategory.equals(getString(R.string.others))) {
            vETOther.setVisibility(View.VISIBLE);
        } else {
            vETOther.setVisibility(View.GONE);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d(TAG, " On resume mImagePath " + mImagePath);

    }

    @Override
    public void onLocationChanged(Location location) {

        // Each fix overwrites the stored location and coordinates, then refreshes the address
        // fields and, when the map exists, the marker and camera.
        mLocation = location;
        try {
            if (mLocation != null) {

                latitude_curr = mLocation.getLatitude();
                longitude_curr = mLocation.getLongitude();
                Log.d(TAG, Double.toString(latitude_curr) + "," + Double.toString(longitude_curr));
                // Reverse geocoding runs on every update and replaces whatever the user typed into
                // the address and pin code fields.
                gettingAddressFromGeoCoder(latitude_curr, longitude_curr);
                // Before the map is ready, onMapReady draws the marker at this fix.
                if (mGoogleMap == null) {
                    return;
                }
                // Clearing first removes the previous marker, so at most one marker is ever shown.
                mGoogleMap.clear();
                // The camera is centred on the new fix at zoom level 12, the same as the initial
                // view in onMapReady.
                CameraPosition cameraPosition = new CameraPosition.Builder()
                        .target(new LatLng(latitude_curr, longitude_curr)).zoom(12).build();
                markerOptions.position(new LatLng(latitude_curr, longitude_curr));
                markerOptions.icon(BitmapDescriptorFactory.fromBitmap(getBitmapFromVectorDrawable(RegisterOtherLocationActivity.this, R.drawable.ic_map)));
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
     * Starts location tracking, but only when the client exists, is connected and fine-location
     * permission is granted; otherwise it does nothing. It also checks the device's location
     * settings and prompts to enable them where needed.
     */
    private void getMyLocation() {

        if (mGoogleApiClient != null) {
            if (mGoogleApiClient.isConnected()) {
                int permissionLocation = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION);
                if (permissionLocation == PackageManager.PERMISSION_GRANTED) {
                    // getLastLocation may return null and only sets mLocation. The coordinates
                    // used for saving change only in onLocationChanged.
                    mLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
                    LocationRequest locationRequest = new LocationRequest();

                    // 15 * 60 * 1000 = 900000 ms, so after the first fix, updates are requested at
                    // most every fifteen minutes, at high accuracy.
                    locationRequest.setInterval(15 * 60 * 1000);
                    locationRequest.setFastestInterval(15 * 60 * 1000);
                    locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
                    LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder().addLocationRequest(locationRequest);

                    // setAlwaysShow makes the settings dialog appear whenever resolution is
                    // needed, without the "never" option.
                    builder.setAlwaysShow(true);
                    // Updates are delivered to this activity's onLocationChanged, whose first call
                    // supplies the coordinates the save flow waits for.
                    LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, locationRequest, this);

                    // The settings check is asynchronous; its result arrives in the callback
                    // below, after updates have already been requested.
                    PendingResult<LocationSettingsResult> result = LocationServices.SettingsApi.checkLocationSettings(mGoogleApiClient, builder.build());

                    result.setResultCallback(new ResultCallback<LocationSettingsResult>() {
                        @Override
                        public void onResult(@NonNull LocationSettingsResult result) {
                            final Status status = result.getStatus();
                            switch (status.getStatusCode()) {
                                case LocationSettingsStatusCodes.SUCCESS: {
                                    // Permission is checked again before getLastLocation because
                                    // the callback runs later and the location call needs the
                                    // grant.
                                    int permissionLocation = ContextCompat.checkSelfPermission(RegisterOtherLocationActivity.this, Manifest.permission.ACCESS_FINE_LOCATION);
                                    if (permissionLocation != PackageManager.PERMISSION_GRANTED) return;
                                    mLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
                                    break;
                                }
                                case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                                    try {
                                        // Shows the system prompt to turn on location. The user's
                                        // answer comes back to onActivityResult under
                                        // REQUEST_CHECK_SETTINGS_GPS.
                                        status.startResolutionForResult(RegisterOtherLocationActivity.this, REQUEST_CHECK_SETTINGS_GPS);
                                    } catch (IntentSender.SendIntentException e) {
                                        // Ignore the error.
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
     * Asks the platform Geocoder for at most one address at the given point and copies its first
     * address line and postal code into the form. An IOException leaves addressList null and the
     * fields unchanged, and any other failure is caught by the outer catch.
     */
    private void gettingAddressFromGeoCoder(Double latPicker, Double longPicker) {
        Geocoder geocoder = new Geocoder(this, Locale.getDefault());
        try {
            List<Address> addressList = null;
            try {
                addressList = geocoder.getFromLocation(latPicker, longPicker, 1);
            } catch (IOException e) {
                e.printStackTrace();
            }
            // An empty or null result leaves the current address and pin code untouched.
            if (addressList != null && addressList.size() > 0) {
                Address address = addressList.get(0);
                Log.d(TAG, "address :" + new Gson().toJson(address));
                Log.d(TAG, "ZIP CODE :" + address.getPostalCode());
                vTvAddress.setText(address.getAddressLine(0));
                vTvPinCode.setText(address.getPostalCode());
                Log.d(TAG, "ADDRESS CURRENT" + address.getAddressLine(1));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Requests ACCESS_FINE_LOCATION if it is missing and starts tracking at once if it is granted.
     * After a request, the grant is acted on in onRequestPermissionsResult.
     */
    private void checkPermissions() {
        int permissionLocation = ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_FINE_LOCATION);
        List<String> listPermissionsNeeded = new ArrayList<>();
        if (permissionLocation != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.ACCESS_FINE_LOCATION);
        }
        if (!listPermissionsNeeded.isEmpty()) {
            ActivityCompat.requestPermissions(this, listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]),
                    REQUEST_ID_MULTIPLE_PERMISSIONS);
        } else {
            getMyLocation();
        }
    }

    /**
     * Only the CAMERA grant is tested. When it is missing, storage read, write and camera are all
     * requested together; when it is present, the camera/gallery chooser opens.
     */
    private void checkGalleryPermissions() {
        int permissionGallery = ContextCompat.checkSelfPermission(this,
                Manifest.permission.CAMERA);
        List<String> listPermissionsNeeded = new ArrayList<>();
        if (permissionGallery != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.READ_EXTERNAL_STORAGE);
            listPermissionsNeeded.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            listPermissionsNeeded.add(Manifest.permission.CAMERA);
        }
        if (!listPermissionsNeeded.isEmpty()) {
            ActivityCompat.requestPermissions(this, listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]),
                    REQUEST_ID_MULTIPLE_GALLERY_PERMISSIONS);
        } else {
            OnClickCapture();
        }
    }

    /**
     * The location chain starts here, once the API client is connected, because getMyLocation does
     * nothing while the client is disconnected.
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
     * Decides from the current permission state rather than from requestCode or grantResults. A
     * held location grant calls getMyLocation, and a held camera grant launches the camera
     * directly.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        int permissionLocation = ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_FINE_LOCATION);

        int permissionGallery = ContextCompat.checkSelfPermission(this,
                Manifest.permission.CAMERA);

        if (permissionLocation == PackageManager.PERMISSION_GRANTED) {
            getMyLocation();
        }

        if (permissionGallery == PackageManager.PERMISSION_GRANTED) {
            dispatchTakePictureIntent();
        }

    }

    /**
     * Keeps the map and draws the marker at the stored coordinates. These are still 0.0, 0.0 if no
     * fix has arrived; the first onLocationChanged then clears and redraws.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {

        mGoogleMap = googleMap;
        mGoogleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        CameraPosition cameraPosition = new CameraPosition.Builder()
                .target(new LatLng(latitude_curr, longitude_curr)).zoom(12).build();
        markerOptions.position(new LatLng(latitude_curr, longitude_curr));
        markerOptions.icon(BitmapDescriptorFactory.fromBitmap(getBitmapFromVectorDrawable(RegisterOtherLocationActivity.this, R.drawable.ic_map)));

        mGoogleMap.addMarker(markerOptions);
        // Returning true consumes marker taps, so the map's default reaction to a marker click is
        // suppressed.
        mGoogleMap.setOnMarkerClickListener(marker -> true);
        mGoogleMap.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
        mGoogleMap.getUiSettings().setZoomControlsEnabled(true);
        mGoogleMap.getUiSettings().setAllGesturesEnabled(true);
        // Pan mode keeps the focused form field visible when the keyboard opens without resizing
        // the layout.
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

    }

    /**
     * Routes each returned result by request code. Gallery and camera images both go to beginCrop,
     * a successful crop goes to handleCrop, and the GPS-settings answer either retries location or
     * closes the screen.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            // crop request
            case Crop.REQUEST_CROP:
                switch (resultCode) {
                    case RESULT_OK:
                        handleCrop(resultCode, data);
                        break;
                }
                break;
            case SELECT_FILE:
                switch (resultCode) {
                    case RESULT_OK:
                        // The picked image's content URI is cropped directly; a cancelled pick is
                        // ignored.
                        Uri selectedImageFileUri = data.getData();
                        beginCrop(selectedImageFileUri);
                        break;
                }
                break;
            case REQUEST_CAMERA:
                switch (resultCode) {
                    case RESULT_OK:
                        Log.d(TAG, "mCameraFilePath " + mImagePath);
                        Log.d(TAG, "getmImagePathURI " + getmImagePathURI);
                        // The camera writes to the file prepared by createImageFile, whose path is
                        // in mImagePath. Cropping starts only if that file now exists.
                        if (!TextUtils.isEmpty(mImagePath)) {
                            File file = new File(mImagePath);
                            if (file.exists()) {
                                beginCrop(Uri.fromFile(file));
                            }
                        }
                        break;
                }
                break;
            // Declining to enable location finishes the activity, since saving needs coordinates.
            case REQUEST_CHECK_SETTINGS_GPS:
                switch (resultCode) {
                    case RESULT_OK:
                        //User clicked OK button
                        getMyLocation();
                        break;
                    case RESULT_CANCELED:
                        //User clicked cancel button
                        finish();
                        break;
                }
                break;

        }
    }

    /**
     * Resolves a URI to a file path through the MediaStore DATA column. When the query returns no
     * cursor, it falls back to the URI's own path, and a null URI yields null.
     */
    public String getPath(Uri uri) {
        String path = null;
        if (uri != null) {
            String[] projection = {MediaStore.Images.Media.DATA};
            Cursor cursor = managedQuery(uri, projection, null, null, null);

            if (cursor != null) {
                int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                // Reads only the first row, which for a single image URI is the image itself.
                cursor.moveToFirst();
                path = cursor.getString(column_index);
                cursor.close();
            } else path = uri.getPath();
        }
        return path;
    }

    private void beginCrop(Uri source) {
        // Each crop writes to a new cache file named from the current millisecond count plus
        // "cropped.png", so successive crops do not overwrite each other.
        Uri destination = Uri.fromFile(new File(getCacheDir(), System.currentTimeMillis() + "cropped.png"));
        Crop.of(source, destination).asSquare().start(this);
    }

    /**
     * On success, shows the cropped image and stores its resolved path as the file to upload. A
     * crop error shows a toast and leaves mImagePath unchanged.
     */
    private void handleCrop(int resultCode, Intent result) {
        if (resultCode == RESULT_OK) {
            locationImageView.setImageURI(Crop.getOutput(result));
            mImagePath = getPath(Crop.getOutput(result));
        } else if (resultCode == Crop.RESULT_ERROR) {
            Toast.makeText(this, "Problem With Cropping", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onClick(View v) {
        // The screen buttons and the chooser dialog's two entries share this listener. The dialog
        // entries dismiss the dialog after launching their intent, so dialog is set only on those
        // paths.
        switch (v.getId()) {
            case R.id.text_cancel:
                onBackPressed();
                break;
            case R.id.text_save:
                performSaveOther();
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
     * Builds and shows the camera/gallery chooser. This activity handles its two entries in
     * onClick, and the dialog is stored in a field so onClick can dismiss it.
     */
    private void OnClickCapture() {
        dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(
                new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.dialog_capture_image);

        TextView vCameraTxt = dialog.findViewById(R.id.txtCamera);
        TextView vGalleyTxt = dialog.findViewById(R.id.txtGallery);
        vCameraTxt.setOnClickListener(this);
        vGalleyTxt.setOnClickListener(this);
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        int screenwidth = metrics.widthPixels;
        // The dialog is 80% of the screen width; for example, 1080 px becomes 864 px, with height
        // wrapping its content.
        int dialogwidth = (int) (screenwidth * 0.8);
        dialog.getWindow().setLayout(dialogwidth,
                WindowManager.LayoutParams.WRAP_CONTENT);
        dialog.show();
        dialog.setCancelable(true);
    }

    /**
     * Creates a uniquely named empty .jpg with prefix "pictures" in the app's external Pictures
     * directory for the camera to write into. From here on, mImagePath names this file until a
     * crop replaces it.
     */
    private File createImageFile() throws IOException {
        // Create an image file name
        mImagePath = "pictures";
        File storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File image = File.createTempFile(mImagePath, ".jpg", storageDir);

        mImagePath = image.getAbsolutePath();
        Log.d(TAG, "mImagePath  " + mImagePath);
        return image;
    }

    private void dispatchTakePictureIntent() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        // Nothing happens if no app can handle image capture. If the file cannot be created, a
        // toast is shown and the camera is not started.
        if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
            File photoFile = null;
            try {
                photoFile = createImageFile();
                Log.d(TAG, "photoFile try: " + photoFile);
            } catch (IOException e) {
                Toast.makeText(this, "Can't create path", Toast.LENGTH_SHORT).show();
            }

            if (photoFile != null) {
                // From Android N on, a content URI from FileProvider is passed, with the package
                // name as the authority. Older versions get a plain file URI.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    getmImagePathURI = FileProvider.getUriForFile(this,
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
     * Opens a picker for any image type. The chosen URI returns to onActivityResult under
     * SELECT_FILE.
     */
    public void onGalleryClick() {// used to select images from gallery

        try {
            // create an instance of the intent of the type image
            Intent in = new Intent(Intent.ACTION_PICK);
            in.setType("image/*");
            startActivityForResult(in, SELECT_FILE);
        } catch (Exception e) {
            Log.i("Error", e.toString());
        }
    }

    /**
     * Validates in a fixed order and shows a toast for the first failure only. Upload starts only
     * when every field passes, a fix has arrived, and neither the location nor the device settings
     * report mock locations.
     */
    private void performSaveOther() {
        if (mSelectedCategory.equals("Others") && TextUtils.isEmpty(vETOther.getText().toString())) {
            Toast.makeText(this, "Enter Other Category ", Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(vETName.getText().toString())) {
            Toast.makeText(this, "Enter Name", Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(vETCompanyName.getText().toString())) {
            Toast.makeText(this, "Enter Company Name", Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(vETContactNumber.getText().toString())) {
            Toast.makeText(this, "Enter Contact Number", Toast.LENGTH_SHORT).show();
        } else if (vETContactNumber.getText().toString().length() < 10) {
            Toast.makeText(this, "Enter 10 digit Contact Number", Toast.LENGTH_SHORT).show();
        } else if (!CodeSnippets.filterPhone(vETContactNumber.getText().toString())) {
            Toast.makeText(this, "Enter valid Contact Number", Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(mImagePath)) {
            Toast.makeText(this, "Please upload the picture", Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(vTvAddress.getText().toString())) {
            Toast.makeText(this, "Enter Address", Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(vTvPinCode.getText().toString())) {
            Toast.makeText(this, "Enter Pincode", Toast.LENGTH_SHORT).show();
        } else if (latitude_curr == 0 && longitude_curr == 0) {
            // The coordinates stay 0.0 until a fix has arrived.
            Toast.makeText(this, "Location not available yet. Please wait", Toast.LENGTH_SHORT).show();
        } else if (!CodeSnippets.isMockLocation(mLocation) && !CodeSnippets.isMockSettingsON(this)) {
            callAPISaveOtherLocation();
        } else {

            Toast.makeText(this, "Mock location Enabled !.Disable to save your location ", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Reads the current form values, builds a multipart request with the image file and text
     * fields, and handles the JSON reply. It is also the Retry action after a network error, so a
     * retry re-reads the fields at that moment.
     */
    private void callAPISaveOtherLocation() {

        String mName = vETName.getText().toString();
        String mCompanyName = vETCompanyName.getText().toString();
        String mEmailId = vETEmailID.getText().toString();
        String mContactNumber = vETContactNumber.getText().toString();
        String mCategory;
        // For the "Others" entry, the typed category is sent in place of the spinner text.
        if (mSelectedCategory.equals("Others")) {
            mCategory = vETOther.getText().toString();
        } else {
            mCategory = mSelectedCategory;
        }
        Log.d(TAG, "IMAGE PATH OF LIVE PATH " + mImagePath);
        File mImageFile = new File(mImagePath);
        // Sent as "latitude , longitude" with space-comma-space, for example "12.97 , 77.59".
        // These are the last values from onLocationChanged; performSaveOther has checked that one came.
        String mLatLong = latitude_curr + " , " + longitude_curr;
        String mAddress = vTvAddress.getText().toString();
        String mPinCode = vTvPinCode.getText().toString();

        // The bearer token, user id and user type come from the stored session in
        // PreferenceManager.
        String token = PreferenceManager.getInstance().getUserToken();
        String user_id = PreferenceManager.getInstance().getUserId();
        String type = PreferenceManager.getInstance().getUserType();

        Log.d(TAG, "image file " + mImageFile);
        Log.d(TAG, "user_id " + user_id);
        Log.d(TAG, "type " + type);
        Log.d(TAG, "name " + mName);
        Log.d(TAG, "contact_number " + mContactNumber);
        Log.d(TAG, "category " + mCategory);
        Log.d(TAG, "lat_long " + mLatLong);
        Log.d(TAG, "address " + mAddress);
        Log.d(TAG, "pincode " + mPinCode);

        mProgressDialogue.show();
        // Multipart POST to the other-location endpoint with "controller" fixed to
        // "other_details". The cropped or camera image is sent as the "image" part.
        AndroidNetworking.upload(ApiUtil.BASE_ADD_OTHER_LOC)
                .addHeaders("Authorization", "Bearer " + token)
                .addMultipartFile("image", mImageFile)
                .addMultipartParameter("controller", "other_details")
                .addMultipartParameter("user_id", user_id)
                .addMultipartParameter("type", type)
                .addMultipartParameter("category", mCategory)
                .addMultipartParameter("name", mName)
                .addMultipartParameter("company", mCompanyName)
                .addMultipartParameter("email", mEmailId)
                .addMultipartParameter("contact_number", mContactNumber)
                .addMultipartParameter("lat_long", mLatLong)
                .addMultipartParameter("address", mAddress)
                .addMultipartParameter("pincode", mPinCode)
                .setPriority(Priority.HIGH)
                .build()
                .setUploadProgressListener(new UploadProgressListener() {
                    @Override
                    public void onProgress(long bytesUploaded, long totalBytes) {
                        // Showing the dialog again on every progress tick keeps it visible for the
                        // whole upload.
                        mProgressDialogue.show();
                    }
                })
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            Log.d("Response", response.toString());
                            // The reply's "code" is a string parsed as an integer. Code 10 means
                            // success: its message is toasted and the activity closes. Any other
                            // code shows the message and keeps the form open.
                            if (Integer.parseInt(response.getString("code")) == 10) {
                                Toast.makeText(RegisterOtherLocationActivity.this, response.getString("message"), Toast.LENGTH_SHORT).show();
                                mProgressDialogue.dismiss();
                                finish();
                            } else {
                                Utility.ShowLongNotification(RegisterOtherLocationActivity.this, response.getString("message"));
                                mProgressDialogue.dismiss();
                            }

                        } catch (Exception e) {
                            // A missing field or a non-numeric code ends up here, and the generic
                            // message is shown.
                            Utility.ShowLongNotification(RegisterOtherLocationActivity.this, "Please try again later." );
                            Log.e("Except", e.getMessage());
                            mProgressDialogue.dismiss();
                        }

                    }

                    @Override
                    public void onError(ANError error) {
                        Log.e("Error", String.valueOf(error.getMessage()));
                        // Every request error is reported as "No internet connection!". Retry
                        // calls callAPISaveOtherLocation again with the same form contents.
                        Snackbar.make(otherLocFrame, "No internet connection!", Snackbar.LENGTH_LONG)
                                .setAction("Retry", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        callAPISaveOtherLocation();
                                    }
                                })
                                .setActionTextColor(Color.GREEN)
                                .show();
                        mProgressDialogue.dismiss();

                    }
                });




    }
}
