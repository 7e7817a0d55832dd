/*
 * Shows the logged-in user's new-travel claims as a list fetched from the server, and opens a
 * detail screen when a row is tapped. onCreate reads the user name, user type and token from
 * PreferenceManager and sets up the RecyclerView. onResume picks the claim type from the user type
 * and calls callApiSelfClaimList, which posts a JSON request and passes a non-empty JSON array to
 * convertToList. convertToList parses it with Gson and installs a new adapter whose click listener
 * calls navigateToClaimDetail. The claimType field is set in onResume and reused by swipe-refresh
 * and the filter popup, so it must be set before either can send a useful request.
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
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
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

public class ClaimNewTravelActivity extends AppCompatActivity implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {

    private Toolbar toolbar;
    private TextView vTvTitle;
    /**
     * Runtime simple class name, used as the log tag when convertToList logs the parsed list.
     */
    private String TAG = getClass().getSimpleName();
    /**
     * One dialog shared by every request: it is shown before each request, and each response,
     * error and exception path dismisses it.
     */
    private ProgressDialog mProgressDialogue;
    private LinearLayout layClaimHistory,vIvSorting;
    private RecyclerView ClaimListView;
    private RelativeLayout layoutNoData;
    /**
     * Replaced by each non-empty response; an empty response leaves the old list and adapter in
     * place, hidden behind the no-data layout.
     */
    private List<UpCountryClaimsData> claimsData;
    private UpCountryClaimAdapter upCountryClaimAdapter;
    private IClaimHistoryListener iClaimHistoryListener;
    /**
     * User type from preferences; onResume compares it with "1" and "6", and every request sends
     * it as "type".
     */
    private String mType;
    /**
     * The claim_type sent with each request; it stays null until onResume matches a known user
     * type.
     */
    private String claimType;
    /**
     * Read once in onCreate and sent as a bearer token, so a token changed later is not seen until
     * the activity is recreated.
     */
    private String mUserName,token;
    private SwipeRefreshLayout swipeRefreshLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_claim_history);
        // Must run after setContentView because its lookups need the inflated layout; vTvTitle is
        // used on the next line.
        initView();
        vTvTitle.setText(R.string.new_travel_approve);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null)
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        mProgressDialogue = new ProgressDialog(this);
        // Not cancelable, so the user cannot dismiss it with back while a request is running; only
        // the callbacks dismiss it.
        mProgressDialogue.setCancelable(false);
        mProgressDialogue.setMessage("Please wait...");
        mUserName = PreferenceManager.getInstance().getUserName();
        mType = PreferenceManager.getInstance().getUserType();
        token = PreferenceManager.getInstance().getUserToken();
        // Tells RecyclerView that changes to the adapter contents do not change the view's own
        // size.
        ClaimListView.setHasFixedSize(true);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getApplicationContext());
        ClaimListView.setLayoutManager(layoutManager);
        ClaimListView.setItemAnimator(new DefaultItemAnimator());
        ClaimListView.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL));
        vIvSorting.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the screen, so the list reloads after coming back from a detail
        // screen. Type "1" loads the user's own list and "6" loads the list to approve; any other
        // type sends no request.
        if (mType.equals("1")){
            claimType = "selfNewTravelList";
            callApiSelfClaimList(claimType);
        }else if (mType.equals("6")){
            claimType = "approveNewTravelList";
            callApiSelfClaimList(claimType);
        }
    }

    /**
     * Chooses the detail screen from the claim's claim_type string and passes the claim as an
     * extra; a claim_type that matches no case opens nothing. Each extra key comes from a string
     * resource, so the receiving screen must read it with the same resource.
     */
    final void navigateToClaimDetail(UpCountryClaimsData upCountryClaimsData, int position) {
        switch (upCountryClaimsData.getClaim_type()) {
            case "newTravel":
                if (upCountryClaimsData.getStatus().equals("approved")){
                    Intent newIntent = new Intent(ClaimNewTravelActivity.this, NewClaimDetailsActivity.class);
                    newIntent.putExtra(getString(R.string.new_travel), upCountryClaimsData);
                    startActivity(newIntent);
                }else {
                    Intent newIntent = new Intent(ClaimNewTravelActivity.this, NewClaimDetailsActivity.class);
                    newIntent.putExtra(getString(R.string.new_travel), upCountryClaimsData);
                    startActivity(newIntent);
                }
                break;
            case "localConveyance":
                Intent localIntent = new Intent(ClaimNewTravelActivity.this, LocalClaimDetailsActivity.class);
                localIntent.putExtra(getString(R.string.local_conveyance), upCountryClaimsData);
                startActivity(localIntent);
                break;
            case "foodExpense":
                Intent foodIntent = new Intent(ClaimNewTravelActivity.this, FoodClaimDetailsActivity.class);
                foodIntent.putExtra(getString(R.string.food_expense), upCountryClaimsData);
                startActivity(foodIntent);
                break;
            case "lodging":
                Intent lodgingIntent = new Intent(ClaimNewTravelActivity.this, LodgingClaimDetailsActivity.class);
                lodgingIntent.putExtra(getString(R.string.lodging), upCountryClaimsData);
                startActivity(lodgingIntent);
                break;
        }
    }

    private void initView() {
        vTvTitle = findViewById(R.id.claimListNameToolbar);
        toolbar = findViewById(R.id.claimListToolbar);
        ClaimListView = findViewById(R.id.claimListView);
        vIvSorting = findViewById(R.id.image_sort);
        layClaimHistory = findViewById(R.id.lay_claim_history);
        layoutNoData = findViewById(R.id.lay_no_data);
        swipeRefreshLayout = findViewById(R.id.swipe_refresh_painter);
        // Swipe gestures call onRefresh, which reloads with the current claimType.
        swipeRefreshLayout.setOnRefreshListener(this);
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    /**
     * Popup anchored to the sort view. Each of the four items reloads the list with the current
     * claimType, and returning true marks the click as handled.
     */
    private void showPopUP() {
        PopupMenu popup = new PopupMenu(this, vIvSorting);
        popup.getMenuInflater().inflate(R.menu.claim_filter, popup.getMenu());
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.new_travel:
                        callApiSelfClaimList(claimType);
                        break;
                    case R.id.local_conveyance:
                        callApiSelfClaimList(claimType);
                        break;
                    case R.id.food_expense:
                        callApiSelfClaimList(claimType);
                        break;
                    case R.id.lodging:
                        callApiSelfClaimList(claimType);
                        break;
                }
                return true;
            }
        });

        popup.show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.image_sort:
                showPopUP();
                break;
        }
    }

    public void callApiSelfClaimList(String claimType) {

        // A JSONException here is only logged, and the request is still sent with whatever keys
        // were put before it.
        JSONObject jsonObj = new JSONObject();

        try {
            jsonObj.put("controller", "approval");
            jsonObj.put("claim_type", claimType);
            jsonObj.put("userName", mUserName);
            jsonObj.put("type", mType);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The dialog is shown before the call starts, because the callbacks that dismiss it may
        // run as soon as the response arrives.
        mProgressDialogue.show();
        Log.d("REQUEST", "POST" + jsonObj);
        // POSTs the JSON body with high priority and a bearer Authorization header, and expects
        // the response body to be a JSON array; any other shape goes to onError.
        AndroidNetworking.post(ApiUtil.BASE_NEW_TRAVEL_LIST)
                .setPriority(Priority.HIGH)
                .addJSONObjectBody(jsonObj)
                .addHeaders("Content-Type", "application/json; charset=utf-8")
                .addHeaders("Authorization", "Bearer " + token)
                .build()
                .getAsJSONArray(new JSONArrayRequestListener() {
                    @Override
                    public void onResponse(JSONArray response) {
                        try {
                            Log.d("Response", response.toString());
                            // Stops the swipe spinner whatever the result, including when the
                            // request was not started by a swipe.
                            swipeRefreshLayout.setRefreshing(false);
                            // An empty array, for example [], shows the no-data layout and hides
                            // the swipe layout that holds the list. Anything else, for example two
                            // claim objects, is shown as two rows.
                            if (response.length() != 0) {
                                layoutNoData.setVisibility(View.GONE);
                                swipeRefreshLayout.setVisibility(View.VISIBLE);
                                // Parsing runs before dismiss, so a Gson failure jumps to the
                                // catch block, which still dismisses the dialog.
                                convertToList(response);
                                mProgressDialogue.dismiss();
                            } else {
                                mProgressDialogue.dismiss();
                                layoutNoData.setVisibility(View.VISIBLE);
                                swipeRefreshLayout.setVisibility(View.GONE);
                            }
                        } catch (Exception e) {
                            Utility.ShowLongNotification(ClaimNewTravelActivity.this, "Please try again later.");
                            Log.e("Except", e.getMessage());
                            mProgressDialogue.dismiss();
                        }
                    }

                    @Override
                    public void onError(ANError error) {
                        Log.e("Error", String.valueOf(error.getMessage()));
                        // The same snackbar appears for every error, whatever its cause. Retry
                        // captures this call's claimType parameter, so it resends exactly the
                        // request that failed.
                        Snackbar.make(layClaimHistory, "No internet connection!", Snackbar.LENGTH_LONG)
                                .setAction("Retry", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        callApiSelfClaimList(claimType);
                                    }
                                })
                                .setActionTextColor(Color.GREEN)
                                .show();
                        mProgressDialogue.dismiss();
                        swipeRefreshLayout.setRefreshing(false);
                    }
                });

    }

    /**
     * Builds a new list, listener and adapter on each load instead of updating the old adapter;
     * swapping the adapter resets the list's contents.
     */
    private void convertToList(JSONArray response) {
        Log.d("Response", response.toString());
        Gson gson = new Gson();
        // An anonymous TypeToken subclass keeps the generic type List<UpCountryClaimsData>, which
        // erasure would drop from a plain class literal.
        Type listType = new TypeToken<List<UpCountryClaimsData>>() {
        }.getType();
        claimsData = gson.fromJson(response.toString(), listType);
        Log.d(TAG, "codeList : " + claimsData);
        iClaimHistoryListener = new IClaimHistoryListener() {
            @Override
            public void onItemClick(UpCountryClaimsData data, int position) {
                navigateToClaimDetail(data, position);
            }
        };
        upCountryClaimAdapter = new UpCountryClaimAdapter(claimsData, iClaimHistoryListener);
        ClaimListView.setAdapter(upCountryClaimAdapter);
    }

    @Override
    public void onRefresh() {
        callApiSelfClaimList(claimType);
    }
}
