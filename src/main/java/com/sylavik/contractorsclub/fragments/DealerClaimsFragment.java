/*
 * Lists the claims for the dealer whose id is stored under "id" in the "userDetails" preferences,
 * together with three summary counts, and opens DealerClaimDetails for a tapped row. onCreateView
 * reads the token and id, binds the views, and registers the adapter, the click handler and the
 * swipe listener. onResume and each swipe call fetchList. fetchList empties claimsDataList and
 * sends an authenticated GET; on code 10 it refills the list and writes the totals into the three
 * counters. claimsDataList is shared by the adapter, the callback and the click handler, so a
 * position in the list view is also an index into it.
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
import com.sylavik.contractorsclub.activities.DealerClaimDetails;
import com.sylavik.contractorsclub.adapters.Claims2ListAdapter;
import com.sylavik.contractorsclub.models.ClaimsData;
import com.sylavik.contractorsclub.utils.ApiUtil;
import com.sylavik.contractorsclub.utils.Utility;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class DealerClaimsFragment extends Fragment
        implements SwipeRefreshLayout.OnRefreshListener {

    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * total, approved and pending show the server's summary counts. noData is the empty-state
     * label and is hidden once rows arrive.
     */
    TextView total, approved, pending, noData;
    private ArrayList<ClaimsData> claimsDataList;
    ListView claimList;
    private Claims2ListAdapter adapter;
    SharedPreferences sharedpreferences;
    FrameLayout frame;
    ProgressDialog pd;
    /**
     * Both values are read once in onCreateView; a missing token makes the header just "Bearer ".
     */
    String token, id;

    public DealerClaimsFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_dealer_claims, container, false);
        pd = new ProgressDialog(getActivity());
        // With cancelable set to false, the user cannot close the dialog; each outcome of
        // fetchList dismisses it.
        pd.setCancelable(false);
        pd.setMessage("Please wait...");
        sharedpreferences = getActivity().getSharedPreferences("userDetails", Context.MODE_PRIVATE);
        token = sharedpreferences.getString("token", "");
        // The dealer id comes from preferences. If it is absent it becomes "", and the request
        // goes to the bare base URL.
        id = sharedpreferences.getString("id", "");
        swipeRefreshLayout = v.findViewById(R.id.swipe_refresh_claims_dealer);
        claimsDataList = new ArrayList<>();
        total = v.findViewById(R.id.totalClaim2);
        approved = v.findViewById(R.id.approvedClaim2);
        pending = v.findViewById(R.id.pendingClaim2);
        frame = v.findViewById(R.id.fragment_dealer_claims);
        adapter = new Claims2ListAdapter(getContext(), R.layout.claim2_row, claimsDataList);
        claimList = v.findViewById(R.id.claims_recycler_dealer);
        noData = v.findViewById(R.id.noDataDealerClaims);

        claimList.setAdapter(adapter);
        claimList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                Intent intent = new Intent(getContext(), DealerClaimDetails.class);
                // The position indexes claimsDataList, the list the adapter was built over. The
                // same eight fields as the sales screen are sent, but without the "coming" extra
                // and without totalPoints.
                intent.putExtra("claimId", claimsDataList.get(position).getClaimId());
                intent.putExtra("painterName", claimsDataList.get(position).getPainterName());
                intent.putExtra("dealerName", claimsDataList.get(position).getDealerName());
                intent.putExtra("totalQuantity", claimsDataList.get(position).getQuantity());
                intent.putExtra("isApprovedByDealer", claimsDataList.get(position).getDealerApproved());
                intent.putExtra("isApprovedByEmployee", claimsDataList.get(position).getSalesApproved());
                intent.putExtra("date", claimsDataList.get(position).getDate());
                intent.putExtra("projectName", claimsDataList.get(position).getProjectName());
                startActivity(intent);
            }
        });
        swipeRefreshLayout.setOnRefreshListener(this);

        return v;
    }

    /**
     * Empties the rows and refreshes the adapter first, so a failed reload shows an empty list. It
     * then queues the request; the result arrives later in one of the two callbacks.
     */
    private void fetchList() {
        pd.show();
        claimsDataList.clear();
        adapter.notifyDataSetChanged();

        // The dealer id is appended to the base path. For example, an id of 7 requests
        // BASE_GET_CLAIMS_BY_DEALER + "7".
        AndroidNetworking.get(ApiUtil.BASE_GET_CLAIMS_BY_DEALER + id)
                .setPriority(Priority.HIGH)
                .addHeaders("Content-Type", "application/json; charset=utf-8")
                .addHeaders("Authorization", "Bearer " + token)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            Log.e("Response", response.toString());
                            // Success is code 10, sent as a string. A non-numeric code makes
                            // parseInt throw, which ends in the catch below.
                            if (Integer.parseInt(response.getString("code")) == 10) {
                                JSONArray data = response.getJSONArray("data");
                                // noData is hidden only when the array holds at least one claim;
                                // an empty array changes nothing here.
                                if(data.length() > 0) {
                                    noData.setVisibility(View.GONE);
                                }
                                for (int i = 0; i < data.length(); i++) {
                                    JSONObject claims = data.getJSONObject(i);
                                    String claimId = claims.getString("claimId");
                                    String isApprovedByDealer = "";
                                    // Maps "0" to "No", "1" to "Approved" and "2" to "Rejected".
                                    // Any other digit matches no case and leaves the label "".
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
                                    // Uses the same digit-to-label mapping for the employee's
                                    // decision.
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
                                    // A missing key makes getString throw partway through the
                                    // loop. Rows added before it remain in the list.
                                    String painterName = claims.getString("painterName");
                                    String dealerName = claims.getString("dealerName");
                                    String totalQuantity = claims.getString("totalQuantity");
                                    String date = claims.getString("date");
                                    String projectName = claims.getString("projectName");
                                    String totalPoints = claims.getString("totalPoints");
                                    claimsDataList.add(new ClaimsData(claimId, painterName, dealerName, isApprovedByDealer, isApprovedByEmployee, totalQuantity, date, projectName, totalPoints));
                                }
                                // The counters come from top-level keys of the reply, not from
                                // counting the data array. They are set only after every row has
                                // parsed, so a parse failure leaves the previous counts on screen.
                                total.setText(response.getString("totalClaims"));
                                approved.setText(response.getString("approvedClaims"));
                                pending.setText(response.getString("pendingClaims"));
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
                        // Every network failure is reported as no connection. Retry turns the
                        // swipe spinner on and calls fetchList again.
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
        // Executes right after the request is queued, so the spinner stops before any reply
        // arrives, and the dialog is the visible indicator.
        swipeRefreshLayout.setRefreshing(false);
    }

    @Override
    public void onRefresh() {
        // A swipe reloads the list and the counters.
        fetchList();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Posting waits until the view's queue runs the runnable before showing the spinner and
        // loading. The data is refetched each time the fragment resumes, such as after
        // DealerClaimDetails closes.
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
