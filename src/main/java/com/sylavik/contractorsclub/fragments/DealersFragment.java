/*
 * Shows the signed-in user's dealers in a list loaded from the server, with pull-to-refresh and a
 * tap that opens a details screen. onCreateView sets up the list, adapter and progress dialog, and
 * reads the token and id saved under "userDetails". onResume and onRefresh both call fetchList,
 * which empties dealerDataList, requests the dealers for that id with a bearer token, and refills
 * the same list from the JSON reply. Because the adapter was built on dealerDataList, each change
 * to it is followed by notifyDataSetChanged. A failed request shows a Retry snackbar that calls
 * fetchList again.
 */
package com.sylavik.contractorsclub.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.sylavik.contractorsclub.R;
import com.sylavik.contractorsclub.activities.DealerDetails;
import com.sylavik.contractorsclub.adapters.DealerListAdapter;
import com.sylavik.contractorsclub.models.DealerData;
import com.sylavik.contractorsclub.utils.ApiUtil;
import com.sylavik.contractorsclub.utils.Utility;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class DealersFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {
    /**
     * The adapter holds dealerDataList by reference, so the list is changed in place and never
     * replaced, or the rows would stop updating.
     */
    private DealerListAdapter adapter;
    private ArrayList<DealerData> dealerDataList;
    private SwipeRefreshLayout swipeRefreshLayout;
    SharedPreferences sharedpreferences;
    ProgressDialog pd;
    /**
     * Read once in onCreateView from "userDetails"; both default to an empty string when absent,
     * and the request is then still sent with an empty id and a bare "Bearer " header.
     */
    String token,id;
    TextView noData;
    CoordinatorLayout fragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_dealers, container, false);
        // The dialog cannot be cancelled, so it stays up until a fetchList callback or
        // onDestroyView dismisses it.
        pd = new ProgressDialog(getActivity());
        pd.setCancelable(false);
        pd.setMessage("Please wait...");
        swipeRefreshLayout = v.findViewById(R.id.swipe_refresh_dealer);
        dealerDataList = new ArrayList<>();
        adapter = new DealerListAdapter(getContext(), R.layout.dealer_row, dealerDataList);
        ListView dealerList = v.findViewById(R.id.dealer_recycler);
        noData=v.findViewById(R.id.noDataDealers);
        fragment=v.findViewById(R.id.fragment_dealers);
        sharedpreferences = getActivity().getSharedPreferences("userDetails", Context.MODE_PRIVATE);
        token=sharedpreferences.getString("token","");
        id=sharedpreferences.getString("id", "");
        dealerList.setAdapter(adapter);
        dealerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                Intent intent = new Intent(getContext(), DealerDetails.class);
                intent.putExtra("dealerId", dealerDataList.get(position).getDealerId());
                intent.putExtra("dealerName", dealerDataList.get(position).getDealerName());
                intent.putExtra("mobile", dealerDataList.get(position).getMobile());
                intent.putExtra("totalClaim", dealerDataList.get(position).getTotalClaim());
                intent.putExtra("approvedClaim", dealerDataList.get(position).getApprovedClaim());
                intent.putExtra("pendingClaim", dealerDataList.get(position).getPendingClaim());
                // The extra named dealerCode carries getDealerUserId, which fetchList filled from
                // the JSON field "dealerCode".
                intent.putExtra("dealerCode",dealerDataList.get(position).getDealerUserId());
                startActivity(intent);
            }
        });
        swipeRefreshLayout.setOnRefreshListener(this);
        return v;
    }
    /**
     * Clears the current rows first so old and new dealers are never shown mixed. The request is
     * asynchronous, and its callbacks refill the list later.
     */
    private void fetchList() {
        pd.show();
        dealerDataList.clear();
        adapter.notifyDataSetChanged();
        AndroidNetworking.get(ApiUtil.BASE_GET_DEALER+id)
                .setPriority(Priority.HIGH)
                .addHeaders("Content-Type", "application/json; charset=utf-8")
                .addHeaders("Authorization", "Bearer " +token)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            Log.e("Response", response.toString());
                            // The server reports success with code 10, sent as a string and parsed
                            // here. Any other code shows the server's message and adds no rows; a
                            // non-numeric code throws and goes to the catch.
                            if (Integer.parseInt(response.getString("code")) == 10) {
                                JSONArray data = response.getJSONArray("data");
                                // noData is hidden here only when at least one dealer arrives.
                                if(data.length()>0){
                                    noData.setVisibility(View.GONE);
                                }
                                for (int i = 0; i < data.length(); i++) {
                                    JSONObject dealer = data.getJSONObject(i);
                                    // Every key read below is required: getString throws when one
                                    // is missing, which jumps to the catch after the earlier
                                    // dealers were already added. This local id hides the
                                    // fragment's id field inside the loop.
                                    String id = dealer.getString("dealerId");
                                    String dealerName = dealer.getString("name");
                                    String userId=dealer.getString("dealerCode");
                                    String isLoggedIn = dealer.getString("isLoggedIn");
                                    String mobile = dealer.getString("mobile");
                                    String totalCount = dealer.getString("totalClaims");
                                    String approvedCount = dealer.getString("approvedClaims");
                                    String pendingCount = dealer.getString("pendingClaims");
                                    String painterCount=dealer.getString("painterCount");
                                    // The constructor order differs from the read order: userId is
                                    // third, mobile fourth, isLoggedIn fifth and painterCount
                                    // sixth.
                                    dealerDataList.add(new DealerData(id, dealerName, userId,mobile, isLoggedIn,painterCount, totalCount, approvedCount, pendingCount));
                                }
                                adapter.notifyDataSetChanged();
                                pd.dismiss();
                            }else{
                                Utility.ShowLongNotification(getActivity(), response.getString("message"));
                                pd.dismiss();
                            }
                        } catch (Exception e) {
                            // Refreshes the adapter so that dealers added before the exception are
                            // still shown.
                            adapter.notifyDataSetChanged();
                            Utility.ShowLongNotification(getActivity(), "Please try again later.");
                            Log.e("Except", e.getMessage());
                            pd.dismiss();
                        }
                    }
                    @Override
                    public void onError(ANError error) {
                        Log.e("Error", String.valueOf(error.getMessage()));
                        // Every ANError shows the same message, whatever its cause; Retry turns
                        // the swipe spinner on and repeats the whole fetch.
                        Snackbar.make(fragment, "No internet connection!", Snackbar.LENGTH_LONG)
                                .setAction("Retry", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        swipeRefreshLayout.setRefreshing(true);
                                        fetchList();
                                    }
                                }).setActionTextColor(Color.GREEN).show();
                        pd.dismiss();
                    }
                });
        // This runs as soon as the request is queued, not when it completes, so the swipe spinner
        // clears at once while pd stays shown.
        swipeRefreshLayout.setRefreshing(false);
    }
    @Override
    public void onRefresh() {
        fetchList();
    }
    @Override
    public void onResume() {
        super.onResume();
        // Posting delays the call until the layout is attached, so setRefreshing(true) is shown.
        // The fetch runs again on every resume, including the return from DealerDetails.
        swipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                swipeRefreshLayout.setRefreshing(true);
                fetchList();
            }
        });
    }

    @Override
    public void onDestroyView() {
        // Dismisses the dialog before the view is torn down so it is not left showing without its
        // fragment view.
        pd.dismiss();
        super.onDestroyView();
    }
}
