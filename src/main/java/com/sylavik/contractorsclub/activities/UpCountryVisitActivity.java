/*
 * Shows a vertical list of up-country visit options read from a string-array resource and opens a
 * screen for the row the user taps. onCreate binds the views and sets up the toolbar with an up
 * arrow. It then wires an adapter whose click listener passes the row position to
 * setUpCountryVisitOptions, which starts the matching activity.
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

public class UpCountryVisitActivity extends AppCompatActivity {

    private Toolbar toolbar;
    private TextView vTvTitle;
    private RecyclerView upcountryView;
    private String type;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_up_country_visit);
        // The order of items in this resource decides which screen each row opens, because only
        // the row position reaches setUpCountryVisitOptions.
        List<String> upCountryList = Arrays.asList(getResources().getStringArray(R.array.upcountry));
        // initView must run before the title and toolbar lines below, which use the fields it
        // assigns.
        initView();
        vTvTitle.setText(R.string.upcountry_visit);
        type = PreferenceManager.getInstance().getUserType();

        setSupportActionBar(toolbar);
        if(getSupportActionBar()!=null){
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        // The listener ignores the row title and forwards only the row position.
        IUpCountryListListener iUpCountryListListener = (title, pos) -> setUpCountryVisitOptions(pos);
        UpCountryAdapter upCountryAdapter = new UpCountryAdapter(upCountryList, iUpCountryListListener);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(this);
        upcountryView.setLayoutManager(mLayoutManager);
        upcountryView.setItemAnimator(new DefaultItemAnimator());
        upcountryView.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL));
        upcountryView.setAdapter(upCountryAdapter);
    }

    private void initView() {
        toolbar = findViewById(R.id.registerNewToolbar);
        vTvTitle = findViewById(R.id.adminHomeNameToolbar);
        upcountryView = findViewById(R.id.register_new_view);
    }


    @Override
    public boolean onSupportNavigateUp() {
        // Treats the toolbar up arrow as a back press; returning true reports the navigation as
        // handled.
        onBackPressed();
        return true;
    }

    /**
     * Positions 0, 1 and 2 open the travel, claim and approval screens. For example, tapping the
     * third row gives pos 2 and starts ApprovalActivity, while any other position falls through
     * and does nothing.
     */
    private void setUpCountryVisitOptions(int pos){
        switch (pos){
            case 0:
                startActivity(new Intent(this,NewTravelActivity.class));
                break;
            case 1:
                startActivity(new Intent(this,ClaimSubmissionActivity.class));
                break;
            case 2:
                startActivity(new Intent(this,ApprovalActivity.class));
                break;
        }
    }

}
