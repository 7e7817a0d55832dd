/*
 * Shows a list of claim types from a string-array resource and opens the matching claim screen
 * when a row is tapped. The stored user type picks between a regular screen and a self-approve
 * screen for each row. The toolbar's up arrow acts as the back button.
 */
package com.sylavik.contractorsclub.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import com.sylavik.contractorsclub.R;
import com.sylavik.contractorsclub.adapters.IUpCountryListListener;
import com.sylavik.contractorsclub.adapters.UpCountryAdapter;
import com.sylavik.contractorsclub.common.DividerItemDecoration;
import com.sylavik.contractorsclub.common.PreferenceManager;

import java.util.Arrays;
import java.util.List;

public class ApprovalActivity extends AppCompatActivity {

    private RecyclerView upcountryView;
    private Toolbar toolbar;
    private TextView vTvTitle;
    private String type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_approval);

        // Row order in this resource sets what each position means in setUpCountryVisitOptions: 0
        // is travel, 1 is local conveyance and 2 is food and lodging.
        List<String> upCountryList = Arrays.asList(getResources().getStringArray(R.array.approval));

        // Must run before the toolbar and title are used below, since those fields stay null until
        // it assigns them.
        initView();

        vTvTitle.setText(R.string.approval);

        // Read once at creation, so a change to the stored user type is only seen when the
        // activity is created again.
        type = PreferenceManager.getInstance().getUserType();

        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        getSupportActionBar().setDisplayShowHomeEnabled(true);

        // Only the tapped position is passed on; the row title is not used.
        IUpCountryListListener iUpCountryListListener = new IUpCountryListListener() {
            @Override
            public void onItemClick(String title, int pos) {
                setUpCountryVisitOptions(pos);
            }
        };

        UpCountryAdapter upCountryAdapter = new UpCountryAdapter(upCountryList, iUpCountryListListener);

        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(ApprovalActivity.this);
        upcountryView.setLayoutManager(mLayoutManager);
        upcountryView.setItemAnimator(new DefaultItemAnimator());

        upcountryView.addItemDecoration(new DividerItemDecoration(ApprovalActivity.this, LinearLayoutManager.VERTICAL));
        upcountryView.setAdapter(upCountryAdapter);
    }

    private void initView() {
        toolbar = findViewById(R.id.registerNewToolbar);
        vTvTitle = findViewById(R.id.adminHomeNameToolbar);
        upcountryView = findViewById(R.id.register_new_view);
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Going up does the same as pressing back instead of starting a parent activity.
        onBackPressed();
        return true;
    }

    // User types "1" and "6" get the regular claim screens; everyone else self-approves
    private void setUpCountryVisitOptions(int pos) {

        // A position above 2 matches no case and opens nothing.
        switch (pos) {
            case 0:
                if (type.equals("1") || type.equals("6")) {
                    startActivity(new Intent(this, ClaimNewTravelActivity.class));
                } else {
                    startActivity(new Intent(this, ClaimNewTravelSelfApproveActivity.class));
                }
                break;
            case 1:
                if (type.equals("1") || type.equals("6")) {
                    startActivity(new Intent(this, ClaimLocalConveyanceActivity.class));
                } else {
                    startActivity(new Intent(this, ClaimLocalConveyanceSelfApproveActivity.class));
                }
                break;
            case 2:
                if (type.equals("1") || type.equals("6")) {
                    startActivity(new Intent(this, ClaimFoodLodgingActivity.class));
                } else {
                    startActivity(new Intent(this, ClaimFoodLodgingSelfApproveActivity.class));
                }
                break;
        }
    }
}
