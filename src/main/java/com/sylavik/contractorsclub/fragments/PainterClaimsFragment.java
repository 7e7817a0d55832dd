/*
 * Loads the logged-in painter's claims from the server and shows them in a pull-to-refresh list,
 * with total, approved and pending counts above it. onCreateView wires the views, reads the saved
 * token and id, and posts the first fetchList call. fetchList clears the shared list, sends an
 * authorised GET, and on success fills the list with one PainterClaimsData per array entry before
 * refreshing the adapter. Tapping a row opens PainterClaimDetails with that claim's fields as
 * extras. A swipe or the Retry action on a network error repeats fetchList.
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
import com.sylavik.contractorsclub.activities.PainterClaimDetails;
import com.sylavik.contractorsclub.adapters.PainterClaimsListAdapter;
import com.sylavik.contractorsclub.models.PainterClaimsData;
import com.sylavik.contractorsclub.utils.ApiUtil;
import com.sylavik.contractorsclub.utils.Utility;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class PainterClaimsFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {
    private PainterClaimsListAdapter adapter;
    /**
     * The adapter is built around this same list object, so each fetch changes it in place with
     * clear and add, then calls notifyDataSetChanged, instead of replacing it. Row clicks read
     * from it by list position.
     */
    private ArrayList<PainterClaimsData> claimsDataList;
    ListView claimList;
    private SwipeRefreshLayout swipeRefreshLayout;
    SharedPreferences sharedpreferences;
    /**
     * Read once in onCreateView from the userDetails preferences, with empty strings as defaults.
     * painterId is appended to the claims URL and token goes into the Bearer header.
     */
    String token, painterId;
    /**
     * Summary labels are filled from the response totals. noData is only ever hidden here and
     * never shown again, so its starting visibility comes from the layout.
     */
    TextView total, approved, pending, noData;
    /**
     * One non-cancelable dialog for every fetch: shown when fetchList starts and dismissed in the
     * success, server-error, exception and network-error branches.
     */
    ProgressDialog pd;
    FrameLayout frame;

    public PainterClaimsFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_painter_claims, container, false);

        pd = new ProgressDialog(getActivity());
        pd.setCancelable(false);
        pd.setMessage("Please wait...");

        swipeRefreshLayout = v.findViewById(R.id.swipe_refresh_claims_painter);
        claimsDataList = new ArrayList<>();
        total = v.findViewById(R.id.totalClaim1);
        approved = v.findViewById(R.id.approvedClaim1);
        pending = v.findViewById(R.id.pendingClaim1);
        adapter = new PainterClaimsListAdapter(getContext(), R.layout.claim_row_painter, claimsDataList);
        claimList = v.findViewById(R.id.claims_recycler_painter);
        noData = v.findViewById(R.id.noDataPainterClaims);
        frame = v.findViewById(R.id.fragment_painter_claims);

        sharedpreferences = getActivity().getSharedPreferences("userDetails", Context.MODE_PRIVATE);
        token = sharedpreferences.getString("token", "");
        painterId = sharedpreferences.getString("id", "");

        claimList.setAdapter(adapter);
        // Copies the tapped row's fields into extras for the details screen. The two approval
        // extras carry the mapped labels, such as Approved, not the raw status codes.
        claimList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                Intent intent = new Intent(getContext(), PainterClaimDetails.class);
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
        // Posting defers the first load until the view is attached, so setRefreshing can show the
        // spinner. This is the only automatic load; later loads come from a swipe or Retry.
        swipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                swipeRefreshLayout.setRefreshing(true);
                fetchList();
            }
        });

        return v;
    }

    public void fetchList() {
        // Clearing and notifying before the request empties the visible list at once, so rows from
        // an earlier load never mix with new ones.
        pd.show();
        claimsDataList.clear();
        adapter.notifyDataSetChanged();

        // The request is asynchronous: fetchList returns right after queuing it, and the listener
        // below runs when the reply or error arrives.
        AndroidNetworking.get(ApiUtil.BASE_GET_CLAIMS_BY_PAINTER + painterId)
                .setPriority(Priority.HIGH)
                .addHeaders("Content-Type", "application/json; charset=utf-8")
                .addHeaders("Authorization", "Bearer "+token)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            Log.e("Response", response.toString());
                            // The server sends its code as a string, and only 10 counts as
                            // success. A non-numeric or missing code throws and ends up in the
                            // catch block.
                            if (Integer.parseInt(response.getString("code")) == 10) {
                                JSONArray data = response.getJSONArray("data");

                                // With an empty array the placeholder keeps its layout visibility
                                // and the list stays empty.
                                if(data.length() > 0)
                                    noData.setVisibility(View.GONE);

                                for(int i = 0; i < data.length(); i++){
                                    JSONObject claims = data.getJSONObject(i);
                                    String claimId = claims.getString("claimId");
                                    String isApprovedByDealer = claims.getString("isApprovedByDealer");
                                    String approvedByDealer = "";
                                    // Maps the numeric status to a label: for example "1" becomes
                                    // "Approved". Any other value, such as "3", leaves the empty
                                    // string.
                                    switch (isApprovedByDealer) {
                                        case "0": approvedByDealer = "No";
                                            break;
                                        case "1": approvedByDealer = "Approved";
                                            break;
                                        case "2": approvedByDealer = "Rejected";
                                            break;
                                    }
                                    String isApprovedByEmployee = claims.getString("isApprovedByEmployee");
                                    String approvedByEmployee = "";
                                    switch (isApprovedByEmployee) {
                                        case "0": approvedByEmployee = "No";
                                            break;
                                        case "1": approvedByEmployee = "Approved";
                                            break;
                                        case "2": approvedByEmployee = "Rejected";
                                            break;
                                    }
                                    String projectName = claims.getString("projectName");
                                    String painterName = claims.getString("painterName");
                                    String dealerName = claims.getString("dealerName");
                                    String quantity = claims.getString("totalQuantity");
                                    String date = claims.getString("date");
                                    // A missing key makes getString throw. That stops the loop,
                                    // skips the counts and the adapter refresh, and jumps to the
                                    // catch block.
                                    String points = claims.getString("totalPoints");

                                    claimsDataList.add(new PainterClaimsData(claimId, projectName, approvedByDealer, approvedByEmployee, painterName, dealerName, quantity, date, points));
                                }

                                // The counts come from the top-level response, not from the array.
                                // A totalClaims of 12 shows as "Total: 12".
                                total.setText("Total: " + response.getString("totalClaims"));
                                approved.setText("Approved: " + response.getString("approvedClaims"));
                                pending.setText("Pending: " + response.getString("pendingClaims"));

                                adapter.notifyDataSetChanged();
                                pd.dismiss();
                            } else {
                                // A non-success code shows the server's own message and leaves the
                                // list empty.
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
                        // Any request failure is reported as a connection message. Retry calls
                        // fetchList again, which clears the list and sends the request afresh.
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

        // This runs as soon as the request is queued, not when it finishes. The swipe spinner
        // therefore stops at once, the progress dialog alone marks the wait, and the
        // setRefreshing(true) calls made before fetchList are undone here.
        swipeRefreshLayout.setRefreshing(false);
    }

    @Override
    public void onRefresh() {
        fetchList();
    }
}
