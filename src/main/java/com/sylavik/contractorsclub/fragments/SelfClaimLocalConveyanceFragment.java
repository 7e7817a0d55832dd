/*
 * Loads the signed-in user's local-conveyance self claims from the server and shows them in a
 * pull-to-refresh list, opening a detail screen when a row is tapped. onCreate caches the user
 * name, type and token from PreferenceManager and builds a blocking progress dialog. onCreateView
 * binds the views that the network callbacks later touch. Each resume or pull calls
 * callApiSelfClaimList, which POSTs a JSON body with a bearer token. A non-empty JSON array goes
 * through convertToList into a fresh UpCountryClaimAdapter whose tap callback is
 * navigateToClaimDetail, while an empty array swaps the list for the no-data layout.
 */
package com.sylavik.contractorsclub.fragments;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONArrayRequestListener;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sylavik.contractorsclub.R;
import com.sylavik.contractorsclub.activities.FoodClaimDetailsActivity;
import com.sylavik.contractorsclub.activities.LocalClaimDetailsActivity;
import com.sylavik.contractorsclub.activities.LodgingClaimDetailsActivity;
import com.sylavik.contractorsclub.activities.NewClaimDetailsActivity;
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

public class SelfClaimLocalConveyanceFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    private String TAG = getClass().getSimpleName();
    private LinearLayout layoutSelfClaim;
    private RecyclerView viewSelfClaim;
    private RelativeLayout layoutNoData;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Read once in onCreate and not again on resume, so a preference change made after creation
     * only reaches the request once the fragment is recreated.
     */
    private String mUserName, mType, token;
    private ProgressDialog mProgressDialogue;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built against the host activity in onCreate, so it exists before onResume first shows
        // it; setCancelable(false) keeps back presses from closing it while a request is in
        // flight.
        mProgressDialogue = new ProgressDialog(getActivity());
        mProgressDialogue.setCancelable(false);
        mProgressDialogue.setMessage("Please wait...");
        mUserName = PreferenceManager.getInstance().getUserName();
        mType = PreferenceManager.getInstance().getUserType();
        token = PreferenceManager.getInstance().getUserToken();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every return to this screen refetches, including coming back from a detail activity, so
        // the list reflects edits made there.
        callApiSelfClaimList();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_self_claim, container, false);
        layoutSelfClaim = v.findViewById(R.id.lay_self_claim);
        viewSelfClaim = v.findViewById(R.id.self_claim_view);
        layoutNoData = v.findViewById(R.id.lay_no_data);
        swipeRefreshLayout=v.findViewById(R.id.swipe_refresh_painter);
        // The fragment itself handles the pull gesture through onRefresh.
        swipeRefreshLayout.setOnRefreshListener(this);

        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        viewSelfClaim.setLayoutManager(mLayoutManager);
        viewSelfClaim.setItemAnimator(new DefaultItemAnimator());
        // Draws vertical separators between rows.
        viewSelfClaim.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL));
        return v;
    }

    /**
     * Chooses the detail activity from the claim_type string; a type matching none of the four
     * cases opens nothing.
     */
    public void navigateToClaimDetail(UpCountryClaimsData upCountryClaimsData, int position) {
        switch (upCountryClaimsData.getClaim_type()) {
            case "newTravel":
                // An approved travel claim also finishes the host activity after launching its
                // detail screen, so back does not return here; any other status leaves the host on
                // the stack.
                if (upCountryClaimsData.getStatus().equals("approved")){
                    Intent newIntent = new Intent(getActivity(), NewClaimDetailsActivity.class);
                    newIntent.putExtra(getString(R.string.new_travel), upCountryClaimsData);
                    startActivity(newIntent);
                    getActivity().finish();
                }else {
                    Intent newIntent = new Intent(getActivity(), NewClaimDetailsActivity.class);
                    newIntent.putExtra(getString(R.string.new_travel), upCountryClaimsData);
                    startActivity(newIntent);
                }
                break;
            case "localConveyance":
                Intent localIntent = new Intent(getActivity(), LocalClaimDetailsActivity.class);
                localIntent.putExtra(getString(R.string.local_conveyance), upCountryClaimsData);
                // Only the local-conveyance branch adds the self_new_Claim extra, set to true, on
                // top of the claim object.
                localIntent.putExtra(getString(R.string.self_new_Claim),true);
                startActivity(localIntent);
                break;
            case "foodExpense":
                Intent foodIntent = new Intent(getActivity(), FoodClaimDetailsActivity.class);
                foodIntent.putExtra(getString(R.string.food_expense), upCountryClaimsData);
                startActivity(foodIntent);
                break;
            case "lodging":
                Intent lodgingIntent = new Intent(getActivity(), LodgingClaimDetailsActivity.class);
                lodgingIntent.putExtra(getString(R.string.lodging), upCountryClaimsData);
                startActivity(lodgingIntent);
                break;
        }
    }
    /**
     * The body differs from the new-travel list request only in claim_type, which is
     * selfLocalConveyanceList here, while the endpoint and headers are the same.
     */
    public void callApiSelfClaimList() {
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("controller","approval");
            jsonObj.put("claim_type", "selfLocalConveyanceList");
            jsonObj.put("userName", mUserName);
            jsonObj.put("type", mType);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Shown before the request is sent; it is dismissed from within the response and error
        // callbacks.
        mProgressDialogue.show();
        Log.d("REQUEST", "POST" + jsonObj);
        AndroidNetworking.post(ApiUtil.BASE_NEW_TRAVEL_LIST)
                .setPriority(Priority.HIGH)
                .addJSONObjectBody(jsonObj)
                .addHeaders("Content-Type", "application/json; charset=utf-8")
                .addHeaders("Authorization","Bearer "+token)
                .build()
                .getAsJSONArray(new JSONArrayRequestListener() {
                    @Override
                    public void onResponse(JSONArray response) {
                        try {
                            Log.d("Response", response.toString());
                            // Stops the pull spinner whether or not rows came back; it runs
                            // independently of the progress dialog.
                            swipeRefreshLayout.setRefreshing(false);
                            // For example a response of [] has length 0, so layoutNoData becomes
                            // VISIBLE and swipeRefreshLayout GONE; with the list container gone
                            // nothing can be pulled, and the next fetch comes from onResume.
                            if(response.length()!=0) {
                                layoutNoData.setVisibility(View.GONE);
                                swipeRefreshLayout.setVisibility(View.VISIBLE);
                                // Parsing runs before the dismiss, so a Gson failure jumps to the
                                // catch below, which dismisses instead.
                                convertToList(response);
                                mProgressDialogue.dismiss();
                            }else {
                                mProgressDialogue.dismiss();
                                layoutNoData.setVisibility(View.VISIBLE);
                                swipeRefreshLayout.setVisibility(View.GONE);
                            }
                        } catch (Exception e) {
                            Utility.ShowLongNotification(getActivity(),"Please try again later.");
                            Log.e("Except", e.getMessage());
                            mProgressDialogue.dismiss();
                        }
                    }

                    @Override
                    public void onError(ANError error) {
                        // Every failure, whatever its cause, is reported as no connection, and
                        // Retry re-runs the same request with the same body.
                        Log.e("Error", String.valueOf(error.getMessage()));
                        Snackbar.make(layoutSelfClaim, "No internet connection!", Snackbar.LENGTH_LONG)
                                .setAction("Retry", view -> callApiSelfClaimList())
                                .setActionTextColor(Color.GREEN)
                                .show();
                        // The no-data and list visibility stay as the last successful response
                        // left them.
                        mProgressDialogue.dismiss();
                        swipeRefreshLayout.setRefreshing(false);
                    }
                });
    }

    /**
     * Reparses the array from its string form with Gson rather than walking the JSONArray by hand.
     */
    private void convertToList(JSONArray response) {
        Log.d("Response", response.toString());
        Gson gson = new Gson();
        // The anonymous TypeToken subclass keeps the generic element type at runtime, which
        // fromJson needs to build UpCountryClaimsData objects instead of plain maps.
        Type listType = new TypeToken<List<UpCountryClaimsData>>(){}.getType();
        List<UpCountryClaimsData> claimsData = gson.fromJson(response.toString(), listType);
        Log.d(TAG, "codeList : " + claimsData);
        IClaimHistoryListener iClaimHistoryListener = this::navigateToClaimDetail;
        // A new adapter is created on each fetch and replaces the previous one rather than
        // updating it.
        UpCountryClaimAdapter upCountryClaimAdapter = new UpCountryClaimAdapter(claimsData, iClaimHistoryListener);
        viewSelfClaim.setAdapter(upCountryClaimAdapter);
    }

    @Override
    public void onRefresh() {
        callApiSelfClaimList();
    }
}
