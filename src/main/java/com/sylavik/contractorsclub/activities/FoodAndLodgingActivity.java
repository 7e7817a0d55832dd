/*
 * Lets a user file a food-and-lodging expense against one of their approved travel requests. The
 * claim is either itemized, with amounts, bill numbers and cropped bill photos, or an
 * own-arrangement claim at the travel's flat rate. On start it fetches approved travels into a
 * spinner, and the selected travel supplies the allowed cost, flat rate, date range and request id
 * used by later steps. The five amount fields share one text watcher that keeps a running total,
 * and the radio group switches between the two modes that validateForm checks before posting to
 * one of two endpoints. Bill photos pass from a chooser through cropping into a map keyed by the
 * bill type chosen just before the picker opened.
 */
package com.sylavik.contractorsclub.activities;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.IdRes;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.ANRequest;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.sylavik.contractorsclub.R;
import com.sylavik.contractorsclub.adapters.NewTravelSpinnerArrayAdapter;
import com.sylavik.contractorsclub.common.CodeSnippets;
import com.sylavik.contractorsclub.common.Constants;
import com.sylavik.contractorsclub.common.ImagePickerContext;
import com.sylavik.contractorsclub.common.NewTravelData;
import com.sylavik.contractorsclub.common.PreferenceManager;
import com.soundcloud.android.crop.Crop;
import com.sylavik.contractorsclub.utils.ApiUtil;
import com.sylavik.contractorsclub.utils.Utility;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click, spinner-selection, radio-group and text listener, so each callback
 * dispatches on the view id or checked id rather than on separate listener objects.
 */
