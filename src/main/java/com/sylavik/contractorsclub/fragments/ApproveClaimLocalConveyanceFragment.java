/*
 * Shows the list of claims waiting for the current user's approval, reloaded each time the
 * fragment resumes or the list is swiped down. onCreate reads the user name, user type and token
 * from PreferenceManager. callApiApprovalClaimList posts them with fixed controller and claim_type
 * values and sends the token as a Bearer header. A non-empty JSON array reply is parsed by
 * convertToList into UpCountryClaimsData objects and shown through a new UpCountryClaimAdapter,
 * while an empty one swaps the list for the no-data layout. Tapping a row calls
 * navigateToClaimDetail, which opens the detail screen that matches the claim's type.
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

public class ApproveClaimLocalConveyanceFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {
    /**
     * Tag used only when logging the parsed claim list.
     */
    private String TAG = this.getClass().getSimpleName();
    private RecyclerView viewApproveClaim;
    private RelativeLayout layoutNoData;
    private LinearLayout layoutApproveClaim;
    /**
     * Replaced as a whole by each successful non-empty response, never appended to.
     */
    private List<UpCountryClaimsData> claimsData;
    private UpCountryClaimAdapter upCountryClaimAdapter;
    private IClaimHistoryListener iClaimHistoryListener;
    private ProgressDialog mProgressDialogue;
    private SwipeRefreshLayout swipeRefreshLayout;
    private String mUserName;
    private String mType;
    private String token;

    /**
     * The progress dialog is built once here and reused by every request, and it cannot be
     * cancelled, so the user waits until a callback dismisses it. Credentials are read once per
     * fragment instance, so preference changes made later are only picked up when the fragment is
     * created again.
     */
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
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
        // Running on every resume means the list reloads when the user comes back from a detail
        // screen, not only on first display.
        callApiApprovalClaimList();

    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View v = inflater.inflate(R.layout.fragment_approve_claim, container, false);
        layoutApproveClaim = v.findViewById(R.id.lay_approve_claim);
        viewApproveClaim = v.findViewById(R.id.approve_claim_view);
        layoutNoData = v.findViewById(R.id.lay_no_data);
        swipeRefreshLayout = v.findViewById(R.id.swipe_refresh_painter);
        swipeRefreshLayout.setOnRefreshListener(this);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        viewApproveClaim.setLayoutManager(mLayoutManager);
        viewApproveClaim.setItemAnimator(new DefaultItemAnimator());
        viewApproveClaim.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL));
        return v;
    }

    /*
       navigate according to type
   */
    final void navigateToClaimDetail(UpCountryClaimsData upCountryClaimsData, int pos) {
        // Switching on a String throws NullPointerException when getClaim_type returns null. A
        // claim type that matches none of the four cases does nothing, so that row opens no
        // screen.
        switch (upCountryClaimsData.getClaim_type()) {
            case "newTravel":
                // Both branches open the same screen with the same extra. Only an "approved" claim
                // also finishes the host activity, so Back does not return to this list. getStatus
                // must not return null, because equals is called on it.
                if (upCountryClaimsData.getStatus().equals("approved")) { //for done type claims.
                    Intent intent = new Intent(getActivity(), NewClaimDetailsActivity.class);
                    intent.putExtra(getString(R.string.new_travel), upCountryClaimsData);
                    startActivity(intent);
                    getActivity().finish();
                } else { // for approve claims
                    Intent intent = new Intent(getActivity(), NewClaimDetailsActivity.class);
                    intent.putExtra(getString(R.string.new_travel), upCountryClaimsData);
                    startActivity(intent);
                }
                break;
           case "localConveyance":
                Intent intent = new Intent(getActivity(), LocalClaimDetailsActivity.class);
                intent.putExtra(getString(R.string.local_conveyance), upCountryClaimsData);
                // Passes false under the self_new_Claim key, alongside the claim itself.
                intent.putExtra(getString(R.string.self_new_Claim), false);
                startActivity(intent);
                break;
            case "foodExpense":
                Intent intentFood = new Intent(getActivity(), FoodClaimDetailsActivity.class);
                intentFood.putExtra(getString(R.string.food_expense), upCountryClaimsData);
                startActivity(intentFood);
                break;
            case "lodging":
                Intent intentLodging = new Intent(getActivity(), LodgingClaimDetailsActivity.class);
                intentLodging.putExtra(getString(R.string.lodging), upCountryClaimsData);
                startActivity(intentLodging);
                break;

        }

    }


    /*
    call api for local conveyance approval claim list
     */
    public void callApiApprovalClaimList() {
        JSONObject jsonObj = new JSONObject();
        // A JSONException here is only printed, and the request is still sent with whatever keys
        // were added before it.
        try {
            jsonObj.put("controller", "approval");
            jsonObj.put("claim_type", "approveLocalConveyanceList");
            jsonObj.put("userName", mUserName);
            jsonObj.put("type", mType);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The dialog is shown before the request, and every path through both callbacks dismisses
        // it again.
        mProgressDialogue.show();
        Log.d("REQUEST", "POST" + jsonObj);
        // The reply is read as a JSON array, so any reply body that is not an array reaches
        // onError instead of onResponse.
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
                            // The pull-to-refresh spinner is cleared first, whatever the outcome
                            // of the response.
                            swipeRefreshLayout.setRefreshing(false);
                            // For example, a reply of [] hides the refresh layout and shows the
                            // no-data layout, while a reply with one claim does the reverse and
                            // fills the list.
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
                            Utility.ShowLongNotification(getActivity(),"Please try again later.");
                            Log.e("Except", e.getMessage());
                                mProgressDialogue.dismiss();
                        }
                    }

                    @Override
                    public void onError(ANError error) {
                        Log.e("Error", String.valueOf(error.getMessage()));
                        // Every request failure shows this same Snackbar, whatever its cause.
                        // Retry reruns the whole request, which shows the dialog again.
                        Snackbar.make(layoutApproveClaim, "No internet connection!",
                                Snackbar.LENGTH_LONG)
                                .setAction("Retry", view -> callApiApprovalClaimList())
                                .setActionTextColor(Color.GREEN)
                                .show();
                            mProgressDialogue.dismiss();
                            swipeRefreshLayout.setRefreshing(false);
                    }
                });

    }

    /*
    converting response json data to list adapter
     */
    private void convertToList(JSONArray response) {
        Log.d("Response", response.toString());
        Gson gson = new Gson();
        // The anonymous TypeToken subclass keeps the generic type, so Gson builds
        // UpCountryClaimsData objects rather than generic maps.
        Type listType = new TypeToken<List<UpCountryClaimsData>>() {
        }.getType();
        claimsData = gson.fromJson(response.toString(), listType);
        Log.d(TAG, "codeList : " + claimsData);
        // Row taps go to navigateToClaimDetail, which ignores the position and uses only the
        // claim.
        iClaimHistoryListener = (data, position) -> navigateToClaimDetail(data, position);
        // A new adapter is set on each refresh instead of updating the old one, so the list is
        // rebuilt from the fresh data.
        upCountryClaimAdapter = new UpCountryClaimAdapter(claimsData, iClaimHistoryListener);
        viewApproveClaim.setAdapter(upCountryClaimAdapter);
    }

    @Override
    public void onRefresh() {
        // The swipe spinner is stopped by the response callbacks, not here.
        callApiApprovalClaimList();
    }
}
