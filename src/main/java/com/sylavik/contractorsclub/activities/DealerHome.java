/*
 * Hosts the dealer's painters, claims and account screens in one container and switches between
 * them by hiding and showing fragments instead of replacing them, so each fragment stays attached.
 * onCreate builds the three fragments and adds all of them; initView then binds the toolbar and
 * bottom bar, and initBottomBar installs the tab listener. That listener reads and updates the
 * shared active field. When the launching intent carries a "firstTime" extra of "2", ResetPassword
 * is opened on top.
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
import android.widget.TextView;

import com.sylavik.contractorsclub.R;
import com.sylavik.contractorsclub.common.CodeSnippets;
import com.sylavik.contractorsclub.fragments.DealerAccountFragment;
import com.sylavik.contractorsclub.fragments.DealerClaimsFragment;
import com.sylavik.contractorsclub.fragments.DealerPaintersFragment;
import com.roughike.bottombar.BottomBar;
import com.roughike.bottombar.OnTabSelectListener;

public class DealerHome extends AppCompatActivity {
    private BottomBar mBottomBar;
    DealerPaintersFragment paintersFragment;
    DealerClaimsFragment claimsFragment;
    DealerAccountFragment accountFragment;
    FragmentManager fragmentManager;
    /**
     * Fragment currently shown; it starts as paintersFragment and each tab selection updates it.
     */
    Fragment active;
    Toolbar toolbar;
    TextView title;
    String appName = "MRF Vapocure Bandhan";
    SharedPreferences sharedpreferences;
    String token;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dealer_home);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        paintersFragment = new DealerPaintersFragment();
        claimsFragment = new DealerClaimsFragment();
        accountFragment = new DealerAccountFragment();
        fragmentManager = getSupportFragmentManager();
        // Runs before the three new fragments are added below.
        CodeSnippets.removeRestoredFragments(fragmentManager);
        active = paintersFragment;
        try {
            // A missing extra makes getStringExtra return null and equals then throws
            // NullPointerException, which the catch absorbs, so the redirect is simply skipped.
            if (getIntent().getStringExtra("firstTime").equals("2")) {
                Intent intent = new Intent(DealerHome.this,ResetPassword.class);
                startActivity(intent);
            }
        }catch (Exception e){
            Log.e("Excep",e.getMessage());
        }

        sharedpreferences = getSharedPreferences("userDetails", Context.MODE_PRIVATE);
        token = sharedpreferences.getString("token","");


        // All three fragments share one container; added in this order, paintersFragment is added
        // last, so it draws on top until a tab selection hides the others.
        fragmentManager.beginTransaction().add(R.id.dealerHomeContent,accountFragment).commit();
        fragmentManager.beginTransaction().add(R.id.dealerHomeContent,claimsFragment).commit();
        fragmentManager.beginTransaction().add(R.id.dealerHomeContent,paintersFragment).commit();

        initView();
        setSupportActionBar(toolbar);
        if(getSupportActionBar() != null){
            getSupportActionBar().setElevation(0);
        }
        initBottomBar();
    }


    public void initBottomBar(){
        mBottomBar.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelected(@IdRes int tabId) {
                switch (tabId) {
                    case R.id.tab_painters_dealer:
                        // Each case hides both other fragments explicitly as well as active, so
                        // only the chosen fragment stays visible whatever active held before.
                        fragmentManager.beginTransaction().hide(active).hide(claimsFragment).hide(accountFragment).show(paintersFragment).commit();
                        active = paintersFragment;
                        break;
                    case R.id.tab_claims_dealer:
                        fragmentManager.beginTransaction().hide(active).hide(accountFragment).hide(paintersFragment).show(claimsFragment).commit();
                        active = claimsFragment;
                        break;
                    case R.id.tab_account_dealer:
                        fragmentManager.beginTransaction().hide(active).hide(claimsFragment).hide(paintersFragment).show(accountFragment).commit();
                        active = accountFragment;
                        break;
                }
            }
        });
        // Selects the tab at position 0 once the listener is set, so its hide/show logic can apply
        // from startup.
        mBottomBar.selectTabAtPosition(0);
    }
    public void initView(){
        mBottomBar = findViewById(R.id.dealerHomeBottomBar);
        mBottomBar.setActiveTabColor(ContextCompat.getColor(this, R.color.yellow));
        toolbar = findViewById(R.id.dealerHomeToolbar);
        title = findViewById(R.id.dealerHomeNameToolbar);
        // The toolbar title is the fixed appName string, not a value taken from the logged-in
        // user.
        title.setText(appName);
    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }
}
