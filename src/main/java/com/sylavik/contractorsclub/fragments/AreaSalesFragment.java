/*
 * Shows a swipe-to-refresh list of employees fetched for the user id kept in the "userDetails"
 * preferences, and opens ZonalAreaSalesHome with the tapped employee's id, code and name.
 * onCreateView builds the views and an adapter over employeeDataList, and reads the token and id
 * once. fetchList clears that list, sends an authenticated GET, and refills the list from the
 * "data" array. onResume starts the first load through a post on the refresh layout, and swipes
 * and the Retry action trigger later loads. A non-cancelable progress dialog is shown per fetch
 * and dismissed on every response path and in onDestroyView.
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
import com.sylavik.contractorsclub.activities.ZonalAreaSalesHome;
import com.sylavik.contractorsclub.adapters.EmployeeListAdapter;
import com.sylavik.contractorsclub.models.EmployeeData;
import com.sylavik.contractorsclub.utils.ApiUtil;
import com.sylavik.contractorsclub.utils.Utility;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class AreaSalesFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Shared with the adapter. Row positions from clicks index straight into this list.
     */
    private ArrayList<EmployeeData> employeeDataList;
    private EmployeeListAdapter adapter;
    /**
     * Read once from preferences. If either is missing, an empty string is sent in the URL or the
     * Bearer header.
     */
    String id, token;
    SharedPreferences sharedpreferences;
    /**
     * Anchor for the Snackbar. Found in the inflated layout by R.id.fragment_area_sales.
     */
    CoordinatorLayout frame;
    ProgressDialog pd;
    TextView noData;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_area_sales, container, false);


        pd = new ProgressDialog(getActivity());
        pd.setCancelable(false);
        pd.setMessage("Please wait...");
        swipeRefreshLayout = v.findViewById(R.id.swipe_refresh_area_sales);
        employeeDataList = new ArrayList<EmployeeData>();
        // The adapter wraps employeeDataList itself, so clear and add act on its data and only
        // need a notify to show.
        adapter = new EmployeeListAdapter(getContext(), R.layout.zonal_area_sales_row, employeeDataList);
        ListView employeeList = v.findViewById(R.id.area_sales_recycler);
        noData = v.findViewById(R.id.noDataAreaSales);
        frame = v.findViewById(R.id.fragment_area_sales);
        sharedpreferences = getActivity().getSharedPreferences("userDetails", Context.MODE_PRIVATE);
        token = sharedpreferences.getString("token", "");
        id = sharedpreferences.getString("id", "");
        employeeList.setAdapter(adapter);
        employeeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                Intent intent = new Intent(getContext(), ZonalAreaSalesHome.class);
                // Forwards the three fields parsed for this row. position is valid only while the
                // list matches what the adapter last drew.
                intent.putExtra("employeeId", employeeDataList.get(position).getEmployeeId());
                intent.putExtra("employeeCode", employeeDataList.get(position).getEmployeeCode());
                intent.putExtra("employeeName", employeeDataList.get(position).getEmployeeName());
                startActivity(intent);
            }
        });
        swipeRefreshLayout.setOnRefreshListener(this);


        return v;
    }

    private void fetchList() {

        pd.show();
        // The list is cleared up front so each fetch replaces the rows. The adapter is told at
        // once, so a failed fetch leaves no stale rows.
        employeeDataList.clear();
        adapter.notifyDataSetChanged();
        // The user id goes straight onto the base URL, and the token goes in a Bearer
        // Authorization header.
        AndroidNetworking.get(ApiUtil.BASE_GET_EMPLOYEE_BY_AREA + id)
                .setPriority(Priority.HIGH)
                .addHeaders("Content-Type", "application/json; charset=utf-8")
                .addHeaders("Authorization", "Bearer " + token)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            Log.e("Response", response.toString());
                            // A missing or non-numeric "code" throws into the catch, which shows a
                            // generic retry message.
                            int code = Integer.parseInt(response.getString("code"));
                            // Only 10 reaches the parsing branch. Any other code shows the
                            // server's "message" and leaves the list empty.
                            if (code == 10) {

                                JSONArray dataObj = response.getJSONArray("data");
                                // An empty array leaves noData as it is.
                                if (dataObj.length() > 0) {
                                    noData.setVisibility(View.GONE);
                                }

                                for (int j = 0; j < dataObj.length(); j++) {
                                    // All three fields are required. A missing one throws, and the
                                    // catch abandons the rest of the response.
                                    JSONObject obj = dataObj.getJSONObject(j);

                                    String employeeId = obj.getString("employeeId");
                                    String employeeCode = obj.getString("employeeCode");
                                    String employeeName = obj.getString("employeeName");
                                    employeeDataList.add(new EmployeeData(employeeId, employeeCode, employeeName));
                                }
                                // One notify after the loop redraws the list once for all rows.
                                adapter.notifyDataSetChanged();
                                pd.dismiss();
                            } else {
                                Utility.ShowLongNotification(getActivity(), response.getString("message"));
                                pd.dismiss();
                            }

                        } catch (Exception e) {
                            // Rows added before the failing one stay in the list, and this notify
                            // makes them visible.
                            adapter.notifyDataSetChanged();
                            Utility.ShowLongNotification(getActivity(), "Please try again later.");
                            Log.e("Except", e.getMessage());
                            pd.dismiss();
                        }
                    }

                    @Override
                    public void onError(ANError error) {
                        // String.valueOf turns a null error message into "null" for the log.
                        Log.e("Error", String.valueOf(error.getMessage()));
                        // Every request failure is reported as no connection. Retry turns the
                        // spinner on and runs fetchList again.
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
        // Runs right after the request is queued, so the spinner stops before any response
        // arrives. The progress dialog covers the wait.
        swipeRefreshLayout.setRefreshing(false);
    }

    @Override
    public void onRefresh() {
        fetchList();
    }

    @Override
    public void onResume() {

        super.onResume();
        // Posting defers the spinner and the fetch until the refresh layout's message queue runs
        // them, after onResume returns.
        swipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                // fetchList turns this off again straight after queuing the request, so the
                // spinner shows only briefly.
                swipeRefreshLayout.setRefreshing(true);
                fetchList();
            }
        });
    }

    @Override
    public void onDestroyView() {
        // Closes the dialog before the view it was shown over is torn down.
        pd.dismiss();
        super.onDestroyView();
    }
}
