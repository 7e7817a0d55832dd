/*
 * Signs a user in with an ID and password, then opens the home screen that matches the user type
 * the server returns. Text watchers re-check both fields on every edit and record each result in a
 * flag, and those two flags alone decide whether the login button is enabled. Pressing the button
 * validates again, shows a blocking progress dialog and posts the credentials. On success the
 * token, id and type are written both to the "userDetails" preferences and to the
 * PreferenceManager singleton. A background task then registers the stored device token with the
 * server, and the matching home activity starts before this one finishes. The forgot-password link
 * asks for a designation first and passes its type code on to ForgotPassword.
 */
package com.sylavik.contractorsclub.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.sylavik.contractorsclub.R;
import com.sylavik.contractorsclub.common.PreferenceManager;
import com.sylavik.contractorsclub.utils.ApiUtil;
import com.sylavik.contractorsclub.utils.Utility;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends AppCompatActivity {

    private final String TAG = this.getClass().getSimpleName();
    /**
     * Private "userDetails" store, opened in onCreate; it is cleared and rewritten on every
     * successful login.
     */
    SharedPreferences sharedpreferences;

    /**
     * Validation flags for the ID and password fields: 1 means the last check passed, 2 means it
     * failed or has not run yet. Both start at 2, so the button stays disabled until each field
     * has been edited to a non-blank value.
     */
    int validated1 = 2;
    int validated2 = 2;

    EditText empId, password;

    RelativeLayout frame;
    /**
     * Non-cancellable dialog held up for a whole login attempt; every exit path of submitForm and
     * the request callbacks dismisses it.
     */
    ProgressDialog pd;

    /**
     * Application context, set in initViews; submitForm uses it to look up the input method
     * service.
     */
    Context context;

    TextInputLayout empIdLayout, passwordLayout;

    Button login;

    LinearLayout cross;

    TextView forgot;
    TextView tvVersion;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        pd = new ProgressDialog(this);
        pd.setCancelable(false);
        pd.setMessage("Please wait...");

        sharedpreferences = getSharedPreferences("userDetails", Context.MODE_PRIVATE);

        // Done once per creation, ahead of the getInstance() calls in the login response handler.
        PreferenceManager.initInstance(getApplicationContext());

        initViews();
    }

    public void initViews() {
        empIdLayout = findViewById(R.id.input_layout_empid_login);
        passwordLayout = findViewById(R.id.input_layout_password_login);

        forgot = findViewById(R.id.forgot_password);
        forgot.setTextColor(Color.BLUE);
        frame = findViewById(R.id.activity_login);
        empId = findViewById(R.id.input_empid_login);
        // The AllCaps filter upper-cases the text as it is entered, so loginUser sends the ID in
        // capitals.
        empId.setFilters(new InputFilter[] {new InputFilter.AllCaps()});
        password = findViewById(R.id.input_password_login);

        login = findViewById(R.id.btn_login_proceed);
        cross = findViewById(R.id.signinBack);
        tvVersion = findViewById(R.id.tv_version);
        tvVersion.setText("v2.6.0");

        // Starts disabled and half transparent (alpha 128 of 255); MyTextWatcher is the only place
        // that enables it again.
        login.setEnabled(false);
        login.getBackground().setAlpha(128);

        forgot.setOnClickListener(v -> {
            final Intent intent = new Intent(LoginActivity.this, ForgotPassword.class);
            // Order matters: the checked index is mapped by position to a type code below, so
            // reordering this array changes which code ForgotPassword receives.
            final CharSequence[] array = {"Zonal Manager", "Area Manager", "Sales Executive", "Painter"};
            final AlertDialog.Builder builder = new AlertDialog.Builder(LoginActivity.this)
                    .setTitle("Select your designation")
                    .setSingleChoiceItems(array, 1, null)
                    .setPositiveButton("Continue", (dialogInterface, n) -> {
                        int position = ((AlertDialog)dialogInterface).getListView().getCheckedItemPosition();
                        // Example: choosing "Sales Executive" gives position 2, so the intent
                        // carries type "1"; "Zonal Manager" at position 0 carries "5".
                        switch (position) {
                            case 0:
                                intent.putExtra("type", "5");
                                break;
                            case 1:
                                intent.putExtra("type", "4");
                                break;
                            case 2:
                                intent.putExtra("type", "1");
                                break;
                            case 3:
                                intent.putExtra("type", "3");
                                break;
                        }
                        startActivity(intent);
                    })
                    .setNegativeButton("Cancel", (dialogInterface, n) -> dialogInterface.dismiss());
            builder.show();
        });

        empId.addTextChangedListener(new MyTextWatcher(empId));
        password.addTextChangedListener(new MyTextWatcher(password));

        context = getApplicationContext();

        login.setOnClickListener(v -> submitForm());

        cross.setOnClickListener(view -> finish());
    }

    public void submitForm() {
        // The progress dialog and the hidden button block repeat taps; the else branch restores
        // both when validation fails, and the request callbacks restore them otherwise.
        pd.show();
        login.setVisibility(View.GONE);
        // && short-circuits, so with a blank ID only the ID error shows and the password is not
        // checked on this tap.
        if (validateEmployee() && validatePassword()) {
            InputMethodManager imm = (InputMethodManager) context.getSystemService(INPUT_METHOD_SERVICE);
            // getCurrentFocus can be null when no view holds focus, and then there is no window
            // token to hide the keyboard with.
            if (getCurrentFocus() != null) {
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
            loginUser();
        } else {
            login.setVisibility(View.VISIBLE);
            pd.dismiss();
        }
    }

    /**
     * Sends the current field values as a JSON body and handles the reply on the callback; it does
     * not validate itself, which is why the Snackbar retry goes through submitForm.
     */
    public void loginUser() {
        JSONObject jsonObj = new JSONObject();

        try {
            jsonObj.put("userName",empId.getText().toString());
            jsonObj.put("password",password.getText().toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Log.d(TAG,"Hitting login API "+ " user name "+ empId.getText().toString());
        AndroidNetworking.post(ApiUtil.BASE_LOGIN)
                .setPriority(Priority.HIGH)
                .addJSONObjectBody(jsonObj)
                .addHeaders("Content-Type", "application/json; charset=utf-8")
                .build().getAsJSONObject(new JSONObjectRequestListener() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    Log.e("Response", response.toString());
                    // The code arrives as a string; only a parsed value of 10 counts as success,
                    // and a missing or non-numeric code throws into the catch below, which shows
                    // the generic retry message.
                    if (Integer.parseInt(response.getString("code")) == 10) {
                        Utility.ShowLongNotification(LoginActivity.this, "Successfully logged in.");
                        SharedPreferences.Editor editor = sharedpreferences.edit();
                        // clear() followed by apply() wipes the previous user's keys first, so
                        // nothing from an earlier login survives; the puts below are committed by
                        // the second apply().
                        editor.clear();
                        editor.apply();
                        editor.putString("token", response.getString("token"));
                        editor.putString("userName", empId.getText().toString());
                        editor.putString("password", password.getText().toString());
                        editor.putString("type", response.getString("type"));
                        editor.putString("id", response.getString("id"));
                        editor.apply();
                        // The same values are mirrored into PreferenceManager, so code reading
                        // either store sees the new user.
                        PreferenceManager.getInstance().setUserToken(response.getString("token"));
                        PreferenceManager.getInstance().setUserId(response.getString("id"));
                        PreferenceManager.getInstance().setUserName(empId.getText().toString());
                        PreferenceManager.getInstance().setUserType(response.getString("type"));
                        // Device registration runs off the UI thread and is not awaited;
                        // navigation below goes ahead at once.
                        new MyAsyncTask().execute(response.getString("token"));
                        // Each known type finishes LoginSignup.fa, opens its own home activity
                        // with the token and finishes this screen; types "2" and "3" also pass the
                        // server's isLoggedIn value as firstTime. Any other type starts nothing
                        // and leaves the user here.
                        switch (response.getString("type")) {
                            case "1": {
                                LoginSignup.fa.finish();
                                Intent intent = new Intent(LoginActivity.this, ExecutiveHomeActivity.class);
                                intent.putExtra("token", response.getString("token"));
                                pd.dismiss();
                                startActivity(intent);
                                finish();
                                break;
                            }
                            case "2": {
                                LoginSignup.fa.finish();
                                Intent intent = new Intent(LoginActivity.this, DealerHome.class);
                                intent.putExtra("token", response.getString("token"));
                                intent.putExtra("firstTime", response.getString("isLoggedIn"));
                                pd.dismiss();
                                startActivity(intent);
                                finish();
                                break;
                            }
                            case "3": {
                                LoginSignup.fa.finish();
                                Intent intent = new Intent(LoginActivity.this, PainterHomeActivity.class);
                                intent.putExtra("token", response.getString("token"));
                                intent.putExtra("firstTime", response.getString("isLoggedIn"));
                                pd.dismiss();
                                startActivity(intent);
                                finish();
                                break;
                            }
                            case "4": {
                                LoginSignup.fa.finish();
                                Intent intent = new Intent(LoginActivity.this, AreaManagerHomeActivity.class);
                                intent.putExtra("token", response.getString("token"));
                                pd.dismiss();
                                startActivity(intent);
                                finish();
                                break;
                            }
                            case "5": {
                                LoginSignup.fa.finish();
                                Intent intent = new Intent(LoginActivity.this, ZonalManagerHomeActivity.class);
                                intent.putExtra("token", response.getString("token"));
                                pd.dismiss();
                                startActivity(intent);
                                finish();
                                break;
                            }
                            case "6": {
                                LoginSignup.fa.finish();
                                Intent intent = new Intent(LoginActivity.this, AdminHomeActivity.class);
                                intent.putExtra("token", response.getString("token"));
                                pd.dismiss();
                                startActivity(intent);
                                finish();
                                break;
                            }
                        }
                    } else {
                        Utility.ShowLongNotification(LoginActivity.this, response.getString("message"));
                    }
                    // Runs after the switch even when an activity was started; for an unknown type
                    // or a non-success code this is what brings the button back.
                    pd.dismiss();
                    login.setVisibility(View.VISIBLE);
                } catch (Exception e) {
                    Utility.ShowLongNotification(LoginActivity.this, "Please try again later.");
                    Log.e("Except", e.getMessage());
                    login.setVisibility(View.VISIBLE);
                    pd.dismiss();
                }
            }

            @Override
            public void onError(ANError error) {
                Log.e("Error", String.valueOf(error.getMessage()));
                Snackbar.make(frame, "No internet connection!", Snackbar.LENGTH_LONG)
                        .setAction("Retry", view -> submitForm())
                        .setActionTextColor(Color.GREEN)
                        .show();
                login.setVisibility(View.VISIBLE);
                pd.dismiss();
            }
        });
    }

    /**
     * Sets validated1 as a side effect for the text watcher to read. A blank or whitespace-only ID
     * fails, takes focus, is tinted red and shows an error; otherwise the error text is removed.
     */
    private boolean validateEmployee() {
        if (empId.getText().toString().trim().isEmpty()) {
            validated1 = 2;
            empIdLayout.setErrorEnabled(true);
            requestFocus(empId);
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
     * Same pattern for the password, setting validated2; whitespace-only input such as "   " trims
     * to empty and fails the first test.
     */
    private boolean validatePassword() {
        if (password.getText().toString().trim().isEmpty()) {
            validated2 = 2;
            passwordLayout.setErrorEnabled(true);
            requestFocus(password);
            password.getBackground().setColorFilter(Color.RED, PorterDuff.Mode.DARKEN);
            passwordLayout.setError("Please enter a password.");
            return false;
        } else if (password.getText().toString().trim().length() < 1) {
            validated2 = 2;
            passwordLayout.setErrorEnabled(true);
            requestFocus(password);
            password.getBackground().setColorFilter(Color.RED, PorterDuff.Mode.DARKEN);
            passwordLayout.setError("Password cannot be blank.");
            return false;
        } else {
            validated2 = 1;
            passwordLayout.setErrorEnabled(false);
        }

        return true;
    }

    /**
     * Bound to one field; each change re-runs only that field's check, so the other flag keeps its
     * last value. Because both flags start at 2, typing only in the ID leaves the button disabled
     * until the password has been edited too.
     */
    private class MyTextWatcher implements TextWatcher {
        private View view;
        private MyTextWatcher(View view) {
            this.view = view;
        }

        @Override //unused
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            // The view id chooses which validator runs; the two cases match the ids bound in
            // initViews.
            switch (view.getId()) {
                case R.id.input_empid_login:
                    validateEmployee();
                    break;

                case R.id.input_password_login:
                    validatePassword();
                    break;
            }

            // Both flags must be 1. Example: ID "AB12" with an empty password gives 1 and 2, so
            // the button stays disabled at alpha 128.
            if (validated1 == 1 && validated2 == 1) {
                login.setEnabled(true);
                login.getBackground().setAlpha(255);
            } else {
                login.setEnabled(false);
                login.getBackground().setAlpha(128);
            }
        }

        @Override
        public void afterTextChanged(Editable editable) {
            // Repeats the onTextChanged work so the button state matches the text once the edit is
            // complete.
            switch (view.getId()) {
                case R.id.input_empid_login:
                    validateEmployee();
                    break;

                case R.id.input_password_login:
                    validatePassword();
                    break;
            }

            if (validated1 == 1 && validated2 == 1) {
                login.setEnabled(true);
                login.getBackground().setAlpha(255);
            } else {
                login.setEnabled(false);
                login.getBackground().setAlpha(128);
            }
        }
    }

    /**
     * Runs postData on a background thread; the networking call there is itself asynchronous, so
     * doInBackground returns null right away and no progress is ever published.
     */
    private class MyAsyncTask extends AsyncTask<String, Integer, Double> {

        @Override
        protected Double doInBackground(String... params) {
            postData(params[0]);
            return null;
        }

        private void postData(final String token) {
            // "deviceToken" is a different preferences file from "userDetails", so the clear() at
            // login leaves this value in place.
            String deviceToken = getSharedPreferences("deviceToken", Context.MODE_PRIVATE).getString("token", "");

            JSONObject jsonObj = new JSONObject();

            try {
                jsonObj.put("deviceToken", deviceToken);
                // Both values are fixed here rather than taken from the login response.
                jsonObj.put("deviceType", 1);
                jsonObj.put("type", "1");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            AndroidNetworking.put(ApiUtil.BASE_UPDATE_DEVICE)
                    .setPriority(Priority.HIGH)
                    .addJSONObjectBody(jsonObj)
                    .addHeaders("Content-Type", "application/json; charset=utf-8")
                    .addHeaders("Authorization", "Bearer " + token)
                    .build().getAsJSONObject(new JSONObjectRequestListener() {
                @Override
                public void onResponse(JSONObject response) {
                    try {
                        Log.e("Response", response.toString());

                    } catch (Exception e) {
                        Log.e("Except", e.getMessage());
                    }
                }

                @Override
                public void onError(ANError error) {

                }
            });

        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    /**
     * Moves focus to the failing field and, only if focus was granted, asks for the soft keyboard
     * to be shown for this window.
     */
    private void requestFocus(final View view) {
        if (view.requestFocus()) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }
}
