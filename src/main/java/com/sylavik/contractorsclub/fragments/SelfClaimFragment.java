/*
 * Loads the user's own claims of several types from the self-claim list endpoint and shows them in
 * a list, where tapping a row opens the detail screen for that claim's type. onCreate reads the
 * user name, user type and token and builds the progress dialog, and onCreateView sets up the
 * RecyclerView without an adapter. onResume calls callApiSelfClaimList with the stored filter. A
 * successful array goes to convertToList, which installs an UpCountryClaimAdapter whose taps lead
 * back into navigateToClaimDetail. There is no pull-to-refresh or no-data view, so an empty reply
 * just gives an empty list.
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

public class SelfClaimFragment extends Fragment
{
    private ProgressDialog mProgressDialogue;
    private String mUserName, mType, token;
    /**
     * Nothing shown ever changes this field, so every resume asks for "none" even if a caller has
     * just loaded another filter by calling callApiSelfClaimList directly.
     */
    private String mFilter = "none";

    private LinearLayout layoutSelfClaim;
    private RecyclerView viewSelfClaim;
    private String TAG = getClass().getSimpleName();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // The dialog is built once against the host activity and cannot be cancelled, so it is
        // reused and must be dismissed by every callback path.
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
        // The list is fetched again on every resume with the stored filter, replacing any other
        // filter loaded since.
        callApiSelfClaimList(mFilter);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        View v = inflater.inflate(R.layout.fragment_self_claim, container, false);

        layoutSelfClaim = v.findViewById(R.id.lay_self_claim);
        viewSelfClaim = v.findViewById(R.id.self_claim_view);

        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        viewSelfClaim.setLayoutManager(mLayoutManager);
        viewSelfClaim.setItemAnimator(new DefaultItemAnimator());
        // The adapter is attached later, once per successful reply, in convertToList.
        viewSelfClaim.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL));

        return v;
    }

    public void navigateToClaimDetail(UpCountryClaimsData upCountryClaimsData, int position)
    {
        // A null claim type throws NullPointerException from the string switch; a type outside the
        // four cases is ignored.
        switch (upCountryClaimsData.getClaim_type())
        {
            case "newTravel" :
            {
                // Approved new-travel claims also finish the host activity, so Back from the
                // details does not come back here.
                if (upCountryClaimsData.getStatus().equals("approved"))
                {
                    Intent newIntent = new Intent(getActivity(), NewClaimDetailsActivity.class);
                    newIntent.putExtra(getString(R.string.new_travel),upCountryClaimsData);
                    startActivity(newIntent);
                    getActivity().finish();
                }
                else
                {
                    Intent newIntent = new Intent(getActivity(), NewClaimDetailsActivity.class);
                    newIntent.putExtra(getString(R.string.new_travel),upCountryClaimsData);
                    startActivity(newIntent);
                }
                break;
            }

            case "localConveyance" :
            {
                Intent localIntent = new Intent(getActivity(), LocalClaimDetailsActivity.class);
                localIntent.putExtra(getString(R.string.local_conveyance),upCountryClaimsData);
                startActivity(localIntent);

                break;
            }

            // In this list, food claims arrive as "foodExpense" and open FoodClaimDetailsActivity
            // without any extra flag.
            case "foodExpense" :
            {
                Intent foodIntent = new Intent(getActivity(), FoodClaimDetailsActivity.class);
                foodIntent.putExtra(getString(R.string.food_expense),upCountryClaimsData);
                startActivity(foodIntent);

                break;
            }

            case "lodging" :
            {
                Intent lodgingIntent = new Intent(getActivity(), LodgingClaimDetailsActivity.class);
                lodgingIntent.putExtra(getString(R.string.lodging),upCountryClaimsData);
                startActivity(lodgingIntent);

                break;
            }
        }
    }

    /**
     * The filter parameter is final so the Retry lambda in onError can resend the same filter and
     * not mFilter.
     */
    public void callApiSelfClaimList(final String filter) {

        JSONObject jsonObj = new JSONObject();
        try {
            //{"controller":"approval","claim_type":"selfClaimList","userName":userName,"type":type,"filter":filter}
            jsonObj.put("controller", "approval");
            jsonObj.put("claim_type","selfClaimList");
            jsonObj.put("userName", mUserName);
            jsonObj.put("type", mType);
            // The filter is sent as given; a null filter leaves the key out, because org.json's
            // put with a null value removes the mapping.
            jsonObj.put("filter", filter);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Both callbacks dismiss this dialog on every path while the fragment is added. Any new
        // path must do the same, because the dialog cannot be cancelled. A reply that comes after
        // the fragment is gone is dropped: its dialog, views and activity went with it.
        mProgressDialogue.show();

        Log.d("REQUEST", "POST" + jsonObj);

        AndroidNetworking.post(ApiUtil.BASE_SELF_CLAIM_LIST)
                .setPriority(Priority.HIGH)
                .addJSONObjectBody(jsonObj)
                .addHeaders("Content-Type", "application/json; charset=utf-8")
                .addHeaders("Authorization", "Bearer "+token)
                .build()
                .getAsJSONArray(new JSONArrayRequestListener() {
                    @Override
                    public void onResponse(JSONArray response)
                    {
                        if (!isAdded()) return;

                        try
                        {
                            Log.d("Response", response.toString());
                            // An empty array still comes through here and produces an empty
                            // adapter, since no branch checks for zero length.
                            convertToList(response);
                            mProgressDialogue.dismiss();

                        } catch (Exception e)
                        {
                            // Gson errors from a reply that does not fit UpCountryClaimsData end
                            // up here with the same generic message.
                            Utility.ShowLongNotification(getActivity(), "Please try again later.");
                            Log.e("Except", e.getMessage());
                            mProgressDialogue.dismiss();
                        }
                    }

                    @Override
                    public void onError(ANError error)
                    {
                        if (!isAdded()) return;
                        Log.e("Error", String.valueOf(error.getMessage()));

                        // Any network failure is shown as no connection; Retry repeats the call
                        // with the filter captured from this request.
                        Snackbar.make(layoutSelfClaim, "No internet connection!", Snackbar.LENGTH_LONG)
                                .setAction("Retry", view -> callApiSelfClaimList(filter))
                                .setActionTextColor(Color.GREEN)
                                .show();

                        mProgressDialogue.dismiss();
                    }
                });
    }

    private void convertToList(JSONArray response)
    {
        Log.d("Response", response.toString());

        Gson gson = new Gson();
        // The TypeToken keeps the element type through erasure, so Gson fills the list with
        // UpCountryClaimsData objects.
        Type listType = new TypeToken<List<UpCountryClaimsData>>(){}.getType();
        List<UpCountryClaimsData> claimsData = gson.fromJson(response.toString(), listType);

        Log.d(TAG, "codeList : " + claimsData);

        // Row taps are passed back to navigateToClaimDetail, which picks the detail screen from
        // the claim type.
        IClaimHistoryListener iClaimHistoryListener = (data, position) -> navigateToClaimDetail(data,position);
        UpCountryClaimAdapter upCountryClaimAdapter = new UpCountryClaimAdapter(claimsData, iClaimHistoryListener);
        viewSelfClaim.setAdapter(upCountryClaimAdapter);
    }
}
