/*
 * Shows the zonal managers returned by the server in a pull-to-refresh list and opens AreaByZonal
 * for the tapped one. onCreateView builds the progress dialog, the list and its adapter, and reads
 * the saved token. After that, onResume, a swipe or a Retry tap each start a load through
 * fetchList. fetchList empties employeeDataList, sends an authorised GET and refills that same
 * list in its callback. The adapter, the click handler and the reply therefore all share one list
 * and its positions.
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
import android.widget.ListView;
import android.widget.TextView;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.sylavik.contractorsclub.R;
import com.sylavik.contractorsclub.activities.AreaByZonal;
import com.sylavik.contractorsclub.adapters.ZonalManagerListAdapter;
import com.sylavik.contractorsclub.models.AreaManagerData;
import com.sylavik.contractorsclub.utils.ApiUtil;
import com.sylavik.contractorsclub.utils.Utility;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class AdminZonalFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    CoordinatorLayout frame;
    /**
     * Backs the adapter and is indexed by the tapped position in the click handler, so each change
     * to it needs notifyDataSetChanged to keep the two in step.
     */
    private ArrayList<AreaManagerData> employeeDataList;
    private ZonalManagerListAdapter adapter;
    private SwipeRefreshLayout swipeRefreshLayout;
    TextView noData;
    SharedPreferences sharedpreferences;
    String token;
    ProgressDialog pd;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_zonal_area, container, false);
        // The dialog is not cancelable, so the user cannot close it; every branch of the reply
        // callbacks dismisses it, and onDestroyView does as well.
        pd = new ProgressDialog(getActivity());
        pd.setCancelable(false);
        pd.setMessage("Please wait...");
        swipeRefreshLayout = v.findViewById(R.id.swipe_refresh_zonal_sales);
        employeeDataList = new ArrayList<>();
        adapter = new ZonalManagerListAdapter(getContext(), R.layout.admin_zonal_row, employeeDataList);
        ListView employeeList = v.findViewById(R.id.zonal_sales_recycler);
        noData = v.findViewById(R.id.noDataZonalSales);
        frame = v.findViewById(R.id.fragment_zonal_sales);
        // The bearer token comes from the userDetails preferences, with an empty-string default
        // when none is stored. It is read once per view, so a token saved later is only picked up
        // when the view is rebuilt.
        sharedpreferences = getActivity().getSharedPreferences("userDetails", Context.MODE_PRIVATE);
        token = sharedpreferences.getString("token", "");
        employeeList.setAdapter(adapter);

        swipeRefreshLayout.setOnRefreshListener(this);

        // The tapped row's id, code and name go to AreaByZonal as extras under the zonalManager
        // keys.
        employeeList.setOnItemClickListener((adapterView, view, position, id) -> {
            Intent intent = new Intent(getContext(), AreaByZonal.class);
            intent.putExtra("zonalManagerId", employeeDataList.get(position).getEmpId());
            intent.putExtra("zonalManagerCode", employeeDataList.get(position).getEmpCode());
            intent.putExtra("zonalManagerName", employeeDataList.get(position).getEmpName());
            startActivity(intent);
        });
        return v;
    }

    private void fetchList() {
        pd.show();
        // Cleared before each request so a reload replaces rows instead of appending to them. The
        // adapter is told at once, so a failed reply leaves no stale rows.
        employeeDataList.clear();
        adapter.notifyDataSetChanged();
        AndroidNetworking.get(ApiUtil.BASE_GET_ALL_ZONAL)
                .setPriority(Priority.HIGH)
                .addHeaders("Content-Type", "application/json; charset=utf-8")
                .addHeaders("Authorization", "Bearer " + token)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            Log.e("Response", response.toString());
                            // The code field arrives as a string and is parsed; only 10 counts as
                            // success. For example, "10" loads rows and "3" shows the server's
                            // message instead. A non-numeric code throws NumberFormatException,
                            // which lands in the catch below.
                            if (Integer.parseInt(response.getString("code")) == 10) {
                                JSONArray data = response.getJSONArray("data");
                                // The empty-state text is hidden only when at least one manager
                                // arrives; with zero rows it keeps whatever visibility it already
                                // had.
                                if (data.length() > 0) {
                                    noData.setVisibility(View.GONE);
                                }
                                for (int i = 0; i < data.length(); i++) {
                                    JSONObject zonalManager = data.getJSONObject(i);
                                    String zonalManagerId = zonalManager.getString("zonalManagerId");
                                    String zonalManagerCode = zonalManager.getString("zonalManagerCode");
                                    String zonalManagerName = zonalManager.getString("zonalManagerName");

                                    // The constructor takes id, name, code, which is a different
                                    // order from the reads above.
                                    employeeDataList.add(new AreaManagerData(
                                            zonalManagerId,
                                            zonalManagerName,
                                            zonalManagerCode));
                                }
                                adapter.notifyDataSetChanged();
                                pd.dismiss();
                            } else {
                                Utility.ShowLongNotification(getActivity(), response.getString("message"));
                                pd.dismiss();
                            }
                        } catch (Exception e) {
                            // Rows parsed before a bad entry are already in the list, so they are
                            // still shown even though the load ended in an error.
                            adapter.notifyDataSetChanged();
                            Utility.ShowLongNotification(getActivity(), "Please try again later.");
                            Log.e("Except", e.getMessage());
                            pd.dismiss();
                        }
                    }

                    @Override
                    public void onError(ANError error) {
                        Log.e("Error", String.valueOf(error.getMessage()));
                        // Any network failure is reported as no connection. Retry turns the
                        // spinner on and calls fetchList again, which clears the list first.
                        Snackbar.make(frame, "No internet connection!", Snackbar.LENGTH_LONG)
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
        // Runs as soon as the request is queued, not when it completes. The swipe spinner
        // therefore stops at once, and the progress dialog is what shows that the load is running.
        swipeRefreshLayout.setRefreshing(false);

    }

    @Override
    public void onRefresh() {
        fetchList();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Posted to the view so setRefreshing runs once the layout is attached and the spinner
        // actually appears. The list reloads on every resume, including on return from
        // AreaByZonal.
        swipeRefreshLayout.post(new Runnable() {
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
        // Dismissing here keeps the dialog from outliving the view whose activity owns its window.
        pd.dismiss();
        super.onDestroyView();
    }
}
