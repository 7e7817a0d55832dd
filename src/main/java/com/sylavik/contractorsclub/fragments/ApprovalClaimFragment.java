/*
 * Loads the claims awaiting approval for the signed-in user and opens the matching detail screen
 * when one is tapped. onCreate reads the user name, type and token once from PreferenceManager,
 * and onCreateView sets up the empty RecyclerView. Each onResume then posts the approval-list
 * request. Gson turns the JSON array reply into UpCountryClaimsData objects and a fresh adapter is
 * attached. Its tap callback routes through navigateToClaimDetail by claim type.
 */
package com.sylavik.contractorsclub.fragments;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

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

public class ApprovalClaimFragment extends Fragment {

    /**
     * Resolves to the runtime class's simple name and is used as the log tag.
     */
    private String TAG = getClass().getSimpleName();

    private ProgressDialog mProgressDialogue;
    private RecyclerView viewApproveClaim;
    private LinearLayout layoutApproveClaim;

    private UpCountryClaimAdapter upCountryClaimAdapter;
    private List<UpCountryClaimsData> claimsData;

    /**
     * Rebuilt on every reply in convertToList; it only forwards a tapped claim to
     * navigateToClaimDetail.
     */
    private IClaimHistoryListener iClaimHistoryListener;

    /**
     * mFilter starts as none and is the value onResume sends; the other three are filled from
     * PreferenceManager in onCreate.
     */
    private String mUserName, mType, token, mFilter = "none";

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created in onCreate rather than onCreateView, so one dialog serves the fragment for its
        // whole life. The user cannot cancel it, and both reply callbacks dismiss it.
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

        // Runs on each resume, so coming back from a detail screen reloads the list. It relies on
        // onCreateView having already bound the RecyclerView and the layout used by the Snackbar.
        callApiApprovalClaimList(mFilter);

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_approve_claim, container, false);

        /*==========================================
         * Bind view
         *===========================================*/
        layoutApproveClaim = v.findViewById(R.id.lay_approve_claim);
        viewApproveClaim = v.findViewById(R.id.approve_claim_view);

        // No adapter is set here; the list stays empty until convertToList attaches one after the
        // first reply.
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        viewApproveClaim.setLayoutManager(mLayoutManager);
        viewApproveClaim.setItemAnimator(new DefaultItemAnimator());
        viewApproveClaim.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL));

        return v;
    }

    /**
     * Chooses the detail screen from the claim's type string and passes the whole claim as an
     * extra, under a key taken from string resources. Types other than the four listed do nothing,
     * and a null type makes the string switch throw NullPointerException. pos is not read.
     */
    final void navigateToClaimDetail(UpCountryClaimsData upCountryClaimsData, int pos) {

        switch (upCountryClaimsData.getClaim_type()) {

            case "newTravel": {
                // For an approved newTravel claim, the host activity is finished after the detail
                // screen starts, so Back does not return here. Any other status keeps the host
                // activity open.
                if (upCountryClaimsData.getStatus().equals("approved")) {
                    Intent newIntent = new Intent(getActivity(), NewClaimDetailsActivity.class);
                    newIntent.putExtra(getString(R.string.new_travel), upCountryClaimsData);
                    startActivity(newIntent);
                    getActivity().finish();
                } else {
                    Intent newIntent = new Intent(getActivity(), NewClaimDetailsActivity.class);
                    newIntent.putExtra(getString(R.string.new_travel), upCountryClaimsData);
                    startActivity(newIntent);
                }
            }
            break;

            case "localConveyance": {
                Intent localIntent = new Intent(getActivity(), LocalClaimDetailsActivity.class);
                localIntent.putExtra(getString(R.string.local_conveyance), upCountryClaimsData);
                startActivity(localIntent);
            }
            break;

            case "foodExpense": {
                Intent foodIntent = new Intent(getActivity(), FoodClaimDetailsActivity.class);
                foodIntent.putExtra(getString(R.string.food_expense), upCountryClaimsData);
                startActivity(foodIntent);
            }
            break;

            case "lodging": {
                Intent lodgingIntent = new Intent(getActivity(), LodgingClaimDetailsActivity.class);
                lodgingIntent.putExtra(getString(R.string.lodging), upCountryClaimsData);
                startActivity(lodgingIntent);
            }
            break;

            default:
                break;

        }
    }

    /**
     * Posts the approval-list query and fills the list from the reply. If building the body fails,
     * the error is only printed and the request still goes out with whatever fields were already
     * set.
     */
    public void callApiApprovalClaimList(final String filter) {

        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("controller", "approval");
            jsonObj.put("claim_type", "approvalList");
            jsonObj.put("userName", mUserName);
            jsonObj.put("type", mType);
            jsonObj.put("filter", filter);
        } catch (JSONException ex) {
            ex.printStackTrace();
        }

        mProgressDialogue.show();
        Log.d("REQUEST", "POST" + jsonObj);
        // The reply must be a bare JSON array. Gson errors raised in convertToList land in the
        // catch below and show a try-later notice.
        AndroidNetworking.post(ApiUtil.BASE_SELF_CLAIM_LIST)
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

                            convertToList(response);

                            mProgressDialogue.dismiss();

                        } catch (Exception e) {
                            Utility.ShowLongNotification(getActivity(), "Please try again later.");
                            Log.e("Except", e.getMessage());
                            mProgressDialogue.dismiss();
                        }
                    }

                    @Override
                    public void onError(ANError error) {
                        Log.e("Error", String.valueOf(error.getMessage()));
                        // The Retry action repeats the call with the same filter.
                        Snackbar.make(layoutApproveClaim, "No internet connection!", Snackbar.LENGTH_LONG)
                                .setAction("Retry", view -> callApiApprovalClaimList(filter))
                                .setActionTextColor(Color.GREEN)
                                .show();
                        mProgressDialogue.dismiss();
                    }
                });

    }

    /**
     * Gson needs the anonymous TypeToken subclass to keep the List element type at runtime; with a
     * raw List the elements would not be UpCountryClaimsData. An empty array gives an empty list
     * and an empty screen.
     */
    private void convertToList(JSONArray response) {
        Log.d("Response", response.toString());
        Gson gson = new Gson();
        Type listType = new TypeToken<List<UpCountryClaimsData>>() {
        }.getType();
        claimsData = gson.fromJson(response.toString(), listType);
        Log.d(TAG, "codeList : " + claimsData);

        iClaimHistoryListener = (data, i) -> navigateToClaimDetail(data, i);

        // Each load replaces the previous adapter with a new one, so the old list is dropped
        // rather than updated in place.
        upCountryClaimAdapter = new UpCountryClaimAdapter(claimsData, iClaimHistoryListener);
        viewApproveClaim.setAdapter(upCountryClaimAdapter);
    }

}
