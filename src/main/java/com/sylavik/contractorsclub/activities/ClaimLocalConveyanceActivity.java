/*
 * Shows the current user's local-conveyance claims, fetched from the server, and opens a detail
 * screen for whichever claim is tapped. onCreate binds the views and reads the user name, user
 * type and token from PreferenceManager. onResume picks a claim_type from the user type and calls
 * callApiSelfClaimList, which pull-to-refresh and the Snackbar retry also call. A non-empty JSON
 * array reply is parsed with Gson by convertToList into UpCountryClaimsData and bound to a new
 * UpCountryClaimAdapter, whose listener passes taps to navigateToClaimDetail.
 */
package com.sylavik.contractorsclub.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONArrayRequestListener;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sylavik.contractorsclub.R;
import com.sylavik.contractorsclub.adapters.IClaimHistoryListener;
import com.sylavik.contractorsclub.adapters.UpCountryClaimAdapter;
import com.sylavik.contractorsclub.common.DividerItemDecoration;
import com.sylavik.contractorsclub.common.PreferenceManager;
import com.sylavik.contractorsclub.models.UpCountryClaimsData;
import com.sylavik.contractorsclub.utils.ApiUtil;
import com.sylavik.contractorsclub.utils.Utility;

import java.lang.reflect.Type;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ClaimLocalConveyanceActivity extends AppCompatActivity
        implements SwipeRefreshLayout.OnRefreshListener {

    private Toolbar toolbar;
    private RecyclerView ClaimListView;
    private TextView vTvTitle;
    /**
     * Set only in onResume, for user types "1" and "6"; onRefresh reuses it, so for any other user
     * type it stays null.
     */
    private String claimType;
    private LinearLayout layClaimHistory;
    private RelativeLayout layoutNoData;
    private LinearLayout vIvSorting;
    private ProgressDialog mProgressDialogue;
    /**
     * mType must be non-null when onResume runs, since it is compared there with equals; both
     * values are read once in onCreate.
     */
    private String mType, mUserName;
    private String TAG = this.getClass().getSimpleName();
    /**
     * Replaced as a whole by each successful response rather than updated in place.
     */
    private List<UpCountryClaimsData> claimsData;
    private IClaimHistoryListener iClaimHistoryListener;
    private UpCountryClaimAdapter upCountryClaimAdapter;
    private SwipeRefreshLayout swipeRefreshLayout;
    private String token;

    /**
     * initView must run before the title, toolbar and list are configured, because those fields
     * stay null until it looks them up.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_claim_history);
        initView();
        vTvTitle.setText(R.string.local_approve);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        mProgressDialogue = new ProgressDialog(this);
        mProgressDialogue.setCancelable(false);
        mProgressDialogue.setMessage("Please wait...");
        mUserName = PreferenceManager.getInstance().getUserName();
        mType = PreferenceManager.getInstance().getUserType();
        token = PreferenceManager.getInstance().getUserToken();
        ClaimListView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getApplicationContext());
        ClaimListView.setLayoutManager(layoutManager);
        ClaimListView.setItemAnimator(new DefaultItemAnimator());

        ClaimListView.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL));
    }

    /**
     * Runs every time the screen comes to the front, so the list is fetched again, for example on
     * return from a detail screen. User type "1" requests the self list and "6" the approval list;
     * any other type sends no request.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (mType.equals("1")) {
            claimType = "selfLocalConveyanceList";
            callApiSelfClaimList(claimType);
        }else if (mType.equals("6")) {
            claimType = "approveLocalConveyanceList";
            callApiSelfClaimList(claimType);
        }
    }

    /**
     * Chooses the detail activity from claim_type and passes the claim as an extra under a key
     * taken from a string resource; an unmatched claim_type does nothing. For a "newTravel" claim
     * with status "approved" this list is also finished, so Back does not return to it; in every
     * other case it stays on the back stack.
     */
    final void navigateToClaimDetail(UpCountryClaimsData upCountryClaimsData, int position) {
        switch (upCountryClaimsData.getClaim_type()) {
            case "newTravel":
                if (upCountryClaimsData.getStatus().equals("approved")) {
                    Intent newIntent = new Intent(ClaimLocalConveyanceActivity.this, NewClaimDetailsActivity.class);
                    newIntent.putExtra(getString(R.string.new_travel), upCountryClaimsData);
                    startActivity(newIntent);
                    finish();
                } else {
                    Intent newIntent = new Intent(ClaimLocalConveyanceActivity.this, NewClaimDetailsActivity.class);
                    newIntent.putExtra(getString(R.string.new_travel), upCountryClaimsData);
                    startActivity(newIntent);
                }
                break;
            case "localConveyance":
                Intent localIntent = new Intent(ClaimLocalConveyanceActivity.this, LocalClaimDetailsActivity.class);
                localIntent.putExtra(getString(R.string.local_conveyance), upCountryClaimsData);
                startActivity(localIntent);
                break;
            case "foodExpense":
                Intent foodIntent = new Intent(ClaimLocalConveyanceActivity.this, FoodClaimDetailsActivity.class);
                foodIntent.putExtra(getString(R.string.food_expense), upCountryClaimsData);
                startActivity(foodIntent);
                break;
            case "lodging":
                Intent lodgingIntent = new Intent(ClaimLocalConveyanceActivity.this, LodgingClaimDetailsActivity.class);
                lodgingIntent.putExtra(getString(R.string.lodging), upCountryClaimsData);
                startActivity(lodgingIntent);
                break;
        }
    }

    /**
     * Registering this activity as the refresh listener is what makes a swipe call onRefresh.
     */
    private void initView() {
        vTvTitle = findViewById(R.id.claimListNameToolbar);
        toolbar = findViewById(R.id.claimListToolbar);
        ClaimListView = findViewById(R.id.claimListView);
        vIvSorting = findViewById(R.id.image_sort);
        layClaimHistory = findViewById(R.id.lay_claim_history);
        layoutNoData = findViewById(R.id.lay_no_data);
        swipeRefreshLayout = findViewById(R.id.swipe_refresh_painter);
        swipeRefreshLayout.setOnRefreshListener(this);
    }

    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    /**
     * Posts a JSON body with controller "approval", the given claim_type, userName and type, plus
     * a bearer token header, and expects a JSON array back. A JSONException while building the
     * body is only printed, and the request is still sent. The progress dialog shown here is
     * dismissed in every branch of both callbacks.
     */
    public void callApiSelfClaimList(String claimType) {
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("controller", "approval");
            jsonObj.put("claim_type", claimType);
            jsonObj.put("userName", mUserName);
            jsonObj.put("type", mType);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        mProgressDialogue.show();
        Log.d("REQUEST", "POST" + jsonObj);
        AndroidNetworking.post(ApiUtil.BASE_NEW_TRAVEL_LIST)
                .setPriority(Priority.HIGH)
                .addJSONObjectBody(jsonObj)
                .addHeaders("Content-Type", "application/json; charset=utf-8")
                .addHeaders("Authorization", "Bearer " + token)
                .build().getAsJSONArray(new JSONArrayRequestListener() {
            // The refresh spinner is stopped first whatever the outcome. An empty array hides the
            // list (the whole swipe layout) and shows the no-data layout; a non-empty one does the
            // reverse and fills the list.
            @Override
            public void onResponse(JSONArray response) {
                try {
                    Log.d("Response", response.toString());
                    swipeRefreshLayout.setRefreshing(false);
                    if (response.length() != 0) {
                        layoutNoData.setVisibility(View.GONE);
                        swipeRefreshLayout.setVisibility(View.VISIBLE);
                        convertToList(response);
                        mProgressDialogue.dismiss();
                    } else {
                        mProgressDialogue.dismiss();
                        layoutNoData.setVisibility(View.VISIBLE);
                        swipeRefreshLayout.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    Utility.ShowLongNotification(ClaimLocalConveyanceActivity.this, "Please try again later.");
                    Log.e("Except", e.getMessage());
                    mProgressDialogue.dismiss();
                }
            }

            // Every request error is reported as no internet connection, whatever its cause. The
            // Retry action calls this method again with the same claimType parameter that the
            // failed request used.
            @Override
            public void onError(ANError error) {
                Log.e("Error", String.valueOf(error.getMessage()));
                Snackbar snackbar = Snackbar
                        .make(layClaimHistory, "No internet connection!", Snackbar.LENGTH_LONG)
                        .setAction("Retry", view -> callApiSelfClaimList(claimType))
                        .setActionTextColor(Color.GREEN);
                snackbar.show();
                mProgressDialogue.dismiss();
                swipeRefreshLayout.setRefreshing(false);
            }
        });
    }

    private void convertToList(JSONArray response) {
        Log.d("Response", response.toString());
        Gson gson = new Gson();
        // The TypeToken subclass keeps the generic List<UpCountryClaimsData> type, which a plain
        // class literal would lose to erasure, so Gson can build list elements of the right class.
        Type listType = new TypeToken<List<UpCountryClaimsData>>() {
        }.getType();
        claimsData = gson.fromJson(response.toString(), listType);
        Log.d(TAG, "codeList : " + claimsData);
        // A new listener and adapter are created on each successful response and replace the old
        // ones on the RecyclerView.
        iClaimHistoryListener = (data, position) -> navigateToClaimDetail(data, position);
        upCountryClaimAdapter = new UpCountryClaimAdapter(claimsData, iClaimHistoryListener);
        ClaimListView.setAdapter(upCountryClaimAdapter);

    }

    /**
     * Re-fetches with the claimType chosen in the last onResume.
     */
    @Override
    public void onRefresh() {
        callApiSelfClaimList(claimType);
    }
}
