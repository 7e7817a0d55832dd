/*
 * Hosts two claim fragments in one container for the food and lodging approval screen, and a
 * bottom tab bar switches between them. onCreate adds both fragments first, and initView must run
 * before the toolbar setup and initBottomBar, which use the views it looks up. Switching tabs only
 * hides and shows fragments that are already added, so each one keeps its state, and the field
 * active records which one was shown last.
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
import com.sylavik.contractorsclub.fragments.ApproveClaimFoodLodgeFragment;
import com.sylavik.contractorsclub.fragments.SelfClaimFoodLodgeFragment;
import com.roughike.bottombar.BottomBar;

public class ClaimFoodLodgingSelfApproveActivity extends AppCompatActivity {

    private TextView title;
    private Toolbar toolbar;
    private SelfClaimFoodLodgeFragment selfClaimFragment;
    private ApproveClaimFoodLodgeFragment approveClaimFragment;
    private FragmentManager fragmentManager;
    /**
     * Fragment shown most recently; it starts as the self-claim fragment and the tab listener
     * updates it after each switch.
     */
    private Fragment active;
    private BottomBar mBottomBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_claim_approve);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        selfClaimFragment = new SelfClaimFoodLodgeFragment();
        approveClaimFragment = new ApproveClaimFoodLodgeFragment();
        fragmentManager = getSupportFragmentManager();
        CodeSnippets.removeRestoredFragments(fragmentManager);

        active = selfClaimFragment;
        // Both fragments go into the same container, R.id.claim_content, so which one the user
        // sees depends only on the hide and show calls in the tab listener.
        fragmentManager.beginTransaction().add(R.id.claim_content, selfClaimFragment).commit();
        fragmentManager.beginTransaction().add(R.id.claim_content, approveClaimFragment).commit();

        // Must run before setText and setSupportActionBar below, because they use the title and
        // toolbar fields it assigns.
        initView();

        title.setText(getString(R.string.food_lodging_approve));
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null)
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        initBottomBar();

    }

    public void initView() {

        mBottomBar = findViewById(R.id.claim_bottom_bar);
        mBottomBar.setActiveTabColor(ContextCompat.getColor(this, R.color.yellow));
        toolbar = findViewById(R.id.claim_home_toolbar);
        title = findViewById(R.id.claim_toolbar_name);

    }

    public void initBottomBar() {

        // Hides the previous active fragment and also the other tab's fragment by name, so the
        // target is the only one visible even when active already points at it. Tab ids not listed
        // leave the fragments unchanged.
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

    @Override
    public boolean onSupportNavigateUp() {
        // The toolbar's up arrow behaves exactly like the back button.
        onBackPressed();
        return true;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }
}
