/*
 * Shows three zonal area fragments for one area manager in a single container and switches between
 * them from a bottom bar. onCreate creates and adds all three fragments, stores the manager id and
 * name from the launching intent, and then sets up the toolbar and bottom bar. The tab listener
 * hides every fragment except the chosen one and records it in active. Switching tabs therefore
 * keeps each fragment alive instead of recreating it.
 */
package com.sylavik.contractorsclub.activities;

import android.content.Context;
import android.content.SharedPreferences;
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
import com.sylavik.contractorsclub.fragments.ZonalAreaPaintersFragment;
import com.sylavik.contractorsclub.fragments.ZonalAreaProjectsFragment;
import com.sylavik.contractorsclub.fragments.ZonalAreaSalesFragment;
import com.roughike.bottombar.BottomBar;
import com.roughike.bottombar.OnTabSelectListener;

public class ZonalAreaManager extends AppCompatActivity {

    private BottomBar mBottomBar;
    Fragment active;
    /**
     * Static, so each onCreate overwrites it with the intent extra for the most recently opened
     * screen; it is null when the extra is missing.
     */
    public static String areaManagerId;
    SharedPreferences sharedpreferences;
    String token;
    ZonalAreaProjectsFragment projectsFragment;
    ZonalAreaPaintersFragment paintersFragment;
    ZonalAreaSalesFragment salesFragment;
    FragmentManager fragmentManager;
    Toolbar toolbar;
    TextView title;
    LinearLayout back;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zonal_area_manager);


        paintersFragment = new ZonalAreaPaintersFragment();
        salesFragment = new ZonalAreaSalesFragment();
        projectsFragment = new ZonalAreaProjectsFragment();
        fragmentManager = getSupportFragmentManager();
        CodeSnippets.removeRestoredFragments(fragmentManager);
        // Holds the fragment currently shown; the tab listener hides it and reassigns it on each
        // switch.
        active = salesFragment;

        // All three fragments go into the same container and start out visible, so they overlap
        // until the first tab selection hides two of them.
        fragmentManager.beginTransaction().add(R.id.zonalAreaManagerHomeContent, paintersFragment).commit();
        fragmentManager.beginTransaction().add(R.id.zonalAreaManagerHomeContent, projectsFragment).commit();
        fragmentManager.beginTransaction().add(R.id.zonalAreaManagerHomeContent, salesFragment).commit();
        sharedpreferences = getSharedPreferences("userDetails", Context.MODE_PRIVATE);
        token = sharedpreferences.getString("token", "");
        areaManagerId = getIntent().getStringExtra("areaManagerId");
        initView();
        setSupportActionBar(toolbar);
        if(getSupportActionBar()!=null)
            getSupportActionBar().setElevation(0);
        initBottomBar();

        // The toolbar title is the manager name passed in by the launching intent.
        title.setText(getIntent().getStringExtra("areaManagerName"));
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The custom back view closes this screen directly without going through
                // onBackPressed.
                finish();
            }
        });
    }

    public void initView(){
        mBottomBar = findViewById(R.id.zonalAreaManagerBottomBar);
        mBottomBar.setActiveTabColor(ContextCompat.getColor(this, R.color.yellow));
        title = findViewById(R.id.zonalAreaManagerNameTitle);
        back = findViewById(R.id.zonalAreaManagerBack);
        toolbar = findViewById(R.id.zonalAreaManagerToolbar);
    }
    public void initBottomBar() {
        mBottomBar.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelected(@IdRes int tabId) {
                switch (tabId){
                    case R.id.tab_area_zonal_sales:{
                        // Each branch hides the previously active fragment and also the other two
                        // by name, so the shown fragment ends up the only visible one whatever
                        // active held.
                        fragmentManager.beginTransaction().hide(active).hide(paintersFragment).hide(projectsFragment).show(salesFragment).commit();
                        active = salesFragment;
                        break;
                    }
                    case R.id.tab_area_zonal_projects:{
                        fragmentManager.beginTransaction().hide(active).hide(paintersFragment).hide(salesFragment).show(projectsFragment).commit();
                        active = projectsFragment;

                        break;
                    }
                    case R.id.tab_area_zonal_painters:{
                        fragmentManager.beginTransaction().hide(active).hide(projectsFragment).hide(salesFragment).show(paintersFragment).commit();
                        active = paintersFragment;
                        break;
                    }

                } }

        });
        // Selects the first tab so the listener above runs and reduces the overlapping fragments
        // to one; this call must follow setOnTabSelectListener so the listener is already in
        // place.
        mBottomBar.selectTabAtPosition(0);
    }

    @Override
    public void onResume() {
        super.onResume();

    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }
}
