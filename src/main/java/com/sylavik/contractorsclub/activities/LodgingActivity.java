/*
 * Collects a lodging claim (hotel name, address, a from and to date, an amount, an own-arrangement
 * note and a bill photo) and uploads it as one multipart request. The photo comes from the camera
 * or the gallery. Either source goes through a square crop before its path is kept in mImagePath,
 * which is the value saveLodging checks and callApiLodging sends. The start date picker writes
 * mStartHourCalendar, which then sets the range of the end date picker. Picking a new start date
 * clears the end date, so the two are always chosen in order. On a successful response the screen
 * closes; on failure it stays open so the user can retry.
 */
package com.sylavik.contractorsclub.activities;

import android.Manifest;
import android.app.Activity;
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
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.sylavik.contractorsclub.R;
import com.sylavik.contractorsclub.common.CodeSnippets;
import com.sylavik.contractorsclub.common.PreferenceManager;
import com.soundcloud.android.crop.Crop;
import com.sylavik.contractorsclub.utils.ApiUtil;
import com.sylavik.contractorsclub.utils.Utility;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONObject;

public class LodgingActivity extends AppCompatActivity implements View.OnClickListener {

    private Toolbar toolbar;
    private TextView vTvTitle, vTvCancel, vTvSave;
    private EditText vEditHotelName, vEditHotelAddress, vEditFromDate, vEditToDate, vEditAmount, vEditOwnArrange;
    private ImageView billImageView;
    /**
     * mImagePath is the photo that will be uploaded; mEarlierImagePath holds the previous one
     * while a camera shot is pending; mType is the user type read once in onCreate.
     */
    private String mImagePath, mEarlierImagePath, mType;
    private ImageButton imageButton;
    /**
     * Request codes that tell permission and activity results apart; Crop uses its own
     * REQUEST_CROP code for the crop step.
     */
    private static final int REQUEST_ID_MULTIPLE_GALLERY_PERMISSIONS = 3;
    private static final int REQUEST_CAMERA = 4, SELECT_FILE = 5;
    private Dialog dialog;
    /**
     * Output location handed to the camera, either a FileProvider content URI or a file URI,
     * depending on the API level.
     */
    private Uri getmImagePathURI;
    private RelativeLayout layoutLodging;
    /**
     * Each calendar starts at the moment the view is set up. The pickers change only year, month
     * and day, so the time of day stays at that creation moment.
     */
    private Calendar mStartHourCalendar, mEndHourMinCalendar, mEndHourCalendar;
    private String TAG = this.getClass().getSimpleName();
    /**
     * Shared by each upload and its retries; every response and error path dismisses it.
     */
    private ProgressDialog mProgressDialogue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lodging);

        iniView();
        // Read once here; saveLodging compares it against "6" before uploading.
        mType = PreferenceManager.getInstance().getUserType();

        vTvTitle.setText(R.string.lodging);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        vTvCancel.setOnClickListener(this);
        vTvSave.setOnClickListener(this);
        imageButton.setOnClickListener(this);
        vEditFromDate.setOnClickListener(this);
        vEditToDate.setOnClickListener(this);

        // Not cancelable, so the user cannot dismiss it while an upload is running; the request
        // callbacks close it instead.
        mProgressDialogue = new ProgressDialog(this);
        mProgressDialogue.setCancelable(false);
        mProgressDialogue.setMessage("Please wait...");

    }

    private void iniView() {
        toolbar = findViewById(R.id.lodgingToolbar);
        vTvTitle = findViewById(R.id.lodgingNameToolbar);
        vTvCancel = findViewById(R.id.text_cancel);
        vTvSave = findViewById(R.id.text_save);
        layoutLodging = findViewById(R.id.activity_lodging);

        imageButton = findViewById(R.id.button_capture);
        billImageView = findViewById(R.id.bill_image);

        vEditHotelName = findViewById(R.id.edit_hotel_name);
        vEditHotelAddress = findViewById(R.id.edit_hotel_address);
        vEditFromDate = findViewById(R.id.edit_from_dateTime);
        vEditToDate = findViewById(R.id.edit_to_dateTime);
        vEditAmount = findViewById(R.id.edit_amount);
        vEditOwnArrange = findViewById(R.id.edit_own_arrange);

        // The calendars are created here rather than in the pickers, so each later picker opens on
        // the last chosen value instead of resetting to today.
        mStartHourCalendar = Calendar.getInstance();
        mEndHourMinCalendar = Calendar.getInstance();
        mEndHourCalendar = Calendar.getInstance();
    }


    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.text_cancel:
                finish();
                break;

            case R.id.text_save:
                saveLodging();
                break;

            case R.id.edit_from_dateTime:
                // The end date's bounds come from the start date, so any new start pick clears the
                // old end date and forces it to be chosen again.
                vEditToDate.setText("");
                selectStartDate();
                break;

            case R.id.edit_to_dateTime:
                // The end picker needs a start date, so this checks the start field's text before
                // opening it.
                if (TextUtils.isEmpty(vEditFromDate.getText())) {
                    Toast.makeText(LodgingActivity.this, "Please enter Start Date", Toast.LENGTH_SHORT).show();
                } else {
                    selectEndDate();
                }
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
     * Offers a start date within one year either side of today, with the last chosen start date
     * preselected, or today on first use.
     */
    private void selectStartDate() {
        Calendar maxCal = Calendar.getInstance();
        maxCal.add(Calendar.YEAR, 1);

        Calendar minCal = Calendar.getInstance();
        minCal.add(Calendar.YEAR, -1);


        DatePickerDialog hourStartDateDialog = DatePickerDialog.newInstance(iStartDateHourListener
                , mStartHourCalendar.get(Calendar.YEAR)
                , mStartHourCalendar.get(Calendar.MONTH)
                , mStartHourCalendar.get(Calendar.DATE));
        hourStartDateDialog.setMinDate(minCal);
        hourStartDateDialog.setMaxDate(maxCal);
        hourStartDateDialog.show(getFragmentManager(), "startDatePicker");
    }

    /**
     * The end range runs from one day after the start date to one year after it, and the picker
     * opens on that earliest day. If the start is the last day of a month, Calendar.add carries
     * the minimum into the 1st of the next month.
     */
    private void selectEndDate() {
        if (mStartHourCalendar == null) {
            Toast.makeText(LodgingActivity.this, "Kindly choose the start date and time!", Toast.LENGTH_SHORT).show();
        } else {

            Calendar minCal = Calendar.getInstance();
            Calendar maxCal = Calendar.getInstance();

            minCal.setTimeInMillis(mStartHourCalendar.getTimeInMillis());
            maxCal.setTimeInMillis(mStartHourCalendar.getTimeInMillis());
            minCal.add(Calendar.DATE, 1);     // starts from next day
            maxCal.add(Calendar.YEAR, 1);


            DatePickerDialog hourEndDateDialog = DatePickerDialog.newInstance(iEndDateHourListener
                    , minCal.get(Calendar.YEAR)
                    , minCal.get(Calendar.MONTH)
                    , minCal.get(Calendar.DATE));
            hourEndDateDialog.setMinDate(minCal);
            hourEndDateDialog.setMaxDate(maxCal);
            hourEndDateDialog.show(getFragmentManager(), "endDatePicker");
        }
    }


    private DatePickerDialog.OnDateSetListener iStartDateHourListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
            mStartHourCalendar.set(Calendar.YEAR, year);
            mStartHourCalendar.set(Calendar.MONTH, monthOfYear);
            mStartHourCalendar.set(Calendar.DATE, dayOfMonth);
            // mEndHourMinCalendar is kept one day ahead of the chosen start date, matching the
            // minimum that selectEndDate computes.
            if (mEndHourMinCalendar != null) {
                mEndHourMinCalendar.set(Calendar.YEAR, year);
                mEndHourMinCalendar.set(Calendar.MONTH, monthOfYear);
                mEndHourMinCalendar.set(Calendar.DATE, dayOfMonth);
                mEndHourMinCalendar.add(Calendar.DATE, 1); // set minimum date 1 day ahead of the start date
            }

            // The formatted field text, not the calendar, is what callApiLodging later sends as
            // from_date.
            vEditFromDate.setText(CodeSnippets.getOrdinaryDate(mStartHourCalendar));
        }
    };


    private DatePickerDialog.OnDateSetListener iEndDateHourListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
            mEndHourCalendar.set(Calendar.YEAR, year);
            mEndHourCalendar.set(Calendar.MONTH, monthOfYear);
            mEndHourCalendar.set(Calendar.DATE, dayOfMonth);

            // As with the start date, this field text is the value uploaded as to_date.
            vEditToDate.setText(CodeSnippets.getOrdinaryDate(mEndHourCalendar));
        }
    };

    /**
     * Only RESULT_OK starts a crop or takes its output. A cancelled camera puts back the image path
     * that createImageFile replaced.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_CAMERA:
                switch (resultCode) {
                    case Activity.RESULT_OK:
                        Log.d(TAG, "mImagePath " + mImagePath);
                        Log.d(TAG, "getmImagePathURI " + getmImagePathURI);
                        // The camera writes into the file that createImageFile made, so the crop
                        // starts only if that file really exists at the stored path.
                        if (!TextUtils.isEmpty(mImagePath)) {
                            File file = new File(mImagePath);
                            if (file.exists()) {
                                beginCrop(Uri.fromFile(file));
                            }
                        }
                        break;
                    default:
                        mImagePath = mEarlierImagePath;
                        break;
                }
                break;
            case SELECT_FILE:
                switch (resultCode) {
                    case Activity.RESULT_OK:
                        // For a gallery pick, the chosen image's URI goes straight into the crop;
                        // nothing happens on any other result code.
                        beginCrop(data.getData());
                        break;

                }
                break;

            case Crop.REQUEST_CROP: // crop request
                switch (resultCode) {
                    case Activity.RESULT_OK:
                        // Only a successful crop reaches handleCrop, so its RESULT_ERROR branch is
                        // not reached from here.
                        handleCrop(resultCode, data);
                        break;
                }
                break;
        }
    }

    /**
     * Only the CAMERA permission decides the path. If it is missing, storage read, storage write
     * and camera are all requested under code 3, and the chooser does not open on this click. If
     * it is granted, the camera/gallery chooser opens.
     */
    private void checkGalleryPermissions() {
        int permissionGallery = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
        List<String> listPermissionsNeeded = new ArrayList<>();

        if (permissionGallery != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.READ_EXTERNAL_STORAGE);
            listPermissionsNeeded.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            listPermissionsNeeded.add(Manifest.permission.CAMERA);
            if (!listPermissionsNeeded.isEmpty()) {
                ActivityCompat.requestPermissions(this, listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]), REQUEST_ID_MULTIPLE_GALLERY_PERMISSIONS);
            }
        } else {
            OnClickCapture();
        }
    }

    /**
     * Each crop writes to a new cache file named after the current time in milliseconds. asSquare
     * fixes a 1:1 crop, and the result comes back in onActivityResult under Crop.REQUEST_CROP.
     */
    private void beginCrop(Uri source) {
        Uri destination = Uri.fromFile(new File(getCacheDir(), System.currentTimeMillis() + "cropped.png"));
        Crop.of(source, destination).asSquare().start(this);
    }

    /**
     * Shows the cropped image and keeps its path.
     *
     * @param resultCode the result code
     * @param result     the result
     */
    private void handleCrop(int resultCode, Intent result) {
        if (resultCode == Activity.RESULT_OK) {
            Log.d(TAG, "handleCrop: " + Crop.getOutput(result).getPath());
            billImageView.setImageURI(Crop.getOutput(result));
            // Storing this path both marks the photo as present for saveLodging's check and names
            // the file that callApiLodging uploads.
            mImagePath = getPath(Crop.getOutput(result));
        } else if (resultCode == Crop.RESULT_ERROR) { // crop error
            Toast.makeText(this, "Problem With Cropping", Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Resolves a URI to a file path by reading the MediaStore DATA column of the first row the
     * query returns. If the query gives no cursor, it falls back to the URI's own path. A null URI
     * gives null.
     */
    public String getPath(Uri uri) {
        String path = null;
        if (uri != null) {
            String[] projection = {MediaStore.Images.Media.DATA};
            Cursor cursor = managedQuery(uri, projection, null, null, null);
            if (cursor != null) {
                int column_index = cursor
                        .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                cursor.moveToFirst();
                path = cursor.getString(column_index);
                cursor.close();
            } else {
                path = uri.getPath();
            }

        }
        return path;

    }


    /**
     * Builds the camera/gallery chooser at 80% of the screen width; for example, 1080 px gives
     * (int) (1080 × 0.8) = 864 px. Both options send their clicks back to onClick, which acts and
     * then dismisses this dialog field.
     */
    private void OnClickCapture() {
        dialog = new Dialog(LodgingActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.dialog_capture_image);
        TextView vCameraTxt = dialog.findViewById(R.id.txtCamera);
        TextView vGalleyTxt = dialog.findViewById(R.id.txtGallery);
        vCameraTxt.setOnClickListener(LodgingActivity.this);
        vGalleyTxt.setOnClickListener(LodgingActivity.this);
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        int screenwidth = metrics.widthPixels;
        int dialogwidth = (int) (screenwidth * 0.8);
        dialog.getWindow().setLayout(dialogwidth, WindowManager.LayoutParams.WRAP_CONTENT);
        dialog.show();
        dialog.setCancelable(true);
    }

    /**
     * Fields are checked in on-screen order and only the first empty one is reported. The
     * own-arrangement note is optional. Users of type "6" get a message instead of an upload.
     */
    private void saveLodging() {

        if (TextUtils.isEmpty(vEditHotelName.getText().toString())) {
            Toast.makeText(LodgingActivity.this, "Enter Hotel Name", Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(vEditHotelAddress.getText().toString())) {
            Toast.makeText(LodgingActivity.this, "Enter Hotel Address", Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(vEditFromDate.getText().toString())) {
            Toast.makeText(LodgingActivity.this, "Enter From Date", Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(vEditToDate.getText().toString())) {
            Toast.makeText(LodgingActivity.this, "Enter To Date", Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(vEditAmount.getText().toString())) {
            Toast.makeText(LodgingActivity.this, "Enter Amount", Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(mImagePath)) {
            Toast.makeText(LodgingActivity.this, "Please upload the picture of place", Toast.LENGTH_SHORT).show();
        } else {
            if (!mType.equals("6")) {
                callApiLodging();
            } else {
                Toast.makeText(LodgingActivity.this, "Admin no need to claim", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Reads every field at call time, so a retry from the error snackbar sends whatever the form
     * holds at that moment, not the values of the first attempt.
     */
    private void callApiLodging() {

        String token = PreferenceManager.getInstance().getUserToken();
        String user_id = PreferenceManager.getInstance().getUserName();

        File mImageFile = new File(mImagePath);
        String mHotelName = vEditHotelName.getText().toString();
        String mHotelAddress = vEditHotelAddress.getText().toString();
        String mOwnArrange = vEditOwnArrange.getText().toString();
        String mAmount = vEditAmount.getText().toString();
        String mFromDate = vEditFromDate.getText().toString();
        String mToDate = vEditToDate.getText().toString();


        Log.d(TAG, "user_id" + user_id);
        Log.d(TAG, "image path " + mImageFile);

        mProgressDialogue.show();

        // The bill goes under the part name "file", with the bearer token from preferences;
        // claim_type marks the request as a lodging claim.
        AndroidNetworking.upload(ApiUtil.BASE_LODGING_URL)
                .addMultipartFile("file", mImageFile)
                .addHeaders("Authorization", "Bearer " + token)
                .addMultipartParameter("controller", "upcountryVisit")
                .addMultipartParameter("user_id", user_id)
                .addMultipartParameter("hotel_name", mHotelName)
                .addMultipartParameter("hotel_address", mHotelAddress)
                .addMultipartParameter("from_date", mFromDate)
                .addMultipartParameter("to_date", mToDate)
                .addMultipartParameter("own_arrangement", mOwnArrange)
                .addMultipartParameter("amount", mAmount)
                .addMultipartParameter("claim_type", "lodging")
                .setPriority(Priority.HIGH)
                .build()
                .setUploadProgressListener((bytesUploaded, totalBytes) -> mProgressDialogue.show())
                .getAsJSONObject(new JSONObjectRequestListener() {


                    @Override
                    public void onResponse(JSONObject response) {
                        try {

                            // The code arrives as a string, so a missing or non-numeric code
                            // throws and falls into the catch below.
                            Log.d("Response", response.toString());
                            // code 10 means the claim was saved
                            if (Integer.parseInt(response.getString("code")) == 10) {

                                Toast.makeText(LodgingActivity.this, response.getString("message"), Toast.LENGTH_SHORT).show();
                                mProgressDialogue.dismiss();
                                finish();
                            } else {

                                // Any other code keeps the form open and shows the server's
                                // message, so the user can correct the input and save again.
                                Utility.ShowLongNotification(LodgingActivity.this, response.getString("message"));
                                mProgressDialogue.dismiss();
                            }

                        } catch (Exception e) {
                            Toast.makeText(LodgingActivity.this, "NO response", Toast.LENGTH_SHORT).show();
                            Utility.ShowLongNotification(LodgingActivity.this, "Please try again later.");
                            Log.e("Except", e.getMessage());
                            mProgressDialogue.dismiss();
                        }
                    }

                    @Override
                    public void onError(ANError anError) {
                        Log.e("Error", String.valueOf(anError.getMessage()));
                        Snackbar.make(layoutLodging,
                                "No internet connection!", Snackbar.LENGTH_LONG)
                                .setAction("Retry", v -> callApiLodging())
                                .setActionTextColor(Color.GREEN)
                                .show();
                        mProgressDialogue.dismiss();
                    }
                });
    }


    /**
     * Opens an image picker whose result arrives under SELECT_FILE. If no app can handle the pick,
     * the exception is only logged.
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
     * Does nothing if no camera app can handle the intent, and shows a toast if the target file
     * cannot be created. Otherwise the camera is told to write its full-size image into that file.
     */
    private void dispatchTakePictureIntent() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
            File photoFile = null;
            try {
                photoFile = createImageFile();
                Log.d(TAG, "photoFile try: " + photoFile);
            } catch (IOException e) {
                Toast.makeText(this, "Can't create path", Toast.LENGTH_SHORT).show();
            }
            if (photoFile != null) {
                // From Android N onward a file URI cannot be handed to another app, so a
                // FileProvider content URI is built instead, with the package name as the
                // authority.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    getmImagePathURI = FileProvider.getUriForFile(this,
                            getPackageName(), photoFile);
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
     * Saves the current path first, so a cancelled camera can put it back in onActivityResult.
     * "pictures" serves only as the temp-file prefix. createTempFile adds a unique middle part and
     * .jpg in the app's external pictures directory, and the resulting absolute path becomes
     * mImagePath.
     */
    private File createImageFile() throws IOException {
        // Create an image file name
        mEarlierImagePath = mImagePath;
        mImagePath = "pictures";
        File storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File image = File.createTempFile(mImagePath, ".jpg", storageDir);
        mImagePath = image.getAbsolutePath();
        Log.d(TAG, "mImagePath  " + mImagePath);
        return image;
    }

}
