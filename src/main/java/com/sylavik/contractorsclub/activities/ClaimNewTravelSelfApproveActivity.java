/*
 * Hosts the user's own new-travel claims and the claims awaiting approval as two fragments in one
 * container, with a bottom bar to switch between them. onCreate clears fragments held by the
 * manager, adds both new fragments, then wires the views and the tab listener. The field active
 * tracks which fragment is shown, and the tab listener keeps it in step. The sort popup asks both
 * fragments to reload, whichever is visible.
 */
package com.sylavik.contractorsclub.activities;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sylavik.contractorsclub.R;
import com.sylavik.contractorsclub.common.CodeSnippets;
import com.sylavik.contractorsclub.fragments.ApprovalClaimNewTravelFragment;
import com.sylavik.contractorsclub.fragments.SelfClaimNewTravelFragment;
import com.roughike.bottombar.BottomBar;
import com.roughike.bottombar.OnTabSelectListener;

public class ClaimNewTravelSelfApproveActivity extends AppCompatActivity implements View.OnClickListener {
    private Toolbar toolbar;
    private BottomBar mBottomBar;
    private TextView title;
    private LinearLayout vLaySorting;

    /**
     * Both fragments are created once per onCreate and stay attached; tab switches only hide and
     * show them.
     */
    private SelfClaimNewTravelFragment selfClaimFragment;
    private ApprovalClaimNewTravelFragment approveClaimFragment;
    private FragmentManager fragmentManager;

    /**
     * The fragment currently shown; it starts as the self fragment and is updated after each tab
     * transaction.
     */
    private Fragment active;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_claim_approve);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        selfClaimFragment = new SelfClaimNewTravelFragment();
        approveClaimFragment = new ApprovalClaimNewTravelFragment();
        fragmentManager = getSupportFragmentManager();
        // Runs before the two adds, so whatever it removes from the manager cannot include the
        // fragments created just above.
        CodeSnippets.removeRestoredFragments(fragmentManager);
        active = selfClaimFragment;
        // Both fragments go into the same container in separate commits, and neither is hidden
        // here; the tab listener decides which one stays visible.
        fragmentManager.beginTransaction().add(R.id.claim_content, selfClaimFragment).commit();
        fragmentManager.beginTransaction().add(R.id.claim_content, approveClaimFragment).commit();
        initView();
        title.setText(getString(R.string.new_travel_approve));

        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null)
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Shows the home icon in the toolbar; the up arrow goes back through onSupportNavigateUp.
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        // Must follow initView, because the listener is set on mBottomBar, which initView looks
        // up.
        initBottomBar();
    }

    public void initView() {
        mBottomBar = findViewById(R.id.claim_bottom_bar);
        mBottomBar.setActiveTabColor(ContextCompat.getColor(this,R.color.yellow));
        toolbar = findViewById(R.id.claim_home_toolbar);
        title = findViewById(R.id.claim_toolbar_name);
        vLaySorting = findViewById(R.id.image_sort);
        vLaySorting.setOnClickListener(this);
    }

    /**
     * Each tab hides both the current fragment and the other one, then shows the chosen one in a
     * single transaction, so exactly one fragment is visible. For example, choosing approve while
     * self is active hides self and shows approve.
     */
    public void initBottomBar() {
        mBottomBar.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelected(@IdRes int tabId) {
                switch (tabId) {
                    case R.id.tab_self:
                        fragmentManager.beginTransaction().hide(active).hide(approveClaimFragment).show(selfClaimFragment).commit();
                        active = selfClaimFragment;
                        break;

                    case R.id.tab_approve:
                        fragmentManager.beginTransaction().hide(active).hide(selfClaimFragment).show(approveClaimFragment).commit();
                        active = approveClaimFragment;
                        break;
                }
            }
        });
    }

    /**
     * Every item reloads both fragments through their public load methods, so the hidden fragment
     * is refreshed too.
     */
    private void showPopUP() {
        PopupMenu popup = new PopupMenu(this, vLaySorting);
        popup.getMenuInflater().inflate(R.menu.claim_filter, popup.getMenu());
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.new_travel:
                        selfClaimFragment.callApiSelfClaimList();
                        approveClaimFragment.callApiApprovalClaimList();
                        break;
                    case R.id.local_conveyance:
                        selfClaimFragment.callApiSelfClaimList();
                        approveClaimFragment.callApiApprovalClaimList();
                        break;
                    case R.id.food_expense:
                        selfClaimFragment.callApiSelfClaimList();
                        approveClaimFragment.callApiApprovalClaimList();
                        break;
                    case R.id.lodging:
                        selfClaimFragment.callApiSelfClaimList();
                        approveClaimFragment.callApiApprovalClaimList();
                        break;
                }
                return true;
            }
        });

        popup.show();
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up navigation behaves like the back button; returning true marks it as handled.
        onBackPressed();
        return true;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.image_sort:
                showPopUP();
                break;
        }
    }
}
