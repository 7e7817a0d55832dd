/*
 * Runs the area manager's main screen, unless a running LocationService sends the user straight to
 * DirectionActivity instead. On the normal path onCreate attaches four fragments to one container,
 * binds the views, then wires the bottom bar, which shows one fragment, hides the rest and tracks
 * the visible one in active. Every onStart posts the user's name and id to the home-location
 * endpoint behind a blocking progress dialog, stores the returned coordinates in
 * PreferenceManager, then starts CurrentLocationService. The settings popup leads to password
 * reset or to logout, which wipes stored credentials, stops both location services and removes the
 * geofences tied to GeofenceTransitionsIntentService.
 */
package com.sylavik.contractorsclub.activities;

import android.app.ActivityManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.google.android.gms.location.GeofencingClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.Task;
import com.sylavik.contractorsclub.R;
import com.sylavik.contractorsclub.common.CodeSnippets;
import com.sylavik.contractorsclub.common.PreferenceManager;
import com.sylavik.contractorsclub.fragments.AreaPaintersFragment;
import com.sylavik.contractorsclub.fragments.AreaProjectsFragment;
import com.sylavik.contractorsclub.fragments.AreaSalesFragment;
import com.sylavik.contractorsclub.fragments.HomeFragment;
import com.sylavik.contractorsclub.service.CurrentLocationService;
import com.sylavik.contractorsclub.service.GeofenceErrorMessages;
import com.sylavik.contractorsclub.service.GeofenceTransitionsIntentService;
import com.sylavik.contractorsclub.service.LocationService;
import com.sylavik.contractorsclub.utils.ApiUtil;
import com.sylavik.contractorsclub.utils.Utility;
import com.roughike.bottombar.BottomBar;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Home screen for the area manager: the home menu and the area's executives, projects and
 * painters, as tabs switched by hiding and showing; settings with logout and password reset.
 */
public class AreaManagerHomeActivity extends AppCompatActivity implements View.OnClickListener {

    private BottomBar mBottomBar;
    private Toolbar toolbar;
    private TextView title;
    private AreaSalesFragment salesFragment;
    private AreaProjectsFragment projectsFragment;
    private AreaPaintersFragment paintersFragment;
    private HomeFragment homeFragment;
    private FragmentManager fragmentManager;
    /**
     * The fragment now visible. Every tab switch hides it first and then reassigns it, so it must
     * always hold one of the four added fragments.
     */
    private Fragment active;
    private LinearLayout vLaySetting;
    private RelativeLayout layoutArea;
    /**
     * Created only on the normal onCreate path. callApiHomeLocation shows it, and each response
     * path dismisses it.
     */
    private ProgressDialog mProgressDialogue;
    /**
     * Read only by the service check in onCreate. It is set to true after the hand-off to
     * DirectionActivity and again on every onResume.
     */
    private boolean isDirectionCalled = false;

