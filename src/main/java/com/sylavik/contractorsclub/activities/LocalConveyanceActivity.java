/*
 * Lets a user file a local conveyance claim by choosing an approved travel request and a transport
 * mode, entering start, destination and amount, attaching a square-cropped bill image, and sending
 * it all as one multipart upload. onCreate fetches the approved travel requests into
 * travelDataList, and that list backs the travel spinner, so a spinner position is also a list
 * index when mTravelId is picked. The bill image comes from the camera or the gallery and always
 * passes through the crop screen. The crop's file path is stored in mImagePath, which
 * saveLocalConveyance requires before it calls the upload. Both network calls share one
 * non-cancellable progress dialog that every response and error path dismisses.
 */
package com.sylavik.contractorsclub.activities;

import android.Manifest;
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
import android.view.ViewGroup;
import android.view.Window;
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
import com.sylavik.contractorsclub.R;
import com.sylavik.contractorsclub.adapters.NewTravelSpinnerArrayAdapter;
import com.sylavik.contractorsclub.common.CodeSnippets;
import com.sylavik.contractorsclub.common.NewTravelData;
import com.sylavik.contractorsclub.common.PreferenceManager;
import com.soundcloud.android.crop.Crop;
import com.sylavik.contractorsclub.utils.ApiUtil;
import com.sylavik.contractorsclub.utils.Utility;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class LocalConveyanceActivity extends AppCompatActivity implements View.OnClickListener, AdapterView.OnItemSelectedListener {

    private String TAG = getClass().getSimpleName();

    /**
     * Request code sent with the camera and storage permission prompt in checkGalleryPermissions.
     */
    private static final int REQUEST_ID_MULTIPLE_GALLERY_PERMISSIONS = 0X003;
    /**
     * onActivityResult switches on these request codes, so they must differ from each other and
     * from Crop.REQUEST_CROP for each result to reach its own branch.
     */
    private static final int REQUEST_CAMERA = 4;
    private static final int SELECT_FILE = 5;

    private Toolbar toolbar;
    private TextView vTvTitle;
    private TextView vTvCancel;
    private TextView vTvSave;
    private Spinner spinnerMode;
    private ImageButton imageButton;
    private ImageView billImageView;
    private EditText vEditFrom;
    private EditText vEditTo;
    private EditText vEditAmount;
    private RelativeLayout layoutLocalConveyance;
    private Spinner spinnerTravelRequest;

    /**
     * mImagePath is the bill file that gets uploaded. mEarlierImagePath keeps the previous value
     * while a camera capture is pending, so a cancelled capture can put it back.
     */
    private String mImagePath, mEarlierImagePath;
    private Dialog dialog;
    /**
     * Output target handed to the camera app: a FileProvider content URI on Android N and later, a
     * plain file URI before that.
     */
    private Uri getmImagePathURI;
    /**
     * Set by the mode spinner's selection callback and sent as travel_mode.
     */
    private String mSelectedMode;
    /**
     * User type read from preferences; the value "6" stops both the travel fetch and the upload.
     */
    private String mType;
    private ProgressDialog mProgressDialogue;

    /**
     * Filled by getTravelList in server order and passed to the spinner adapter, so spinner
     * position i is entry i here.
     */
    private List<NewTravelData> travelDataList;

    /**
     * Set only when the travel spinner reports a selection, then sent as travelRequestId.
     */
    private String mTravelId;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_local_conveyance);
        iniView();

        // Must be read before the check at the end of onCreate, which calls equals on it.
        mType = PreferenceManager.getInstance().getUserType();

        vTvTitle.setText(R.string.local_conveyance);
        // Sets the Toolbar to act as the ActionBar for this Activity window.
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        vTvCancel.setOnClickListener(this);
        vTvSave.setOnClickListener(this);
        spinnerMode.setOnItemSelectedListener(this);
        imageButton.setOnClickListener(this);


        // Once the spinner is laid out it reports its first item through onItemSelected, so
        // mSelectedMode holds the first mode even if the user never touches it.
        List<String> transportMode = Arrays.asList(getResources().getStringArray(R.array.travel_mode_new));

        ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(this,
                android.R.layout.simple_spinner_item, transportMode);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        // Created before getTravelList runs, because that method clears and fills it and
        // saveLocalConveyance reads its size.
        travelDataList = new ArrayList<>();
        spinnerMode.setAdapter(dataAdapter);

        // A single dialog serves both requests; being non-cancellable, it stays up until a
        // listener dismisses it.
        mProgressDialogue = new ProgressDialog(this);
        mProgressDialogue.setCancelable(false);
        mProgressDialogue.setMessage("Please wait...");

        // For user type "6" nothing is fetched and the list stays empty, so saveLocalConveyance
        // stops at its first check.
        if (!mType.equals("6")) {
            getTravelList();
        } else {
            Toast.makeText(this, "Admin no need to claim", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Binds every view field; it runs first in onCreate because the setup after it dereferences
     * these fields.
     */
    private void iniView() {
        toolbar = findViewById(R.id.conveyanceToolbar);
        vTvTitle = findViewById(R.id.conveyanceNameToolbar);
        vTvCancel = findViewById(R.id.text_cancel);
        vTvSave = findViewById(R.id.text_save);
        spinnerMode = findViewById(R.id.spinner_transport_mode);
        imageButton = findViewById(R.id.button_capture);
        billImageView = findViewById(R.id.bill_image);
        vEditFrom = findViewById(R.id.edit_start);
        vEditTo = findViewById(R.id.edit_destination);
        vEditAmount = findViewById(R.id.edit_amount);
        layoutLocalConveyance = findViewById(R.id.activity_local_conveyance);
        spinnerTravelRequest = findViewById(R.id.spinner_travel_request);

        vEditFrom.setFilters(CodeSnippets.getAlphabetFilters());
        vEditTo.setFilters(CodeSnippets.getAlphabetFilters());

    }

    /**
     * Posts a multipart form with a bearer token, the stored user name and claim_type
     * travelAllowance, then turns the approvedTravelRequest array into NewTravelData entries for
     * the travel spinner.
     */
    private void getTravelList() {
        String token = PreferenceManager.getInstance().getUserToken();
        String userName = PreferenceManager.getInstance().getUserName();

        mProgressDialogue.show();
        // The list is cleared before each request, so a Retry from the snackbar rebuilds it
        // instead of appending duplicates.
        travelDataList.clear();

        AndroidNetworking.upload(ApiUtil.BASE_GET_TRAVEL_LIST)
                .addHeaders("Authorization", "Bearer " + token)
                .addMultipartParameter("controller", "travelExpense")
                .addMultipartParameter("userName", userName)
                .addMultipartParameter("claim_type", "travelAllowance")
                .setPriority(Priority.HIGH)
                .build()
                .setUploadProgressListener((bytesUploaded, totalBytes) -> mProgressDialogue.show()).
                getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {

                        try {
                            Log.d("Response", response.toString());
                            mProgressDialogue.dismiss();

                            // getJSONArray throws when the key is missing or is not an array, and
                            // that sends control to the catch block's "No response" path.
                            JSONArray travelList = response.getJSONArray("approvedTravelRequest");

                            // With an empty array the spinner gets no adapter and mTravelId stays
                            // unset, though saveLocalConveyance already blocks on the empty list.
                            if (travelList.length() <= 0) {
                                Toast.makeText(LocalConveyanceActivity.this, "No approved new travels", Toast.LENGTH_SHORT).show();
                            } else {
                                // Each field is read with get, which throws on a missing key. The
                                // loop then stops, entries already added stay in the list, and
                                // setAdapter is not reached.
                                for (int i = 0; i < travelList.length(); i++) {
                                    JSONObject area = travelList.getJSONObject(i);

                                    NewTravelData travelData = new NewTravelData();

                                    // Every value is stored as its string form whatever its JSON
                                    // type; a numeric allowed_cost of 500 becomes "500".
                                    travelData.setTravelRequestId(area.get("travelRequestId").toString());
                                    travelData.setTravelFrom(area.get("travel_from").toString());
                                    travelData.setCityName(area.get("cityName").toString());
                                    travelData.setCityClass(area.get("class").toString());
                                    travelData.setFromDate(area.get("from_date").toString());
                                    travelData.setToDate(area.get("to_date").toString());
                                    travelData.setUserGrade(area.get("userGrade").toString());
                                    travelData.setAllowedCost(area.get("allowed_cost").toString());
                                    travelData.setFlatRate(area.get("flat_rate").toString());

                                    travelDataList.add(travelData);
                                }
                                setAdapter(travelDataList);
                            }
                        } catch (Exception e) {
                            Toast.makeText(LocalConveyanceActivity.this, "No response", Toast.LENGTH_SHORT).show();
                            Utility.ShowLongNotification(LocalConveyanceActivity.this, "Please try again later.");
                            Log.e("Except", e.getMessage());
                            mProgressDialogue.dismiss();
                        }
                    }

                    @Override
                    public void onError(ANError error) {
                        Log.e("Error", String.valueOf(error.getMessage()));
                        Snackbar.make(layoutLocalConveyance, "No internet connection!", Snackbar.LENGTH_LONG)
                                .setAction("Retry", view -> getTravelList())
                                .setActionTextColor(Color.GREEN)
                                .show();
                        mProgressDialogue.dismiss();
                    }
                });
    }

    /**
     * The listener is registered here, after the adapter, so travel selections are only reported
     * once a list exists that onItemSelected can index.
     */
    private void setAdapter(List<NewTravelData> dataList) {
        NewTravelSpinnerArrayAdapter travelAdapter = new NewTravelSpinnerArrayAdapter(this, dataList);
        spinnerTravelRequest.setAdapter(travelAdapter);
        spinnerTravelRequest.setOnItemSelectedListener(this);
    }


    /**
     * The toolbar's up arrow acts like the back button and closes this screen.
     */
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    /**
     * One listener serves the form buttons and the two options inside the capture dialog. Those
     * options exist only in that dialog, so dialog is set whenever their branches run, and
     * dismissing it after launching an app closes the chooser.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.text_cancel:
                finish();
                break;
            case R.id.text_save:
                saveLocalConveyance();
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

            default:
                break;
        }
    }

    /**
     * An image passes through two results: the camera or gallery result starts the crop, and the
     * crop result goes to handleCrop.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_CAMERA:
                switch (resultCode) {
                    case RESULT_OK:
                        Log.d(TAG, "mImagePath " + mImagePath);
                        Log.d(TAG, "getmImagePathURI " + getmImagePathURI);

                        // mImagePath was pointed at the new temp file by createImageFile before
                        // the camera launched; the crop starts only if the camera really wrote
                        // that file.
                        if (!TextUtils.isEmpty(mImagePath)) {
                            File file = new File(mImagePath);
                            if (file.exists()) {
                                beginCrop(Uri.fromFile(file));
                            }
                        }
                        break;
                    default:
                        // No photo was taken: the image chosen before, if any, stays the bill.
                        mImagePath = mEarlierImagePath;
                        break;
                }
                break;
            case SELECT_FILE:
                switch (resultCode) {
                    case RESULT_OK:
                        // The gallery returns the chosen image's URI in the intent data, and it
                        // goes straight to cropping.
                        beginCrop(data.getData());
                        break;
                }
                break;

            // Crop request
            case Crop.REQUEST_CROP:
                switch (resultCode) {
                    case RESULT_OK:
                        handleCrop(resultCode, data);
                        break;
                }
                break;

        }
    }


    /**
     * Only the CAMERA permission status is tested. If it is missing, storage read, storage write
     * and camera are all requested together and this call returns without opening the capture
     * dialog; if it is granted, the dialog opens at once.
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
     * Names the crop output after the current time in milliseconds under the app cache, so
     * repeated crops write separate files; asSquare fixes the crop frame at 1:1.
     */
    private void beginCrop(Uri source) {
        Uri destination = Uri.fromFile(new File(getCacheDir(), System.currentTimeMillis() + "cropped.png"));
        Crop.of(source, destination).asSquare().start(this);
    }

    /**
     * Shows the cropped image and stores its path for upload. The output is a file URI in the
     * cache directory, which getPath resolves through its fallback to the URI's own path.
     */
    private void handleCrop(int resultCode, Intent result) {
        if (resultCode == RESULT_OK) {
            Log.d(TAG, "handleCrop: " + Crop.getOutput(result).getPath());
            billImageView.setImageURI(Crop.getOutput(result));
            mImagePath = getPath(Crop.getOutput(result));
        } else if (resultCode == Crop.RESULT_ERROR) {
            Toast.makeText(this, "Problem With Cropping", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Looks up MediaStore's DATA column for the URI and reads the first row. When the query gives
     * no cursor, the URI's path is used instead; a null URI returns null, which
     * saveLocalConveyance treats as no image.
     */
    public String getPath(Uri uri) {
        String path = null;
        if (uri != null) {
            String[] projection = {MediaStore.Images.Media.DATA};
            Cursor cursor = managedQuery(uri, projection, null, null, null);
            if (cursor != null) {
                int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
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
     * Builds the camera or gallery chooser, both options handled by onClick, sized to 80 percent
     * of the screen width: on a 1080-pixel-wide screen the dialog is (int)(1080 * 0.8) = 864
     * pixels wide.
     */
    private void OnClickCapture() {
        dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.dialog_capture_image);

        TextView vCameraTxt = dialog.findViewById(R.id.txtCamera);
        TextView vGalleyTxt = dialog.findViewById(R.id.txtGallery);
        vCameraTxt.setOnClickListener(this);
        vGalleyTxt.setOnClickListener(this);

        DisplayMetrics metrics = getResources().getDisplayMetrics();
        int screenwidth = metrics.widthPixels;
        int dialogwidth = (int) (screenwidth * 0.8);

        dialog.getWindow().setLayout(dialogwidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.show();
        dialog.setCancelable(true);
    }

    /**
     * Checks run in order and only the first failure shows its toast: approved travel present,
     * from, to, amount, image, then user type. The selected travel and mode are not checked.
     */
    private void saveLocalConveyance() {
        if (travelDataList.size() <= 0) {
            Toast.makeText(this, "No approved new travels", Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(vEditFrom.getText().toString())) {
            Toast.makeText(this, "Enter From(Location)", Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(vEditTo.getText().toString())) {
            Toast.makeText(this, "Enter To(Location)", Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(vEditAmount.getText().toString())) {
            Toast.makeText(this, "Enter Amount", Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(mImagePath)) {
            Toast.makeText(this, "Please upload the picture of place", Toast.LENGTH_SHORT).show();
        } else if (!mType.equals("6")) {
            callApiLocalConveyance();
        } else {
            Toast.makeText(this, "Admin no need to claim", Toast.LENGTH_SHORT).show();
        }
    }


    private void dispatchTakePictureIntent() {
        // ACTION_IMAGE_CAPTURE used to take images
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Ensure that there's a camera interface to handle the intent
        if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
            // Get path where image should be stored
            File photoFile = null;
            try {
                photoFile = createImageFile();
                Log.d(TAG, "photoFile try: " + photoFile);
            } catch (IOException e) {
                // Handle the exception
                Toast.makeText(this, "Can't create path", Toast.LENGTH_SHORT).show();
            }
            // Continue only when file is successfully created
            if (photoFile != null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    getmImagePathURI = FileProvider.getUriForFile(this, getPackageName(), photoFile);
                } else {
                    getmImagePathURI = Uri.fromFile(photoFile);
                }
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, getmImagePathURI);
                startActivityForResult(takePictureIntent, REQUEST_CAMERA);
                Log.d(TAG, "photoFile URI : " + getmImagePathURI);
            }
        }
    }

    //Create image file where image should be stored
    //Creates new image and returns the file unless file creation fails
    private File createImageFile() throws IOException {
        // Create an image file name
        mEarlierImagePath = mImagePath;
        // createTempFile uses this as the prefix and adds its own digits and the ".jpg" suffix,
        // for example pictures123456.jpg in the app's external pictures directory.
        mImagePath = "pictures";
        File storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        // Creating file
        File image = File.createTempFile(mImagePath, ".jpg", storageDir);

        // The absolute path is kept so onActivityResult can find the file after the camera app has
        // written it.
        mImagePath = image.getAbsolutePath();
        Log.d(TAG, "mImagePath  " + mImagePath);
        return image;
    }

    /**
     * Opens any app that can pick an image. A failure to start it, such as no matching app, is
     * only logged.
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
     * One callback serves both spinners and tells them apart by view id.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        switch (parent.getId()) {

            case R.id.spinner_transport_mode:
                mSelectedMode = parent.getItemAtPosition(position).toString();
                break;

            case R.id.spinner_travel_request:
                // The position indexes travelDataList directly because the travel adapter was
                // built over that same list.
                mTravelId = travelDataList.get(position).getTravelRequestId();

                break;
        }

    }

    /**
     * With no selection the last mode and travel id stay as they were.
     */
    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    /**
     * Reads every field when called, so a Retry from the snackbar sends the form's current
     * contents. It uploads the bill under the part name "file" with claim_type localConveyance.
     */
    private void callApiLocalConveyance() {

        String token = PreferenceManager.getInstance().getUserToken();
        String user_id = PreferenceManager.getInstance().getUserName();
        File mImageFile = new File(mImagePath);
        String mOriginPlace = vEditFrom.getText().toString();
        String mDestination = vEditTo.getText().toString();
        String mTravelMode = mSelectedMode;
        String mAmount = vEditAmount.getText().toString();

        Log.d(TAG, "user_id" + user_id);
        Log.d(TAG, "image path " + mImageFile);
        Log.d(TAG, "travel id " + mTravelId);

        mProgressDialogue.show();
        AndroidNetworking.upload(ApiUtil.BASE_LOCAL_CONVEYANCE_URL)
                .addMultipartFile("file", mImageFile)
                .addHeaders("Authorization", "Bearer " + token)
                .addMultipartParameter("controller", "upcountryVisit")
                .addMultipartParameter("user_id", user_id)
                .addMultipartParameter("travel_from", mOriginPlace)
                .addMultipartParameter("travel_to", mDestination)
                .addMultipartParameter("travel_mode", mTravelMode)
                .addMultipartParameter("amount", mAmount)
                .addMultipartParameter("travelRequestId", mTravelId)
                .addMultipartParameter("claim_type", "localConveyance")
                .setPriority(Priority.HIGH)
                .build()
                .setUploadProgressListener((bytesUploaded, totalBytes) -> mProgressDialogue.show()).
                getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            Log.d("Response", response.toString());
                            // The code arrives as a string and is parsed. A non-numeric or missing
                            // code throws into the catch block; 10 counts as success, which shows
                            // the server message and closes the screen.
                            if (Integer.parseInt(response.getString("code")) == 10) {
                                Toast.makeText(LocalConveyanceActivity.this, response.getString("message"), Toast.LENGTH_SHORT).show();
                                mProgressDialogue.dismiss();
                                finish();
                            } else {
                                // Any other code shows the server's message and keeps the form
                                // open so the user can correct and resend.
                                Utility.ShowLongNotification(LocalConveyanceActivity.this, response.getString("message"));
                                mProgressDialogue.dismiss();
                            }
                        } catch (Exception e) {
                            Toast.makeText(LocalConveyanceActivity.this, "No response", Toast.LENGTH_SHORT).show();
                            Utility.ShowLongNotification(LocalConveyanceActivity.this, "Please try again later.");
                            Log.e("Except", e.getMessage());
                            mProgressDialogue.dismiss();
                        }

                    }

                    @Override
                    public void onError(ANError error) {
                        Log.e("Error", String.valueOf(error.getMessage()));
                        Snackbar.make(layoutLocalConveyance, "No internet connection!", Snackbar.LENGTH_LONG)
                                .setAction("Retry", view -> callApiLocalConveyance())
                                .setActionTextColor(Color.GREEN)
                                .show();
                        mProgressDialogue.dismiss();
                    }
                });
    }
}
