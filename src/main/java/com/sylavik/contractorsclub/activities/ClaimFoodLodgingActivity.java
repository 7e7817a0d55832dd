/*
 * Lists the user's food and lodging claims and opens a detail screen for a tapped entry. onCreate
 * binds the views and reads the user name, user type and token from PreferenceManager. onResume
 * maps the user type to a claim list name and calls callApiSelfClaimList. That method POSTs the
 * request, and convertToList turns the returned JSON array into FoodLodgingData objects.
 * convertToList then installs a new adapter whose listener is navigateToClaimDetail.
 * Swipe-to-refresh and the Retry action resend the request with the stored claimType.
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
import com.sylavik.contractorsclub.adapters.FoodLodgingAdapter;
import com.sylavik.contractorsclub.adapters.IFoodLodgingListener;
import com.sylavik.contractorsclub.common.DividerItemDecoration;
import com.sylavik.contractorsclub.common.PreferenceManager;
import com.sylavik.contractorsclub.models.FoodLodgingData;
import com.sylavik.contractorsclub.utils.ApiUtil;
import com.sylavik.contractorsclub.utils.Utility;

import java.lang.reflect.Type;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ClaimFoodLodgingActivity extends AppCompatActivity implements SwipeRefreshLayout.OnRefreshListener {

    private List<FoodLodgingData> foodLodgingData;
    private LinearLayout layClaimHistory;
    private RelativeLayout layoutNoData;
    private RecyclerView ClaimListView;
    private Toolbar toolbar;
    private TextView vTvTitle;
    private String TAG = getClass().getSimpleName();
    private String mUserName;
    private String mType;
    private String token;
    private ProgressDialog mProgressDialogue;
    /**
     * Set only in onResume. Swipe refresh and Retry reuse it, so they ask for the same list as the
     * last load.
     */
    private String claimType;
    private FoodLodgingAdapter foodLodgingAdapter;
    private IFoodLodgingListener foodLodgingListener;
    private SwipeRefreshLayout swipeRefreshLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_claim_history);

        initView();

        vTvTitle.setText(R.string.food_lodging_approve);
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
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getApplicationContext());
        ClaimListView.setLayoutManager(layoutManager);
        ClaimListView.setItemAnimator(new DefaultItemAnimator());
        ClaimListView.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL));

    }

    @Override
    protected void onResume() {
        super.onResume();
        // User type "1" asks for the user's own food and lodging claims, and type "6" asks for the
        // list awaiting approval. Any other type sends no request.
        if (mType.equals("1")) {
            claimType = "selfLodgingFoodList";
            callApiSelfClaimList(claimType);
        } else if (mType.equals("6")) {
            claimType = "approveFoodLodgingList";
            callApiSelfClaimList(claimType);
        }
    }

    /**
     * Called through the adapter's listener with the tapped item and its position. Only the claim
     * type "foodLodging" opens FoodLodgingClaimDetailsActivity, passing the item under the
     * food_expense string key. Other types are ignored.
     */
    final void navigateToClaimDetail(FoodLodgingData foodLodgingData, int position) {
        switch (foodLodgingData.getClaim_type()) {
            case "foodLodging":
                Intent foodIntent = new Intent(this, FoodLodgingClaimDetailsActivity.class);
                foodIntent.putExtra(getString(R.string.food_expense), foodLodgingData);
                startActivity(foodIntent);
                break;
            default:
                break;
        }
    }

    private void initView() {
        vTvTitle = findViewById(R.id.claimListNameToolbar);
        toolbar = findViewById(R.id.claimListToolbar);
        ClaimListView = findViewById(R.id.claimListView);
        layClaimHistory = findViewById(R.id.lay_claim_history);
        layoutNoData = findViewById(R.id.lay_no_data);
        swipeRefreshLayout = findViewById(R.id.swipe_refresh_painter);
        // The activity itself is the refresh listener, so a swipe calls onRefresh.
        swipeRefreshLayout.setOnRefreshListener(this);
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    /**
     * POSTs controller "approval", the claim type, the user name and the user type. A non-empty
     * array fills the list, and an empty array shows the no-data layout.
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
            @Override
            public void onResponse(JSONArray response) {
                try {
                    Log.d("Response", response.toString());

                    // Clears the swipe spinner on every successful response, whether or not the
                    // array is empty.
                    swipeRefreshLayout.setRefreshing(false);
                    // Shows either the list or the no-data layout, never both. For example, a
                    // response of [] hides the list and shows the no-data layout.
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
                    Utility.ShowLongNotification(ClaimFoodLodgingActivity.this, "Please try again later.");
                    Log.e("Except", e.getMessage());
                    mProgressDialogue.dismiss();
                }
            }

            @Override
            public void onError(ANError error) {
                Log.e("Error", String.valueOf(error.getMessage()));
                Snackbar.make(layClaimHistory, "No internet connection!", Snackbar.LENGTH_LONG)
                        .setAction("Retry", v -> callApiSelfClaimList(claimType)).setActionTextColor(Color.GREEN).show();
                mProgressDialogue.dismiss();
                // Leaves the swipe spinner on after an error, until a later successful response
                // clears it at the top of onResponse.
                swipeRefreshLayout.setRefreshing(true);
            }
        });
    }

    /**
     * Parses the whole array with Gson into a typed FoodLodgingData list, using TypeToken to keep
     * the generic element type. Each call builds a fresh adapter, so a refresh replaces the
     * previous rows rather than adding to them.
     */
    private void convertToList(JSONArray response) {
        Log.d("Response", response.toString());
        Gson gson = new Gson();
        Type listType = new TypeToken<List<FoodLodgingData>>() {
        }.getType();
        foodLodgingData = gson.fromJson(response.toString(), listType);
        Log.d(TAG, "codeList : " + foodLodgingData);
        // The method reference fits IFoodLodgingListener because navigateToClaimDetail takes the
        // item and its int position.
        foodLodgingListener = this::navigateToClaimDetail;
        foodLodgingAdapter = new FoodLodgingAdapter(foodLodgingData, foodLodgingListener);
        ClaimListView.setAdapter(foodLodgingAdapter);
    }



    /**
     * A swipe repeats the last request with the stored claimType.
     */
    @Override
    public void onRefresh() {
        callApiSelfClaimList(claimType);
    }
}
