/*
 * Fetches the food-and-lodging approval list from the server and shows it as a pull-to-refresh
 * list, then opens a detail screen for the claim the user taps. onCreate reads the user name, type
 * and token from preferences once, and onCreateView wires the list and the swipe layout. onResume
 * and onRefresh both call callApiApprovalClaimList, which posts a JSON body and passes a non-empty
 * array to convertToList. convertToList parses it into FoodLodgingData with Gson and installs a
 * new adapter whose tap callback routes to navigateToClaimDetail. The request callbacks touch the
 * views, so onCreateView must have run before any response arrives.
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
import com.sylavik.contractorsclub.activities.FoodLodgingClaimDetailsActivity;
import com.sylavik.contractorsclub.activities.LocalClaimDetailsActivity;
import com.sylavik.contractorsclub.activities.LodgingClaimDetailsActivity;
import com.sylavik.contractorsclub.activities.NewClaimDetailsActivity;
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

/**
 * Implements OnRefreshListener so that onCreateView can register the fragment itself with the
 * swipe layout.
 */
public class ApproveClaimFoodLodgeFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    private RecyclerView viewApproveClaim;
    private String mUserName, mType;

    /**
     * Replaced as a whole by every successful, non-empty response; it is never merged with the
     * previous list.
     */
    private List<FoodLodgingData> claimsData;
    private FoodLodgingAdapter foodLodgingAdapter;
    private String TAG = getClass().getSimpleName();
    /**
     * Built once and reused for every request; each callback path dismisses it, and making it
     * non-cancelable keeps it up until the response or error arrives.
     */
    private ProgressDialog mProgressDialogue;
    private RelativeLayout layoutNoData;
    /**
     * Read only in onCreate, so a token stored later is not used until the fragment is created
     * again.
     */
    private String token;
    private LinearLayout layoutApproveClaim;
    private SwipeRefreshLayout swipeRefreshLayout;
    private IFoodLodgingListener iFoodLodgingListener;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mProgressDialogue = new ProgressDialog(getActivity());
        mProgressDialogue.setCancelable(false);
        mProgressDialogue.setMessage("Please wait...");
        // These three values go into every request: the name and type in the body and the token in
        // the Authorization header.
        mUserName = PreferenceManager.getInstance().getUserName();
        mType = PreferenceManager.getInstance().getUserType();
        token = PreferenceManager.getInstance().getUserToken();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading on every resume fetches the list again after returning from a detail screen.
        callApiApprovalClaimList();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_approve_claim, container, false);
        layoutApproveClaim = v.findViewById(R.id.lay_approve_claim);
        viewApproveClaim = v.findViewById(R.id.approve_claim_view);
        layoutNoData = v.findViewById(R.id.lay_no_data);
        swipeRefreshLayout = v.findViewById(R.id.swipe_refresh_painter);
        swipeRefreshLayout.setOnRefreshListener(this);

        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        viewApproveClaim.setLayoutManager(mLayoutManager);
        viewApproveClaim.setItemAnimator(new DefaultItemAnimator());
        viewApproveClaim.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL));


        return v;
    }


    /**
     * Routes by exact, case-sensitive claim_type; any value other than the four cases opens
     * nothing. Each branch puts the FoodLodgingData object into the intent under a string-resource
     * key that the target activity reads back.
     */
    final void navigateToClaimDetail(FoodLodgingData foodLodgingData, int position) {
        switch (foodLodgingData.getClaim_type()) {
            case "newTravel":
                if (foodLodgingData.getStatus().equals("approved")) {
                    Intent newIntent = new Intent(getActivity(), NewClaimDetailsActivity.class);
                    newIntent.putExtra(getString(R.string.new_travel), foodLodgingData);
                    startActivity(newIntent);
                    // Finishing the host activity removes it from the back stack, so pressing back
                    // in the details screen does not return here.
                    getActivity().finish();
                } else {
                    Intent newIntent = new Intent(getActivity(), NewClaimDetailsActivity.class);
                    newIntent.putExtra(getString(R.string.new_travel), foodLodgingData);
                    startActivity(newIntent);
                }
                break;
            case "localConveyance":
                Intent localIntent = new Intent(getActivity(), LocalClaimDetailsActivity.class);
                localIntent.putExtra(getString(R.string.local_conveyance), foodLodgingData);
                startActivity(localIntent);
                break;
            // The foodLodging case is the only branch that adds self_new_Claim, set to false, and
            // it stores the claim under the food_expense key.
            case "foodLodging":
                Intent foodIntent = new Intent(getActivity(), FoodLodgingClaimDetailsActivity.class);
                foodIntent.putExtra(getString(R.string.food_expense), foodLodgingData);
                foodIntent.putExtra(getString(R.string.self_new_Claim), false);
                startActivity(foodIntent);
                break;
            case "lodging":
                Intent lodgingIntent = new Intent(getActivity(), LodgingClaimDetailsActivity.class);
                lodgingIntent.putExtra(getString(R.string.lodging), foodLodgingData);
                startActivity(lodgingIntent);
                break;
        }
    }


    /**
     * Same flow as the new-travel list, but claim_type approveFoodLodgingList makes the shared
     * endpoint return food-and-lodging claims.
     */
    public void callApiApprovalClaimList() {
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("controller", "approval");
            jsonObj.put("claim_type", "approveFoodLodgingList");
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
                .build()
                .getAsJSONArray(new JSONArrayRequestListener() {
                    @Override
                    public void onResponse(JSONArray response) {
                        try {
                            Log.d("Response", response.toString());
                            // The swipe spinner is stopped before branching, so it stops for both
                            // empty and non-empty results.
                            swipeRefreshLayout.setRefreshing(false);
                            // An empty array shows the no-data layout and hides the swipe layout,
                            // so pull-to-refresh cannot be used until the next onResume.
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
                            // Any exception from parsing or adapter setup ends here: it shows a
                            // notification, and the list keeps its previous adapter.
                            Utility.ShowLongNotification(getActivity(), "Please try again later.");
                            Log.e("Except", e.getMessage());
                            mProgressDialogue.dismiss();
                        }
                    }

                    @Override
                    public void onError(ANError anError) {
                        Log.e("Error", String.valueOf(anError.getMessage()));
                        // Every network or HTTP error shows the same message; Retry calls
                        // callApiApprovalClaimList again, which shows the dialog again.
                        Snackbar.make(layoutApproveClaim, "No internet connection!", Snackbar.LENGTH_LONG)
                                .setAction("Retry", view -> callApiApprovalClaimList())
                                .setActionTextColor(Color.GREEN)
                                .show();
                        mProgressDialogue.dismiss();
                        swipeRefreshLayout.setRefreshing(false);
                    }
                });
    }


    private void convertToList(JSONArray response) {
        Log.d("Response", response.toString());
        Gson gson = new Gson();
        // The anonymous TypeToken subclass keeps the generic element type that erasure would drop,
        // so Gson builds FoodLodgingData objects rather than maps.
        Type listType = new TypeToken<List<FoodLodgingData>>() {
        }.getType();
        claimsData = gson.fromJson(response.toString(), listType);
        Log.d(TAG, "codeList : " + claimsData);
        //Setup list
        iFoodLodgingListener = (foodLodgingData, position) -> navigateToClaimDetail(foodLodgingData, position);
        foodLodgingAdapter = new FoodLodgingAdapter(claimsData, iFoodLodgingListener);
        viewApproveClaim.setAdapter(foodLodgingAdapter);
    }

    @Override
    public void onRefresh() {
        // A pull gesture sends the same request as onResume; the spinner is stopped in both
        // callbacks.
        callApiApprovalClaimList();
    }
}
