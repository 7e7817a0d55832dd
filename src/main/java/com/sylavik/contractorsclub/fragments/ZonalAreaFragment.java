/*
 * Lists the area managers under the signed-in zonal user and opens ZonalAreaManager for the tapped
 * one. The user id and bearer token are read from the "userDetails" preferences when the view is
 * created. fetchList then clears the shared list, requests the managers for that id and refills
 * the list the adapter displays. A load starts on every resume and on each swipe-to-refresh, and
 * the Retry action of the offline snackbar calls fetchList again. A non-cancelable progress dialog
 * covers each request; every callback path dismisses it, and so does destroying the view.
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
import com.sylavik.contractorsclub.activities.ZonalAreaManager;
import com.sylavik.contractorsclub.adapters.AreaManagerListAdapter;
import com.sylavik.contractorsclub.models.AreaManagerData;
import com.sylavik.contractorsclub.utils.ApiUtil;
import com.sylavik.contractorsclub.utils.Utility;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ZonalAreaFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener{

    private AreaManagerListAdapter adapter;
    /**
     * Rows come from the last response; this list is handed to the adapter and changed in place,
     * with notifyDataSetChanged after each change.
     */
    private ArrayList<AreaManagerData> employeeDataList;
    private SwipeRefreshLayout swipeRefreshLayout;
    TextView noData;
    CoordinatorLayout frame;
    ProgressDialog pd;
    /**
     * Filled from preferences in onCreateView; fetchList uses token for the Authorization header
     * and id as the URL suffix.
     */
    String token, id;
    SharedPreferences sharedpreferences;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_zonal_area, container, false);

        // Non-cancelable, so the user cannot dismiss it mid-request; only the callbacks and
        // onDestroyView close it.
        pd = new ProgressDialog(getActivity());
        pd.setCancelable(false);
        pd.setMessage("Please wait...");


       swipeRefreshLayout = v.findViewById(R.id.swipe_refresh_zonal_sales);

        employeeDataList = new ArrayList<>();
        adapter = new AreaManagerListAdapter(getContext(), R.layout.zonal_area_row, employeeDataList);

        ListView employeeList = v.findViewById(R.id.zonal_sales_recycler);
        noData = v.findViewById(R.id.noDataZonalSales);
        frame = v.findViewById(R.id.fragment_zonal_sales);
        
        sharedpreferences = getActivity().getSharedPreferences("userDetails", Context.MODE_PRIVATE);
        // With the empty-string defaults a signed-out state still sends a request, with a bare
        // "Bearer " header and the base URL alone.
        token = sharedpreferences.getString("token", "");
        id = sharedpreferences.getString("id", "");

        
        employeeList.setAdapter(adapter);
        swipeRefreshLayout.setOnRefreshListener(this);
        
        // position indexes employeeDataList directly, the same list the adapter was built with, so
        // the row and its data match.
        employeeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {

                Intent intent = new Intent(getContext(), ZonalAreaManager.class);
                intent.putExtra("areaManagerId", employeeDataList.get(position).getEmpId());
                intent.putExtra("areaManagerCode", employeeDataList.get(position).getEmpCode());
                intent.putExtra("areaManagerName", employeeDataList.get(position).getEmpName());
                startActivity(intent);
            }
        });

        return v;
        
    }


    /**
     * Clears the old rows first so stale managers vanish while the request runs, then issues an
     * asynchronous GET whose callbacks refill the list.
     */
    private void fetchList() {

        pd.show();
        employeeDataList.clear();
        adapter.notifyDataSetChanged();

        AndroidNetworking.get(ApiUtil.BASE_GET_AREA_BY_ZONAL + id)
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
                            if(Integer.parseInt(response.getString("code"))== 10){
                                JSONArray data = response.getJSONArray("data");

                                // noData is only ever hidden here; an empty array leaves it in
                                // whatever state it already has.
                                if(data.length() > 0){
                                    noData.setVisibility(View.GONE);
                                }

                                for (int pos = 0; pos < data.length(); pos++) {
                                    JSONObject responseData = data.getJSONObject(pos);
                                    String areaManagerId = responseData.getString("areaManagerId");
                                    String areaManagerCode = responseData.getString("areaManagerCode");
                                    String areaManagerName = responseData.getString("areaManagerName");
                                   // The constructor takes id, name, code, which is a different
                                   // order from the reads above.
                                   employeeDataList.add(new AreaManagerData(areaManagerId, areaManagerName, areaManagerCode));

                                }
                                adapter.notifyDataSetChanged();
                                pd.dismiss();
                            }
                            else{
                                Utility.ShowLongNotification(getActivity(), response.getString("message"));
                                pd.dismiss();
                            }
                        } catch (Exception e) {
                            // If one entry lacks a field, the rows added before it stay in the
                            // list and this call shows them.
                            adapter.notifyDataSetChanged();

                            Utility.ShowLongNotification(getActivity(), "Please try again later.");
                            Log.e("Except", e.getMessage());
                            pd.dismiss();
                        }
                    }
                    @Override
                    public void onError(ANError error) {
                        Log.e("Error", String.valueOf(error.getMessage()));

                        // Any failure reported by onError, not only lost connectivity, gets this
                        // message.
                        Snackbar.make(frame, "No internet connection!", Snackbar.LENGTH_LONG)
                                .setAction("Retry", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        // Shows the spinner again before retrying; fetchList turns
                                        // it off at once when it returns.
                                        swipeRefreshLayout.setRefreshing(true);
                                        fetchList();
                                    }
                                })
                                .setActionTextColor(Color.GREEN).show();

                        pd.dismiss();
                    }
                });
        // This runs as soon as the request is queued, not when it finishes, so the swipe spinner
        // stops straight away and the progress dialog alone marks the wait.
        swipeRefreshLayout.setRefreshing(false);
    }

    @Override
    public void onRefresh() {
        fetchList();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Posting to the view defers the call to the UI thread's queue, after the current layout
        // pass, rather than running it inside onResume.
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
        // Dismissing here stops the dialog from outliving the view if the fragment is torn down
        // while a request is still in flight.
        pd.dismiss();
        super.onDestroyView();
    }
}
