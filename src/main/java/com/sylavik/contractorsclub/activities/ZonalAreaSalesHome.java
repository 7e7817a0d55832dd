/*
 * Shows the projects, painters and claims fragments for one employee in a single container and
 * switches between them from a bottom bar. onCreate locks portrait orientation, creates and adds
 * the three fragments, and copies the employee id, name and code from the launching intent into
 * static fields. It then sets up the bar and the title. The tab listener hides every fragment
 * except the chosen one and tracks it in active, so switching tabs keeps each fragment's state.
 */
package com.sylavik.contractorsclub.activities;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sylavik.contractorsclub.R;
import com.sylavik.contractorsclub.common.CodeSnippets;
import com.sylavik.contractorsclub.fragments.ClaimsFragment2;
import com.sylavik.contractorsclub.fragments.PaintersFragment2;
import com.sylavik.contractorsclub.fragments.ProjectsFragment2;
import com.roughike.bottombar.BottomBar;
import com.roughike.bottombar.OnTabSelectListener;

public class ZonalAreaSalesHome extends AppCompatActivity {
    private BottomBar mBottomBar;
    Fragment active;
    ProjectsFragment2 projectsFragment;
    PaintersFragment2 paintersFragment;
    ClaimsFragment2 claimsFragment;
    FragmentManager fragmentManager;
    Toolbar toolbar;
    TextView title;
    LinearLayout back;
    /**
     * Static and overwritten from the intent on each onCreate, so these fields hold the most
     * recently opened employee; each one is null when its extra is absent.
     */
    public static String employeeId, employeeName,employeeCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zonal_area_sales_home);
        setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        projectsFragment = new ProjectsFragment2();
        paintersFragment = new PaintersFragment2();
        claimsFragment = new ClaimsFragment2();
        fragmentManager = getSupportFragmentManager();
        CodeSnippets.removeRestoredFragments(fragmentManager);
        active = projectsFragment;
        employeeId = getIntent().getStringExtra("employeeId");
        employeeName = getIntent().getStringExtra("employeeName");
        employeeCode = getIntent().getStringExtra("employeeCode");

        // The fragments are added in claims, painters, projects order into one container; all
        // start visible and overlap until the first tab selection hides two of them.
        fragmentManager.beginTransaction().add(R.id.zonalAreaSalesHomeContent,claimsFragment).commit();
        fragmentManager.beginTransaction().add(R.id.zonalAreaSalesHomeContent,paintersFragment).commit();
        fragmentManager.beginTransaction().add(R.id.zonalAreaSalesHomeContent, projectsFragment).commit();

        initView();
        setSupportActionBar(toolbar);
        if(getSupportActionBar()!=null)
            getSupportActionBar().setElevation(0);
        initBottomBar();
        // Reads employeeName from the intent again rather than from the static field, which holds
        // the same value at this point.
        title.setText(getIntent().getStringExtra("employeeName"));
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The back view finishes the activity directly without running onBackPressed.
                finish();
            }
        });
    }

    public void initView() {
        mBottomBar = findViewById(R.id.zonalAreaSalesHomeBottomBar);
        mBottomBar.setActiveTabColor(ContextCompat.getColor(this, R.color.yellow));
        title = findViewById(R.id.zonalAreaSalesHomeNameTitle);
        back = findViewById(R.id.zonalAreaSalesHomeBack);
    }

    public void initBottomBar(){
        mBottomBar.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelected(@IdRes int tabId) {
                switch (tabId){
                    case R.id.tab_projects:{
                        // Hiding both other fragments as well as active makes the target the only
                        // visible one even if active pointed at a different fragment.
                        fragmentManager.beginTransaction().hide(active).hide(paintersFragment).hide(claimsFragment).show(projectsFragment).commit();
                        active = projectsFragment;
                        break;
                    }
                    case R.id.tab_painters: {
                        fragmentManager.beginTransaction().hide(active).hide(projectsFragment).hide(claimsFragment).show(paintersFragment).commit();
                        active = paintersFragment;
                        break;
                    }
                    case R.id.tab_claims:{
                        fragmentManager.beginTransaction().hide(active).hide(projectsFragment).hide(paintersFragment).show(claimsFragment).commit();
                        active = claimsFragment;
                        break;
                    }
                }
            }
        });
        // Selecting the first tab after the listener is set makes the listener run once and
        // resolves the initial overlap of the three fragments.
        mBottomBar.selectTabAtPosition(0);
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
