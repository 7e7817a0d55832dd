/*
 * Runs the executive's home screen. On creation it either forwards to DirectionActivity when
 * LocationService is already running, or it builds five tab fragments in one container and
 * connects a bottom bar, toolbar title, settings popup and add button to them. Each start posts
 * the user's name and id to the home-location endpoint with a bearer token, stores any returned
 * coordinates in PreferenceManager, and starts CurrentLocationService. Logging out clears the
 * userDetails preferences and the stored token and user id, stops whichever location service is
 * running, removes geofences tied to the shared PendingIntent, and returns to LoginSignup. Every
 * tab switch reads and updates the fragment set and the active reference.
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
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.Toolbar;
import android.util.Log;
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
import com.sylavik.contractorsclub.R;
import com.sylavik.contractorsclub.common.CodeSnippets;
import com.sylavik.contractorsclub.common.PreferenceManager;
import com.sylavik.contractorsclub.fragments.ClaimsFragment;
import com.sylavik.contractorsclub.fragments.DealersFragment;
import com.sylavik.contractorsclub.fragments.HomeFragment;
import com.sylavik.contractorsclub.fragments.PaintersFragment;
import com.sylavik.contractorsclub.fragments.ProjectsFragment;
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
 * Home screen for the executive role. All five tab fragments are added once and then switched by
 * hiding and showing them, so each keeps its state across tab changes.
 */
