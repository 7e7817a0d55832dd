/*
 * Collects one food-expense claim (hotel name, date, meal, own arrangement, amount and a bill
 * photo) and uploads it as a multipart request. The capture button checks the camera permission
 * and then opens a dialog offering camera or gallery. Either source feeds a square crop, and the
 * cropped file's path becomes the bill image in mImagePath. Save validates the form, then posts it
 * with the stored token, closing the screen on a success code. The activity's state is shared
 * across these steps, notably mImagePath, mEarlierImagePath, the chooser dialog, the selected meal
 * text and the calendar the date picker opens on.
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
import com.sylavik.contractorsclub.common.CodeSnippets;
import com.sylavik.contractorsclub.common.PreferenceManager;
import com.soundcloud.android.crop.Crop;
import com.sylavik.contractorsclub.utils.ApiUtil;
import com.sylavik.contractorsclub.utils.Utility;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.json.JSONObject;

public class FoodExpenseActivity extends AppCompatActivity implements View.OnClickListener, AdapterView.OnItemSelectedListener{

    private Toolbar toolbar;
    private TextView vTvTitle,vTvCancel, vTvSave;
    private EditText vEditHotelName, vEditDate,  vEditOwnArrange, vEditAmount, vEditOtherMeal;
    private Spinner spinnerMode;
    private ImageButton imageButton;
    /**
     * mSelectedMode holds the spinner's current text, and the value "Other" switches the meal to
     * the free-text field. mType is the user type read in onCreate; saving is refused when it
     * equals "6".
     */
    private String mSelectedMode, mType;
    /**
     * Date the picker opens on; the date listener overwrites it, so the picker reopens on the last
     * chosen day.
     */
    private Calendar mStartHourCalendar;

    private RelativeLayout layoutFood;
    /**
     * The permission code goes to requestPermissions. REQUEST_CAMERA and SELECT_FILE tell camera
     * results from gallery results in onActivityResult.
     */
    private static final int REQUEST_ID_MULTIPLE_GALLERY_PERMISSIONS = 3, REQUEST_CAMERA = 4,SELECT_FILE = 5;
    /**
     * Built by OnClickCapture; the txtCamera and txtGallery clicks dismiss it, so those clicks
     * only come from a dialog that already exists.
     */
    private Dialog dialog;
    private Uri getmImagePathURI;
    /**
     * mImagePath is the bill file that gets uploaded, and an empty value blocks saving. While the
     * camera runs it holds the new temp file, and mEarlierImagePath keeps the previous bill so a
     * cancelled capture can restore it.
     */
    private String mImagePath, mEarlierImagePath;
    private String TAG = this.getClass().getSimpleName();
    private ImageView billImageView;
    private ProgressDialog mProgressDialogue;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_food_expense);

        // Views must be looked up before the title, listeners and adapter below touch them.
        iniView();

        // Read once here; saveFoodExpense compares it on every save.
        mType = PreferenceManager.getInstance().getUserType();
        vTvTitle.setText(R.string.food_expense);

        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        vTvCancel.setOnClickListener(this);
        vTvSave.setOnClickListener(this);
        spinnerMode.setOnItemSelectedListener(this);
        imageButton.setOnClickListener(this);
        vEditDate.setOnClickListener(this);

        // Spinner entries come from a string array resource; selecting an entry whose text is
        // "Other" reveals the extra meal field.
        List<String> foodExpense = Arrays.asList(getResources().getStringArray(R.array.food_expense));

        ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, foodExpense);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerMode.setAdapter(dataAdapter);

        // Not cancelable, so the user cannot dismiss it mid-upload; only the response and error
        // callbacks close it.
        mProgressDialogue = new ProgressDialog(this);
        mProgressDialogue.setCancelable(false);
        mProgressDialogue.setMessage("Please wait...");

    }
    private void iniView() {
        toolbar = findViewById(R.id.boardingToolbar);
        vTvTitle = findViewById(R.id.boardingNameToolbar);
        vTvCancel = findViewById(R.id.text_cancel);
        vTvSave = findViewById(R.id.text_save);
        vEditOtherMeal = findViewById(R.id.edit_other_meal);
        vEditHotelName = findViewById(R.id.edit_hotel_name);
        vEditDate = findViewById(R.id.edit_date);
        vEditOwnArrange = findViewById(R.id.edit_own_arrange);
        vEditAmount = findViewById(R.id.edit_amount);
        spinnerMode = findViewById(R.id.spinner_meals);
        layoutFood = findViewById(R.id.activity_food);
        imageButton = findViewById(R.id.button_capture);
        billImageView = findViewById(R.id.bill_image);

        // Starts at the current moment, so the first picker opens on today.
        mStartHourCalendar = Calendar.getInstance();
    }


    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    @Override
    public void onClick(View v) {
        // One listener serves the toolbar texts, the date field, the capture button and the two
        // labels inside the chooser dialog.
        switch (v.getId()){
            case R.id.text_cancel:
                finish();
                break;
            case R.id.text_save:
                saveFoodExpense();
                break;
            case R.id.edit_date:
                selectDate();
                break;
            // Camera and gallery labels belong to the chooser dialog, which is closed right after
            // the chosen intent is launched.
            case R.id.txtCamera:
                dispatchTakePictureIntent();
                dialog.dismiss();
                break;

            case R.id.txtGallery:
                onGalleryClick();
                dialog.dismiss();
                break;
            // The capture button goes through the permission check rather than straight to the
            // chooser.
            case R.id.button_capture:
                checkGalleryPermissions();
                break;
        }

    }



    private void selectDate() {
        // The picker allows one year before and one year after now, so the selectable range spans
        // two years centred on the current moment.
        Calendar minCal = Calendar.getInstance();
        minCal.add(Calendar.YEAR, -1);

        Calendar maxCal = Calendar.getInstance();
        maxCal.add(Calendar.YEAR, 1);

        com.wdullaer.materialdatetimepicker.date.DatePickerDialog hourStartDateDialog =
                com.wdullaer.materialdatetimepicker.date.DatePickerDialog.newInstance(iStartDateHourListener
                        , mStartHourCalendar.get(Calendar.YEAR)
                        , mStartHourCalendar.get(Calendar.MONTH)
                        , mStartHourCalendar.get(Calendar.DAY_OF_MONTH));

        hourStartDateDialog.setMaxDate(maxCal);
        hourStartDateDialog.setMinDate(minCal);
        hourStartDateDialog.show(getFragmentManager(), "startDatePicker");
    }



    /**
     * Writes the chosen day into mStartHourCalendar and shows it formatted in the date field,
     * whose emptiness saveFoodExpense checks.
     */
    private DatePickerDialog.OnDateSetListener iStartDateHourListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(com.wdullaer.materialdatetimepicker.date.DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {

            mStartHourCalendar.set(Calendar.YEAR, year);
            mStartHourCalendar.set(Calendar.MONTH, monthOfYear);
            mStartHourCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            vEditDate.setText(CodeSnippets.getOrdinaryDate(mStartHourCalendar));
        }
    };


    /**
     * Taken from the crop library so crop results can be told apart from camera and gallery
     * results.
     */
    private static final int REQUEST_CODE_CROP = Crop.REQUEST_CROP;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results form a chain: a camera or gallery result starts a crop, and the crop result then
        // sets the bill image.
        switch (requestCode) {
            case REQUEST_CAMERA:
                switch (resultCode) {
                    case RESULT_OK:
                        Log.d(TAG, "mImagePath " + mImagePath);
                        Log.d(TAG, "getmImagePathURI " + getmImagePathURI);
                        // mImagePath here is the temp file createImageFile made before launching
                        // the camera; the crop starts only if that file exists on disk.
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
                        // The gallery hands back a content URI in the intent data; any other
                        // result code leaves the current bill unchanged.
                        beginCrop(data.getData());
                        break;
                }
                break;
            case REQUEST_CODE_CROP:
                switch (resultCode) {
                    case RESULT_OK:
                        // Reached only with RESULT_OK, so from here handleCrop always takes its
                        // success branch.
                        handleCrop(resultCode, data);

                        break;
                }
                break;
        }
    }

    private void checkGalleryPermissions() {
        // Only the camera permission is checked. When it is missing, storage read, storage write
        // and camera are requested together and the chooser is not opened. When it is granted, the
        // chooser opens at once.
        int permissionGallery = ContextCompat.checkSelfPermission(this,
                android.Manifest.permission.CAMERA);

        List<String> listPermissionsNeeded = new ArrayList<>();
        if (permissionGallery != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(android.Manifest.permission.READ_EXTERNAL_STORAGE);
            listPermissionsNeeded.add(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
            listPermissionsNeeded.add(android.Manifest.permission.CAMERA);
            if (!listPermissionsNeeded.isEmpty()) {
                ActivityCompat.requestPermissions(this,
                        listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]),
                        REQUEST_ID_MULTIPLE_GALLERY_PERMISSIONS);
            }
        } else {
            OnClickCapture();
        }
    }

    private void beginCrop(Uri source) {
        // Each crop writes a new file in the app cache, named by the current millisecond time
        // followed by "cropped.png", so earlier crops are not overwritten.
        Uri destination = Uri.fromFile(new File(getCacheDir(), System.currentTimeMillis() + "cropped.png"));
        // asSquare locks the crop to a 1:1 aspect ratio.
        Crop.of(source, destination).asSquare().start(this);
    }
    private void handleCrop(int resultCode, Intent result) {
        if (resultCode == RESULT_OK) {
            Log.d(TAG, "handleCrop: "+Crop.getOutput(result).getPath());
            // Shows the cropped image, then resolves its URI to a file path, which is what
            // callApiFoodExpense uploads.
            billImageView.setImageURI(Crop.getOutput(result));
            mImagePath = getPath(Crop.getOutput(result));
        } else if (resultCode == Crop.RESULT_ERROR) {
            Toast.makeText(this, "Problem With Cropping", Toast.LENGTH_SHORT).show();
        }
    }



    /**
     * Resolves a URI to a file path by reading the MediaStore DATA column. When the query gives no
     * cursor it falls back to the URI's own path, and a null URI yields null.
     */
    public String getPath(Uri uri) {
        String path = null;
        if (uri != null) {
            String[] projection = {MediaStore.Images.Media.DATA};
            Cursor cursor = managedQuery(uri, projection, null, null, null);
            if (cursor != null) {
                int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                // Only the first row is read; the cursor is closed once the value is taken.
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
     * <h2>OnClickCapture</h2>
     * <p>
     * <em> OnClickCapture will use for custom dialog
     * </em>
     * </p>
     */
    private void OnClickCapture() {
        // Kept in the field so onClick can dismiss it after the camera or gallery label is tapped.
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
        // The dialog takes 80% of the screen width; on a 1080 px wide screen that is 864 px, and
        // its height wraps its content.
        int dialogwidth = (int) (screenwidth * 0.8);

        dialog.getWindow().setLayout(dialogwidth, WindowManager.LayoutParams.WRAP_CONTENT);
        dialog.show();
        // Cancelable, so back or an outside tap closes it without picking a source.
        dialog.setCancelable(true);
    }

    /*
    save food details api
    */
    private void saveFoodExpense() {

        // Checks run in order: hotel, date, amount, image and then user type. The first failing
        // check shows its toast and nothing is sent. Own arrangement and the other-meal text are
        // not checked.
        if(TextUtils.isEmpty(vEditHotelName.getText().toString())) {
            Toast.makeText(this, "Enter Hotel Name", Toast.LENGTH_SHORT).show();
        }else if(TextUtils.isEmpty(vEditDate.getText().toString())) {
            Toast.makeText(this, "Enter Date", Toast.LENGTH_SHORT).show();
        }else if(TextUtils.isEmpty(vEditAmount.getText().toString())) {
            Toast.makeText(this, "Enter Amount", Toast.LENGTH_SHORT).show();
        }else if(TextUtils.isEmpty(mImagePath)) {
            Toast.makeText(this, "Please upload the picture of place", Toast.LENGTH_SHORT).show();
        }else if (!mType.equals("6")){
            callApiFoodExpense();
        }else{
            Toast.makeText(this, "Admin no need to claim" , Toast.LENGTH_SHORT).show();
        }

    }




    private void dispatchTakePictureIntent() {
        // The photo goes straight to a file this activity creates, so onActivityResult reads it
        // from mImagePath rather than from the returned intent.
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Ensure that there's a camera activity to handle the intent
        if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
            // Create the File where the photo should go
            File photoFile = null;
            try {
                photoFile = createImageFile();
                Log.d(TAG, "photoFile try: " + photoFile);
            } catch (IOException ex) {
                // Error occurred while creating the File
                Toast.makeText(this, "Can't create path", Toast.LENGTH_SHORT).show();
            }
            // Continue only if the File was successfully created
            if (photoFile != null) {
                // From Android N the camera receives a FileProvider content URI whose authority is
                // the package name; older versions receive a plain file URI.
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
    private File createImageFile() throws IOException {
        // The current bill is saved first so a cancelled capture can restore it. mImagePath then
        // becomes the new temp file's absolute path, named with the prefix "pictures" and suffix
        // ".jpg" in the app's external pictures directory.
        mEarlierImagePath = mImagePath;
        mImagePath = "pictures";
        File storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File image = File.createTempFile(
                mImagePath,
                /* prefix */
                ".jpg",
                /* suffix */
                storageDir
                /* directory */);
        mImagePath = image.getAbsolutePath();
        Log.d(TAG, "mImagePath  " + mImagePath);
        return image;
    }

    /*
*gallery button click
*/
    public void onGalleryClick() {
        try {
            // Opens a picker limited to images; any failure to launch is only logged.
            Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
            photoPickerIntent.setType("image/*");
            startActivityForResult(photoPickerIntent, SELECT_FILE);
        } catch (Exception e) {
            Log.i("Error", e.toString());
        }
    }

    /**
     * mode of meals spinner
     * @param parent
     * @param view
     * @param position (mode of meal)
     * @param l
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long l) {
        // Stores the selected text and shows the other-meal field only while "Other" is selected.
        mSelectedMode = parent.getItemAtPosition(position).toString();
        if(mSelectedMode.equals("Other")){
            vEditOtherMeal.setVisibility(View.VISIBLE);
        }else{
            vEditOtherMeal.setVisibility(View.GONE);
        }

    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }
    private void callApiFoodExpense() {
        // The token goes into the Authorization header, and the value sent as user_id is what
        // getUserName returns.
        String token = PreferenceManager.getInstance().getUserToken();
        String user_id = PreferenceManager.getInstance().getUserName();

        File mImageFile = new File(mImagePath);
        String mHotelName = vEditHotelName.getText().toString();
        String mDate = vEditDate.getText().toString();
        String mMeals;

        // For example, with "Other" selected and "Snacks" typed in the extra field, meals is sent
        // as "Snacks"; otherwise it is the spinner text itself.
        if(mSelectedMode.equals("Other")){
            mMeals = vEditOtherMeal.getText().toString();
        }else{
            mMeals = mSelectedMode;
        }
        String mOwnArrange = vEditOwnArrange.getText().toString();
        String mAmount = vEditAmount.getText().toString();



        Log.d(TAG, "user_id" + user_id);
        Log.d(TAG, "image path "+ mImageFile);
        Log.d(TAG, "mMeals "+ mMeals);

        // The progress listener below shows the dialog again on each progress update.
        mProgressDialogue.show();

        // Posts the bill file as "file" along with the form fields, plus the fixed values
        // controller "upcountryVisit" and claim_type "foodExpense".
        AndroidNetworking.upload(ApiUtil.BASE_FOOD_EXPENSE_URL)
                .addMultipartFile("file", mImageFile)
                .addHeaders("Authorization", "Bearer "+ token)
                .addMultipartParameter("controller", "upcountryVisit")
                .addMultipartParameter("user_id", user_id)
                .addMultipartParameter("hotel_name", mHotelName)
                .addMultipartParameter("meals", mMeals)
                .addMultipartParameter("from_date", mDate)
                .addMultipartParameter("own_arrangement", mOwnArrange)
                .addMultipartParameter("amount",mAmount)
                .addMultipartParameter("claim_type", "foodExpense")
                .setPriority(Priority.HIGH)
                .build()
                .setUploadProgressListener((bytesUploaded, totalBytes) -> {
                    // keep the progress dialog visible while uploading
                    mProgressDialogue.show();
                })
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            Log.d("Response", response.toString());
                            // The code arrives as a string and is parsed. A value of 10 shows the
                            // message and closes the screen. Any other number shows the message
                            // and keeps the form open for another try.
                            if (Integer.parseInt(response.getString("code")) == 10) {
                                Toast.makeText(FoodExpenseActivity.this, response.getString("message"), Toast.LENGTH_SHORT).show();
                                mProgressDialogue.dismiss();
                                finish();

                            } else {
                                Utility.ShowLongNotification(FoodExpenseActivity.this, response.getString("message"));
                                mProgressDialogue.dismiss();

                            }
                        } catch (Exception e) {
                            // A missing key or a non-numeric code lands here, showing a generic
                            // retry message and closing the progress dialog.
                            Toast.makeText(FoodExpenseActivity.this, "NO response", Toast.LENGTH_SHORT).show();
                            Utility.ShowLongNotification(FoodExpenseActivity.this, "Please try again later.");
                            Log.e("Except", e.getMessage());
                            mProgressDialogue.dismiss();

                        }
                    }

                    @Override
                    public void onError(ANError error) {
                        Log.e("Error", String.valueOf(error.getMessage()));
                        // Any request error shows this snackbar. Its Retry action calls
                        // callApiFoodExpense again, which re-reads the form fields as they are at
                        // that moment.
                        Snackbar.make(layoutFood, "No internet connection!", Snackbar.LENGTH_LONG)
                                .setAction("Retry", view -> callApiFoodExpense())
                                .setActionTextColor(Color.GREEN)
                                .show();
                        mProgressDialogue.dismiss();
                    }
                });
    }
}
