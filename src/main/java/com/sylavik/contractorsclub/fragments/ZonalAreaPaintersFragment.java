/*
 * Lists the painters in one area and opens PainterDetails for the tapped one. The area comes from
 * a static field of ZonalAreaManager, and the bearer token comes from the "userDetails"
 * preferences; both are read when the view is created. fetchList clears the shared list, requests
 * that area's painters and rebuilds the rows from the JSON array. A load starts on each resume, on
 * swipe-to-refresh and from the Retry action of the offline snackbar. A non-cancelable progress
 * dialog covers the request and is dismissed on every callback path and when the view is
 * destroyed.
 */
package com.sylavik.contractorsclub.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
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
import com.sylavik.contractorsclub.activities.PainterDetails;
import com.sylavik.contractorsclub.activities.ZonalAreaManager;
import com.sylavik.contractorsclub.adapters.PainterListAdapter;
import com.sylavik.contractorsclub.models.PainterData;
import com.sylavik.contractorsclub.utils.ApiUtil;
import com.sylavik.contractorsclub.utils.Utility;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ZonalAreaPaintersFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener{

    private PainterListAdapter adapter;
    /**
     * Rows from the last response; it is handed to the adapter and changed in place, then
     * announced with notifyDataSetChanged.
     */
    private ArrayList<PainterData> painterDataList;
    private SwipeRefreshLayout swipeRefreshLayout;
    TextView noData;
    CoordinatorLayout frame;
    ProgressDialog pd;
    /**
     * areaId selects which painters are fetched; token and id come from preferences.
     */
    String areaId, token, id;
    SharedPreferences sharedpreferences;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_zonal_area_painters, container, false);

        // Non-cancelable, so it stays up until a callback or onDestroyView dismisses it.
        pd = new ProgressDialog(getActivity());
        pd.setCancelable(false);
        pd.setMessage("Please wait...");

        // Read once, from a static field, when the view is created; if that field changes later,
        // this fragment keeps the old value until its view is rebuilt.
        areaId = ZonalAreaManager.areaManagerId;

        swipeRefreshLayout = v.findViewById(R.id.swipe_refresh_zonal_area_painter);

        painterDataList = new ArrayList<>();
        adapter = new PainterListAdapter(getContext(), R.layout.painter_row, painterDataList);

        ListView painterList = v.findViewById(R.id.painter_zonal_area_recycler);
        noData = v.findViewById(R.id.noDataZonalAreaPainters);
        frame = v.findViewById(R.id.fragment_zonal_area_painters);

        sharedpreferences = getActivity().getSharedPreferences("userDetails", Context.MODE_PRIVATE);
        token = sharedpreferences.getString("token", "");
        // The request below is keyed by areaId, not by this id.
        id = sharedpreferences.getString("id", "");

        
        painterList.setAdapter(adapter);
        
        // position indexes painterDataList directly, the list the adapter was built with, so every
        // extra comes from the tapped row.
        painterList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {

                Intent intent = new Intent(getContext(), PainterDetails.class);
                intent.putExtra("painterId", painterDataList.get(position).getPainterId());
                intent.putExtra("painterName", painterDataList.get(position).getPainterName());
                intent.putExtra("mobile", painterDataList.get(position).getMobile());
                intent.putExtra("category", painterDataList.get(position).getPainterCategory());
                // The three claim counts are passed as the strings the response gave, with no
                // parsing.
                intent.putExtra("totalClaim", painterDataList.get(position).getPainterTotalClaim());
                intent.putExtra("approvedClaim", painterDataList.get(position).getPainterApprovedClaim());
                intent.putExtra("pendingClaim", painterDataList.get(position).getPainterPendingCLaim());
                intent.putExtra("painterCode", painterDataList.get(position).getPainterUserId());
                // "coming" is set to the literal "else" for PainterDetails to read.
                intent.putExtra("coming", "else");
                startActivity(intent);
            }
        });
        
        swipeRefreshLayout.setOnRefreshListener(this);
        
        
        
        return v;
    }

    /**
     * Clears the old rows first so a different area's painters never linger, then issues an
     * asynchronous GET whose callbacks refill the list.
     */
    private void fetchList() {

        pd.show();
        painterDataList.clear();
        adapter.notifyDataSetChanged();


        // The URL is the base path with areaId appended; an empty areaId requests the base path
        // alone.
        AndroidNetworking.get(ApiUtil.BASE_GET_PAINTER_BY_AREA + areaId)
                .setPriority(Priority.HIGH)
                .addHeaders("Content-Type", "application/json; charset=utf-8")
                .addHeaders("Authorization", "Bearer " + token)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            Log.e("Response", response.toString());

                            // Success is a "code" of 10; any other number shows the server's
                            // "message", and a non-numeric code makes parseInt throw into the
                            // catch block.
                            if (Integer.parseInt(response.getString("code")) == 10) {
                                JSONArray data = response.getJSONArray("data");

                                // noData is only hidden here; an empty array leaves its visibility
                                // unchanged from before.
                                if(data.length() > 0){
                                    noData.setVisibility(View.GONE);
                                }

                                for (int pos = 0; pos < data.length(); pos++) {
                                    JSONObject responseData = data.getJSONObject(pos);
                                    // This local id is the painter's id from the JSON and shadows
                                    // the field of the same name inside the loop.
                                    String id = responseData.getString("painterId");
                                    String name = responseData.getString("name");
                                    String userId = responseData.getString("painterCode");
                                    // isLoggedIn is kept as the raw string from the response.
                                    String isLoggedIn = responseData.getString("isLoggedIn");
                                    String mobile = responseData.getString("mobile");
                                    // The raw category string goes through Utility.getCategory
                                    // before it is stored on the row.
                                    String category = Utility.getCategory(responseData.getString("category"));
                                    String totalClaim = responseData.getString("totalClaims");
                                    String approvedClaim = responseData.getString("approvedClaims");
                                    String pendingClaim = responseData.getString("pendingClaims");
                                    // Every field is read with getString, so a missing key in any
                                    // entry throws and ends the loop early.
                                    painterDataList.add(new PainterData(id, name, userId, mobile, isLoggedIn, category, totalClaim, approvedClaim, pendingClaim));
                                }
                                adapter.notifyDataSetChanged();
                                pd.dismiss();
                            } else {
                                Utility.ShowLongNotification(getActivity(), response.getString("message"));
                                pd.dismiss();
                            }
                        } catch (Exception e) {
                            // Rows parsed before a bad entry remain in the list and become visible
                            // through this call.
                            adapter.notifyDataSetChanged();

                            Utility.ShowLongNotification(getActivity(), "Please try again later.");
                            Log.e("Except", e.getMessage());
                            pd.dismiss();
                        }
                    }

                    @Override
                    public void onError(ANError error) {
                        Log.e("Error", String.valueOf(error.getMessage()));

                        // Every onError case is shown as lost connectivity, whatever the actual
                        // cause.
                        Snackbar.make(frame, "No internet connection!", Snackbar.LENGTH_LONG)
                                .setAction("Retry", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        // Shows the spinner before retrying; fetchList clears it
                                        // again as soon as it returns.
                                        swipeRefreshLayout.setRefreshing(true);
                                        fetchList();
                                    }
                                })
                                .setActionTextColor(Color.GREEN).show();

                        pd.dismiss();
                    }
                });
        // Runs right after the request is queued, not after it completes, so the swipe spinner
        // stops immediately and the progress dialog covers the wait.
        swipeRefreshLayout.setRefreshing(false);
    }

    @Override
    public void onRefresh() {
        fetchList();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Posting defers the refresh to the UI thread's queue, so it starts after the current
        // layout pass instead of inside onResume.
        swipeRefreshLayout.post(
                new Runnable() {
                    @Override
                    public void run() {
                        swipeRefreshLayout.setRefreshing(true);
                        fetchList();
                    }
                }
        );
    }


    @Override
    public void onDestroyView() {
        // Dismissing here keeps the dialog from outliving the view when the fragment goes away
        // during a request.
        pd.dismiss();
        super.onDestroyView();
    }
}
