/*
 * Shows a swipe-to-refresh list of claims fetched for the user id kept in the "userDetails"
 * preferences, and opens ClaimDetails with the tapped claim's fields. onCreateView builds the
 * views, creates claimsDataList, passes that same list to the adapter, and reads the token and id
 * once. fetchList clears the list, logs and sends an authenticated GET, then turns each "data"
 * entry into a ClaimsData row. Each approval flag is mapped from "0", "1" or "2" to display text
 * before it is stored. Loads start from onResume through a post on the refresh layout, from swipes
 * and from the Snackbar Retry. A non-cancelable dialog covers each fetch.
 */
package com.sylavik.contractorsclub.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.sylavik.contractorsclub.R;
import com.sylavik.contractorsclub.activities.ClaimDetails;
import com.sylavik.contractorsclub.adapters.Claims2ListAdapter;
import com.sylavik.contractorsclub.models.ClaimsData;
import com.sylavik.contractorsclub.utils.ApiUtil;
import com.sylavik.contractorsclub.utils.Utility;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ClaimsFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener{

    ListView claimList;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * The same list object backs the adapter. Click positions index straight into it.
     */
    private ArrayList<ClaimsData> claimsDataList;
    private Claims2ListAdapter adapter;
    ProgressDialog pd;
    /**
     * Read once per onCreateView. Missing preferences become empty strings in the URL and the
     * Bearer header.
     */
    String id, token;
    SharedPreferences sharedpreferences;
    FrameLayout frame;
    TextView noData;

    /**
     * Only calls through to the superclass. All setup happens in onCreateView.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_claims, container, false);

        pd = new ProgressDialog(getActivity());
        pd.setCancelable(false);
        pd.setMessage("Please wait...");
        swipeRefreshLayout = v.findViewById(R.id.swipe_refresh_claims);
        claimsDataList = new ArrayList<ClaimsData>();
        // The adapter wraps claimsDataList directly, so later clear and add calls change its data
        // in place.
        adapter = new Claims2ListAdapter(getContext(), R.layout.claim2_row, claimsDataList);
        claimList = v.findViewById(R.id.claims_recycler);
        frame = v.findViewById(R.id.fragment_claims);
        sharedpreferences = getActivity().getSharedPreferences("userDetails", Context.MODE_PRIVATE);
        token = sharedpreferences.getString("token", "");
        id = sharedpreferences.getString("id", "");
        noData = v.findViewById(R.id.noDataClaims);
        claimList.setAdapter(adapter);
        swipeRefreshLayout.setOnRefreshListener(this);

        claimList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                Intent intent = new Intent(getContext(), ClaimDetails.class);
                // Each extra is read from the row at this position, so the list must still hold
                // what was last drawn.
                intent.putExtra("claimId", claimsDataList.get(position).getClaimId());
                intent.putExtra("painterName", claimsDataList.get(position).getPainterName());
                intent.putExtra("dealerName", claimsDataList.get(position).getDealerName());
                intent.putExtra("totalQuantity", claimsDataList.get(position).getQuantity());
                // These carry the mapped display text ("No", "Approved", "Rejected" or empty), not
                // the server's raw flag values.
                intent.putExtra("isApprovedByDealer", claimsDataList.get(position).getDealerApproved());
                intent.putExtra("isApprovedByEmployee", claimsDataList.get(position).getSalesApproved());
                intent.putExtra("date", claimsDataList.get(position).getDate());
                intent.putExtra("projectName", claimsDataList.get(position).getProjectName());
                startActivity(intent);
            }
        });

        return v;
    }


    private void fetchList() {

        pd.show();
        // The list is cleared before the request so a reload replaces rows instead of appending.
        // The adapter is told at once, so a failed reload leaves no stale row to tap.
        claimsDataList.clear();
        adapter.notifyDataSetChanged();
        // Logs the exact URL the request below uses.
        Log.e("URL-->",ApiUtil.BASE_GET_CLAIMS_BY_SALES + id);
        AndroidNetworking.get(ApiUtil.BASE_GET_CLAIMS_BY_SALES + id)
                .setPriority(Priority.HIGH)
                .addHeaders("Content-Type", "application/json; charset=utf-8")
                .addHeaders("Authorization", "Bearer " + token)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            Log.e("Response", response.toString());
                            // The code is sent as a string. A missing or non-numeric value throws
                            // into the catch.
                            int code = Integer.parseInt(response.getString("code"));
                            // Only 10 reaches the parsing branch. Any other code shows the
                            // server's message and leaves the cleared list empty.
                            if (code == 10) {

                                JSONArray dataObj = response.getJSONArray("data");
                                // With no rows, noData keeps its current visibility.
                                if (dataObj.length() > 0) {
                                    noData.setVisibility(View.GONE);
                                }

                                for (int j = 0; j < dataObj.length(); j++) {
                                    JSONObject obj = dataObj.getJSONObject(j);

                                    String claimId = obj.getString("claimId");
                                    String approvedByDealer = "";
                                    // The raw flag "0", "1" or "2" becomes "No", "Approved" or
                                    // "Rejected". Any other value, such as "3", keeps the empty
                                    // string set above, while a missing key throws JSONException.
                                    switch (obj.getString("isApprovedByDealer")) {
                                        case "0" :
                                            approvedByDealer = "No";
                                            break;
                                        case "1" :
                                            approvedByDealer = "Approved";
                                            break;
                                        case "2" :
                                            approvedByDealer = "Rejected";
                                            break;
                                    }
                                    // Mapped the same way as the dealer flag: "1" gives
                                    // "Approved", and an unknown value stays empty.
                                    String approvedByEmployee ="";
                                    switch (obj.getString("isApprovedByEmployee")) {
                                        case "0" :
                                            approvedByEmployee = "No";
                                            break;
                                        case "1" :
                                            approvedByEmployee = "Approved";
                                            break;
                                        case "2" :
                                            approvedByEmployee = "Rejected";
                                            break;
                                    }
                                    String painterName = obj.getString("painterName");
                                    String dealerName = obj.getString("dealerName");
                                    String quantity = obj.getString("totalQuantity");
                                    String date = obj.getString("date");
                                    String projectName = obj.getString("projectName");
                                    // Every key read here is required. One missing key throws and
                                    // stops parsing of the remaining rows.
                                    String totalPoints = obj.getString("totalPoints");

                                    // The argument order must match the ClaimsData constructor:
                                    // the two mapped approval strings come before quantity, date,
                                    // project name and points.
                                    claimsDataList.add(new ClaimsData(claimId, painterName, dealerName, approvedByDealer, approvedByEmployee, quantity, date, projectName,totalPoints));
                                }
                                // One notify after the loop redraws the list once for all parsed
                                // rows.
                                adapter.notifyDataSetChanged();
                                pd.dismiss();
                            } else {
                                Utility.ShowLongNotification(getActivity(), response.getString("message"));
                                pd.dismiss();
                            }

                        } catch (Exception e) {
                            // The user sees a generic message, and the exception text goes only to
                            // the log.
                            Utility.ShowLongNotification(getActivity(), "Please try again later.");
                            Log.e("Except", e.getMessage());
                            pd.dismiss();
                        }
                    }

                    @Override
                    public void onError(ANError error) {
                        // String.valueOf makes a null error message log as "null".
                        Log.e("Error", String.valueOf(error.getMessage()));
                        // All request failures show as no connection. Retry turns the spinner on
                        // and fetches again.
                        Snackbar
                                .make(frame, "No internet connection!", Snackbar.LENGTH_LONG)
                                .setAction("Retry", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        swipeRefreshLayout.setRefreshing(true);
                                        fetchList();
                                    }
                                })
                                .setActionTextColor(Color.GREEN)
                                .show();
                        pd.dismiss();
                    }
                });
        // Runs as soon as the request is queued, so the spinner stops at once and the progress
        // dialog shows the wait.
        swipeRefreshLayout.setRefreshing(false);
    }

    @Override
    public void onRefresh() {
        fetchList();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Posting defers the spinner and the fetch until after onResume returns, through the
        // refresh layout's message queue.
        swipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                // fetchList turns this off straight after sending the request, so the spinner
                // shows only briefly.
                swipeRefreshLayout.setRefreshing(true);
                fetchList();
            }
        });
    }
}
