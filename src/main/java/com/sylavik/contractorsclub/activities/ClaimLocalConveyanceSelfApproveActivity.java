/*
 * Hosts two fragments, one for the user's own local-conveyance claims and one for claims to
 * approve, in a single container, and switches between them from a bottom bar. Switching hides and
 * shows them rather than replacing them, so a hidden fragment keeps its views and state. onCreate
 * calls CodeSnippets.removeRestoredFragments on the manager before adding fresh instances, marks
 * the self fragment active, then sets up the toolbar and tab listener.
 */
package com.sylavik.contractorsclub.activities;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import com.sylavik.contractorsclub.R;
import com.sylavik.contractorsclub.common.CodeSnippets;
import com.sylavik.contractorsclub.fragments.ApproveClaimLocalConveyanceFragment;
import com.sylavik.contractorsclub.fragments.SelfClaimLocalConveyanceFragment;
import com.roughike.bottombar.BottomBar;

public class ClaimLocalConveyanceSelfApproveActivity extends AppCompatActivity {

    private Toolbar toolbar;
    private TextView title;
    private BottomBar mBottomBar;
    private SelfClaimLocalConveyanceFragment selfClaimFragment;
    private ApproveClaimLocalConveyanceFragment approveClaimFragment;

    private FragmentManager fragmentManager;
    /**
     * Tracks the fragment currently shown so the next tab change can hide it.
     */
    private Fragment active;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_claim_approve);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        selfClaimFragment = new SelfClaimLocalConveyanceFragment();
        approveClaimFragment = new ApproveClaimLocalConveyanceFragment();
        fragmentManager = getSupportFragmentManager();
        CodeSnippets.removeRestoredFragments(fragmentManager);
        active = selfClaimFragment;
        // Both fragments go into the same container; until the tab listener hides one, both are
        // attached and the approve fragment, added last, is drawn on top.
        fragmentManager.beginTransaction().add(R.id.claim_content, selfClaimFragment).commit();
        fragmentManager.beginTransaction().add(R.id.claim_content, approveClaimFragment).commit();

        initView();
        title.setText(getString(R.string.local_approve));

        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null)
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        getSupportActionBar().setDisplayShowHomeEnabled(true);
        initBottomBar();
    }

    public void initView() {
        mBottomBar = findViewById(R.id.claim_bottom_bar);
        mBottomBar.setActiveTabColor(ContextCompat.getColor(ClaimLocalConveyanceSelfApproveActivity.this, R.color.yellow));
        toolbar = findViewById(R.id.claim_home_toolbar);
        title = findViewById(R.id.claim_toolbar_name);
    }

    public void initBottomBar() {

        // Each tab hides the active fragment and the other one, shows the chosen one, then records
        // it as active. Hiding a fragment that is already hidden has no effect.
        mBottomBar.setOnTabSelectListener(tabId -> {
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
        });
    }

    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }
}
