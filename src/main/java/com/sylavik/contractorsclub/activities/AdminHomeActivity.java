/*
 * Hosts the admin home screen: two fragments share one container and a bottom bar switches between
 * them by hiding and showing, not by replacing. A settings icon, visible only on the home tab,
 * opens a popup menu that either logs the user out or opens the reset-password screen. Logging out
 * clears the stored credentials that other screens read before returning to the login screen.
 */
package com.sylavik.contractorsclub.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sylavik.contractorsclub.R;
import com.sylavik.contractorsclub.common.CodeSnippets;
import com.sylavik.contractorsclub.common.PreferenceManager;
import com.sylavik.contractorsclub.fragments.AdminZonalFragment;
import com.sylavik.contractorsclub.fragments.HomeFragment;
import com.roughike.bottombar.BottomBar;

public class AdminHomeActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Both fragments live for the whole activity. active records the one currently shown, so the
     * next tab change knows what to hide.
     */
    private AdminZonalFragment areaFragment;
    private HomeFragment homeFragment;
    private Fragment active;
    private FragmentManager fragmentManager;
    private BottomBar mBottomBar;
    private TextView title;
    private Toolbar toolbar;
    private LinearLayout vLaySetting;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_admin_home);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        areaFragment = new AdminZonalFragment();
        homeFragment = new HomeFragment();
        fragmentManager = this.getSupportFragmentManager();
        // Runs before the fresh fragments are added, with the same manager that the later
        // transactions use.
        CodeSnippets.removeRestoredFragments(fragmentManager);
        active = areaFragment;
        fragmentManager.beginTransaction().add(R.id.adminHomeContent, homeFragment).commit();
        // The area fragment is added after the home fragment, and active points to it, matching
        // the initial assumption that it is the one on show.
        fragmentManager.beginTransaction().add(R.id.adminHomeContent, areaFragment).commit();

        initView();
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setElevation(0);
        }

        initBottomBar();
    }

    public void initView() {
        mBottomBar = findViewById(R.id.adminHomeBottomBar);
        mBottomBar.setActiveTabColor(ContextCompat.getColor(this, R.color.yellow));

        toolbar = findViewById(R.id.adminHomeToolbar);
        title = findViewById(R.id.adminHomeNameToolbar);

        vLaySetting = findViewById(R.id.image_setting);
        vLaySetting.setOnClickListener(this);
    }

    public void initBottomBar() {
        mBottomBar.setOnTabSelectListener(tabId -> {
            switch (tabId) {
                case R.id.tab_home:
                    title.setText(R.string.home);
                    // Hides both the previously active fragment and the other fragment before
                    // showing the chosen one, so only one is visible even if active was out of
                    // step.
                    fragmentManager.beginTransaction().hide(active).hide(areaFragment).show(homeFragment).commit();
                    active = homeFragment;
                    vLaySetting.setVisibility(View.VISIBLE);
                    break;
                case R.id.tab_contractor:
                    title.setText(R.string.app_name);
                    fragmentManager.beginTransaction().hide(active).hide(homeFragment).show(areaFragment).commit();
                    active = areaFragment;
                    // The settings icon is tied to the home tab, so it is hidden whenever the
                    // contractor tab is shown.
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
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.image_setting:
                showPopUP();
                break;
        }
    }

    private void showPopUP() {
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
            return true;
        });
        popup.show();
    }

    /**
     * Clears every "userDetails" entry, including the token and id that AddProject reads, and
     * blanks the token and id held by PreferenceManager. It then opens LoginSignup with
     * FLAG_ACTIVITY_CLEAR_TOP and finishes this activity, so Back does not return to the admin
     * screen.
     */
    private void navigateToLogin() {
        SharedPreferences sharedpreferences = getSharedPreferences("userDetails", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sharedpreferences.edit();
        edit.clear();
        edit.apply();
        PreferenceManager.getInstance().setUserToken("");
        PreferenceManager.getInstance().setUserId("");
        Intent i = new Intent(this, LoginSignup.class);
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(i);
        Toast.makeText(this, "You have been logged out successfully", Toast.LENGTH_SHORT).show();
        finish();
    }

    /**
     * Opens the reset-password screen on top of this one without finishing it, so Back returns
     * here.
     */
    private void navigateToResetPassword() {
        Intent i = new Intent(this, ResetPassword.class);
        startActivity(i);
    }
}