public class ExecutiveHomeActivity extends AppCompatActivity implements
        View.OnClickListener {

    private HomeFragment homeFragment;
    private ClaimsFragment claimsFragment;
    private PaintersFragment paintersFragment;
    private DealersFragment dealersFragment;
    private ProjectsFragment projectsFragment;
    private FragmentManager fragmentManager;
    /**
     * Points at the fragment currently shown. Each tab case hides it before showing its own
     * fragment, so it must always name one of the five fragments added in onCreate.
     */
    private Fragment active;
    private BottomBar mBottomBar;
    private Toolbar toolbar;
    private TextView title;
    private LinearLayout vLaySetting;
    private LinearLayout addNew;
    private ProgressDialog mProgressDialogue;
    /**
     * Set to true after forwarding to DirectionActivity and again on every resume.
     */
    private boolean isDirectionCalled = false;
    private RelativeLayout layoutHome;

    /**
     * Compares the fully qualified class name with each entry from getRunningServices.
     * Integer.MAX_VALUE asks for the whole list. The method returns false when nothing matches or
     * the list is empty.
     */
    public boolean isMyServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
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
        // When LocationService is running, the screen forwards straight to DirectionActivity and
        // finishes without inflating a layout. Calling finish() inside onCreate makes Android go
        // directly to onDestroy, so onStart, which uses the progress dialog, does not run on this
        // path.
        if (isMyServiceRunning(LocationService.class) && !isDirectionCalled) {
            Intent i = new Intent(ExecutiveHomeActivity.this, DirectionActivity.class);
            // CLEAR_TOP together with SINGLE_TOP reuses an existing DirectionActivity in the task
            // and delivers the intent to it, instead of stacking a new copy on top.
            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(i);
            isDirectionCalled = true;
            finish();
        } else {
            setContentView(R.layout.activity_home_screen);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            projectsFragment = new ProjectsFragment();
            paintersFragment = new PaintersFragment();
            dealersFragment = new DealersFragment();
            claimsFragment = new ClaimsFragment();
            homeFragment = new HomeFragment();
            fragmentManager = getSupportFragmentManager();
            CodeSnippets.removeRestoredFragments(fragmentManager);
            active = projectsFragment;
            // Each fragment is added in its own transaction into the same homeContent container.
            // Only dealers is hidden, so the other four start visible and are stacked in add
            // order. Projects, the last of those four, is drawn over home, claims and painters,
            // which is why active starts as projectsFragment.
            fragmentManager.beginTransaction().add(R.id.homeContent, homeFragment).commit();
            fragmentManager.beginTransaction().add(R.id.homeContent, claimsFragment).commit();
            fragmentManager.beginTransaction().add(R.id.homeContent, paintersFragment).commit();
            fragmentManager.beginTransaction().add(R.id.homeContent, projectsFragment).commit();
            fragmentManager.beginTransaction().add(R.id.homeContent, dealersFragment).hide(dealersFragment).commit();
            // Must run before setSupportActionBar and initBottomBar, because both use views that
            // initView assigns: toolbar, mBottomBar, title, addNew and vLaySetting.
            initView();
            setSupportActionBar(toolbar);
            if (getSupportActionBar() != null){
                // Zero elevation removes the action bar's shadow.
                getSupportActionBar().setElevation(0);
            }
            initBottomBar();
            // Created here so that onStart can show it. The user cannot cancel it, so only the
            // request callbacks in callApiHomeLocation dismiss it.
            mProgressDialogue = new ProgressDialog(this);
            mProgressDialogue.setCancelable(false);
            mProgressDialogue.setMessage("Please wait...");
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, including returns from the add screens and the reset-password
        // screen, so the home location is requested each time this screen becomes visible.
        callApiHomeLocation();
        // From Android O, a service started while the app may be in the background has to go
        // through startForegroundService. The service must then call startForeground shortly
        // afterwards.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            startForegroundService(new Intent(this, CurrentLocationService.class));
        } else {
            startService(new Intent(this, CurrentLocationService.class));
        }
    }

    public void initView() {
        mBottomBar = findViewById(R.id.homeBottomBar);
        // The bar must be looked up here before initBottomBar registers its tab listener on it.
        mBottomBar.setActiveTabColor(ContextCompat.getColor(this, R.color.yellow));
        toolbar = findViewById(R.id.homeToolbar);
        title = findViewById(R.id.homeNameToolbar);
        vLaySetting = findViewById(R.id.image_setting);
        layoutHome = findViewById(R.id.activity_home_screen);
        // Both clickable views route to onClick, which tells them apart by view id.
        vLaySetting.setOnClickListener(this);
        addNew = findViewById(R.id.addNewEntity);
        addNew.setOnClickListener(this);
    }

    /**
     * Each case hides every other fragment plus the current one, shows its own fragment, and
     * records it in active; dealers, added hidden, only ever needs the current one hidden. The add
     * button appears only on projects, painters and dealers, and settings only on home.
     */
    public void initBottomBar() {
        // The bottom bar library also invokes this listener for the tab already selected when the
        // listener is registered. That first call hides the extra fragments that onCreate left
        // stacked.
        mBottomBar.setOnTabSelectListener(tabId -> {
            switch (tabId) {
                case R.id.tab_home:
                    title.setText(R.string.home);
                    fragmentManager.beginTransaction()
                            .hide(active).hide(projectsFragment).hide(claimsFragment).hide(paintersFragment)
                            .show(homeFragment)
                            .commit();
                    // The next tab change hides whatever active points to, so active must be
                    // updated in every case.
                    active = homeFragment;
                    addNew.setVisibility(View.GONE);
                    vLaySetting.setVisibility(View.VISIBLE);
                    break;
                case R.id.tab_projects:
                    title.setText(R.string.app_name);
                    fragmentManager.beginTransaction()
                            .hide(active).hide(paintersFragment).hide(claimsFragment).hide(homeFragment)
                            .show(projectsFragment)
                            .commit();
                    addNew.setVisibility(View.VISIBLE);
                    active = projectsFragment;
                    vLaySetting.setVisibility(View.GONE);
                    break;
                case R.id.tab_painters:
                    title.setText(R.string.app_name);
                    fragmentManager.beginTransaction()
                            .hide(active).hide(projectsFragment).hide(claimsFragment).hide(homeFragment)
                            .show(paintersFragment)
                            .commit();
                    active = paintersFragment;
                    addNew.setVisibility(View.VISIBLE);
                    vLaySetting.setVisibility(View.GONE);
                    break;
                case R.id.tab_dealers:
                    title.setText(R.string.app_name);
                    fragmentManager.beginTransaction().hide(active).show(dealersFragment).commit();
                    active = dealersFragment;
                    addNew.setVisibility(View.VISIBLE);
                    vLaySetting.setVisibility(View.GONE);
                    break;
                case R.id.tab_claims:
                    title.setText(R.string.app_name);
                    fragmentManager.beginTransaction()
                            .hide(active).hide(projectsFragment).hide(paintersFragment).hide(homeFragment)
                            .show(claimsFragment)
                            .commit();
                    active = claimsFragment;
                    addNew.setVisibility(View.GONE);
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
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onResume() {
        super.onResume();
        isDirectionCalled = true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.image_setting:
                showPopUP();
                break;
            case R.id.addNewEntity:
              // Position 1 opens AddProject, position 2 AddPainter and position 3 AddDealer. Any
              // other position does nothing.
              int position = mBottomBar.getCurrentTabPosition();
              if (position == 1)  {
                  Intent intent = new Intent(this, AddProject.class);
                  startActivity(intent);
              } else if (position == 2) {
                  Intent intent = new Intent(this, AddPainter.class);
                  startActivity(intent);
              } else if (position == 3) {
                  startActivity(new Intent(this, AddDealer.class));
              }
                break;
        }
    }

    private void showPopUP() {
        // The popup anchors on the settings view, which is visible only while the home tab is
        // selected.
        PopupMenu popup = new PopupMenu(this, vLaySetting);
        popup.getMenuInflater().inflate(R.menu.logout, popup.getMenu());
        popup.setOnMenuItemClickListener(item -> {
            switch (item.getItemId()) {
                case R.id.log_out:
                    navigateToLogin();
                    break;
                case R.id.reset_pswd:
                    navigateToResetPassword();
                    break;
            }
            // Returning true marks every item click as handled, including ids that match neither
            // case.
            return true;
        });
        popup.show();
    }
    /**
     * apply() writes the cleared preferences to disk asynchronously. Each location service is
     * stopped only when isMyServiceRunning finds it.
     */
    private void navigateToLogin() {
        SharedPreferences sharedpreferences = getSharedPreferences("userDetails", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedpreferences.edit();
        editor.clear();
        editor.apply();
        if (isMyServiceRunning(CurrentLocationService.class)) {
            stopService(new Intent(getBaseContext(), CurrentLocationService.class));
        }
        if (isMyServiceRunning(LocationService.class)) {
            stopService(new Intent(getBaseContext(), LocationService.class));
        }
        // The token and user id held by PreferenceManager are reset separately from the
        // userDetails file cleared above.
        PreferenceManager.getInstance().setUserToken("");
        PreferenceManager.getInstance().setUserId("");
        // Geofence removal completes asynchronously and its listener only logs, so logout
        // continues whether or not the removal succeeds.
        removeFencing();
        Intent intent = new Intent(this, LoginSignup.class);
        // CLEAR_TOP removes any activities above an existing LoginSignup in the task. The finish()
        // call below closes this screen, so pressing back does not return here.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        Toast.makeText(this, "You have been logged out successfully", Toast.LENGTH_SHORT).show();
        finish();
    }

    private PendingIntent getGeofencePendingIntent() {
        Intent intent = new Intent(this, GeofenceTransitionsIntentService.class);
        // removeGeofences matches geofences registered with an equal PendingIntent. Equality
        // depends on request code 0 and this service intent, so both must match what was used when
        // registering. FLAG_UPDATE_CURRENT keeps an existing PendingIntent and only replaces its
        // extras.
        return PendingIntent.getService(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private void removeFencing() {
        GeofencingClient mGeofencingClient = LocationServices.getGeofencingClient(this);
        mGeofencingClient.removeGeofences(getGeofencePendingIntent()).addOnCompleteListener(task -> {
            if (task.isSuccessful()) {
                Log.w("ERROR", "REMOVED GEO FENCE");
            } else {
                // Failures are turned into a readable message by GeofenceErrorMessages and only
                // logged.
                String errorMessage = GeofenceErrorMessages.getErrorString(getApplicationContext(), task.getException());
                Log.w("ERROR", errorMessage);
            }
        });
    }
    private void navigateToResetPassword() {
        Intent intent = new Intent(this, ResetPassword.class);
        startActivity(intent);
    }

    /**
     * Posts controller, userName and user_id as a JSON body, with the token in the Authorization
     * header. The response's code field arrives as a string and selects a branch. Code 10 stores
     * latitude and longitude as strings in PreferenceManager. Code 11 asks the user to set a home
     * location. Any other value shows the server's message.
     */
    private void callApiHomeLocation() {
        String user_name = PreferenceManager.getInstance().getUserName();
        String user_id = PreferenceManager.getInstance().getUserId();
        String token = PreferenceManager.getInstance().getUserToken();
        final JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("controller", "user_home_location");
            jsonObj.put("userName", user_name);
            jsonObj.put("user_id", user_id);
        } catch (JSONException e) {
            // A JSONException here only leaves fields out of the body; the request is still sent.
            e.printStackTrace();
        }
        // Shown before the request. The success path, its catch block and the error path each
        // dismiss it.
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
                    mProgressDialogue.dismiss();
                    Log.d("Response", response.toString());
                    // getString throws if code is absent, and parseInt throws if it is not
                    // numeric, for example "ten". In both cases the catch below logs the exception
                    // and dismisses the dialog without showing anything to the user.
                    int code = Integer.parseInt(response.getString("code"));

                    switch (code) {
                        case 10:
                            String homeLatitude = response.getString("latitude");
                            String homeLongitude = response.getString("longitude");
                            PreferenceManager.getInstance().setHomeLat(homeLatitude);
                            PreferenceManager.getInstance().setHomeLong(homeLongitude);
                            break;
                        case 11:
                            Toast.makeText(ExecutiveHomeActivity.this, "Kindly update your home location ", Toast.LENGTH_SHORT).show();
                            break;
                        default:
                            Utility.ShowLongNotification(ExecutiveHomeActivity.this, response.getString("message"));
                            break;
                    }
                } catch (Exception e) {
                    Log.e("Except", e.getMessage());
                    mProgressDialogue.dismiss();
                }
            }

            @Override
            public void onError(ANError error) {
                Log.e("Error", String.valueOf(error.getMessage()));
                // Every request failure is reported as a lost connection. Retry calls this method
                // again, which shows the dialog anew and re-reads the user fields from
                // PreferenceManager.
                Snackbar.make(layoutHome, "No internet connection!", Snackbar.LENGTH_LONG)
                        .setAction("Retry", view -> callApiHomeLocation())
                        .setActionTextColor(Color.GREEN)
                        .show();
                mProgressDialogue.dismiss();
            }
        });
    }
}
