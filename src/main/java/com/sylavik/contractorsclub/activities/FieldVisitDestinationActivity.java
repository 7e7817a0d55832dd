/*
 * Closes a field-visit trip: it reads the finished trip from the launching intent, caps the
 * kilometres that can be claimed, and fills in a bill amount from the travel mode. The user can
 * attach a bill photo from the camera or gallery, which is cropped to a square first. Everything
 * is then uploaded as one multipart request, and a success response opens the summary screen. The
 * photo flow and the upload share mImagePath: createImageFile sets it, the camera result reads it,
 * handleCrop replaces it with the cropped file's path, and callSummaryAPI sends the file it names.
 */
package com.sylavik.contractorsclub.activities;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.sylavik.contractorsclub.R;
import com.sylavik.contractorsclub.common.PreferenceManager;
import com.soundcloud.android.crop.Crop;
import com.sylavik.contractorsclub.models.FieldListSummaryData;
import com.sylavik.contractorsclub.models.FieldVisitCompletedData;
import com.sylavik.contractorsclub.utils.ApiUtil;
import com.sylavik.contractorsclub.utils.Utility;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FieldVisitDestinationActivity extends AppCompatActivity implements View.OnClickListener, AdapterView.OnItemSelectedListener {

    /**
     * Request codes that tell this screen's permission and activity results apart; the crop step
     * returns under the library's own Crop.REQUEST_CROP instead.
     */
    private static final int REQUEST_ID_MULTIPLE_GALLERY_PERMISSIONS = 3;
    private static final int REQUEST_CAMERA = 4;
    private static final int SELECT_FILE = 5;
    /**
     * Claimable distance worked out by setValueForTextView; showBillView multiplies it by a per-km
     * rate and callSummaryAPI sends it as approved_km.
     */
    private double mApprovedKm;
    private String mSelectedPurpose;
    private TextView vTvTravelledDistance;
    private TextView vTvTimeTaken;
    private TextView vTvRecommendDistance;
    private Button buttonDestination;
    private Toolbar toolbar;
    private TextView vTvTitle;
    private Dialog dialog;
    private Spinner spinnerPurposeVisit;
    private String mToken;
    private String mUser_name;
    private String mType;
    private String mTravelMode;
    private String mJobId;
    /**
     * Path of the bill image: first the empty camera target file, later the cropped copy. A null
     * value means the upload goes out with a null file part.
     */
    private String mImagePath;
    /**
     * Computed only for the fixed-rate modes in showBillView; it stays 0 for every other mode.
     */
    private double mAmount;
    /*Bill View*/
    private LinearLayout layoutBill;
    private ViewFlipper viewFlipper;
    private EditText vEditAmount;
    private ImageView billImageView;
    /*End*/
    private ImageButton imageButton;
    /**
     * Content or file URI handed to the camera app, so it knows where to write the full-size
     * photo.
     */
    private Uri getmImagePathURI;

    RelativeLayout layoutSummary;
    ProgressDialog mProgressDialog;
    ArrayList<FieldListSummaryData> summaryList = new ArrayList<>();
    /**
     * Log tag built from the runtime class name.
     */
    String TAG = getClass().getSimpleName();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_field_visit_destination);
        initView();
        vTvTitle.setText(R.string.field_visit);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        // The trip data is expected as a Parcelable extra under the travel_end string key; the
        // estimated km, travelled km, time, job id and mode are all read from it.
        FieldVisitCompletedData visitCompletedData = getIntent().getParcelableExtra(getString(R.string.travel_end));
        double mEstimateDistance = visitCompletedData.getmEstimatedKm();
        double mTravelledDistance = visitCompletedData.getmTravelledKm();
        String mTimeTaken = visitCompletedData.getmTakenTime();
        mJobId = visitCompletedData.getmJobId();
        mToken = PreferenceManager.getInstance().getUserToken();
        mUser_name = PreferenceManager.getInstance().getUserName();
        mType = PreferenceManager.getInstance().getUserType();
        mTravelMode = visitCompletedData.getmMode();
        // This must run before the text views and showBillView, because both read mApprovedKm.
        setValueForTextView(mEstimateDistance, mTravelledDistance);
        vTvRecommendDistance.setText(String.valueOf(mApprovedKm) + " " + getString(R.string.km));
        vTvTravelledDistance.setText(String.valueOf(mTravelledDistance) + " " + getString(R.string.km));
        vTvTimeTaken.setText(mTimeTaken);
        buttonDestination.setOnClickListener(this);
        spinnerPurposeVisit.setOnItemSelectedListener(this);
        // The purpose choices come from a string-array resource; selecting one fills
        // mSelectedPurpose through onItemSelected.
        List<String> purpose = Arrays.asList(getResources().getStringArray(R.array.purpose));
        getStringArrayAdapter(purpose, spinnerPurposeVisit);
        // The dialog is not cancelable, so the screen stays blocked until a response or error
        // handler dismisses it.
        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setCancelable(false);
        mProgressDialog.setMessage("Please wait...");
        showBillView(mTravelMode);
        imageButton.setOnClickListener(this);
    }

    /**
     * The result is min(travelled, estimate + 2). With an estimate of 10 km: 8 travelled gives 8,
     * 11 travelled gives 11 (the else branch), and 15 travelled gives 12.
     */
    private void setValueForTextView(double mEstimateDistance, double mTravelledDistance) {
        if (mTravelledDistance <= mEstimateDistance) {
            mApprovedKm = mTravelledDistance;
        } else if (mTravelledDistance >= mEstimateDistance + 2) {
            mApprovedKm = mEstimateDistance + 2;
        } else {
            mApprovedKm = mTravelledDistance;
        }
    }

    /**
     * There are three outcomes. Fixed-rate modes (Diesel Car, Petrol Car, Bike) get a computed,
     * read-only amount and the picker is hidden. Auto, Cab and Bus show the picker and an editable
     * amount. Any other mode hides the whole bill section.
     */
    private void showBillView(String mTravelMode) {
        if(mTravelMode.equals("Auto")||mTravelMode.equals("Cab")||
                mTravelMode.equals("Bus")||mTravelMode.equals("Petrol Car")||mTravelMode.equals("Diesel Car")||mTravelMode.equals("Bike")){
            layoutBill.setVisibility(View.VISIBLE);
            if(mTravelMode.equals("Diesel Car")||mTravelMode.equals("Petrol Car")||mTravelMode.equals("Bike")){
                viewFlipper.setVisibility(View.GONE);
                switch(mTravelMode){
                    case  "Diesel Car":
                        // Example: 12 approved km by Diesel Car gives 12 × 6.25 = 75.0, which is
                        // written into the amount field.
                        double mDieselCarPerKM = 6.25;
                        mAmount = mApprovedKm * mDieselCarPerKM;
                        break;
                    case "Petrol Car" :
                        double mPetrolCarPerKM = 8.74;
                        mAmount = mApprovedKm * mPetrolCarPerKM;
                        break;
                    case "Bike":
                        // Example: 12 approved km by Bike gives 12 × 3 = 36.0.
                        double mBikePerKM = 3;
                        mAmount = mApprovedKm * mBikePerKM;

                        break;
                }
                vEditAmount.setText(String.valueOf(mAmount));
                // A non-focusable field keeps the user from changing a computed amount, and
                // callSummaryAPI sends the field's text as the amount.
                vEditAmount.setFocusable(false);
            }else {
                // For Auto, Cab and Bus the user types the fare, and the picker for attaching the
                // bill photo is shown.
                vEditAmount.setFocusable(true);
                viewFlipper.setVisibility(View.VISIBLE);
            }

        } else {
            layoutBill.setVisibility(View.GONE);
        }
    }

    /**
     * Binds every view field. It must run right after setContentView and before any other method
     * here touches these views.
     */
    private void initView() {
        buttonDestination = findViewById(R.id.button_visit_summary);
        vTvTitle = findViewById(R.id.fieldNameToolbar);
        vTvRecommendDistance = findViewById(R.id.text_recommend);
        vTvTravelledDistance = findViewById(R.id.text_travel);
        vTvTimeTaken = findViewById(R.id.text_time_travel);
        toolbar = findViewById(R.id.fieldToolbar);
        spinnerPurposeVisit = findViewById(R.id.spinner_purpose_visit);
        layoutSummary = findViewById(R.id.lay_summary);
        layoutBill = findViewById(R.id.lay_upload_bill);
        viewFlipper = findViewById(R.id.vf);
        vEditAmount = findViewById(R.id.edit_amount);
        billImageView = findViewById(R.id.bill_image);
        imageButton = findViewById(R.id.button_capture);
    }

    @NonNull
    private ArrayAdapter<String> getStringArrayAdapter(List<String> categories, Spinner spinner) {
        // Creating adapter for spinner
        ArrayAdapter<String> transportAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, categories);
        // Uses the platform's stock spinner layouts for both the closed item and the dropdown
        // rows.
        transportAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // The returned adapter is not kept; the spinner holds it.
        spinner.setAdapter(transportAdapter);
        return transportAdapter;
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The toolbar's up arrow acts like the back button and closes this screen.
        onBackPressed();
        return true;
    }

    @Override
    public void onClick(View v) {
        // One listener serves the summary button, the capture button and the two choices in the
        // picker dialog. The dialog cases dismiss the dialog that OnClickCapture stored in the
        // dialog field.
        switch (v.getId()) {
            case R.id.button_visit_summary:
                callSummaryAPI();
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
                // The permission check decides whether the picker dialog opens now.
                checkGalleryPermissions();
                break;

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results that are not RESULT_OK are ignored for all three request codes, so a cancelled
        // camera, gallery or crop leaves the earlier image and path as they were.
        switch (requestCode) {
            case REQUEST_CAMERA:
                switch (resultCode) {
                    case RESULT_OK:
                        Log.d(TAG, "mImagePath " + mImagePath);
                        Log.d(TAG, "getmImagePathURI " + getmImagePathURI);
                        // The camera returns no data here. It wrote to the file created in
                        // createImageFile, so that file is located through mImagePath and cropped
                        // only if it exists.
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
                    case RESULT_OK:
                        // The gallery hands back the chosen image's URI in the result intent, and
                        // that URI becomes the crop source.
                        beginCrop(data.getData());
                        break;
                }
                break;
            // crop request
            case Crop.REQUEST_CROP:
                switch (resultCode) {
                    case RESULT_OK:
                        // A successful crop returns here under the library's request code, and the
                        // cropped output then replaces the bill image.
                        handleCrop(resultCode, data);
                        break;
                }
                break;
        }
    }

    private void checkGalleryPermissions() {
        // Only the CAMERA grant is tested. When it is missing, all three permissions are requested
        // together and the dialog does not open in this call.
        int permissionGallery = ContextCompat.checkSelfPermission(this,
                android.Manifest.permission.CAMERA);

        List<String> listPermissionsNeeded = new ArrayList<>();
        if (permissionGallery != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(android.Manifest.permission.READ_EXTERNAL_STORAGE);
            listPermissionsNeeded.add(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
            listPermissionsNeeded.add(android.Manifest.permission.CAMERA);
            if (!listPermissionsNeeded.isEmpty()) {
                ActivityCompat.requestPermissions(this, listPermissionsNeeded.toArray
                        (new String[listPermissionsNeeded.size()]), REQUEST_ID_MULTIPLE_GALLERY_PERMISSIONS);
            }
        } else {
            // With camera permission already held, the camera/gallery picker opens straight away.
            OnClickCapture();
        }
    }

    private void beginCrop(Uri source) {
        // The timestamp gives each crop its own file name in the cache directory, so an earlier
        // result is not overwritten.
        Uri destination = Uri.fromFile(new File(getCacheDir(), System.currentTimeMillis() + "cropped.png"));
        // Forces a 1:1 crop and starts the crop screen; its result comes back through
        // onActivityResult.
        Crop.of(source, destination).asSquare().start(this);
    }

    private void handleCrop(int resultCode, Intent result) {
        if (resultCode == RESULT_OK) {
            Log.d(TAG, "handleCrop: " + Crop.getOutput(result).getPath());
            // Shows the cropped image and stores its path. From here on the upload sends the
            // cropped file, not the raw camera or gallery image.
            billImageView.setImageURI(Crop.getOutput(result));
            mImagePath = getPath(Crop.getOutput(result));
        } else if (resultCode == Crop.RESULT_ERROR) {
            // crop error
            Log.d(TAG, "handleCrop: " + Crop.getOutput(result).getPath());
        }
    }

    /**
     * Resolves a URI to a file path by reading the MediaStore DATA column from the first row. When
     * the query gives no cursor it falls back to the URI's own path, and a null URI returns null.
     */
    public String getPath(Uri uri) {
        String path = null;
        if (uri != null) {
            String[] projection = {MediaStore.Images.Media.DATA};
            Cursor cursor = managedQuery(uri, projection, null, null, null);

            if (cursor != null) {
                int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                // Positions the cursor on the first row before the column is read.
                cursor.moveToFirst();
                path = cursor.getString(column_index);
                cursor.close();
            } else
                path = uri.getPath();
        }
        return path;
    }

    private void OnClickCapture() {
        // Builds a title-less dialog with a transparent window background, so only the custom
        // layout is visible.
        dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.dialog_capture_image);
        TextView vCameraTxt = dialog.findViewById(R.id.txtCamera);
        TextView vGalleyTxt = dialog.findViewById(R.id.txtGallery);
        // Both choices route to onClick, which starts the camera or gallery and then dismisses
        // this dialog.
        vCameraTxt.setOnClickListener(this);
        vGalleyTxt.setOnClickListener(this);
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        int screenwidth = metrics.widthPixels;
        // The dialog is 80% of the screen width; for example, a 1080-pixel-wide screen gives 864.
        int dialogwidth = (int) (screenwidth * 0.8);
        dialog.getWindow().setLayout(dialogwidth, WindowManager.LayoutParams.WRAP_CONTENT);
        dialog.show();
        dialog.setCancelable(true);
    }

    private void dispatchTakePictureIntent() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Capture starts only if some app can handle the image-capture intent.
        if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
            File photoFile = null;
            try {
                photoFile = createImageFile();
                Log.d(TAG, "photoFile try: " + photoFile);
            } catch (IOException ex) {

            }
            // If the target file could not be created, photoFile stays null and nothing is
            // launched.
            if (photoFile != null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    // On Android 7.0 and later a content URI from FileProvider is used, with the
                    // package name as the authority, so the provider declared in the manifest must
                    // use that same authority. Older versions take a plain file URI.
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
     * Creates an empty uniquely named .jpg in the app's external Pictures directory;
     * createTempFile puts generated characters between the prefix and the suffix. The absolute
     * path is saved in mImagePath so the camera result can find the file.
     */
    private File createImageFile() throws IOException {
        mImagePath = "pictures";
        File storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File image = File.createTempFile(
                mImagePath,  /* prefix */
                ".jpg",         /* suffix */
                storageDir
        );
        mImagePath = image.getAbsolutePath();
        Log.d(TAG, "mImagePath  " + mImagePath);
        return image;
    }

    /**
     * Method to load the gallery intent
     */
    public void onGalleryClick() {
        try {
            // ACTION_PICK with an image MIME type lets the user choose any image; the chosen URI
            // comes back under SELECT_FILE.
            Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
            photoPickerIntent.setType("image/*");
            startActivityForResult(photoPickerIntent, SELECT_FILE);
        } catch (Exception e) {
            // If no picker can be launched, the exception is only logged and the dialog has
            // already been dismissed.
            Log.i("Error", e.toString());
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Records the chosen purpose text. A spinner normally reports its initial selection too,
        // so this usually holds the first purpose before the user changes anything.
        mSelectedPurpose = parent.getItemAtPosition(position).toString();
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    /**
     * Sends the trip claim as a multipart request: the bill image, a bearer token, the user,
     * purpose, job, mode, amount field text and approved kilometres. A response code of 10 opens
     * the summary screen; any other code, or a response that cannot be parsed, shows a message and
     * keeps the user here.
     */
    private void callSummaryAPI() {
        Log.d(TAG, "token " + (mToken != null ? "present" : "missing"));
        Log.d(TAG, "ID " + mUser_name);
        Log.d(TAG, "type " + mType);
        Log.d(TAG, "type " + mType);
        Log.d(TAG, "travel mode " + mTravelMode);
        Log.d(TAG, "mApprovedKm " + mApprovedKm);
        File mImageFile;
        if (mImagePath != null) {
            mImageFile = new File(mImagePath);
        } else {
            mImageFile = null;
        }
        // The amount is read from the field, so it is the computed value for fixed-rate modes and
        // whatever the user typed otherwise.
        String mAmountUpload = vEditAmount.getText().toString();
        Log.d(TAG, "mAmountUpload " + mAmountUpload);
        mProgressDialog.show();
        AndroidNetworking.upload(ApiUtil.BASE_GET_FIELD_LIST_SUMMARY)
                .addMultipartFile("file", mImageFile)
                .addHeaders("Authorization", "Bearer " + mToken)
                .addMultipartParameter("controller", "field_visit_summary")
                .addMultipartParameter("user_id", mUser_name)
                .addMultipartParameter("type", mType)
                .addMultipartParameter("purpose_of_visit", mSelectedPurpose)
                .addMultipartParameter("job_id", mJobId)
                .addMultipartParameter("travel_mode", mTravelMode)
                .addMultipartParameter("amount", mAmountUpload)
                .addMultipartParameter("approved_km", String.valueOf(mApprovedKm))
                .addMultipartParameter("claim_type", "localConveyance")
                .setPriority(Priority.HIGH)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {

                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            Log.d("Response", response.toString());
                            // The code arrives as a string and is parsed to an int; a non-numeric
                            // value throws and ends up in the catch below.
                            int code = Integer.parseInt(response.getString("code"));
                            if (code == 10) {
                                Log.d("Response", response.toString());
                                JSONArray jsonArray = response.getJSONArray("finishedTrips");
                                // Each finished trip becomes one FieldListSummaryData. A missing
                                // key in any entry throws and sends control to the catch, so no
                                // partial summary is opened.
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject field = jsonArray.getJSONObject(i);
                                    String jobId = field.getString("job_id");
                                    String startPlace = field.getString("from");
                                    String endPlace = field.getString("to");
                                    String startTime = field.getString("startTime");
                                    String endTime = field.getString("endTime");
                                    String distanceTravel = field.getString("distanceTravelled");
                                    String timeTaken = field.getString("timeTaken");
                                    String purpose = field.getString("purpose_of_visit");
                                    String amount = field.getString("amount");
                                    String meetingStart = field.getString("meetingStartTime");
                                    String meetingEnd = field.getString("meetingEndTime");
                                    summaryList.add(new FieldListSummaryData(jobId, startPlace, endPlace, startTime, endTime, distanceTravel, timeTaken, purpose, amount, meetingStart, meetingEnd));
                                }
                                JSONObject totalDetails = response.getJSONObject("totalDetails");
                                String totalDistance = totalDetails.getString("totalDistance");
                                String totalTime = totalDetails.getString("totalTime");
                                String totalEstimateDistance = totalDetails.getString("totalApprovedDistance");
                                Log.d(TAG, "APPROVED DISTANCE : " + totalEstimateDistance);
                                Bundle bundle = new Bundle();
                                // Passes the trip list and totals to FieldVisitSummaryActivity
                                // inside one Bundle, keyed by string resources the summary screen
                                // must read with the same keys.
                                bundle.putParcelableArrayList(getString(R.string.field_visit_summary), summaryList);
                                bundle.putString(getString(R.string.total_travel), totalDistance);
                                bundle.putString(getString(R.string.total_time), totalTime);
                                bundle.putString(getString(R.string.total_estimate_km), totalEstimateDistance);
                                Intent intent = new Intent(FieldVisitDestinationActivity.this, FieldVisitSummaryActivity.class);
                                intent.putExtra(getString(R.string.visit_summary), bundle);
                                startActivity(intent);
                                // finish() removes this screen so back from the summary does not
                                // return to it; the progress dialog is dismissed after that.
                                finish();
                                mProgressDialog.dismiss();
                            } else {
                                // 12 and any other refusal: the server's message is shown.
                                Log.d("Response", response.toString());
                                Utility.ShowLongNotification(FieldVisitDestinationActivity.this, response.getString("message"));
                                mProgressDialog.dismiss();
                            }
                        } catch (Exception e) {
                            // Covers JSON parsing failures and missing fields with a generic retry
                            // message.
                            Utility.ShowLongNotification(FieldVisitDestinationActivity.this, "Please try again later.");
                            Log.e("Except", e.getMessage());
                            mProgressDialog.dismiss();
                        }
                    }

                    @Override
                    public void onError(ANError error) {
                        Log.e("Error", String.valueOf(error.getMessage()));
                        // Every network or HTTP failure is reported as a lost connection. The
                        // Retry action has an empty handler, so the user has to press the summary
                        // button again.
                        Snackbar.make(layoutSummary, "No internet connection!", Snackbar.LENGTH_LONG)
                                .setAction("Retry", (view) -> {
                                })
                                .setActionTextColor(Color.GREEN)
                                .show();
                        // Dismissing here releases the non-cancelable dialog after a failed
                        // request.
                        mProgressDialog.dismiss();
                    }

                });
    }
}
