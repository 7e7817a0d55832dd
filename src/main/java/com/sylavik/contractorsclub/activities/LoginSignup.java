/*
 * Acts as the entry screen: it either signs the user in with credentials saved by an earlier
 * session or offers Login and Sign Up buttons. onCreate sets up the networking library, then
 * checkIsLoggedIn hides the buttons and posts the saved credentials. A response with code 10
 * rewrites the "userDetails" preferences, starts MyAsyncTask to send the device token, and opens
 * the home screen matching the returned type; any failure shows the buttons again. Sign Up first
 * asks for a designation and passes it to SignupActivity as a "type" extra, while Login opens
 * LoginActivity; both close this screen.
 */
package com.sylavik.contractorsclub.activities;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.jacksonandroidnetworking.JacksonParserFactory;
import com.sylavik.contractorsclub.R;
import com.sylavik.contractorsclub.utils.ApiUtil;
import com.sylavik.contractorsclub.utils.Utility;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginSignup extends AppCompatActivity {
    Button loginBtn, signupBtn;
    /**
     * Static handle set to the current instance in onCreate; the auto-login callback finishes it
     * along with this instance before a home screen opens.
     */
    public static Activity fa;
    /**
     * Holds the Login and Sign Up buttons; hidden while an automatic login is pending and shown
     * again when it fails.
     */
    LinearLayout loginsignup;
    TextView tvVersion;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_signup);

        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // Set up before checkIsLoggedIn, which may send a request straight away.
        AndroidNetworking.initialize(getApplicationContext(), Utility.okhttp());
        AndroidNetworking.setParserFactory(new JacksonParserFactory());

        // Assigned before checkIsLoggedIn so the login callback can finish this instance through
        // fa.
        fa = this;
        loginsignup = findViewById(R.id.activity_login_signup);
        tvVersion = findViewById(R.id.tv_version);
        tvVersion.setText("v2.6.0");
        // Runs after loginsignup is looked up because it may hide that layout; initViews must
        // still run before the listeners below are attached, or loginBtn and signupBtn would be
        // null.
        checkIsLoggedIn();
        initViews();

        //Open Signup activity
        signupBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Intent intent = new Intent(LoginSignup.this, SignupActivity.class);
                // Row order fixes the type codes sent below: row 0 maps to "5", row 1 to "4", row
                // 2 to "1".
                CharSequence[] items = {"Zonal Manager", "Area Manager", "Sales Executive"};
                // Row 1 starts checked and no per-row listener is set, so the choice is read from
                // the list view only when Sign Up is pressed; leaving the default reads position 1
                // and sends "type" as "4".
                new AlertDialog.Builder(LoginSignup.this)
                        .setTitle("Select your designation")
                        .setSingleChoiceItems(items, 1, null)
                        .setPositiveButton("Sign Up", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                int selectedPosition = ((AlertDialog) dialog).getListView().getCheckedItemPosition();
                                switch (selectedPosition) {
                                    case 0:
                                        intent.putExtra("type", "5");
                                        break;
                                    case 1:
                                        intent.putExtra("type", "4");
                                        break;
                                    case 2:
                                        intent.putExtra("type", "1");
                                        break;
                                    // Any position other than 0 to 2 adds no "type" extra, but the
                                    // signup screen still opens.
                                    default:
                            }
                            startActivity(intent);
                            // Removes this screen from the back stack, so Back from signup does
                            // not return here.
                            finish();
                        }
                    })
                    .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .show();
            }
        });

        loginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LoginSignup.this, LoginActivity.class);
                startActivity(intent);
                finish();
            }
        });
    }

    private void checkIsLoggedIn() {
        // Send user to home activity if stored preferences have values.
        final SharedPreferences sharedpreferences = getSharedPreferences("userDetails", Context.MODE_PRIVATE);
        final String userName = sharedpreferences.getString("userName", "");
        final String password = sharedpreferences.getString("password", "");
        if (!userName.equals("") && !password.equals("")) {
            // The buttons stay hidden until the response arrives; every failure path below makes
            // them visible again.
            loginsignup.setVisibility(View.GONE);
            JSONObject jsonObj = new JSONObject();
            try {
                jsonObj.put("userName", userName);
                jsonObj.put("password", password);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Posts the saved userName and password to the login endpoint; the callbacks run
            // later, after onCreate has returned.
            AndroidNetworking.post(ApiUtil.BASE_LOGIN)
                    .setPriority(Priority.HIGH)
                    .addJSONObjectBody(jsonObj)
                    .addHeaders("Content-Type", "application/json; charset=utf-8")
                    .build()
                    .getAsJSONObject(new JSONObjectRequestListener() {
                        @Override
                        public void onResponse(JSONObject response) {
                            try {
                                // The response carries the auth token, so only the code is logged
                                Log.e("Response", "code " + response.optString("code"));

                                // Code 10 is the only success value; a non-numeric code makes
                                // parseInt throw, which the catch below handles like any other
                                // failure.
                                if (Integer.parseInt(response.getString("code")) == 10) {
                                    SharedPreferences.Editor editor = sharedpreferences.edit();
                                    // Clearing and applying first drops every key left from the
                                    // earlier session, so only the keys written next remain.
                                    editor.clear();
                                    editor.apply();

                                    editor.putString("token", response.getString("token"));
                                    editor.putString("userName", userName);
                                    editor.putString("password", password);

                                    // Type "6" responses store no "id", so after the clear above
                                    // that key is absent for those users.
                                    if(!response.getString("type").equals("6")){
                                        editor.putString("id", response.getString("id"));
                                    }

                                    editor.apply();
                                    // Sends the stored device token with the new auth token on a
                                    // background task; execute returns at once, so the navigation
                                    // below is not delayed.
                                    new MyAsyncTask().execute(response.getString("token"));

                                    // Each type opens its own home screen with the token as an
                                    // extra; for example type "4" opens AreaManagerHomeActivity.
                                    // Both fa and this instance are finished.
                                    switch (response.getString("type")) {
                                        case "1": {
                                            //Go to Executive Homepage
                                            fa.finish();
                                            Intent intent = new Intent(LoginSignup.this, ExecutiveHomeActivity.class);
                                            intent.putExtra("token", response.getString("token"));
                                            startActivity(intent);
                                            finish();
                                            break;
                                        }
                                        case "2": {
                                            //Go to Dealer Homepage
                                            fa.finish();
                                            Intent intent = new Intent(LoginSignup.this, DealerHome.class);
                                            intent.putExtra("token", response.getString("token"));
                                            startActivity(intent);
                                            finish();
                                            break;
                                        }
                                        case "3": {
                                            //Go to Painter Homepage
                                            fa.finish();
                                            Intent intent = new Intent(LoginSignup.this, PainterHomeActivity.class);
                                            intent.putExtra("token", response.getString("token"));
                                            startActivity(intent);
                                            finish();
                                            break;
                                        }
                                        case "4": {
                                            //Go to AreaManager Homepage
                                            fa.finish();
                                            Intent intent = new Intent(LoginSignup.this, AreaManagerHomeActivity.class);
                                            intent.putExtra("token", response.getString("token"));
                                            startActivity(intent);
                                            finish();
                                            break;
                                        }
                                        case "5": {
                                            //Go to ZonalManager Homepage
                                            fa.finish();
                                            Intent intent = new Intent(LoginSignup.this, ZonalManagerHomeActivity.class);
                                            intent.putExtra("token", response.getString("token"));
                                            startActivity(intent);
                                            finish();
                                            break;
                                        }
                                        case "6":{
                                            //Go to Admin Homepage
                                            fa.finish();
                                            Intent intent = new Intent(LoginSignup.this, AdminHomeActivity.class);
                                            intent.putExtra("token", response.getString("token"));
                                            startActivity(intent);
                                            finish();
                                            break;
                                        }
                                    }

                                } else {
                                    loginsignup.setVisibility(View.VISIBLE);
                                }
                            } catch (Exception e) {
                                // Any missing field or parse error lands here and restores the
                                // buttons so the user can log in by hand.
                                Log.e("Except", e.getMessage());
                                loginsignup.setVisibility(View.VISIBLE);
                            }
                        }

                        // Network and HTTP failures also restore the buttons; only the message is
                        // logged.
                        @Override
                        public void onError(ANError error) {
                            Log.e("Error", String.valueOf(error.getMessage()));
                            loginsignup.setVisibility(View.VISIBLE);
                        }
                    });
        }
    }

    // Initialize the view components.
    public void initViews() {
        loginBtn = findViewById(R.id.btn_login);
        signupBtn = findViewById(R.id.btn_signup);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * The Integer progress and Double result are unused; doInBackground always returns null and
     * only passes the token to postData.
     */
    private class MyAsyncTask extends AsyncTask<String, Integer, Double> {

        @Override
        protected Double doInBackground(String... params) {
            postData(params[0]);
            return null;
        }

        private void postData(final String token) {
            // The device token comes from the separate "deviceToken" preferences file; if none is
            // stored, the default value is sent.
            SharedPreferences prefsToken = getSharedPreferences("deviceToken", Context.MODE_PRIVATE);
            String deviceToken = prefsToken.getString("token", "");
            Log.e("Tok", deviceToken + " hi");
            JSONObject jsonObj = new JSONObject();
            try {
                jsonObj.put("deviceToken", deviceToken);
                // deviceType is sent as the number 1 and type as the string "1", whatever type the
                // login returned.
                jsonObj.put("deviceType", 1);
                jsonObj.put("type", "1");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Authorised with the auth token handed in from the login response rather than one
            // read from preferences.
            AndroidNetworking.put(ApiUtil.BASE_UPDATE_DEVICE)
                    .setPriority(Priority.HIGH)
                    .addJSONObjectBody(jsonObj)
                    .addHeaders("Content-Type", "application/json; charset=utf-8")
                    .addHeaders("Authorization", "Bearer " + token)
                    .build()
                    .getAsJSONObject(new JSONObjectRequestListener() {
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
                            Log.e("Error", String.valueOf(error.getMessage()));
                            // Each failure starts a fresh task with the same token, so the update
                            // is sent again after every failed attempt.
                            new MyAsyncTask().execute(token);
                        }
                    });
        }
    }
}
