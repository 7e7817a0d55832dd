/*
 * Collects a new dealer's personal, bank and address details on a form, checks them, and posts
 * them as JSON to the signup endpoint with the stored bearer token. onCreate reads the token and
 * employee id from shared preferences, binds the views in initView, and fills the searchable city
 * spinner from a bundled JSON asset through getCities. Tapping the button shows the progress
 * dialog and runs isValidData; only if that passes does it call createDealer, whose response
 * handler shows the new username or the server's message. The date-of-birth field is filled only
 * through a date picker built in onCreateDialog, which is capped at eighteen years before today.
 */
package com.sylavik.contractorsclub.activities;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.InputType;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.beltebex.vaidationutils.ValidationUtils;
import com.sylavik.contractorsclub.R;
import com.sylavik.contractorsclub.utils.ApiUtil;
import com.sylavik.contractorsclub.utils.Utility;
import com.toptoche.searchablespinnerlibrary.SearchableSpinner;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps the form widgets as fields so that the validation, request-building and dialog callbacks
 * all read the same entries.
 */
public class AddDealer extends AppCompatActivity {
    Button addDealer;
    LinearLayout back;
    /**
     * Backing list for cityAdapter. getCities fills it in place, so the adapter must be built over
     * this same list instance.
     */
    List<String> cities;
    ArrayAdapter<String> cityAdapter;
    EditText dealerAccount;
    EditText dealerAddress1;
    EditText dealerAddress2;
    EditText dealerArea;
    EditText dealerBank;
    EditText dealerBranch;
    SearchableSpinner dealerCity;
    EditText dealerDob;
    EditText dealerIfsc;
    EditText dealerMobile;
    EditText dealerName;
    EditText dealerPan;
    EditText dealerPincode;
    CoordinatorLayout frame;
    /**
     * Employee id from the userDetails preferences, sent as employeeId; it is an empty string when
     * none is stored.
     */
    String id;
    /**
     * Shared progress dialog. It is not cancelable, so every path out of a submit attempt must
     * dismiss it.
     */
    ProgressDialog pd;
    SharedPreferences sharedpreferences;
    /**
     * Bearer token from the same preferences, sent in the Authorization header; it is empty when
     * absent.
     */
    String token;
    private ValidationUtils validationUtils;
    /**
     * Writes the picked date as dd/MM/yyyy with zero padding. The picker's month is zero-based,
     * hence the +1: year 1990, monthOfYear 0 and dayOfMonth 7 give "07/01/1990".
     */
    private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {

        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            String day = String.valueOf(dayOfMonth);
            String month = String.valueOf(monthOfYear + 1);
            String yearr = String.valueOf(year);
            if (dayOfMonth < 10) {
                day = "0" + day;
            }
            if (monthOfYear + 1 < 10) {
                month = "0" + month;
            }
            AddDealer.this.dealerDob.setText((day + "/" + month + "/" + yearr));
        }
    };

    /**
     * Order matters: initView must create cities and cityAdapter before the adapter is attached,
     * and getCities fills the list after attachment, relying on notifyDataSetChanged.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_dealer);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        this.pd = new ProgressDialog(this);
        this.pd.setCancelable(false);
        this.pd.setMessage("Please wait...");
        this.sharedpreferences = getSharedPreferences("userDetails", Context.MODE_PRIVATE);
        this.token = this.sharedpreferences.getString("token", "");
        this.id = this.sharedpreferences.getString("id", "");
        initView();
        this.cityAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        this.dealerCity.setAdapter(this.cityAdapter);
        getCities();
        this.addDealer.setOnClickListener(new View.OnClickListener() {

            public void onClick(View view) {
                // The dialog is shown before validation so it covers the request. If validation
                // fails it is dismissed at once; otherwise the response callbacks dismiss it.
                AddDealer.this.pd.show();
                if (AddDealer.this.isValidData()) {
                    AddDealer.this.createDealer();
                } else {
                    AddDealer.this.pd.dismiss();
                }
            }
        });
    }

    /**
     * Binds every view, creates the city list, its adapter and the ValidationUtils, and wires the
     * back and date-of-birth listeners. It must run before anything else touches these fields.
     */
    public void initView() {
        this.back = findViewById(R.id.addDealerBack);
        this.addDealer = findViewById(R.id.add_dealer_button);
        this.dealerName = findViewById(R.id.dealer_name_input);
        this.dealerMobile = findViewById(R.id.dealer_mobile_input);
        this.dealerPan = findViewById(R.id.dealer_pan_input);
        this.dealerBank = findViewById(R.id.dealer_bank_input);
        this.dealerAccount = findViewById(R.id.dealer_account_input);
        this.dealerIfsc = findViewById(R.id.dealer_ifsc_input);
        this.dealerBranch = findViewById(R.id.dealer_branch_input);
        this.dealerDob = findViewById(R.id.dealer_dob_input);
        this.dealerAddress1 = findViewById(R.id.dealer_address1_input);
        this.dealerAddress2 = findViewById(R.id.dealer_address2_input);
        this.dealerArea = findViewById(R.id.dealer_area_input);
        this.dealerCity = findViewById(R.id.dealer_city_input);
        this.cities = new ArrayList<>();
        this.cityAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, this.cities);
        this.dealerPincode = findViewById(R.id.dealer_pincode_input);
        this.frame = findViewById(R.id.activity_add_dealer);
        this.validationUtils = new ValidationUtils(this);
        this.dealerCity.setPositiveButton("OK");
        this.back.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                AddDealer.this.finish();
            }
        });
        this.dealerDob.setOnTouchListener(new View.OnTouchListener() {

            // Any touch on the date field opens the picker dialog with id 0. Returning false
            // leaves the event to normal handling, so the field still takes focus.
            public boolean onTouch(View v, MotionEvent event) {
                if (v == AddDealer.this.dealerDob) {
                    AddDealer.this.showDialog(0);
                }
                return false;
            }
        });
        this.dealerDob.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            // Once the field gains focus, hides the keyboard and stops typing into it, so a date
            // can only arrive through mDateSetListener.
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    ((InputMethodManager) AddDealer.this.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(v.getWindowToken(), 0);
                    AddDealer.this.dealerDob.setInputType(InputType.TYPE_NULL);
                }
            }
        });
    }

    /**
     * Checks the fields top to bottom and stops at the first failure, marking that field with an
     * error and moving focus to it. A text field fails when validationUtils.isEmptyEditText
     * returns false for its text. The mobile check only requires the text to be exactly ten
     * characters long.
     */
    private boolean isValidData() {
        if (!this.validationUtils.isEmptyEditText(this.dealerName.getText().toString())) {
            this.dealerName.setError("Enter a valid name.");
            requestFocus(this.dealerName);
            return false;
        } else if (this.dealerMobile.getText().toString().length() != 10) {
            this.dealerMobile.setError("Enter a valid mobile number.");
            requestFocus(this.dealerMobile);
            return false;
        } else if (!this.validationUtils.isEmptyEditText(this.dealerPan.getText().toString())) {
            this.dealerPan.setError("Enter the PAN number.");
            requestFocus(this.dealerPan);
            return false;
        } else if (!this.validationUtils.isEmptyEditText(this.dealerBank.getText().toString())) {
            this.dealerBank.setError("Enter a valid bank name.");
            requestFocus(this.dealerBank);
            return false;
        } else if (!this.validationUtils.isEmptyEditText(this.dealerAccount.getText().toString())) {
            this.dealerAccount.setError("Enter a valid account number.");
            requestFocus(this.dealerAccount);
            return false;
        } else if (!this.validationUtils.isEmptyEditText(this.dealerBank.getText().toString())) {
            this.dealerBank.setError("Enter a valid bank name.");
            requestFocus(this.dealerBank);
            return false;
        } else if (!this.validationUtils.isEmptyEditText(this.dealerIfsc.getText().toString())) {
            this.dealerIfsc.setError("Enter a valid IFSC code.");
            requestFocus(this.dealerIfsc);
            return false;
        } else if (!this.validationUtils.isEmptyEditText(this.dealerBranch.getText().toString())) {
            this.dealerBranch.setError("Enter a valid bank branch.");
            requestFocus(this.dealerBranch);
            return false;
        } else if (!this.validationUtils.isEmptyEditText(this.dealerDob.getText().toString())) {
            this.dealerDob.setError("Enter a valid date of birth.");
            requestFocus(this.dealerDob);
            return false;
        } else if (!this.validationUtils.isEmptyEditText(this.dealerAddress1.getText().toString())) {
            this.dealerAddress1.setError("Enter a valid address.");
            requestFocus(this.dealerAddress1);
            return false;
        } else if (!this.validationUtils.isEmptyEditText(this.dealerAddress2.getText().toString())) {
            this.dealerAddress2.setError("Enter a valid address.");
            requestFocus(this.dealerAddress2);
            return false;
        } else if (!this.validationUtils.isEmptyEditText(this.dealerArea.getText().toString())) {
            this.dealerArea.setError("Enter a valid area.");
            requestFocus(this.dealerArea);
            return false;
        } else if (this.validationUtils.isValidPincode(this.dealerPincode.getText().toString())) {
            return true;
        } else {
            this.dealerPincode.setError("Enter a valid pincode.");
            requestFocus(this.dealerPincode);
            return false;
        }
    }

    /**
     * Builds the request body from the current field text, with type fixed to "2" and employeeId
     * taken from preferences, then posts it with high priority. A JSONException is only printed,
     * and the request is still sent with whatever keys were put before it.
     */
    public void createDealer() {
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("name", this.dealerName.getText().toString());
            jsonObj.put("mobile", this.dealerMobile.getText().toString());
            jsonObj.put("email", "demo@gmail.com");
            jsonObj.put("pan", this.dealerPan.getText().toString());
            jsonObj.put("bankName", this.dealerBank.getText().toString());
            jsonObj.put("accountNo", this.dealerAccount.getText().toString());
            jsonObj.put("ifsc", this.dealerIfsc.getText().toString());
            jsonObj.put("bankBranch", this.dealerBranch.getText().toString());
            jsonObj.put("mobile", this.dealerMobile.getText().toString());
            jsonObj.put("dob", this.dealerDob.getText().toString());
            jsonObj.put("address1", this.dealerAddress1.getText().toString());
            jsonObj.put("address2", this.dealerAddress2.getText().toString());
            jsonObj.put("area", this.dealerArea.getText().toString());
            // Takes the spinner's selected city label, drawn from the list that getCities loaded.
            jsonObj.put("city", this.dealerCity.getSelectedItem().toString());
            jsonObj.put("pincode", this.dealerPincode.getText().toString());
            jsonObj.put("employeeId", this.id);
            jsonObj.put("type", "2");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        AndroidNetworking.post(ApiUtil.BASE_SIGNUP).setPriority(Priority.HIGH).addJSONObjectBody(jsonObj).addHeaders("Content-Type", "application/json; charset=utf-8").addHeaders("Authorization", "Bearer " + this.token).build().getAsJSONObject(new JSONObjectRequestListener() {

            public void onResponse(JSONObject response) {
                try {
                    Log.e("Response", response.toString());
                    // A numeric code of 10 in the response counts as success; any other code shows
                    // the server's message. A missing or non-numeric code throws and lands in the
                    // catch below.
                    if (Integer.parseInt(response.getString("code")) == 10) {
                        Utility.ShowLongNotification(AddDealer.this, "Dealer successfully added.");
                        AddDealer.this.pd.dismiss();
                        final String username = response.getString("userName");
                        AlertDialog.Builder builder = new AlertDialog.Builder(AddDealer.this);
                        builder.setTitle("Dealer Details");
                        // Shows the userName returned by the server and uses the entered mobile
                        // number as the password text.
                        builder.setMessage("Dealer's Username : " + username + "\nPassword : " + AddDealer.this.dealerMobile.getText().toString());
                        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                                AddDealer.this.finish();
                            }
                        });
                        // Opens an SMS composer addressed to the dealer's mobile with the username
                        // and password text filled in, then closes this screen.
                        builder.setNegativeButton("Send as SMS", new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialogInterface, int i) {
                                Intent smsIntent = new Intent(Intent.ACTION_VIEW);
                                smsIntent.setType("vnd.android-dir/mms-sms");
                                smsIntent.putExtra("address", AddDealer.this.dealerMobile.getText().toString());
                                smsIntent.putExtra("sms_body", "Your username for MRF Vapocure Bandhan is " + username + " and you password is " + AddDealer.this.dealerMobile.getText().toString() + ".");
                                AddDealer.this.startActivity(smsIntent);
                                AddDealer.this.finish();
                            }
                        });
                        builder.show();
                    } else {
                        Utility.ShowLongNotification(AddDealer.this, response.getString("message"));
                        AddDealer.this.pd.dismiss();
                    }
                    // Runs after both branches, so the button is visible and the progress dialog
                    // is gone whatever the code was.
                    AddDealer.this.addDealer.setVisibility(View.VISIBLE);
                    AddDealer.this.pd.dismiss();
                } catch (Exception e1) {
                    Utility.ShowLongNotification(AddDealer.this, "Please try again later.");
                    Log.e("Except", e1.getMessage());
                    AddDealer.this.addDealer.setVisibility(View.VISIBLE);
                    AddDealer.this.pd.dismiss();
                }
            }

            // Any network or HTTP failure is reported as no connection. The Retry action repeats
            // the same validate-then-send path as the submit button.
            public void onError(ANError error) {
                Log.e("Error", String.valueOf(error.getMessage()));
                Snackbar.make(AddDealer.this.frame, "No internet connection!", Snackbar.LENGTH_LONG).setAction("Retry", new View.OnClickListener() {

                    public void onClick(View v) {
                        AddDealer.this.pd.show();
                        if (AddDealer.this.isValidData()) {
                            AddDealer.this.createDealer();
                        } else {
                            AddDealer.this.pd.dismiss();
                        }
                    }
                }).setActionTextColor(Color.GREEN).show();
                AddDealer.this.addDealer.setVisibility(View.VISIBLE);
                AddDealer.this.pd.dismiss();
            }
        });
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Calendar c = Calendar.getInstance();
        int cyear = c.get(Calendar.YEAR);
        int cmonth = c.get(Calendar.MONTH);
        int cday = c.get(Calendar.DAY_OF_MONTH);
        switch (id) {
            case 0:
                DatePickerDialog dialog = new DatePickerDialog(this, this.mDateSetListener, cyear, cmonth, cday);
                // Only allow dates at least 18 years in the past
                c.add(Calendar.YEAR, -18);
                dialog.getDatePicker().setMaxDate(c.getTimeInMillis());
                return dialog;
            default:
                return null;
        }
    }

    /**
     * Reads the bundled JSON asset through Utility.loadJSONFromAsset, takes its "India" array,
     * adds each entry as a string and sorts the list alphabetically. The adapter is notified
     * because it was attached before the list was filled. Any failure is only logged and leaves
     * the list as it was, possibly empty.
     */
    public void getCities() {
        try {
            JSONArray jsonArray = new JSONObject(Utility.loadJSONFromAsset(this)).getJSONArray("India");
            for (int i = 0; i < jsonArray.length(); i++) {
                this.cities.add(jsonArray.get(i).toString());
            }
            Collections.sort(this.cities);
            this.cityAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            Log.e("Exception", e.getMessage());
        }
    }

    /**
     * Moves focus to the failing field and, when focus is granted, asks the window to show the
     * keyboard so the user can correct the entry at once.
     */
    private void requestFocus(View view) {
        if (view.requestFocus()) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    /**
     * Closes this screen when back is pressed, after the default handling.
     */
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }
}
