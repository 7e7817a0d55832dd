/*
 * Shows the claims list for the employee id held in ZonalAreaSalesHome.employeeId and opens
 * ClaimDetails for a tapped row. onCreateView builds the views, reads the bearer token from the
 * "userDetails" preferences, and wires up the list and the swipe listener. onResume and each swipe
 * call fetchList, which empties the list, sends an authenticated GET and refills the list from the
 * JSON reply. claimsDataList is shared by the adapter, the response callback and the click
 * handler, so each row's position in the list view is also its index in that list. A progress
 * dialog the user cannot dismiss covers each load, and each response path closes it.
 */
package com.sylavik.contractorsclub.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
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
import com.sylavik.contractorsclub.activities.ZonalAreaSalesHome;
import com.sylavik.contractorsclub.adapters.Claims2ListAdapter;
import com.sylavik.contractorsclub.models.ClaimsData;
import com.sylavik.contractorsclub.utils.ApiUtil;
import com.sylavik.contractorsclub.utils.Utility;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ClaimsFragment2 extends Fragment implements SwipeRefreshLayout.OnRefreshListener {
    private SwipeRefreshLayout swipeRefreshLayout;
    ProgressDialog pd;
    ListView claimList;
    /**
     * Holds the rows behind the adapter. fetchList clears and refills it, and the click handler
     * reads it by position, so each change is followed by notifyDataSetChanged to keep the view
     * and the indexes in step.
     */
    private ArrayList<ClaimsData> claimsDataList;
    private Claims2ListAdapter adapter;
    SharedPreferences sharedpreferences;
    /**
     * Both values are captured once in onCreateView. If the token is missing from preferences it
     * becomes "", and the header is then just "Bearer ".
     */
    String token, id;
    FrameLayout frame;
    TextView noData;

    public ClaimsFragment2() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_claims, container, false);
        pd = new ProgressDialog(getActivity());
        // With cancelable set to false, back presses and taps outside cannot close the dialog; the
        // callbacks in fetchList dismiss it instead.
        pd.setCancelable(false);
        pd.setMessage("Please wait...");
        swipeRefreshLayout = v.findViewById(R.id.swipe_refresh_claims);
        claimsDataList = new ArrayList<>();
        adapter = new Claims2ListAdapter(getContext(), R.layout.claim2_row, claimsDataList);
        claimList = v.findViewById(R.id.claims_recycler);
        frame = v.findViewById(R.id.fragment_claims);
        sharedpreferences = getActivity().getSharedPreferences("userDetails", Context.MODE_PRIVATE);
        token = sharedpreferences.getString("token", "");
        // Read from a static field of ZonalAreaSalesHome when the view is created; a later change
        // to that field is only seen once the view is rebuilt.
        id = ZonalAreaSalesHome.employeeId;
        noData = v.findViewById(R.id.noDataClaims);

        claimList.setAdapter(adapter);
        swipeRefreshLayout.setOnRefreshListener(this);
        claimList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                Intent intent = new Intent(getContext(), ClaimDetails.class);
                // The position is used directly as an index into claimsDataList. This holds
                // because the adapter was built over this list and every refill ends with
                // notifyDataSetChanged. Eight claim fields are passed as extras; totalPoints is
                // not.
                intent.putExtra("claimId", claimsDataList.get(position).getClaimId());
                intent.putExtra("painterName", claimsDataList.get(position).getPainterName());
                intent.putExtra("dealerName", claimsDataList.get(position).getDealerName());
                intent.putExtra("totalQuantity", claimsDataList.get(position).getQuantity());
                intent.putExtra("isApprovedByDealer", claimsDataList.get(position).getDealerApproved());
                intent.putExtra("isApprovedByEmployee", claimsDataList.get(position).getSalesApproved());
                intent.putExtra("date", claimsDataList.get(position).getDate());
                intent.putExtra("projectName", claimsDataList.get(position).getProjectName());
                // A fixed extra with the value "else". DealerClaimsFragment's click handler sends
                // no such key.
                intent.putExtra("coming", "else");
                startActivity(intent);
            }
        });

        return v;
    }

    /**
     * Clears the current rows before asking again, so a failed reload leaves an empty list rather
     * than old rows. The request is sent asynchronously, and its result arrives later in
     * onResponse or onError.
     */
    private void fetchList() {
        pd.show();
        claimsDataList.clear();
        adapter.notifyDataSetChanged();

        Log.e("URL-->", ApiUtil.BASE_GET_CLAIMS_BY_SALES + id);
        // The employee id is appended to the base path. For example, an id of 42 requests
        // BASE_GET_CLAIMS_BY_SALES + "42".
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
                            // The server reports success as code 10, sent as a string. parseInt
                            // throws on a non-numeric code, and the catch below turns that into
                            // the generic message.
                            if (Integer.parseInt(response.getString("code")) == 10) {
                                JSONArray data = response.getJSONArray("data");
                                // noData is only hidden here, once at least one row has arrived;
                                // an empty array leaves it as it was.
                                if (data.length() > 0) {
                                    noData.setVisibility(View.GONE);
                                }
                                for (int i = 0; i < data.length(); i++) {
                                    JSONObject claims = data.getJSONObject(i);
                                    String claimId = claims.getString("claimId");
                                    String isApprovedByDealer = "";
                                    // Maps the status digit to a label: "0" gives "No", "1" gives
                                    // "Approved" and "2" gives "Rejected". Any other value matches
                                    // no case, so the label stays "". The employee status below
                                    // uses the same mapping.
                                    switch (claims.getString("isApprovedByDealer")) {
                                        case "0":
                                            isApprovedByDealer = "No";
                                            break;
                                        case "1":
                                            isApprovedByDealer = "Approved";
                                            break;
                                        case "2":
                                            isApprovedByDealer = "Rejected";
                                            break;
                                    }

                                    String isApprovedByEmployee = "";
                                    switch (claims.getString("isApprovedByEmployee")) {
                                        case "0":
                                            isApprovedByEmployee = "No";
                                            break;
                                        case "1":
                                            isApprovedByEmployee = "Approved";
                                            break;
                                        case "2":
                                            isApprovedByEmployee = "Rejected";
                                            break;
                                    }
                                    // getString throws when a key is absent, which sends control
                                    // to the catch. Rows added before that stay in claimsDataList.
                                    String painterName = claims.getString("painterName");
                                    String dealerName = claims.getString("dealerName");
                                    String totalQuantity = claims.getString("totalQuantity");
                                    String date = claims.getString("date");
                                    String projectName = claims.getString("projectName");
                                    String totalPoints = claims.getString("totalPoints");
                                    claimsDataList.add(new ClaimsData(claimId, painterName, dealerName, isApprovedByDealer, isApprovedByEmployee, totalQuantity, date, projectName, totalPoints));
                                }
                                adapter.notifyDataSetChanged();
                                pd.dismiss();
                            } else {
                                Utility.ShowLongNotification(getActivity(), response.getString("message"));
                                pd.dismiss();
                            }
                        } catch (Exception e) {
                            Utility.ShowLongNotification(getActivity(), "Please try again later.");
                            Log.e("Except", e.getMessage());
                            pd.dismiss();
                        }
                    }

                    @Override
                    public void onError(ANError error) {
                        Log.e("Error", String.valueOf(error.getMessage()));
                        // Every transport failure is shown as no connection. The Retry action
                        // turns the swipe spinner on and runs fetchList again.
                        Snackbar.make(frame, "No internet connection!", Snackbar.LENGTH_LONG)
                                .setAction("Retry", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        swipeRefreshLayout.setRefreshing(true);
                                        fetchList();
                                    }
                                })
                                .setActionTextColor(Color.GREEN)
                                .show();
                        pd.dismiss();
                    }
                });
        // Runs as soon as the request is queued, not when it finishes. The swipe spinner therefore
        // stops at once, and the progress dialog is the only indicator during the load.
        swipeRefreshLayout.setRefreshing(false);
    }

    @Override
    public void onRefresh() {
        // A swipe reloads the whole list from the server.
        fetchList();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Posting defers the spinner and the load until the view's message queue runs this
        // runnable, after the current resume pass. The list is reloaded every time the fragment
        // resumes, including when ClaimDetails closes.
        swipeRefreshLayout.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        swipeRefreshLayout.setRefreshing(true);
                                        fetchList();
                                    }
                                }
        );
    }
}
