/*
 * Fetches the signed-in user's food and lodging claims from the server and shows them in a
 * pull-to-refresh list, where tapping a row opens the detail screen for that claim's type.
 * onCreate reads the user name, user type and token from PreferenceManager and builds the progress
 * dialog, and onCreateView wires up the views. onResume and the swipe gesture both call
 * callApiSelfClaimList. That method posts a JSON request and passes a non-empty array to
 * convertToList, which builds a FoodLodgingAdapter whose row taps lead back into
 * navigateToClaimDetail. An empty array hides the list and shows the no-data layout instead.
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

public class SelfClaimFoodLodgeFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * The dialog cannot be cancelled, so every branch of both request callbacks has to dismiss it
     * or the screen stays blocked.
     */
    private ProgressDialog mProgressDialogue;
    /**
     * These are read once in onCreate and never refreshed, so a stored token or user that changes
     * later is only seen after the fragment is created again.
     */
    private String mUserName, mType, token;

    /**
     * Only an empty server reply makes this visible, and swipeRefreshLayout is always switched to
     * the opposite visibility.
     */
    private RelativeLayout layoutNoData;
    private LinearLayout layoutSelfClaim;
    private RecyclerView viewSelfClaim;
    private SwipeRefreshLayout swipeRefreshLayout;
    private String TAG = getClass().getSimpleName();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // The dialog is built against the host activity, so the fragment must be attached by
        // onCreate; one instance is reused for every request.
        mProgressDialogue = new ProgressDialog(getActivity());
        mProgressDialogue.setCancelable(false);
        mProgressDialogue.setMessage("Please wait...");

        mUserName = PreferenceManager.getInstance().getUserName();
        mType = PreferenceManager.getInstance().getUserType();
        token = PreferenceManager.getInstance().getUserToken();

    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Reloads on every resume, so the list is fetched again each time the user comes back from
        // a detail screen.
        callApiSelfClaimList();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        View v = inflater.inflate(R.layout.fragment_self_claim, container, false);

        layoutSelfClaim = v.findViewById(R.id.lay_self_claim);
        viewSelfClaim = v.findViewById(R.id.self_claim_view);
        layoutNoData = v.findViewById(R.id.lay_no_data);

        swipeRefreshLayout = v.findViewById(R.id.swipe_refresh_painter);
        swipeRefreshLayout.setOnRefreshListener(this);

        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        viewSelfClaim.setLayoutManager(mLayoutManager);
        viewSelfClaim.setItemAnimator(new DefaultItemAnimator());
        // No adapter is attached here; convertToList installs a new one after each successful
        // non-empty response.
        viewSelfClaim.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL));

        return v;
    }

    public void navigateToClaimDetail(FoodLodgingData foodLodgingData, int position)
    {
        // A null claim type throws NullPointerException from the string switch, and a type that
        // matches none of the four cases does nothing.
        switch (foodLodgingData.getClaim_type())
        {
            case "newTravel" :
            {
                // An approved new-travel claim also finishes the host activity, so Back from the
                // detail screen does not come back here; other statuses leave it on the back
                // stack.
                if (foodLodgingData.getStatus().equals("approved"))
                {
                    Intent newIntent = new Intent(getActivity(), NewClaimDetailsActivity.class);
                    // The extra key comes from a string resource, so the detail activity has to
                    // read the same resource key to get the claim back.
                    newIntent.putExtra(getString(R.string.new_travel),foodLodgingData);
                    startActivity(newIntent);
                    getActivity().finish();
                }
                else
                {
                    Intent newIntent = new Intent(getActivity(), NewClaimDetailsActivity.class);
                    newIntent.putExtra(getString(R.string.new_travel),foodLodgingData);
                    startActivity(newIntent);
                }
                break;
            }

            case "localConveyance" :
            {
                Intent localIntent = new Intent(getActivity(), LocalClaimDetailsActivity.class);
                localIntent.putExtra(getString(R.string.local_conveyance),foodLodgingData);
                startActivity(localIntent);

                break;
            }

            case "foodLodging" :
            {
                Intent foodIntent = new Intent(getActivity(), FoodLodgingClaimDetailsActivity.class);
                foodIntent.putExtra(getString(R.string.food_expense),foodLodgingData);
                // Of the four routes, only the food-lodging one adds this boolean flag alongside
                // the claim.
                foodIntent.putExtra(getString(R.string.self_new_Claim),true);
                startActivity(foodIntent);

                break;
            }

            case "lodging" :
            {
                Intent lodgingIntent = new Intent(getActivity(), LodgingClaimDetailsActivity.class);
                lodgingIntent.putExtra(getString(R.string.lodging),foodLodgingData);
                startActivity(lodgingIntent);

                break;
            }
        }
    }

    public void callApiSelfClaimList() {

        // The claim_type value in the body picks which list the server returns; the user name and
        // type scope it to this user.
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("controller", "approval");
            jsonObj.put("claim_type","selfLodgingFoodList");
            jsonObj.put("userName", mUserName);
            jsonObj.put("type", mType);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The dialog is shown on every call, including pull-to-refresh, so it appears on top of
        // the swipe spinner.
        mProgressDialogue.show();

        Log.d("REQUEST", "POST" + jsonObj);

        AndroidNetworking.post(ApiUtil.BASE_NEW_TRAVEL_LIST)
                .setPriority(Priority.HIGH)
                .addJSONObjectBody(jsonObj)
                .addHeaders("Content-Type", "application/json; charset=utf-8")
                .addHeaders("Authorization", "Bearer "+token)
                .build()
                .getAsJSONArray(new JSONArrayRequestListener() {
                    @Override
                    public void onResponse(JSONArray response)
                    {

                        try
                        {
                            Log.d("Response", response.toString());

                            // The swipe spinner is stopped first, so it clears whether the reply
                            // is empty, full, or fails to parse.
                            swipeRefreshLayout.setRefreshing(false);

                            // For example, [] hides the list and shows the no-data layout, while a
                            // one-element array shows the list and rebuilds its adapter.
                            if(response.length() != 0)
                            {
                                layoutNoData.setVisibility(View.GONE);
                                swipeRefreshLayout.setVisibility(View.VISIBLE);
                                convertToList(response);
                                // Dismissing only after convertToList means a parse failure skips
                                // this line and lands in the catch, which dismisses instead.
                                mProgressDialogue.dismiss();
                            }
                            else
                            {
                                mProgressDialogue.dismiss();
                                layoutNoData.setVisibility(View.VISIBLE);
                                swipeRefreshLayout.setVisibility(View.GONE);
                            }

                        } catch (Exception e)
                        {
                            // Any exception, including a Gson mismatch between the JSON and
                            // FoodLodgingData, ends up with the same generic message.
                            Utility.ShowLongNotification(getActivity(), "Please try again later.");
                            Log.e("Except", e.getMessage());
                            mProgressDialogue.dismiss();
                        }
                    }

                    @Override
                    public void onError(ANError error)
                    {
                        Log.e("Error", String.valueOf(error.getMessage()));
                        // Every network error is reported as no connection; Retry runs the whole
                        // request again and shows the dialog again.
                        Snackbar.make(layoutSelfClaim, "No internet connection!", Snackbar.LENGTH_LONG)
                                .setAction("Retry", view -> callApiSelfClaimList())
                                .setActionTextColor(Color.GREEN)
                                .show();
                        mProgressDialogue.dismiss();

                        // Only the spinner is reset here; the list and no-data layouts keep
                        // whatever visibility the last successful reply gave them.
                        swipeRefreshLayout.setRefreshing(false);
                    }
                });
    }

    private void convertToList(JSONArray response)
    {
        Log.d("Response", response.toString());

        Gson gson = new Gson();
        // A TypeToken keeps the generic element type, which erasure would otherwise lose, so Gson
        // builds FoodLodgingData objects and not maps.
        Type listType = new TypeToken<List<FoodLodgingData>>(){}.getType();
        List<FoodLodgingData> claimsData = gson.fromJson(response.toString(), listType);

        Log.d(TAG, "codeList : " + claimsData);

        // Each row tap is sent to navigateToClaimDetail with the tapped item.
        IFoodLodgingListener iFoodLodgingListener = (data, position) -> navigateToClaimDetail(data,position);
        FoodLodgingAdapter foodLodgingAdapter = new FoodLodgingAdapter(claimsData, iFoodLodgingListener);
        viewSelfClaim.setAdapter(foodLodgingAdapter);
    }

    @Override
    public void onRefresh()
    {
        // The pull gesture reuses the same request as onResume, with no separate refresh path.
        callApiSelfClaimList();
    }
}