public class FoodAndLodgingActivity extends AppCompatActivity implements View.OnClickListener,
        AdapterView.OnItemSelectedListener, RadioGroup.OnCheckedChangeListener, TextWatcher {

    /**
     * Request code passed with the permission request; onRequestPermissionsResult does not compare
     * against it and re-checks the camera permission directly instead.
     */
    private static final int REQUEST_ID_MULTIPLE_GALLERY_PERMISSIONS = 3;
    private RelativeLayout layoutFoodLodging;
    private TextView vTvTitle;
    private Toolbar toolbar;
    private TextView vTvCancel, vTvSave;
    private EditText vEditHotelName, vEditDate,
            editHotelAmount, editBreakAmount,
            editLunchAmount, editDinnerAmount,
            vEHotelBill, vEBreakBill, vELunchBill, vEDinnerBill, vEOtherBill;
    private TextView vTotalAmount;
    private LinearLayout layoutEdit;
    private Calendar mDateCalendar;
    private ProgressDialog mProgressDialogue;
    /**
     * mStartDate and mEndDate are the date-picker bounds copied from the selected travel; mType is
     * the user type read from preferences, where "6" blocks claim submission.
     */
    private String mStartDate, mEndDate, mType;
    /**
     * Approved travels from the server in spinner order, so a spinner position indexes straight
     * into this list; it is cleared before each fetch.
     */
    private List<NewTravelData> travelDataList;
    private Spinner spinnerTravelRequest;
    /**
     * Per-travel limits kept as strings: mAllowedCost caps an itemized total and mFlatRate is the
     * amount claimed for own arrangement; both stay null until a spinner item is selected.
     */
    private String mAllowedCost, mFlatRate;
    private String mTravelId;
    /**
     * True while the own-arrangement radio button is checked; decides which validation branch and
     * which endpoint validateForm uses.
     */
    private boolean ownSelected = false;
    private ImageButton btnHotel, btnBreakFast, btnLunch, btnDinner, btnOthers;
    private EditText editOtherAmount;
    private RadioGroup radioGroup;
    private ImageView vIHotelBill, vIBreakFastBill, vILunchBill, vIDinnerBill, vIOtherBill;
    /**
     * Raw text of the five amount fields, refreshed on every edit and sent as-is in the itemized
     * request, so an untouched field goes out as an empty string.
     */
    private String mHotelAmount, mBreakFastAmount, mLunchAmount, mDinnerAmount, mOthersAmount;
    /**
     * Sum of the five amounts as a string, written only by calculateTotalAmount; empty or "0"
     * means no amount has been entered.
     */
    private String mTotalAmount;
    /**
     * Bill type of the picture being picked, set just before the chooser opens and read when the
     * crop result arrives; it holds -1 until a capture button is pressed.
     */
    private int mCurrentBillType = -1;

    private ImagePickerContext imagePickerContext;
    /**
     * Cropped bill files keyed by bill type; a later crop for the same type replaces the earlier
     * entry.
     */
    @SuppressLint("UseSparseArrays")
    private HashMap<Integer, File> integerFileHashMap = new HashMap<>();
    /**
     * Per-type copies of the map entries, set in setPath; a null file means that bill image is
     * left out of the itemized upload.
     */
    private File mHotelFile, mBreakFastFile, mLunchFile, mDinnerFile, mOtherFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_food_and_lodging);
        initView();

        mType = PreferenceManager.getInstance().getUserType();
        vTvTitle.setText(R.string.food_expense_lodging);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null)
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        vTvCancel.setOnClickListener(this);
        vTvSave.setOnClickListener(this);
        vEditDate.setOnClickListener(this);
        radioGroup.setOnCheckedChangeListener(this);

        // The list and the image picker must exist before getTravelList runs and before any
        // capture button fires, since both callbacks use them.
        travelDataList = new ArrayList<>();
        imagePickerContext = new ImagePickerContext(this);

        mProgressDialogue = new ProgressDialog(this);
        mProgressDialogue.setCancelable(false);
        mProgressDialogue.setMessage("Please wait...");

        // For user type "6" the list is not fetched and stays empty, so the date field and Save
        // both report that there are no approved travels.
        if (!mType.equals("6")) {
            getTravelList();
        } else {
            Toast.makeText(this, "Admin no need to claim", Toast.LENGTH_SHORT).show();
        }

        // Every amount field shares this activity as its watcher, so any edit recomputes the whole
        // total rather than adjusting it by a difference.
        editHotelAmount.addTextChangedListener(this);
        editBreakAmount.addTextChangedListener(this);
        editLunchAmount.addTextChangedListener(this);
        editDinnerAmount.addTextChangedListener(this);
        editOtherAmount.addTextChangedListener(this);

        btnHotel.setOnClickListener(this);
        btnBreakFast.setOnClickListener(this);
        btnLunch.setOnClickListener(this);
        btnDinner.setOnClickListener(this);
        btnOthers.setOnClickListener(this);
    }

    /**
     * Posts a multipart request for the user's approved travel-allowance requests, rebuilds
     * travelDataList from the approvedTravelRequest array and binds it to the spinner. An empty
     * array only shows a toast and leaves the spinner without an adapter.
     */
    private void getTravelList() {
        String token = PreferenceManager.getInstance().getUserToken();
        String userName = PreferenceManager.getInstance().getUserName();
        mProgressDialogue.show();
        travelDataList.clear();
        // The upload-progress callback keeps re-showing the dialog while the request body is sent;
        // the response, catch and error paths each dismiss it.
        AndroidNetworking.upload(ApiUtil.BASE_GET_TRAVEL_LIST)
                .addHeaders("Authorization", "Bearer " + token)
                .addMultipartParameter("controller", "travelExpense")
                .addMultipartParameter("userName", userName)
                .addMultipartParameter("claim_type", "travelAllowance")
                .setPriority(Priority.HIGH)
                .build()
                .setUploadProgressListener((bytesUploaded, totalBytes) -> mProgressDialogue.show())
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            Log.d("Response", response.toString());
                            mProgressDialogue.dismiss();
                            // A missing key or malformed entry throws JSONException into the catch
                            // below; entries already added stay in the list, but setAdapter is not
                            // reached.
                            JSONArray travelList = response.getJSONArray("approvedTravelRequest");
                            if (travelList.length() <= 0) {
                                Toast.makeText(FoodAndLodgingActivity.this,
                                        "No approved new travels", Toast.LENGTH_SHORT).show();
                            } else {
                                for (int i = 0; i < travelList.length(); i++) {
                                    JSONObject area = travelList.getJSONObject(i);
                                    NewTravelData travelData = new NewTravelData();
                                    // Each value is read with get(...).toString(), so a numeric
                                    // allowed_cost of 1200 is stored as the text "1200", which
                                    // validateForm later parses back to an int.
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
                            Toast.makeText(FoodAndLodgingActivity.this, "No response",
                                    Toast.LENGTH_SHORT).show();
                            Utility.ShowLongNotification(FoodAndLodgingActivity.this,
                                    "Please try again later.");
                            Log.e("Except", e.getMessage());
                            mProgressDialogue.dismiss();
                        }
                    }

                    @Override
                    public void onError(ANError anError) {
                        // Every failure shows the same snackbar; its Retry action calls
                        // getTravelList again, which clears the list first so a retry does not
                        // duplicate entries.
                        Log.e("Error", String.valueOf(anError.getMessage()));
                        Snackbar.make(layoutFoodLodging, "No internet connection!",
                                Snackbar.LENGTH_LONG)
                                .setAction("Retry", view -> getTravelList())
                                .setActionTextColor(Color.GREEN)
                                .show();
                        mProgressDialogue.dismiss();
                    }
                });
    }

    /**
     * Binds the list to the spinner; the listener registered here receives the spinner's initial
     * selection as well as later user choices.
     */
    private void setAdapter(List<NewTravelData> dataList) {
        NewTravelSpinnerArrayAdapter travelAdapter = new NewTravelSpinnerArrayAdapter(
                this, dataList);
        spinnerTravelRequest.setAdapter(travelAdapter);
        spinnerTravelRequest.setOnItemSelectedListener(this);
    }

    /**
     * Looks up every view by id and applies the shared CodeSnippets input filters to the hotel
     * name and the five bill-number fields.
     */
    private void initView() {
        toolbar = findViewById(R.id.boardingToolbar);
        layoutFoodLodging = findViewById(R.id.activity_food);
        layoutEdit = findViewById(R.id.layout_edit);
        vTvTitle = findViewById(R.id.boardingNameToolbar);
        vTvCancel = findViewById(R.id.text_cancel);
        vTvSave = findViewById(R.id.text_save);
        vEditHotelName = findViewById(R.id.edit_hotel_name);
        vEditDate = findViewById(R.id.edit_date);
        editHotelAmount = findViewById(R.id.edit_hotel_amount);
        editBreakAmount = findViewById(R.id.edit_break_fast_amount);
        editLunchAmount = findViewById(R.id.edit_lunch_amount);
        editDinnerAmount = findViewById(R.id.edit_dinner_amount);

        vEHotelBill = findViewById(R.id.edit_hotel_bill);
        vEBreakBill = findViewById(R.id.edit_break_fast_bill);
        vELunchBill = findViewById(R.id.edit_bill_lunch);
        vEDinnerBill = findViewById(R.id.edit_bill_dinner);
        vEOtherBill = findViewById(R.id.edit_bill_other);

        vTotalAmount = findViewById(R.id.text_total_amount);
        editOtherAmount = findViewById(R.id.edit_other_amount);
        radioGroup = findViewById(R.id.claim_group);
        spinnerTravelRequest = findViewById(R.id.spinner_travel_request);
        btnHotel = findViewById(R.id.button_capture_hotel);
        btnBreakFast = findViewById(R.id.button_capture_break_fast);
        btnLunch = findViewById(R.id.button_capture_lunch);
        btnDinner = findViewById(R.id.button_capture_dinner);
        btnOthers = findViewById(R.id.button_capture_other);
        vIHotelBill = findViewById(R.id.image_stay);
        vIBreakFastBill = findViewById(R.id.image_break);
        vILunchBill = findViewById(R.id.image_lunch);
        vIDinnerBill = findViewById(R.id.image_dinner);
        vIOtherBill = findViewById(R.id.image_other);

        // Starts at the current date and afterward holds the last picked date, which seeds the
        // next date picker.
        mDateCalendar = Calendar.getInstance();
        vEditHotelName.setInputType(InputType.TYPE_CLASS_TEXT);
        vEditHotelName.setFilters(CodeSnippets.getAlphabetFilters());
        vEHotelBill.setFilters(CodeSnippets.getAlphaNumericFilters());
        vEBreakBill.setFilters(CodeSnippets.getAlphaNumericFilters());
        vELunchBill.setFilters(CodeSnippets.getAlphaNumericFilters());
        vEDinnerBill.setFilters(CodeSnippets.getAlphaNumericFilters());
        vEOtherBill.setFilters(CodeSnippets.getAlphaNumericFilters());
    }

    /**
     * The toolbar up arrow behaves the same as the back button.
     */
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
                validateForm();
                break;
            case R.id.edit_date:
                // The date picker needs the selected travel's date range, so it is refused while
                // no travels are loaded.
                if (travelDataList.size() <= 0) {
                    Toast.makeText(this, "No approved new travels", Toast.LENGTH_SHORT).show();
                } else {
                    selectDate();
                }
                break;
            case R.id.button_capture_hotel:
                setCurrentBillType(Constants.BillImageType.HOTEL);
                checkGalleryPermissions();
                break;
            case R.id.button_capture_break_fast:
                setCurrentBillType(Constants.BillImageType.BREAK_FAST);
                checkGalleryPermissions();
                break;
            case R.id.button_capture_lunch:
                setCurrentBillType(Constants.BillImageType.LUNCH);
                checkGalleryPermissions();
                break;
            case R.id.button_capture_dinner:
                setCurrentBillType(Constants.BillImageType.DINNER);
                checkGalleryPermissions();
                break;
            case R.id.button_capture_other:
                setCurrentBillType(Constants.BillImageType.OTHERS);
                checkGalleryPermissions();
                break;
        }
    }

    /**
     * Validates and submits the claim. Itemized mode (ownType "2") needs a loaded travel, a date,
     * a hotel name and a nonzero total no greater than the allowed cost. Own-arrangement mode
     * (ownType "1") only needs a travel and a date, and it claims the flat rate. Checks run in
     * order and only the first failing one is reported.
     */
    private void validateForm() {
        if (!ownSelected) {
            String ownType = "2";
            if (travelDataList.size() <= 0) {
                Toast.makeText(this, "No approved new travels", Toast.LENGTH_SHORT).show();
            } else if (TextUtils.isEmpty(vEditDate.getText().toString())) {
                Toast.makeText(this, "Enter Date", Toast.LENGTH_SHORT).show();
            } else if (TextUtils.isEmpty(vEditHotelName.getText().toString())) {
                Toast.makeText(this, "Enter Hotel Name", Toast.LENGTH_SHORT).show();
            } else if (TextUtils.isEmpty(mTotalAmount) || mTotalAmount.equals("0")) {
                Toast.makeText(this, "Enter any bill amount", Toast.LENGTH_SHORT).show();
            } else if (Integer.parseInt(mTotalAmount) > Integer.parseInt(mAllowedCost)) {
                Toast.makeText(this, "Please enter amount below of your"
                        + " allowed cost  " + mAllowedCost, Toast.LENGTH_SHORT).show();
            } else {
                // In this branch the admin check comes only after every field check passes,
                // whereas the own-arrangement branch tests it first.
                if (!mType.equals("6")) {
                    String companyTotalAmount = mTotalAmount;
                    callApiFoodExpenseLodging(ownType, companyTotalAmount);
                } else {
                    Toast.makeText(this, "Admin no need to claim", Toast.LENGTH_SHORT).show();
                }
            }
        } else {
            String ownType = "1";
            if (!mType.equals("6")) {
                if (travelDataList.size() <= 0) {
                    Toast.makeText(this, "No approved new travels", Toast.LENGTH_SHORT).show();
                } else if (TextUtils.isEmpty(vEditDate.getText().toString())) {
                    Toast.makeText(this, "Enter Date", Toast.LENGTH_SHORT).show();
                } else {
                    // Own arrangement claims the selected travel's flat rate in place of any typed
                    // amounts.
                    String ownTotalAmount = mFlatRate;
                    callApiFoodExpenseLodging(ownType, ownTotalAmount);
                }
            } else {
                Toast.makeText(this, "Admin no need to claim", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Routes by ownType: "1" goes to the JSON own-arrangement endpoint and anything else to the
     * multipart itemized endpoint. Retry actions in both paths come back through here with the
     * same arguments.
     */
    private void callApiFoodExpenseLodging(String ownType, String mTotalAmount) {
        String token = PreferenceManager.getInstance().getUserToken();
        String userName = PreferenceManager.getInstance().getUserName();
        if (ownType.equals("1")) {
            apiFoodLodgingOwn(ownType, token, userName, mTotalAmount);
        } else {
            apiFoodLodging(ownType, token, userName, mTotalAmount);
        }
    }

    /**
     * Posts a JSON body naming the user, user type, travel request, date and claim type. A
     * response code of 10 counts as success and closes the screen; any other code shows the server
     * message and keeps the form open.
     */
    private void apiFoodLodgingOwn(String ownType, String token,
                                   String userName, String mTotalAmount) {
        String mDate = vEditDate.getText().toString();
        // Reads the user type from preferences into a local variable that shadows the field of the
        // same name.
        String mType = PreferenceManager.getInstance().getUserType();
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("userName", userName);
            jsonObj.put("type", mType);
            jsonObj.put("travelRequestId", mTravelId);
            jsonObj.put("own_arrangement", ownType);
            jsonObj.put("expense_date", mDate);
            jsonObj.put("claim_type", "foodLodgingOwnArrangement");
            jsonObj.put("controller", "approval");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.d("REQUEST", "POST" + jsonObj);
        mProgressDialogue.show();
        AndroidNetworking.post(ApiUtil.BASE_FOOD_EXPENSE_LODGING_OWN)
                .addHeaders("Content-Type", "application/json; charset=utf-8")
                .addHeaders("Authorization", "Bearer " + token)
                .addJSONObjectBody(jsonObj)
                .setPriority(Priority.HIGH)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            Log.d("Response", response.toString());
                            // The code arrives as a string, and a non-numeric value throws
                            // NumberFormatException into the generic catch.
                            if (Integer.parseInt(response.getString("code")) == 10) {
                                Toast.makeText(FoodAndLodgingActivity.this,
                                        response.getString("message"), Toast.LENGTH_SHORT).show();
                                mProgressDialogue.dismiss();
                                finish();
                            } else {
                                Utility.ShowLongNotification(FoodAndLodgingActivity.this,
                                        response.getString("message"));
                                mProgressDialogue.dismiss();
                            }
                        } catch (Exception e) {
                            Toast.makeText(FoodAndLodgingActivity.this,
                                    "No response", Toast.LENGTH_SHORT).show();
                            Utility.ShowLongNotification(FoodAndLodgingActivity.this,
                                    "Please try again later.");
                            Log.e("Except", e.getMessage());
                            mProgressDialogue.dismiss();
                        }
                    }

                    @Override
                    public void onError(ANError anError) {
                        Log.e("Error", String.valueOf(anError.getMessage()));
                        // An error code of zero means the library received no server response, so
                        // only the detail is logged; otherwise the HTTP status and body are logged
                        // as well.
                        if (anError.getErrorCode() != 0) {
                            Log.d("REQUEST", "onError errorCode : " + anError.getErrorCode());
                            Log.d("REQUEST", "onError errorBody : " + anError.getErrorBody());
                            Log.d("REQUEST", "onError errorDetail : " + anError.getErrorDetail());
                        } else {
                            Log.d("REQUEST", "onError errorDetail : " + anError.getErrorDetail());
                        }
                        // Retry re-enters callApiFoodExpenseLodging with the captured arguments,
                        // and the date is re-read from the field at that moment.
                        Snackbar.make(layoutFoodLodging, "No internet connection!",
                                Snackbar.LENGTH_LONG)
                                .setAction("Retry", view ->
                                        callApiFoodExpenseLodging(ownType, mTotalAmount))
                                .setActionTextColor(Color.GREEN)
                                .show();
                        mProgressDialogue.dismiss();
                    }
                });
    }

    /**
     * Sends the itemized claim as multipart. Each cropped bill image is attached only if one was
     * picked for that type, while all five amount texts and bill numbers are sent every time,
     * empty ones included.
     */
    private void apiFoodLodging(String ownType, String token, String userName, String mTotalAmount) {
        String mHotelName = vEditHotelName.getText().toString();
        String mDate = vEditDate.getText().toString();
        Log.d("REQUEST", "mHotelFile : " + mHotelFile);
        Log.d("REQUEST", "mBreakFastFile : " + mBreakFastFile);
        Log.d("REQUEST", "mLunchFile : " + mLunchFile);
        Log.d("REQUEST", "mDinnerFile : " + mDinnerFile);
        Log.d("REQUEST", "mOtherFile : " + mOtherFile);
        Log.d("REQUEST", "userName : " + userName);
        Log.d("REQUEST", "mHotelName : " + mHotelName);
        Log.d("REQUEST", "mDate : " + mDate);
        Log.d("REQUEST", "ownType : " + ownType);
        Log.d("REQUEST", "mHotelAmount : " + mHotelAmount);
        Log.d("REQUEST", "mBreakFastAmount : " + mBreakFastAmount);
        Log.d("REQUEST", "mLunchAmount : " + mLunchAmount);
        Log.d("REQUEST", "mDinnerAmount : " + mDinnerAmount);
        Log.d("REQUEST", "mOthersAmount : " + mOthersAmount);

        Log.d("REQUEST", "vEHotelBill : " + vEHotelBill.getText().toString());
        Log.d("REQUEST", "vEBreakBill : " + vEBreakBill.getText().toString());
        Log.d("REQUEST", "vELunchBill : " + vELunchBill.getText().toString());
        Log.d("REQUEST", "vEDinnerBill : " + vEDinnerBill.getText().toString());
        Log.d("REQUEST", "vEOtherBill : " + vEOtherBill.getText().toString());
        Log.d("REQUEST", "mTotalAmount : " + mTotalAmount);
        Log.d("REQUEST", "mTravelId : " + mTravelId);
        mProgressDialogue.show();

        // Files must be added to the builder before build(), so the optional image parts are
        // attached first and the fixed headers and fields after them.
        ANRequest.MultiPartBuilder multiPartBuilder = AndroidNetworking
                .upload(ApiUtil.BASE_FOOD_EXPENSE_LODGING);
        if (mHotelFile != null) {
            multiPartBuilder.addMultipartFile("lodging_bill", mHotelFile);
        }
        if (mBreakFastFile != null) {
            multiPartBuilder.addMultipartFile("breakfast_bill", mBreakFastFile);
        }
        if (mLunchFile != null) {
            multiPartBuilder.addMultipartFile("lunch_bill", mLunchFile);
        }
        if (mDinnerFile != null) {
            multiPartBuilder.addMultipartFile("dinner_bill", mDinnerFile);
        }
        if (mOtherFile != null) {
            multiPartBuilder.addMultipartFile("other_bill", mOtherFile);
        }
        // today_amount carries the total passed in, which is the value validateForm checked
        // against the allowed cost.
        multiPartBuilder.addHeaders("Authorization", "Bearer " + token)
                .addMultipartParameter("controller", "travelExpense")
                .addMultipartParameter("userName", userName)
                .addMultipartParameter("lodging_name", mHotelName)
                .addMultipartParameter("expense_date", mDate)
                .addMultipartParameter("claim_type", "foodLodgingExpense")
                .addMultipartParameter("own_arrangement", ownType)
                .addMultipartParameter("lodging_amount", mHotelAmount)
                .addMultipartParameter("breakfast_amount", mBreakFastAmount)
                .addMultipartParameter("lunch_amount", mLunchAmount)
                .addMultipartParameter("dinner_amount", mDinnerAmount)
                .addMultipartParameter("other_amount", mOthersAmount)
                .addMultipartParameter("today_amount", mTotalAmount)
                .addMultipartParameter("lodging_bill_no", vEHotelBill.getText().toString())
                .addMultipartParameter("breakfast_bill_no", vEBreakBill.getText().toString())
                .addMultipartParameter("lunch_bill_no", vELunchBill.getText().toString())
                .addMultipartParameter("dinner_bill_no", vEDinnerBill.getText().toString())
                .addMultipartParameter("other_bill_no", vEOtherBill.getText().toString())
                .addMultipartParameter("travelRequestId", mTravelId)
                .setPriority(Priority.HIGH)
                .build()
                .setUploadProgressListener((bytesUploaded, totalBytes) -> mProgressDialogue.show())
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            Log.d("Response", response.toString());
                            // Same success rule as the own-arrangement call: code 10 closes the
                            // screen and any other code shows the server message.
                            if (Integer.parseInt(response.getString("code")) == 10) {
                                Toast.makeText(FoodAndLodgingActivity.this,
                                        response.getString("message"),
                                        Toast.LENGTH_SHORT).show();
                                mProgressDialogue.dismiss();
                                finish();
                            } else {
                                Utility.ShowLongNotification(FoodAndLodgingActivity.this,
                                        response.getString("message"));
                                mProgressDialogue.dismiss();
                            }
                        } catch (Exception e) {
                            Toast.makeText(FoodAndLodgingActivity.this,
                                    "No response", Toast.LENGTH_SHORT).show();
                            Utility.ShowLongNotification(FoodAndLodgingActivity.this,
                                    "Please try again later.");
                            Log.e("Except", e.getMessage());
                            mProgressDialogue.dismiss();
                        }
                    }

                    @Override
                    public void onError(ANError anError) {
                        // Unlike the own-arrangement path, no error code or body is logged here;
                        // every failure shows the retry snackbar.
                        Log.e("Error", String.valueOf(anError.getMessage()));
                        Snackbar.make(layoutFoodLodging, "No internet connection!",
                                Snackbar.LENGTH_LONG)
                                .setAction("Retry", view ->
                                        callApiFoodExpenseLodging(ownType, mTotalAmount))
                                .setActionTextColor(Color.GREEN)
                                .show();
                        mProgressDialogue.dismiss();
                    }
                });
    }

    private int getCurrentBillType() {
        return mCurrentBillType;
    }

    /**
     * Written only from onClick before a picker opens; read in onActivityResult to key the cropped
     * file.
     */
    private void setCurrentBillType(int currentBillType) {
        this.mCurrentBillType = currentBillType;
    }

    /**
     * Uses the camera permission as the gate. If it is missing, storage read, storage write and
     * camera are requested together; if it is granted, the chooser opens at once. The request
     * result arrives in onRequestPermissionsResult.
     */
    private void checkGalleryPermissions() {
        int permissionGallery = ContextCompat.checkSelfPermission(this, android.Manifest.permission.CAMERA);
        List<String> listPermissionsNeeded = new ArrayList<>();
        if (permissionGallery != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(android.Manifest.permission.READ_EXTERNAL_STORAGE);
            listPermissionsNeeded.add(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
            listPermissionsNeeded.add(android.Manifest.permission.CAMERA);
            if (!listPermissionsNeeded.isEmpty()) {
                ActivityCompat.requestPermissions(this, listPermissionsNeeded
                                .toArray(new String[listPermissionsNeeded.size()]),
                        REQUEST_ID_MULTIPLE_GALLERY_PERMISSIONS);
            }
        } else {
            imagePickerContext.showChooserDialog(this);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        int permissionCamera = ContextCompat.checkSelfPermission(this,
                android.Manifest.permission.CAMERA);
        if (permissionCamera == PackageManager.PERMISSION_GRANTED) {
            imagePickerContext.showChooserDialog(this);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(getClass().getSimpleName(), "onActivityResultPresenter requestCode : "
                + requestCode + "resultCode : " + resultCode);
        int aspectX, aspectY;
        aspectX = 16;
        aspectY = 9;
        switch (requestCode) {
            case Constants.RequestCodes.PICK_GALLERY_IMAGE_REQUEST_CODE:
                if (data != null) {
                    Uri selectedImage = data.getData();
                    // The file path is read from the DATA column of the first row; a missing
                    // column gives a null path and the pick is dropped.
                    String[] filePathColumn = {MediaStore.Images.Media.DATA};
                    Cursor cursor = getContentResolver().
                            query(selectedImage, filePathColumn,
                                    null, null, null);
                    if (cursor != null) {
                        cursor.moveToFirst();
                        int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                        String picturePath = columnIndex < 0 ? null : cursor.getString(columnIndex);
                        cursor.close();
                        if (picturePath != null) {
                            File source = new File(picturePath);
                            if (source.exists()) {
                                // Gallery images are cropped into the picker's capture URI rather
                                // than written back to the source file.
                                Crop.of(Uri.fromFile(source),
                                        imagePickerContext.getImageCaptureUri())
                                        .withAspect(aspectX, aspectY)
                                        .start(this);
                            }
                        }
                    }
                }
                break;
            case Constants.RequestCodes.PICK_CAMERA_IMAGE_REQUEST_CODE:
                final File file = new File(imagePickerContext.getSelectedImagePath());
                if (file.exists()) {
                    // Camera shots are cropped in place, with the same file as source and
                    // destination.
                    Crop.of(Uri.fromFile(file), Uri.fromFile(file)).
                            withAspect(aspectX, aspectY)
                            .start(this);
                }
                break;
            // result of the crop screen
            case Crop.REQUEST_CROP:
                if (data != null) {
                    Crop.getOutput(data);
                    Log.d(getClass().getSimpleName(), "Crop file : " + Crop.getOutput(data));
                    if (Crop.getOutput(data) != null) {
                        File croppedFile = new File(Crop.getOutput(data).getPath());
                        Log.d(getClass().getSimpleName(), "selected file : " +
                                croppedFile.getAbsolutePath());
                        // Only an existing output file is recorded, under whichever bill type was
                        // set when the capture button was pressed.
                        if (croppedFile.exists()) {
                            integerFileHashMap.put(getCurrentBillType(), croppedFile);
                            setPath(getCurrentBillType(), croppedFile);
                        }
                    }
                }
                break;
        }
    }

    /**
     * Shows the cropped image in the preview for its bill type and copies the map entry into that
     * type's file field, which apiFoodLodging reads. A type that matches no case changes nothing.
     */
    public void setPath(int currentBillType, File croppedFile) {
        switch (currentBillType) {
            case Constants.BillImageType.HOTEL:
                Uri uriStay = CodeSnippets.getUriFromFile(croppedFile);
                vIHotelBill.setImageURI(uriStay);
                mHotelFile = integerFileHashMap.get(Constants.BillImageType.HOTEL);
                break;
            case Constants.BillImageType.BREAK_FAST:
                Uri uriBreak = CodeSnippets.getUriFromFile(croppedFile);
                vIBreakFastBill.setImageURI(uriBreak);
                mBreakFastFile = integerFileHashMap.get(Constants.BillImageType.BREAK_FAST);
                break;
            case Constants.BillImageType.LUNCH:
                Uri uriLunch = CodeSnippets.getUriFromFile(croppedFile);
                vILunchBill.setImageURI(uriLunch);
                mLunchFile = integerFileHashMap.get(Constants.BillImageType.LUNCH);
                break;
            case Constants.BillImageType.DINNER:
                Uri uriDinner = CodeSnippets.getUriFromFile(croppedFile);
                vIDinnerBill.setImageURI(uriDinner);
                mDinnerFile = integerFileHashMap.get(Constants.BillImageType.DINNER);
                break;
            case Constants.BillImageType.OTHERS:
                Uri uriOther = CodeSnippets.getUriFromFile(croppedFile);
                vIOtherBill.setImageURI(uriOther);
                mOtherFile = integerFileHashMap.get(Constants.BillImageType.OTHERS);
                break;
        }
    }

    /**
     * Opens a date picker bounded by the selected travel's from and to dates, so the expense date
     * can only fall inside the travel. It opens on the last chosen date, or on today if none was
     * chosen.
     */
    private void selectDate() {
        Calendar minCal = CodeSnippets.getCalendarToStandard(mStartDate);
        Calendar maxCal = CodeSnippets.getCalendarToStandard(mEndDate);
        DatePickerDialog hourStartDateDialog = DatePickerDialog.newInstance(iStartDateHourListener,
                mDateCalendar.get(Calendar.YEAR), mDateCalendar.get(Calendar.MONTH),
                mDateCalendar.get(Calendar.DAY_OF_MONTH));
        hourStartDateDialog.setMinDate(minCal);
        hourStartDateDialog.setMaxDate(maxCal);
        hourStartDateDialog.show(getFragmentManager(), "startDatePicker");
    }

    /**
     * Stores the picked day in mDateCalendar and writes it to the date field using
     * CodeSnippets.getOrdinaryDate; that text is what both submit paths send as expense_date.
     */
    private DatePickerDialog.OnDateSetListener iStartDateHourListener = (view, year, monthOfYear, dayOfMonth) -> {
        mDateCalendar.set(Calendar.YEAR, year);
        mDateCalendar.set(Calendar.MONTH, monthOfYear);
        mDateCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
        vEditDate.setText(CodeSnippets.getOrdinaryDate(mDateCalendar));
    };

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        mAllowedCost = travelDataList.get(position).getAllowedCost();
        mFlatRate = travelDataList.get(position).getFlatRate();
        mStartDate = travelDataList.get(position).getFromDate();
        mEndDate = travelDataList.get(position).getToDate();
        mTravelId = travelDataList.get(position).getTravelRequestId();

        // Clears the date, since a date picked for the previous travel may fall outside the new
        // travel's range.
        vEditDate.setText("");
        Log.d("mAllowedCost", mAllowedCost);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    @Override
    public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
        int id = group.getCheckedRadioButtonId();
        switch (id) {
            case R.id.btn_own:
                ownSelected = true;
                vTotalAmount.setText(mFlatRate);
                layoutEdit.setVisibility(View.GONE);
                break;
            case R.id.btn_claim:
                ownSelected = false;
                vTotalAmount.setText("");
                layoutEdit.setVisibility(View.VISIBLE);
                break;
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        calculateTotalAmount();
    }

    /**
     * Re-reads all five fields, treats an empty one as 0 and sums the rest: 1200, 150, 200, 250
     * and an empty field give "1800". If any text fails to parse as an int, the catch leaves
     * mTotalAmount and the label at their previous values, although the five raw strings have
     * already been updated.
     */
    private void calculateTotalAmount() {
        mHotelAmount = editHotelAmount.getText().toString();
        mBreakFastAmount = editBreakAmount.getText().toString();
        mLunchAmount = editLunchAmount.getText().toString();
        mDinnerAmount = editDinnerAmount.getText().toString();
        mOthersAmount = editOtherAmount.getText().toString();
        int sum = 0;
        try {
            int hotel = 0, breakFast = 0, lunch = 0, dinner = 0, others = 0;

            if (mHotelAmount != null && !mHotelAmount.equals("")) {
                hotel = Integer.parseInt(mHotelAmount);
            }
            if (mBreakFastAmount != null && !mBreakFastAmount.equals("")) {
                breakFast = Integer.parseInt(mBreakFastAmount);
            }
            if (mLunchAmount != null && !mLunchAmount.equals("")) {
                lunch = Integer.parseInt(mLunchAmount);
            }
            if (mDinnerAmount != null && !mDinnerAmount.equals("")) {
                dinner = Integer.parseInt(mDinnerAmount);
            }
            if (mOthersAmount != null && !mOthersAmount.equals("")) {
                others = Integer.parseInt(mOthersAmount);
            }

            sum = hotel + breakFast + lunch + dinner + others;
            mTotalAmount = String.valueOf(sum);
            vTotalAmount.setText(mTotalAmount);

        } catch (NumberFormatException nfe) {
            Log.d("ERROR", "Illegal int");
        }
    }
}
