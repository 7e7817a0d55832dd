/*
 * Lists the employees of one zonal area with pull-to-refresh and opens ZonalAreaSalesHome for a
 * tapped employee. onCreateView sets up the dialog, list and adapter and reads the saved token and
 * the area id. fetchList clears employeeDataList, requests the area's employees with a bearer
 * token and refills that list from the reply's data array. onResume posts a refresh through the
 * swipe layout, so each return to the screen shows the spinner and reloads the list.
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
import com.sylavik.contractorsclub.activities.ZonalAreaSalesHome;
import com.sylavik.contractorsclub.adapters.EmployeeListAdapter;
import com.sylavik.contractorsclub.models.EmployeeData;
import com.sylavik.contractorsclub.utils.ApiUtil;
import com.sylavik.contractorsclub.utils.Utility;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ZonalAreaSalesFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {
    private SwipeRefreshLayout swipeRefreshLayout;
    private ArrayList<EmployeeData> employeeDataList;
    private EmployeeListAdapter adapter;
    String token, areaId, id;
    ProgressDialog pd;
    TextView noData;
    SharedPreferences sharedpreferences;
    /**
     * The Snackbar raised in onError is anchored to this layout.
     */
    CoordinatorLayout frame;


    public ZonalAreaSalesFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_zonal_area_sales, container, false);
        pd = new ProgressDialog(getActivity());
        pd.setCancelable(false);
        pd.setMessage("Please wait...");

        swipeRefreshLayout = v.findViewById(R.id.swipe_refresh_zonal_area_sales);
        employeeDataList = new ArrayList<>();
        adapter = new EmployeeListAdapter(getContext(), R.layout.zonal_area_sales_row, employeeDataList);
        ListView employeeList = v.findViewById(R.id.zonal_area_sales_recycler);
        noData = v.findViewById(R.id.noDataZonalAreaSales);
        frame = v.findViewById(R.id.fragment_zonal_area_sales);

        sharedpreferences = getActivity().getSharedPreferences("userDetails", Context.MODE_PRIVATE);
        token = sharedpreferences.getString("token", "");
        id = sharedpreferences.getString("id", "");

        // Taken from ZonalAreaManager's static field at view creation and appended to the request
        // URL in fetchList; it is not reread on later refreshes.
        areaId = ZonalAreaManager.areaManagerId;

        employeeList.setAdapter(adapter);
        // position indexes employeeDataList in the order fetchList added entries, and the tapped
        // employee's id, code and name go to ZonalAreaSalesHome as extras.
        employeeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                Intent intent = new Intent(getContext(), ZonalAreaSalesHome.class);
                intent.putExtra("employeeId", employeeDataList.get(position).getEmployeeId());
                intent.putExtra("employeeCode", employeeDataList.get(position).getEmployeeCode());
                intent.putExtra("employeeName", employeeDataList.get(position).getEmployeeName());

                startActivity(intent);
            }
        });

        swipeRefreshLayout.setOnRefreshListener(this);

        return v;
    }

    /**
     * Shows the blocking dialog, empties the list and refreshes the adapter so stale rows
     * disappear, then fires an asynchronous GET whose callbacks either refill the list or report
     * the failure.
     */
    private void fetchList() {
        pd.show();
        employeeDataList.clear();
        adapter.notifyDataSetChanged();

        AndroidNetworking.get(ApiUtil.BASE_GET_EMPLOYEE_BY_AREA+areaId)
                .setPriority(Priority.HIGH)
                .addHeaders("Content-Type", "application/json; charset=utf-8")
                .addHeaders("Authorization", "Bearer " + token)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            Log.e("Response", response.toString());

                            // Only a code that parses to 10 fills the list; any other code shows
                            // the server's message, and a non-numeric code throws into the catch.
                            if (Integer.parseInt(response.getString("code")) == 10) {
                                JSONArray data = response.getJSONArray("data");
                                // Only hides the empty-state label; an empty array leaves it
                                // untouched.
                                if(data.length()>0){
                                    noData.setVisibility(View.GONE);
                                }
                                // Each element must carry all three keys, since getString throws
                                // on a missing one, which stops the loop and jumps to the catch.
                                for (int i = 0; i < data.length(); i++) {
                                    JSONObject employee = data.getJSONObject(i);
                                    // These hold the employee's id, code and name, in the order
                                    // EmployeeData takes them.
                                    String employeeId = employee.getString("employeeId");
                                    String employeeCode = employee.getString("employeeCode");
                                    String employeeName = employee.getString("employeeName");

                                    employeeDataList.add(new EmployeeData(employeeId, employeeCode, employeeName));
                                }
                                adapter.notifyDataSetChanged();
                                pd.dismiss();

                            } else {
                                Utility.ShowLongNotification(getActivity(), response.getString("message"));
                                pd.dismiss();
                            }

                        } catch (Exception e) {
                            // Rows added before a failure stay in the list, and this refresh makes
                            // them visible.
                            adapter.notifyDataSetChanged();
                            Utility.ShowLongNotification(getActivity(), "Please try again later.");
                            Log.e("Except", e.getMessage());
                            pd.dismiss();
                        }

                    }

                    @Override
                    public void onError(ANError error) {
                        Log.e("Error", String.valueOf(error.getMessage()));
                        // Raised for any ANError; Retry turns the spinner on and calls fetchList
                        // again.
                        Snackbar.make(frame, "No internet connection!", Snackbar.LENGTH_LONG)
                                .setAction("Retry", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        swipeRefreshLayout.setRefreshing(true);
                                        fetchList();
                                    }
                                }).setActionTextColor(Color.GREEN)
                                .show();
                        pd.dismiss();
                    }
                });

        // Executes right after the request is queued, before any reply, so the spinner clears
        // while the dialog is still up.
        swipeRefreshLayout.setRefreshing(false);
    }

    @Override
    public void onRefresh() {
        fetchList();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Posting defers the block to the view's message queue, after this method returns; it
        // turns the spinner on before fetchList, which turns it off again as soon as the request
        // is queued.
        this.swipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                swipeRefreshLayout.setRefreshing(true);
                fetchList();
            }
        });
    }

    @Override
    public void onDestroyView() {
        // Dismissed before the view is torn down so the dialog does not outlive it while a request
        // is still pending.
        pd.dismiss();
        super.onDestroyView();
    }
}