    /**
     * Matches running services by fully qualified class name only, so any running instance of the
     * class counts.
     */
    public boolean isMyServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        // Walks every running service the system reports, with Integer.MAX_VALUE as the limit, and
        // returns on the first class-name match. The result is false when nothing matches or the
        // list is empty.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // While LocationService is running, this screen hands over to DirectionActivity and closes
        // itself. Calling finish() inside onCreate skips onStart, so callApiHomeLocation never
        // runs on this path, where mProgressDialogue was never created.
        if(isMyServiceRunning(LocationService.class)&&!isDirectionCalled){
            Intent i = new Intent(AreaManagerHomeActivity.this,DirectionActivity.class);
            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(i);
            isDirectionCalled = true;
            finish();
        }else{

            setContentView(R.layout.activity_area_home);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            salesFragment = new AreaSalesFragment();
            projectsFragment = new AreaProjectsFragment();
            paintersFragment = new AreaPaintersFragment();
            homeFragment = new HomeFragment();
            fragmentManager = getSupportFragmentManager();
            CodeSnippets.removeRestoredFragments(fragmentManager);
            active = homeFragment;
            // The fragments are added once to the same container and stay attached. Tabs switch
            // between them with hide and show, so each keeps its state instead of being rebuilt.
            fragmentManager.beginTransaction().add(R.id.areaHomeContent, homeFragment).commit();
            fragmentManager.beginTransaction().add(R.id.areaHomeContent, salesFragment).commit();
            fragmentManager.beginTransaction().add(R.id.areaHomeContent, projectsFragment).commit();
            fragmentManager.beginTransaction().add(R.id.areaHomeContent, paintersFragment).commit();
            // initView must run before setSupportActionBar and initBottomBar, since both use the
            // views it looks up.
            initView();
            setSupportActionBar(toolbar);
            // getSupportActionBar can return null, so the elevation is cleared only when an action
            // bar exists.
            if (getSupportActionBar() != null)
                getSupportActionBar().setElevation(0);
            initBottomBar();
            // The dialog cannot be dismissed by the user, so every outcome of the home-location
            // request must dismiss it itself.
            mProgressDialogue = new ProgressDialog(this);
            mProgressDialogue.setCancelable(false);
            mProgressDialogue.setMessage("Please wait...");
        }

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every onStart, so the home location is fetched again each time the activity
        // comes back to the foreground.
        callApiHomeLocation();
        // Called on every onStart. Starting a service that is already running does not create a
        // second instance; the intent is only delivered to it again.
        startService(new Intent(this, CurrentLocationService.class));
    }

    /**
     * Must run after setContentView. Only the settings icon gets a click listener, and it routes
     * to onClick.
     */
    public void initView() {
        mBottomBar = findViewById(R.id.areaHomeBottomBar);
        mBottomBar.setActiveTabColor(ContextCompat.getColor(this, R.color.yellow));
        toolbar = findViewById(R.id.areaHomeToolbar);
        title = findViewById(R.id.areaHomeNameToolbar);
        vLaySetting = findViewById(R.id.image_setting);
        layoutArea = findViewById(R.id.activity_area_home);
        vLaySetting.setOnClickListener(this);
    }

    /**
     * Each tab hides the previous active fragment plus the other three and shows its own in a
     * single transaction, so exactly one fragment is visible afterwards. For example, going from
     * projects to painters hides projectsFragment as active, then home, sales and projects again,
     * then shows painters. Only the home tab shows the settings icon and the home title; the other
     * tabs use app_name.
     */
    public void initBottomBar() {
        mBottomBar.setOnTabSelectListener(tabId -> {
            switch (tabId) {
                case R.id.tab_home:
                    title.setText(R.string.home);
                    fragmentManager.beginTransaction().hide(active).hide(salesFragment).hide(projectsFragment).hide(paintersFragment).show(homeFragment).commit();
                    active = homeFragment;
                    vLaySetting.setVisibility(View.VISIBLE);
                    break;
                case R.id.tab_area_sales:
                    title.setText(R.string.app_name);
                    fragmentManager.beginTransaction().hide(active).hide(homeFragment).hide(projectsFragment).hide(paintersFragment).show(salesFragment).commit();
                    active = salesFragment;
                    vLaySetting.setVisibility(View.GONE);
                    break;
                case R.id.tab_area_projects:
                    title.setText(R.string.app_name);
                    fragmentManager.beginTransaction().hide(active).hide(homeFragment).hide(salesFragment).hide(paintersFragment).show(projectsFragment).commit();
                    active = projectsFragment;
                    vLaySetting.setVisibility(View.GONE);
                    break;
                case R.id.tab_area_painters:
                    title.setText(R.string.app_name);
                    fragmentManager.beginTransaction().hide(active).hide(homeFragment).hide(salesFragment).hide(projectsFragment).show(paintersFragment).commit();
                    active = paintersFragment;
                    vLaySetting.setVisibility(View.GONE);
                    break;
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onResume() {
        super.onResume();
        // This flag only matters for the check in onCreate.
        isDirectionCalled = true;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onClick(View v) {
        // The settings icon is the only view that uses this activity as its click listener.
        switch (v.getId()) {
            case R.id.image_setting:
                showPopUP();
                break;
        }
    }

    /**
     * The popup is anchored to the settings icon. Its listener returns true for every item to mark
     * the click as handled, including ids it does not switch on.
     */
    private void showPopUP() {
        PopupMenu popup = new PopupMenu(this, vLaySetting);
        //Inflating the Popup using xml file
        popup.getMenuInflater().inflate(R.menu.logout, popup.getMenu());

        //registering popup with OnMenuItemClickListener
        popup.setOnMenuItemClickListener((MenuItem item) -> {
            switch (item.getItemId()) {
                case R.id.log_out:
                    navigateToLogin();
                    break;
                case R.id.reset_pswd:
                    navigateToResetPassword();
                    break;
            }
            return true;
        });
        popup.show();
    }

    private void navigateToLogin() {
        // Clears all stored user details before stopping the location services and dropping the
        // token, so nothing from this user is left for the next login.
        SharedPreferences sharedpreferences = getSharedPreferences("userDetails", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedpreferences.edit();
        editor.clear();
        editor.apply();
        // stopService is called only for services the scan reports as running; a service that
        // isn't running is skipped.
        if(isMyServiceRunning(CurrentLocationService.class)) stopService(new Intent(getBaseContext(), CurrentLocationService.class));
        if (isMyServiceRunning(LocationService.class))
            stopService(new Intent(getBaseContext(), LocationService.class));
        // Blanks the token and id kept by PreferenceManager, which callApiHomeLocation reads for
        // its request.
        PreferenceManager.getInstance().setUserToken("");
        PreferenceManager.getInstance().setUserId("");
        // Removes the geofences before leaving, so no more transitions reach
        // GeofenceTransitionsIntentService after logout.
        removeFencing();

        Intent intent = new Intent(this, LoginSignup.class);
        // CLEAR_TOP drops any activities above an existing LoginSignup instance in the task.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        Toast.makeText(this, "You have been logged out successfully", Toast.LENGTH_SHORT).show();
        // Closing this screen keeps Back on the login screen from returning to the logged-out
        // home.
        finish();
    }

    /**
     * Gets a PendingIntent to be sent for each geofence transition.
     */
    private PendingIntent getGeofencePendingIntent() {
            Intent intent = new Intent(this, GeofenceTransitionsIntentService.class);
            // Geofence removal matches on an equal PendingIntent. The intent target and request
            // code 0 must match the ones used when the geofences were added, or nothing is
            // removed.
            return PendingIntent.getService(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private void removeFencing(){
        // Removal runs asynchronously. navigateToLogin goes on to finish the activity without
        // waiting, and the listener below only logs the outcome.
        GeofencingClient mGeofencingClient = LocationServices.getGeofencingClient(this);
        mGeofencingClient.removeGeofences(getGeofencePendingIntent()).addOnCompleteListener((Task <Void> task) -> {
            if (task.isSuccessful()) {
                Log.w("ERROR","GEO FENCE REMOVED");
            } else {
                // Log a readable message for the error.
                String errorMessage = GeofenceErrorMessages.getErrorString(getApplicationContext(),task.getException());
                Log.w("ERROR", errorMessage);
            }
        });
    }

    private void navigateToResetPassword() {
        Intent intent = new Intent(this, ResetPassword.class);
        startActivity(intent);
    }

    /**
     * Called from onStart and from the Snackbar Retry. Each call builds a fresh body from the
     * values stored at that moment and shows the dialog again.
     */
    private void callApiHomeLocation(){
        String user_name = PreferenceManager.getInstance().getUserName();
        String user_id = PreferenceManager.getInstance().getUserId();
        String token = PreferenceManager.getInstance().getUserToken();

        // If a put fails, the request is still sent with whichever fields were added before the
        // failure.
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("controller","user_home_location");
            jsonObj.put("userName",user_name);
            jsonObj.put("user_id",user_id);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        mProgressDialogue.show();
        Log.d("REQUEST", "POST" + jsonObj);
        AndroidNetworking.post(ApiUtil.BASE_GET_HOME_LOCATION_UPDATE)
                .setPriority(Priority.HIGH)
                .addJSONObjectBody(jsonObj)
                .addHeaders("Content-Type", "application/json; charset=utf-8")
                .addHeaders("Authorization", "Bearer " + token)
                .build().getAsJSONObject(new JSONObjectRequestListener() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // Dismissed before parsing, so a malformed response still clears the dialog.
                    // The catch below dismisses it again for the same reason.
                    mProgressDialogue.dismiss();
                    Log.d("Response", response.toString());
                    // The server sends the code as a string. A non-numeric value throws
                    // NumberFormatException and ends up in the catch block.
                    int code = Integer.parseInt(response.getString("code"));
                    switch(code){
                        // Code 10 carries the home coordinates. They are stored as the strings
                        // received, with no numeric check.
                        case 10:
                            String homeLatitude = response.getString("latitude");
                            String homeLongitude = response.getString("longitude");
                            PreferenceManager.getInstance().setHomeLat(homeLatitude);
                            PreferenceManager.getInstance().setHomeLong(homeLongitude);

                            break;
                        // Code 11 means no home location is stored yet for this user.
                        case 11:
                            Toast.makeText(AreaManagerHomeActivity.this, "Kindly update your home location ", Toast.LENGTH_SHORT).show();
                            break;
                        default :
                            // Any other code shows the server's own message. If "message" is
                            // absent, getString throws and only the catch block runs.
                            Utility.ShowLongNotification(AreaManagerHomeActivity.this,response.getString("message"));
                            break;
                    }

                } catch (Exception e) {
                    // Reached on a missing field, a non-numeric code, or an exception thrown
                    // inside the switch. It only logs and clears the dialog and shows nothing to
                    // the user.
                    Log.e("Except",e.getMessage());
                    mProgressDialogue.dismiss();
                }
            }

            @Override
            public void onError(ANError anError) {
                // String.valueOf turns a null error message into the text "null" instead of
                // passing null to Log.e.
                Log.e("Error",String.valueOf(anError.getMessage()));
                // Every network error is shown as a lost connection. Retry re-sends the whole
                // request, which shows the dialog again.
                Snackbar.make(layoutArea,"No internet connection!", Snackbar.LENGTH_LONG)
                        .setAction("Retry", (View v) -> callApiHomeLocation())
                        .setActionTextColor(Color.GREEN).show();
                mProgressDialogue.dismiss();
            }
        });
    }

}
