/*
 * Lists projects for the id stored under "id" in the "userDetails" preferences, fetched as JSON
 * and shown in a ListView. onCreateView sets up the progress dialog, an adapter over
 * projectDataList, the refresh listener and the click handler that opens ProjectDetails. onResume
 * and pull-to-refresh call fetchList, which empties the list, issues a GET request with a bearer
 * token and rebuilds the rows, including a multi-line address, in the response callback. Failures
 * show either a notification or a snackbar with a Retry action.
 */
package com.sylavik.contractorsclub.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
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
import com.sylavik.contractorsclub.activities.ProjectDetails;
import com.sylavik.contractorsclub.adapters.ProjectListAdapter;
import com.sylavik.contractorsclub.models.ProjectsData;
import com.sylavik.contractorsclub.utils.ApiUtil;
import com.sylavik.contractorsclub.utils.Utility;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProjectsFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {
    private ProjectListAdapter adapter;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Shared by reference with the adapter; every change made here has to be followed by
     * adapter.notifyDataSetChanged to reach the screen.
     */
    private ArrayList<ProjectsData> projectDataList;
    /**
     * The view the failure snackbar is attached to.
     */
    FrameLayout frame;
    ProgressDialog pd;
    SharedPreferences sharedpreferences;
    String token, id;
    TextView noData;

    public ProjectsFragment() {

    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_projects, container, false);
        pd = new ProgressDialog(getActivity());
        // Blocks dismissal by the user, so only the fetch callbacks or onDestroyView close it.
        pd.setCancelable(false);
        pd.setMessage("Please wait...");
        swipeRefreshLayout = v.findViewById(R.id.swipe_refresh_projects);
        projectDataList = new ArrayList<>();
        adapter = new ProjectListAdapter(getContext(), R.layout.project_row, projectDataList);
        ListView projectList = v.findViewById(R.id.projects_recycler);
        noData = v.findViewById(R.id.noDataProjects);
        frame = v.findViewById(R.id.fragment_projects);
        sharedpreferences = getActivity().getSharedPreferences("userDetails", Context.MODE_PRIVATE);
        token = sharedpreferences.getString("token", "");
        // Falls back to an empty string when no id is stored, in which case the request URL is
        // just ApiUtil.BASE_GET_PROJECTS.
        id = sharedpreferences.getString("id", "");
        projectList.setAdapter(adapter);

        swipeRefreshLayout.setOnRefreshListener(this);

        projectList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                Intent projectIntent = new Intent(getContext(), ProjectDetails.class);
                // Reads from projectDataList at the clicked position, matching the rows the
                // adapter shows since both use the same list.
                projectIntent.putExtra("projectId", projectDataList.get(position).getProjectId());
                projectIntent.putExtra("projectName", projectDataList.get(position).getProjectName());
                projectIntent.putExtra("projectAddress", projectDataList.get(position).getProjectAddress());
                projectIntent.putExtra("totalClaim", projectDataList.get(position).getTotalClaim());
                projectIntent.putExtra("approvedClaim", projectDataList.get(position).getApprovedClaim());
                projectIntent.putExtra("pendingClaim", projectDataList.get(position).getPendingClaim());
                // Unlike ProjectsFragment2, no "coming" extra is added here.
                startActivity(projectIntent);
            }
        });

        return v;
    }

    /**
     * Needs the fields set in onCreateView. Returns right after queuing the request; the list is
     * rebuilt later in onResponse or left empty by onError.
     */
    private void fetchList() {
        pd.show();
        projectDataList.clear();
        // Clears the displayed rows before the request goes out, so stale data never sits next to
        // fresh rows.
        adapter.notifyDataSetChanged();
        AndroidNetworking.get(ApiUtil.BASE_GET_PROJECTS + id)
                .setPriority(Priority.HIGH)
                .addHeaders("Content-Type", "application/json; charset=utf-8")
                .addHeaders("Authorization", "Bearer " + token)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            Log.e("Response", response.toString());
                            // The code field is a string parsed to int; 10 is the only success
                            // value, and any other number shows the server's "message" with the
                            // list left empty.
                            int code = Integer.parseInt(response.getString("code"));
                            if (code == 10) {
                                JSONArray array = response.getJSONArray("data");
                                // noData is only ever hidden here, and only when at least one row
                                // comes back.
                                if (array.length() > 0) {
                                    noData.setVisibility(View.GONE);
                                }
                                for (int i = 0; i < array.length(); i++) {
                                    // A missing key in any row throws, skipping the remaining rows;
                                    // the catch notifies the adapter.
                                    JSONObject project = array.getJSONObject(i);
                                    String projectName = project.getString("projectName");
                                    String painterName = project.getString("painterName");
                                    String projectId = project.getString("projectId");
                                    String totalClaims = project.getString("totalClaims");
                                    String approvedClaims = project.getString("approvedClaims");
                                    String pendingClaims = project.getString("pendingClaims");
                                    String address1 = project.getString("address1");
                                    String address2 = project.getString("address2");
                                    String area = project.getString("area");
                                    String city = project.getString("city");
                                    String pincode = project.getString("pincode");
                                    // Joins the five address parts with newlines, so "a", "b",
                                    // "c", "d", "e" becomes five lines; an empty part still leaves
                                    // its own blank line.
                                    String address = address1 + "\n" + address2 + "\n" + area + "\n" + city + "\n" + pincode;

                                    // ProjectsData takes positional strings, so this argument
                                    // order must match its constructor; painterName travels with
                                    // the row but is not passed to ProjectDetails.
                                    projectDataList.add(new ProjectsData(projectId, projectName, painterName, address, totalClaims, approvedClaims, pendingClaims));

                                }
                                adapter.notifyDataSetChanged();
                                pd.dismiss();
                            } else {
                                Utility.ShowLongNotification(getActivity(), response.getString("message"));
                                pd.dismiss();
                            }
                        } catch (Exception e) {
                            // Also reached when "code" is not numeric or "data" is missing; any
                            // rows already added stay and are displayed.
                            adapter.notifyDataSetChanged();
                            Utility.ShowLongNotification(getActivity(), "Please try again later.");
                            Log.e("Except", e.getMessage());
                            pd.dismiss();
                        }
                    }

                    @Override
                    public void onError(ANError anError) {
                        Log.e("Error", String.valueOf(anError.getMessage()));
                        // Any ANError produces this same text; the Retry action turns the swipe
                        // spinner on and calls fetchList again.
                        Snackbar.make(frame, "No internet connection!", Snackbar.LENGTH_LONG)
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
        // Executes immediately after the request is queued, so the pull-to-refresh spinner stops
        // before any response arrives.
        swipeRefreshLayout.setRefreshing(false);
    }

    @Override
    public void onRefresh() {
        fetchList();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Fetches directly without the post and setRefreshing(true) step PaintersFragment2 uses,
        // so only the ProgressDialog shows during the load.
        fetchList();
    }

    @Override
    public void onDestroyView() {
        // Closes a dialog left open by a pending request before the view is destroyed.
        pd.dismiss();
        super.onDestroyView();
    }
}
