/*
 * Lets a logged-in user change their password. initView wires the button to submitForm, which runs
 * the checks in isValidData and, if they pass, sends a PUT with the three password values and the
 * saved token. The token is read once in onCreate from the "userDetails" preferences, so it must
 * be stored before this screen opens. A success code clears those preferences and sends the user
 * to LoginSignup. Other codes show the server message, and network errors offer a Retry that calls
 * submitForm again.
 */
package com.sylavik.contractorsclub.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.beltebex.vaidationutils.ValidationUtils;
import com.sylavik.contractorsclub.R;
import com.sylavik.contractorsclub.utils.ApiUtil;
import com.sylavik.contractorsclub.utils.Utility;

import org.json.JSONException;
import org.json.JSONObject;

public class ResetPassword extends AppCompatActivity {
    private ValidationUtils validationUtils;
    EditText oldPass, newPass, confirmPass;
    Button reset;
    String token;
    /**
     * Non-cancelable, so the user can't dismiss it while a request is in flight; every exit path
     * of submitForm and its callbacks dismisses it.
     */
    ProgressDialog pd;
    SharedPreferences sharedpreferences;
    RelativeLayout frame;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_password);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        pd = new ProgressDialog(ResetPassword.this);
        pd.setCancelable(false);
        pd.setMessage("Please wait...");
        sharedpreferences = getSharedPreferences("userDetails", MODE_PRIVATE);
        // Falls back to an empty string when no token is saved, which still yields an
        // Authorization header of just "Bearer ".
        token = sharedpreferences.getString("token", "");
        initView();
    }

    public void initView() {
        oldPass = findViewById(R.id.currentPass);
        newPass = findViewById(R.id.newPass);
        frame = findViewById(R.id.activity_reset_password);
        confirmPass = findViewById(R.id.confirmPass);
        reset = findViewById(R.id.changePassword);
        validationUtils = new ValidationUtils(this);
        reset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitForm();
            }
        });
    }

    /**
     * Checks the fields in order and stops at the first failure, setting that field's error and
     * moving focus to it; returns true only when all four checks pass. A field fails when
     * validationUtils.isEmptyEditText returns false for its text. Mismatched new and confirm
     * values put the error on the new password field, so "abc1" and "abc2" fail here.
     */
    public boolean isValidData() {
        if (!validationUtils.isEmptyEditText(oldPass.getText().toString())) {
            oldPass.setError("Enter old password.");
            requestFocus(oldPass);
        } else if (!validationUtils.isEmptyEditText(newPass.getText().toString())) {
            newPass.setError("Enter new password.");
            requestFocus(newPass);
        } else if (!validationUtils.isEmptyEditText(confirmPass.getText().toString())) {
            confirmPass.setError("Re-enter new password.");
            requestFocus(confirmPass);
        } else if (!(newPass.getText().toString().equals(confirmPass.getText().toString()))) {
            newPass.setError("Passwords do not match.");
            requestFocus(newPass);
        } else {
            return true;
        }
        return false;
    }

    public void submitForm() {
        // Shown before validation, so the invalid branch at the end must dismiss it again.
        pd.show();
        if (isValidData()) {
            JSONObject jsonObj = new JSONObject();
            try {
                // The type is always sent as "1" here, whatever type the user has stored.
                jsonObj.put("type", "1");
                jsonObj.put("oldPassword", oldPass.getText().toString());
                jsonObj.put("newPassword", newPass.getText().toString());
                jsonObj.put("confirmPassword", confirmPass.getText().toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            AndroidNetworking.put(ApiUtil.BASE_RESET_PASSWORD)
                    .setPriority(Priority.HIGH)
                    .addHeaders("Content-Type", "application/json; charset=utf-8")
                    .addHeaders("Authorization", "Bearer " + token)
                    .addJSONObjectBody(jsonObj)
                    .build()
                    .getAsJSONObject(new JSONObjectRequestListener() {
                        @Override
                        public void onResponse(JSONObject response) {
                            try {
                                Log.e("Response", response.toString());
                                // The code arrives as a string and is parsed, and 10 counts as
                                // success. A missing field or a non-numeric code throws and lands
                                // in the catch below.
                                if (Integer.parseInt(response.getString("code")) == 10) {
                                    Utility.ShowLongNotification(ResetPassword.this, "Password changed.");
                                    SharedPreferences sharedpreferences = getSharedPreferences("userDetails", MODE_PRIVATE);
                                    SharedPreferences.Editor editor = sharedpreferences.edit();
                                    // Clearing removes the token and every other saved detail, so
                                    // the user must log in again with the new password.
                                    editor.clear();
                                    editor.apply();
                                    Intent intent = new Intent(ResetPassword.this, LoginSignup.class);
                                    pd.dismiss();
                                    startActivity(intent);
                                    // Finishing removes this screen, so Back from LoginSignup does
                                    // not return here.
                                    finish();
                                } else {
                                    Utility.ShowLongNotification(ResetPassword.this, response.getString("message"));
                                    pd.dismiss();
                                }
                            } catch (Exception e) {
                                Utility.ShowLongNotification(ResetPassword.this, "Please try again later.");
                                Log.e("Except", e.getMessage());
                                pd.dismiss();
                            }
                        }

                        @Override
                        public void onError(ANError error) {
                            Log.e("Error", String.valueOf(error.getMessage()));
                            // Every request error is reported as no connection. Retry re-runs
                            // submitForm, which shows the dialog, validates the fields again and
                            // only then resends.
                            Snackbar.make(frame, "No internet connection!", Snackbar.LENGTH_LONG)
                                    .setAction("Retry", new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            submitForm();
                                        }
                                    })
                                    .setActionTextColor(Color.GREEN)
                                    .show();
                            pd.dismiss();
                        }
                    });
        } else {
            pd.dismiss();
        }

    }

    private void requestFocus(View view) {
        // The soft keyboard is forced visible only when the view really took focus.
        if (view.requestFocus()) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }
}
