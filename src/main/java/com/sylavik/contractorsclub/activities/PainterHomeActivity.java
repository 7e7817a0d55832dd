/*
 * Hosts the painter home screen: three fragments for projects, claims and account are added once
 * to the same container and switched by hiding and showing them from a bottom bar. Because the
 * fragments are never replaced, each keeps its state while hidden, and active records which one is
 * showing. onCreate creates the fragments, passes the fragment manager to
 * CodeSnippets.removeRestoredFragments before any fragment is added, may open ResetPassword, adds
 * the three fragments, then sets up the views, toolbar and bottom bar. The rewards link is visible
 * only while the claims tab is selected.
 */
package com.sylavik.contractorsclub.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.sylavik.contractorsclub.R;
import com.sylavik.contractorsclub.common.CodeSnippets;
import com.sylavik.contractorsclub.fragments.PainterAccountFragment;
import com.sylavik.contractorsclub.fragments.PainterClaimsFragment;
import com.sylavik.contractorsclub.fragments.PainterProjectsFragment;
import com.roughike.bottombar.BottomBar;
import com.roughike.bottombar.OnTabSelectListener;

public class PainterHomeActivity extends AppCompatActivity {
    SharedPreferences sharedpreferences;
    String token;
    private BottomBar mBottomBar;
    PainterAccountFragment accountFragment;
    PainterProjectsFragment projectsFragment;
    /**
     * Static, so the field is shared across instances and each onCreate overwrites it with a new
     * fragment.
     */
    public static PainterClaimsFragment claimsFragment;
    FragmentManager fragmentManager;
    Fragment active;
    Toolbar toolbar;
    TextView title, rewards;
    /**
     * Fixed text that initView writes into the toolbar title.
     */
    String appName = "MRF Vapocure Bandhan";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_painter_home);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        projectsFragment = new PainterProjectsFragment();
        claimsFragment = new PainterClaimsFragment();
        accountFragment = new PainterAccountFragment();
        fragmentManager = getSupportFragmentManager();
        CodeSnippets.removeRestoredFragments(fragmentManager);
        // active starts as the projects fragment so the first tab switch has something to hide.
        active = projectsFragment;

        try {
            // When the "firstTime" extra is absent, equals throws NullPointerException, which is
            // caught and only logged; only the value "2" opens ResetPassword on top of this screen
            // while setup here continues.
            if (getIntent().getStringExtra("firstTime").equals("2")) {
                Intent intent = new Intent(PainterHomeActivity.this, ResetPassword.class);
                startActivity(intent);
            }
        }catch (Exception e){
            Log.e("Excep", "hi");
        }

        sharedpreferences = getSharedPreferences("userDetails", Context.MODE_PRIVATE);
        token = sharedpreferences.getString("token", "");

        // All three fragments go into one container in separate commits, and none is hidden here;
        // the tab listener hides the two that are not selected.
        fragmentManager.beginTransaction().add(R.id.painterHomeContent, accountFragment).commit();
        fragmentManager.beginTransaction().add(R.id.painterHomeContent, claimsFragment).commit();
        fragmentManager.beginTransaction().add(R.id.painterHomeContent, projectsFragment).commit();

        initView();

        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null)
            getSupportActionBar().setElevation(0); // to remove the shadow made below the toolbar.
        initBottomBar();
    }

    public void initView(){
        mBottomBar = findViewById(R.id.painterHomeBottomBar);
        mBottomBar.setActiveTabColor(ContextCompat.getColor(this, R.color.yellow));
        toolbar = findViewById(R.id.painterHomeToolbar);
        title = findViewById(R.id.painterHomeNameToolbar);
        rewards = findViewById(R.id.painterClaimRewards);
        // Hidden at start and shown again only by the claims case in the tab listener.
        rewards.setVisibility(TextView.GONE);
        rewards.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PainterHomeActivity.this, PainterRewards.class);
                startActivity(intent);
            }
        });

        title.setText(appName);
    }

    public void initBottomBar() {

        mBottomBar.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelected(@IdRes int tabId) {
                // Each case hides active and also both other fragments, then shows the chosen one
                // and records it in active; for example, going from projects to claims hides
                // projects, account and projects again, then shows claims and sets active to
                // claims.
                switch (tabId) {
                    case R.id.tab_projects_painter:
                        rewards.setVisibility(TextView.GONE);
                        fragmentManager.beginTransaction().hide(active).hide(claimsFragment)
                                .hide(accountFragment).show(projectsFragment).commit();
                        active = projectsFragment;
                        break;

                    case R.id.tab_claims_painter:
                        rewards.setVisibility(TextView.VISIBLE);
                        fragmentManager.beginTransaction().hide(active)
                                .hide(accountFragment).hide(projectsFragment).show(claimsFragment).commit();
                        active = claimsFragment;
                        break;

                    case R.id.tab_account_painter:
                        rewards.setVisibility(TextView.GONE);
                        fragmentManager.beginTransaction().hide(active).hide(claimsFragment)
                                .hide(projectsFragment).show(accountFragment).commit();
                        active = accountFragment;
                        break;
                }
            }
        });
        // Selects the first tab so one fragment is shown and the other two hidden through the
        // listener above.
        mBottomBar.selectTabAtPosition(0);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }
}
