/*
 * Creates an account from an employee ID, two password fields and a date of birth, then logs in at
 * once and opens the home screen for the returned user type. Each field's MyTextWatcher reruns
 * that field's validate method on every edit, and those methods set the validated1-4 flags that
 * enable the Sign up button. submitForm checks the fields and the password match again, then
 * createUser posts the signup. On success it posts a login with the same credentials, stores the
 * reply in "userDetails" and PreferenceManager, and routes by type.
 */
package com.sylavik.contractorsclub.activities;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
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

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.jacksonandroidnetworking.JacksonParserFactory;
import com.sylavik.contractorsclub.R;
import com.sylavik.contractorsclub.common.PreferenceManager;
import com.sylavik.contractorsclub.utils.ApiUtil;
import com.sylavik.contractorsclub.utils.Utility;

import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class SignupActivity extends AppCompatActivity {

    TextInputLayout empIdLayout, password1Layout, password2Layout, dojLayout;
    EditText empId, password1, password2;
    EditText doj;
    SharedPreferences sharedpreferences;

    RelativeLayout frame;
    Context context;
    LinearLayout cross;
    Button signup;
    ProgressDialog pd;
    /**
     * Per-field state: 2 means not yet valid, 1 means valid. All start at 2, so the button stays
     * disabled until every field has been edited into a valid state.
     */
    int validated1 = 2, validated2 = 2, validated3 = 2, validated4 = 2;
    String type;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signup);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // Initializes the networking library and sets Jackson as its parser before this screen
        // sends any request.
        AndroidNetworking.initialize(getApplicationContext());
        AndroidNetworking.setParserFactory(new JacksonParserFactory());
        pd = new ProgressDialog(SignupActivity.this);
        pd.setCancelable(false);
        pd.setMessage("Please wait...");
        // Null when the launching Intent has no "type" extra; the value is sent unchanged in the
        // signup body.
        type = getIntent().getStringExtra("type");
        Log.e("Type", type + " hi");
        sharedpreferences = getSharedPreferences("userDetails", MODE_PRIVATE);
        initViews();
    }

    public void initViews() {
        empIdLayout = findViewById(R.id.input_layout_empid);
        password1Layout = findViewById(R.id.input_layout_password1);
        password2Layout = findViewById(R.id.input_layout_password2);
        frame = findViewById(R.id.activity_signup);
        dojLayout = findViewById(R.id.input_layout_doj);
        empId = findViewById(R.id.input_empid);
        empId.setFilters(new InputFilter[] { new InputFilter.AllCaps() });
        password1 = findViewById(R.id.input_password1);
        password2 = findViewById(R.id.input_password2);
        doj = findViewById(R.id.input_doj);
        signup = findViewById(R.id.btn_signup_proceed);
        cross = findViewById(R.id.signupBack);
        // Starts disabled and half transparent (alpha 128 of 255); MyTextWatcher flips both once
        // all four flags read 1.
        signup.setEnabled(false);
        signup.getBackground().setAlpha(128);

        doj.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Touching the date field opens dialog 0, the date picker built in onCreateDialog.
                // Returning false lets normal touch handling, such as taking focus, still run.
                if (v == doj) {
                    showDialog(0);
                }
                return false;
            }
        });
        doj.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // When the date field gains focus, the keyboard is hidden and the input type is
                // set to TYPE_NULL, so the date can only come from the picker.
                if (hasFocus) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    doj.setInputType(InputType.TYPE_NULL);
                }
            }
        });
        empId.addTextChangedListener(new MyTextWatcher(empId));
        password1.addTextChangedListener(new MyTextWatcher(password1));
        password2.addTextChangedListener(new MyTextWatcher(password2));
        doj.addTextChangedListener(new MyTextWatcher(doj));
        context = getApplicationContext();
        signup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitForm();
            }
        });
        cross.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    public void submitForm() {
        // The button is hidden while work is in progress, and each failing branch below shows it
        // again and dismisses the dialog.
        pd.show();
        signup.setVisibility(View.GONE);
        // The && chain stops at the first failing validator, so only that field gets its error and
        // focus.
        if (!(validateEmployee() && validatePassword1() && validatePassword2() && validateDoj())) {
            signup.setVisibility(View.VISIBLE);
            pd.dismiss();
        } else if (!(password1.getText().toString().equals(password2.getText().toString()))) {
            password2Layout.setErrorEnabled(true);
            SignupActivity.this.requestFocus(password2);
            password2.getBackground().setColorFilter(Color.RED, PorterDuff.Mode.DARKEN);
            password2Layout.setError("Both passwords do not match.");
            signup.setVisibility(View.VISIBLE);
            pd.dismiss();
        } else {
            InputMethodManager inputManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            // getCurrentFocus returns null when no view holds focus, so the keyboard is hidden
            // only when one does.
            if (getCurrentFocus() != null)
                inputManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            createUser();
        }
    }


    /**
     * Posts the signup body. On code 10 it chains a login request using the same employee ID and
     * first password, and only the login reply decides where the user goes next.
     */
    public void createUser() {
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("userName", empId.getText().toString());
            jsonObj.put("password", password1.getText().toString());
            jsonObj.put("confirmPassword", password2.getText().toString());
            jsonObj.put("dateOfBirth", doj.getText().toString());
            jsonObj.put("type", type);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        AndroidNetworking.post(ApiUtil.BASE_SIGNUP)
                .setPriority(Priority.HIGH)
                .addJSONObjectBody(jsonObj)
                .addHeaders("Content-Type", "application/json; charset=utf-8")
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            Log.e("Response", response.toString());
                            // Code 10 counts as success for the signup; a missing or non-numeric
                            // code throws into the catch below.
                            if (Integer.parseInt(response.getString("code")) == 10) {
                                Utility.ShowLongNotification(SignupActivity.this, "Your account has been created successully!");
                                JSONObject jsonObj = new JSONObject();
                                try {
                                    jsonObj.put("userName", empId.getText().toString());
                                    jsonObj.put("password", password1.getText().toString());
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                AndroidNetworking.post(ApiUtil.BASE_LOGIN)
                                        .setPriority(Priority.HIGH)
                                        .addJSONObjectBody(jsonObj)
                                        .addHeaders("Content-Type", "application/json; charset=utf-8")
                                        .build()
                                        .getAsJSONObject(new JSONObjectRequestListener() {
                                            @Override
                                            public void onResponse(JSONObject response) {
                                                try {
                                                    // The login response carries the session token, so only the code is logged
                                                    Log.e("Response", "code " + response.optString("code"));
                                                    if (Integer.parseInt(response.getString("code")) == 10) {
                                                        Utility.ShowLongNotification(SignupActivity.this, "Successfully logged in.");
                                                        SharedPreferences.Editor editor = sharedpreferences.edit();
                                                        editor.clear();
                                                        editor.apply();
                                                        // The same editor was cleared and applied just
                                                        // above, so after this apply the saved details hold
                                                        // only this session's token, user name, password,
                                                        // type and id.
                                                        editor.putString("token", response.getString("token"));
                                                        editor.putString("userName", empId.getText().toString());
                                                        editor.putString("password", password1.getText().toString());
                                                        editor.putString("type", response.getString("type"));
                                                        editor.putString("id", response.getString("id"));
                                                        editor.apply();
                                                        // The same values are also handed to
                                                        // PreferenceManager, so both stores describe the new
                                                        // session.
                                                        PreferenceManager.getInstance().setUserToken(response.getString("token"));
                                                        PreferenceManager.getInstance().setUserId(response.getString("id"));
                                                        PreferenceManager.getInstance().setUserName(empId.getText().toString());
                                                        PreferenceManager.getInstance().setUserType(response.getString("type"));
                                                        // Routes by the type from the login reply, not the
                                                        // one sent with the signup. Types "1", "3", "4" and
                                                        // "5" each open their own home screen with the token
                                                        // as an extra, and "3" also passes isLoggedIn as
                                                        // firstTime. Any other type keeps the user here with
                                                        // the button shown.
                                                        switch (response.getString("type")) {
                                                            case "1":
                                                                // Each known type calls finish on LoginSignup.fa
                                                                // before opening its home screen, then finishes this
                                                                // activity.
                                                                LoginSignup.fa.finish();
                                                                Intent intent = new Intent(SignupActivity.this, ExecutiveHomeActivity.class);
                                                                intent.putExtra("token", response.getString("token"));
                                                                pd.dismiss();
                                                                startActivity(intent);
                                                                finish();
                                                                break;
                                                            case "3":
                                                                LoginSignup.fa.finish();
                                                                Intent intent3 = new Intent(SignupActivity.this, PainterHomeActivity.class);
                                                                intent3.putExtra("token", response.getString("token"));
                                                                intent3.putExtra("firstTime", response.getString("isLoggedIn"));
                                                                pd.dismiss();
                                                                startActivity(intent3);
                                                                finish();
                                                                break;
                                                            case "4":
                                                                LoginSignup.fa.finish();
                                                                Intent intent4 = new Intent(SignupActivity.this, AreaManagerHomeActivity.class);
                                                                intent4.putExtra("token", response.getString("token"));
                                                                pd.dismiss();
                                                                startActivity(intent4);
                                                                finish();
                                                                break;
                                                            case "5":
                                                                LoginSignup.fa.finish();
                                                                Intent intent5 = new Intent(SignupActivity.this, ZonalManagerHomeActivity.class);
                                                                intent5.putExtra("token", response.getString("token"));
                                                                pd.dismiss();
                                                                startActivity(intent5);
                                                                finish();
                                                                break;
                                                            default:
                                                                signup.setVisibility(View.VISIBLE);
                                                                pd.dismiss();
                                                                break;
                                                        }
                                                    } else {
                                                        Utility.ShowLongNotification(SignupActivity.this, response.getString("message"));
                                                    }
                                                    // Runs after the switch in every code-10 case as
                                                    // well as after a failure message, so the dialog is
                                                    // dismissed and the button shown even when a home
                                                    // screen has been started.
                                                    pd.dismiss();
                                                    signup.setVisibility(View.VISIBLE);
                                                } catch (Exception e) {
                                                    Utility.ShowLongNotification(SignupActivity.this, "Please try again later.");
                                                    Log.e("Except", e.getMessage());
                                                    signup.setVisibility(View.VISIBLE);
                                                    pd.dismiss();
                                                }
                                            }

                                            @Override
                                            public void onError(ANError error) {
                                                Log.e("Error", String.valueOf(error.getMessage()));
                                                // The account exists by now: Retry sends the log in again, not the signup.
                                                final JSONObjectRequestListener login = this;
                                                Snackbar.make(frame, "No internet connection!", Snackbar.LENGTH_LONG)
                                                        .setAction("Retry", new View.OnClickListener() {
                                                            @Override
                                                            public void onClick(View v) {
                                                                // Shown again because onError dismissed it right
                                                                // after showing the Snackbar.
                                                                pd.show();
                                                                AndroidNetworking.post(ApiUtil.BASE_LOGIN)
                                                                        .setPriority(Priority.HIGH)
                                                                        .addJSONObjectBody(jsonObj)
                                                                        .addHeaders("Content-Type", "application/json; charset=utf-8")
                                                                        .build()
                                                                        .getAsJSONObject(login);
                                                            }
                                                        })
                                                        .setActionTextColor(Color.GREEN)
                                                        .show();
                                                signup.setVisibility(View.VISIBLE);
                                                pd.dismiss();
                                            }
                                        });
                            } else {
                                Utility.ShowLongNotification(SignupActivity.this, response.getString("message"));
                            }
                            // Reached in both branches: after a failure message, or right after
                            // the login request is handed to the networking library. That library
                            // answers asynchronously, so the dialog closes before the login reply
                            // arrives.
                            signup.setVisibility(View.VISIBLE);
                            pd.dismiss();
                        } catch (Exception e) {
                            Utility.ShowLongNotification(SignupActivity.this, "Please try again later.");
                            Log.e("Except", e.getMessage());
                            signup.setVisibility(View.VISIBLE);
                            pd.dismiss();
                        }
                    }

                    @Override
                    public void onError(ANError error) {
                        // A failed signup request shows only a generic message and offers no
                        // Retry.
                        Log.e("Error", String.valueOf(error.getMessage()));
                        Utility.ShowLongNotification(SignupActivity.this, "Please try again later.");
                        signup.setVisibility(View.VISIBLE);
                        pd.dismiss();
                    }
                });
    }

    /**
     * Method to validate the employee ID
     */
    private boolean validateEmployee() {
        // Trimmed, so an ID of only spaces counts as empty. On failure the field is tinted red,
        // focused and given an error, and validated1 drops back to 2.
        if (empId.getText().toString().trim().isEmpty()) {
            validated1 = 2;
            empIdLayout.setErrorEnabled(true);
            SignupActivity.this.requestFocus(empId);
            empId.getBackground().setColorFilter(Color.RED, PorterDuff.Mode.DARKEN);
            empIdLayout.setError("Please enter your employee ID.");
            return false;
        } else {
            validated1 = 1;
            empIdLayout.setErrorEnabled(false);
        }
        return true;
    }

    /**
     * Method to validate the password
     */
    private boolean validatePassword1() {
        // Trimmed emptiness check that sets validated2. A password of only spaces fails here,
        // while the match check in submitForm compares the untrimmed text.
        if (password1.getText().toString().trim().isEmpty()) {
            validated2 = 2;
            password1Layout.setErrorEnabled(true);
            SignupActivity.this.requestFocus(password1);
            password1.getBackground().setColorFilter(Color.RED, PorterDuff.Mode.DARKEN);
            password1Layout.setError("Please enter a password.");
            return false;
        } else if (password1.getText().toString().trim().length() < 1) {
            validated2 = 2;
            password1Layout.setErrorEnabled(true);
            SignupActivity.this.requestFocus(password1);
            password1.getBackground().setColorFilter(Color.RED, PorterDuff.Mode.DARKEN);
            password1Layout.setError("Password cannot be blank.");
            return false;
        } else {
            validated2 = 1;
            password1Layout.setErrorEnabled(false);
        }
        return true;
    }

    /**
     * Method to validate the confirmation password
     */
    private boolean validatePassword2() {
        // Checks only that the confirmation is not blank; the match against password1 is done in
        // submitForm.
        if (password2.getText().toString().trim().isEmpty()) {
            validated3 = 2;
            password2Layout.setErrorEnabled(true);
            SignupActivity.this.requestFocus(password2);
            password2.getBackground().setColorFilter(Color.RED, PorterDuff.Mode.DARKEN);
            password2Layout.setError("Please enter a password.");
            return false;
        } else {
            validated3 = 1;
            password2Layout.setErrorEnabled(false);
        }
        return true;
    }

    private boolean validateDoj() {
        // The text comes from the date picker as day/month/year; this only checks that a date has
        // been picked.
        if (doj.getText().toString().trim().isEmpty()) {
            validated4 = 2;
            dojLayout.setErrorEnabled(true);
            SignupActivity.this.requestFocus(doj);
            doj.getBackground().setColorFilter(Color.RED, PorterDuff.Mode.DARKEN);
            dojLayout.setError("Please enter your date of birth.");
            return false;
        } else {
            validated4 = 1;
            dojLayout.setErrorEnabled(false);
        }
        return true;
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        final Calendar c = Calendar.getInstance();
        int cyear = c.get(Calendar.YEAR);
        int cmonth = c.get(Calendar.MONTH);
        int cday = c.get(Calendar.DAY_OF_MONTH);
        DatePickerDialog db = null;
        Date newDate = new Date();
        switch (id) {
            case 0:
                // Opens on today's date, and setMaxDate with the current time stops future dates
                // from being picked.
                db = new DatePickerDialog(this, mDateSetListener, cyear, cmonth, cday);
                db.getDatePicker().setMaxDate(newDate.getTime());
                return db;
        }
        return null;
    }

    private DatePickerDialog.OnDateSetListener mDateSetListener =
            new DatePickerDialog.OnDateSetListener() {

                @Override
                public void onDateSet(DatePicker view, int year, int monthOfYear,
                                      int dayOfMonth) {
                    // monthOfYear is zero-based, so 1 is added, and single-digit parts get a
                    // leading zero. For example, year 1990, monthOfYear 2 and dayOfMonth 5 give
                    // "05/03/1990".
                    String day = String.valueOf(dayOfMonth);
                    String month = String.valueOf(monthOfYear + 1);
                    String yearr = String.valueOf(year);
                    if (dayOfMonth < 10) {
                        day = "0" + day;
                    }
                    // A monthOfYear below 9 means the displayed month, one higher, is below 10.
                    if (monthOfYear < 9) {
                        month = "0" + month;
                    }
                    String date_selected = day + "/" + month + "/" + yearr;
                    // Setting the text fires the field's MyTextWatcher, which validates the date
                    // and updates the button.
                    doj.setText(date_selected);
                }
            };


    private void requestFocus(View view) {
        // The soft keyboard is forced visible only when the view actually took focus.
        if (view.requestFocus()) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    /**
     * Bound to one field. On each edit it reruns only that field's validator and recomputes the
     * button from all four flags, so the other fields keep their last flag values.
     */
    private class MyTextWatcher implements TextWatcher {
        private View view;

        private MyTextWatcher(View view) {
            this.view = view;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Same dispatch and button update as afterTextChanged, so each edit validates the
            // field twice.
            switch (view.getId()) {
                case R.id.input_empid:
                    validateEmployee();
                    break;
                case R.id.input_doj:
                    validateDoj();
                    break;
                case R.id.input_password1:
                    validatePassword1();
                    break;
                case R.id.input_password2:
                    validatePassword2();
                    break;
            }
            // The button is enabled and fully opaque only when all four flags are 1; otherwise it
            // is disabled at alpha 128.
            if (validated1 == 1 && validated2 == 1 && validated3 == 1 && validated4 == 1) {
                signup.setEnabled(true);
                signup.getBackground().setAlpha(255);
            } else {
                signup.setEnabled(false);
                signup.getBackground().setAlpha(128);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
            switch (view.getId()) {
                case R.id.input_empid:
                    validateEmployee();
                    break;
                case R.id.input_doj:
                    validateDoj();
                    break;
                case R.id.input_password1:
                    validatePassword1();
                    break;
                case R.id.input_password2:
                    validatePassword2();
                    break;
            }
            if (validated1 == 1 && validated2 == 1 && validated3 == 1 && validated4 == 1) {
                signup.setEnabled(true);
                signup.getBackground().setAlpha(255);
            } else {
                signup.setEnabled(false);
                signup.getBackground().setAlpha(128);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // finish is also called explicitly after the default back handling.
        super.onBackPressed();
        finish();
    }
}
