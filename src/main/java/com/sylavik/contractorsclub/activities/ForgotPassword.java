/*
 * Collects a username, plus a date of birth for user types "5", "4" or "1", and sends them in a
 * PUT request to reset a password. onCreate reads the type from the Intent extra "type" before
 * initView wires the views and buttons. That type decides whether the date field is shown, whether
 * dateOfBirth goes in the body and which success message appears. The date field opens a
 * DatePickerDialog through showDialog/onCreateDialog instead of the keyboard, and mDateSetListener
 * writes the picked date back as dd/MM/yyyy. submitForm validates the username, shows the progress
 * dialog and finishes the activity when the server answers with code 10.
 */
package com.sylavik.contractorsclub.activities;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.text.InputType;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.beltebex.vaidationutils.ValidationUtils;
import com.sylavik.contractorsclub.R;
import com.sylavik.contractorsclub.utils.ApiUtil;
import com.sylavik.contractorsclub.utils.Utility;

import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class ForgotPassword extends AppCompatActivity {

    LinearLayout cross;
    Button forgot;
    ProgressDialog pd;
    String type;
    EditText username, dob;
    RelativeLayout frame;
    TextView dobField;
    /**
     * Created in initView; isValidData uses it for the username check.
     */
    private ValidationUtils validationUtils;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_password);
        // The screen is locked to portrait.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        pd = new ProgressDialog(this);
        pd.setCancelable(false);
        pd.setMessage("Please wait...");
        // The Intent must carry a "type" string, since it is compared with equals straight away
        // and again in submitForm and onResponse.
        type = getIntent().getStringExtra("type");
        initView();
        // The same three types are checked here, in submitForm and in onResponse, so a change to
        // the set must be made in all three places.
        if (type.equals("5")|| type.equals("4")
                || type.equals("1")) {
            dob.setVisibility(View.VISIBLE);
            dobField.setVisibility(View.VISIBLE);
        } else {
            dob.setVisibility(View.GONE);
            dobField.setVisibility(View.GONE);
        }

        // Every touch on the date field calls showDialog(0), which Activity routes to
        // onCreateDialog with id 0. Returning false lets the EditText still handle the touch and
        // take focus.
        dob.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (v == dob)
                    showDialog(0);
                return false;
            }
        });

        // On focus, the soft keyboard is hidden and the input type set to TYPE_NULL, so the field
        // only gets text from the date picker.
        dob.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    dob.setInputType(InputType.TYPE_NULL);
                }
            }

        });
    }

    public void initView() {

        cross = findViewById(R.id.forgotBack);
        username = findViewById(R.id.forgotUserId);
        dob = findViewById(R.id.forgotDob);
        dobField = findViewById(R.id.enter_dob);
        validationUtils = new ValidationUtils(this);
        forgot = findViewById(R.id.forgot_submit);
        frame = findViewById(R.id.activity_forgot_password);


        cross.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        forgot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                submitForm();

            }
        });


    }

    /**
     * The progress dialog is shown before validation; the final else dismisses it when validation
     * fails.
     */
    public void submitForm() {
        pd.show();
        if (isValidData()) {
            JSONObject jsonObj = new JSONObject();
            try {
                // The body always sends type "2", whatever type came in the Intent.
                jsonObj.put("type", "2");
                jsonObj.put("userName", username.getText().toString());
                // The date is sent only for the three types, and it may be an empty string because
                // isValidData checks only the username.
                if (type.equals("5")|| type.equals("4") || type.equals("1")) {
                    jsonObj.put("dateOfBirth", dob.getText().toString());
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

            // The PUT goes to ApiUtil.BASE_UPDATE_DEVICE with no Authorization header, since no
            // user token is used here.
            AndroidNetworking.put(ApiUtil.BASE_UPDATE_DEVICE)
                    .setPriority(Priority.HIGH)
                    .addJSONObjectBody(jsonObj)
                    .addHeaders("Content-Type", "application/json; charset=utf-8")
                    .build().getAsJSONObject(new JSONObjectRequestListener() {
                @Override
                public void onResponse(JSONObject response) {
                    try {
                        Log.e("Response", response.toString());
                        // Code 10 shows a message that depends on the type and then finishes.
                        // Other codes show the server message and stay. A missing or non-numeric
                        // code falls into the catch.
                        if (Integer.parseInt(response.getString("code")) == 10) {
                            if (type.equals("5")|| type.equals("4")
                                    || type.equals("1")) {
                                Utility.ShowLongNotification(ForgotPassword.this, "Your username has been set as your password");
                            } else {
                                Utility.ShowLongNotification(ForgotPassword.this, "Request for reset password has been sent.");
                            }
                            finish();
                        } else {
                            Utility.ShowLongNotification(ForgotPassword.this, response.getString("message"));
                            pd.dismiss();
                        }
                        pd.dismiss();
                    } catch (Exception e) {
                        Utility.ShowLongNotification(ForgotPassword.this, "Please try again later.");
                        Log.e("Except", e.getMessage());
                        pd.dismiss();
                    }
                }

                @Override
                public void onError(ANError error) {
                    Log.e("Error", String.valueOf(error.getMessage()));
                    // Retry shows the dialog, revalidates the current username and calls
                    // submitForm again, which repeats the whole request.
                    Snackbar.make(frame, "No internet connection!", Snackbar.LENGTH_LONG)
                            .setAction("Retry", new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    pd.show();
                                    if (isValidData())
                                        submitForm();
                                    else pd.dismiss();
                                }
                            }).setActionTextColor(Color.GREEN).show();
                    pd.dismiss();

                }
            });
        } else pd.dismiss();


    }

    /**
     * valid becomes false when validationUtils.isEmptyEditText returns false for the username
     * text; the date of birth is never checked.
     */
    private boolean isValidData() {
        boolean valid = true;

        if (!validationUtils.isEmptyEditText(username.getText().toString())) {
            username.setError("Enter the username.");
            requestFocus(username);
            valid = false;
        }

        return valid;
    }

    /**
     * The keyboard is forced visible only if the view actually took focus.
     */
    private void requestFocus(View view) {
        if (view.requestFocus()) {
            this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        DatePickerDialog dialog = null;

        final Calendar c = Calendar.getInstance();
        int cyear = c.get(Calendar.YEAR);
        int cmonth = c.get(Calendar.MONTH);
        int cday = c.get(Calendar.DAY_OF_MONTH);

        switch (id) {
            case 0:
                // create a new DatePickerDialog with values you want to show
                dialog = new DatePickerDialog(this, mDateSetListener, cyear, cmonth, cday);
                // latest selectable birth date is 18 years ago
                c.add(Calendar.YEAR, -18);
                dialog.getDatePicker().setMaxDate(c.getTimeInMillis());
                break;
            default:
                break;
        }
        return dialog;
    }

    /**
     * The picker's month is zero-based, so it adds 1 and pads only when monthOfYear is below 9.
     * For example, day 5 with monthOfYear 2 gives "05/03/" followed by the year.
     */
    private DatePickerDialog.OnDateSetListener mDateSetListener =
            new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker view,
                                      int year, int monthOfYear, int dayOfMonth) {
                    String day = "" + dayOfMonth;
                    String month = "" + (monthOfYear + 1);
                    String yearr = "" + year;
                    if (dayOfMonth < 10) {

                        day = "0" + day;
                    }
                    if (monthOfYear < 9) {

                        month = "0" + month;
                    }
                    String date_selected = day + "/" + month + "/" + yearr;
                    dob.setText(date_selected);
                }
            };

}
