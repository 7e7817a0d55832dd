/*
 * Lists the area managers under one zonal manager, whose id and name arrive as intent extras. Each
 * resume, and each pull-to-refresh, calls fetchList, which clears the list and fetches it again
 * with the saved token as a Bearer header. The response fills the list that the adapter was built
 * on. Tapping a row opens ZonalAreaManager with that manager's id, code and name.
 */
package com.sylavik.contractorsclub.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.sylavik.contractorsclub.R;
import com.sylavik.contractorsclub.adapters.AreaManagerListAdapter;
import com.sylavik.contractorsclub.models.AreaManagerData;
import com.sylavik.contractorsclub.utils.ApiUtil;
import com.sylavik.contractorsclub.utils.Utility;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class AreaByZonal extends AppCompatActivity implements SwipeRefreshLayout.OnRefreshListener {

    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Shared with the adapter. fetchList clears and refills it in place, so the adapter only needs
     * notifying.
     */
    private ArrayList<AreaManagerData> employeeDataList;
    private AreaManagerListAdapter adapter;
    TextView noData, zonalTitle;
    ProgressDialog pd;
    CoordinatorLayout frame;
    LinearLayout back;
    SharedPreferences sharedpreferences;
    String token, id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_area_by_zonal);
        pd = new ProgressDialog(this);
        pd.setCancelable(false);
        pd.setMessage("Please wait...");
        swipeRefreshLayout = findViewById(R.id.swipe_refresh_zonal_sales);
        employeeDataList = new ArrayList<>();
        adapter = new AreaManagerListAdapter(this, R.layout.zonal_area_row, employeeDataList);
        ListView employeeList = findViewById(R.id.zonal_sales_recycler);
        noData = findViewById(R.id.noDataZonalSales);
        frame = findViewById(R.id.fragment_zonal_sales);
        back = findViewById(R.id.zonalBack);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        zonalTitle = findViewById(R.id.zonalTitle);
        sharedpreferences = getSharedPreferences("userDetails", Context.MODE_PRIVATE);
        token = sharedpreferences.getString("token", "");
        // Keeps the text before the first hyphen. For example, "ABC-12" becomes "ABC's Area
        // Managers".
        zonalTitle.setText(getIntent().getStringExtra("zonalManagerName").split("-")[0] + "'s Area Managers");
        // Appended to the request URL in fetchList.
        id = getIntent().getStringExtra("zonalManagerId");
        employeeList.setAdapter(adapter);
        swipeRefreshLayout.setOnRefreshListener(this);
        employeeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(AreaByZonal.this, ZonalAreaManager.class);
                intent.putExtra("areaManagerId", employeeDataList.get(position).getEmpId());
                intent.putExtra("areaManagerCode", employeeDataList.get(position).getEmpCode());
                intent.putExtra("areaManagerName", employeeDataList.get(position).getEmpName());
                startActivity(intent);
            }
        });
    }

    private void fetchList() {
        pd.show();
        // Clearing first, with a notify, hides stale rows during the load and keeps a refresh or
        // retry from adding duplicates.
        employeeDataList.clear();
        adapter.notifyDataSetChanged();
        AndroidNetworking.get(ApiUtil.BASE_GET_AREA_BY_ZONAL + id).setPriority(Priority.HIGH).addHeaders("Content-Type", "application/json; charset=utf-8")
                .addHeaders("Authorization", "Bearer " + token)
                .build().getAsJSONObject(new JSONObjectRequestListener() {
            @Override
            public void onResponse(JSONObject response) {
                // A "code" that is not a number makes parseInt throw. A missing key makes a getter
                // throw. Either case ends in the catch below with the generic message.
                try {
                    Log.e("Response", response.toString());
                    // Code 10 marks a successful response
                    if (Integer.parseInt(response.getString("code")) == 10) {
                        JSONArray data = response.getJSONArray("data");
                        // Only ever hidden here, so an empty array leaves the empty-state text as
                        // it already was.
                        if (data.length() > 0) {
                            noData.setVisibility(View.GONE);
                        }
                        for (int i = 0; i < data.length(); i++) {
                            JSONObject area = data.getJSONObject(i);
                            String areaManagerId = area.getString("areaManagerId");
                            String areaManagerCode = area.getString("areaManagerCode");
                            String areaManagerName = area.getString("areaManagerName");
                            // The constructor takes id, name and code in that order, not the order
                            // the keys are read in.
                            employeeDataList.add(new AreaManagerData(areaManagerId, areaManagerName, areaManagerCode));
                        }
                        // One notify after the loop redraws all the new rows at once.
                        adapter.notifyDataSetChanged();
                        pd.dismiss();
                    } else {
                        // Any other code shows the server's message and leaves the list empty.
                        Utility.ShowLongNotification(AreaByZonal.this, response.getString("message"));
                        pd.dismiss();
                    }
                } catch (Exception e) {
                    Utility.ShowLongNotification(AreaByZonal.this, "Please try again later.");
                    Log.e("Except", e.getMessage());
                    pd.dismiss();
                }
            }

            @Override
            public void onError(ANError anError) {
                Log.e("Error", String.valueOf(anError.getMessage()));
                // Every request error shows the same offline message, whatever its cause. Retry
                // turns the swipe spinner back on and calls fetchList again.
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
        // This runs as soon as the request is queued, before any response arrives. The swipe
        // spinner stops at once, and the progress dialog covers the wait.
        swipeRefreshLayout.setRefreshing(false);
    }

    @Override
    public void onRefresh() {
        fetchList();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Posting waits until the layout has been attached, so the spinner can show. Running on
        // every resume reloads the list, for example after coming back from ZonalAreaManager.
        swipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                swipeRefreshLayout.setRefreshing(true);
                fetchList();
            }
        });
    }
}
