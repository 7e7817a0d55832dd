/*
 * Shows a fixed two-row menu of claim kinds and opens the matching entry screen when a row is
 * tapped. The list is filled in onCreate and given to UpCountryAdapter, whose listener reports the
 * tapped position. setClaimSubmissionOptions maps that position to an activity, so the list order
 * and the position cases must stay in step.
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

import java.util.ArrayList;
import java.util.List;

public class ClaimSubmissionActivity extends AppCompatActivity {
    private Toolbar toolbar;
    private TextView vTvTitle;
    private RecyclerView claimView;
    /**
     * Row titles; the row's index, not its text, decides which screen opens.
     */
    private List<String> cliamSubmissionList;
    private IUpCountryListListener iClaimListListener;
    private UpCountryAdapter claimAdapter;

    /**
     * Android creates the activity through this no-argument constructor, so the list exists before
     * onCreate adds to it.
     */
    public ClaimSubmissionActivity(){
        cliamSubmissionList = new ArrayList<>();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_claim_submission);
        // Each activity instance runs onCreate once, so the list holds exactly these two rows, at
        // positions 0 and 1.
        cliamSubmissionList.add("Travel fare");
        cliamSubmissionList.add("Food  & Lodging expense");
        initView();
        vTvTitle.setText(R.string.claim_submission);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null)
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        // The adapter reports the tapped title and position; only the position is used to choose
        // the screen.
        iClaimListListener = new IUpCountryListListener() {
            @Override
            public void onItemClick(String title,int position) {
                setClaimSubmissionOptions(position);
            }
        };
        claimAdapter = new UpCountryAdapter(cliamSubmissionList,iClaimListListener);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(this);
        claimView.setLayoutManager(mLayoutManager);
        claimView.setItemAnimator(new DefaultItemAnimator());
        claimView.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL));
        // The layout manager and decoration are set before the adapter, so rows are first laid out
        // as a vertical list with dividers.
        claimView.setAdapter(claimAdapter);
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    private void initView(){
        toolbar = findViewById(R.id.claimToolbar);
        vTvTitle = findViewById(R.id.claimNameToolbar);
        claimView = findViewById(R.id.claim_submission_view);
    }

    /**
     * Position 0 opens LocalConveyanceActivity and position 1 opens FoodAndLodgingActivity; any
     * other position does nothing. Changing the list order changes which screen each row opens.
     */
    private void setClaimSubmissionOptions(int pos){
        switch (pos){
            case 0:
                startActivity(new Intent(ClaimSubmissionActivity.this,LocalConveyanceActivity.class));
                break;
            case 1:
                startActivity(new Intent(ClaimSubmissionActivity.this,FoodAndLodgingActivity.class));
                break;
        }
    }
}
