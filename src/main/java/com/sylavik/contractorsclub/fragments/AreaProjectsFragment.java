/*
 * Shows a swipe-to-refresh list of projects fetched from the server for the user id kept in the
 * "userDetails" preferences, and opens ProjectDetails for a tapped row. onCreateView builds the
 * views, creates projectDataList, hands that same list to the adapter, and reads the token and id
 * once. fetchList runs on every resume and every swipe: it clears the list, sends an authenticated
 * GET, and refills the list from the response's "data" array. Because the adapter wraps the list
 * object itself, each change to the list needs a notifyDataSetChanged before it shows. A blocking
 * progress dialog covers each fetch and is dismissed on every response path and when the view is
 * destroyed.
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

public class AreaProjectsFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Backing list shared with the adapter. The click handler indexes into it by row position, so
     * it must match what the adapter last drew.
     */
    private ArrayList<ProjectsData> projectDataList;
    private ProjectListAdapter adapter;
    /**
     * Both are read once in onCreateView. A missing preference gives an empty string, which is
     * still appended to the URL and the Bearer header.
     */
    String id, token;
    SharedPreferences sharedpreferences;
    FrameLayout frame;
    /**
     * Not cancelable, so the back key cannot close it. Only the dismiss calls in fetchList's
     * callbacks and in onDestroyView close it.
     */
    ProgressDialog pd;
    /**
     * Hidden once a success response carries at least one row.
     */
    TextView noData;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_area_projects, container, false);

        pd = new ProgressDialog(getActivity());
        pd.setCancelable(false);
        pd.setMessage("Please wait...");
        swipeRefreshLayout = v.findViewById(R.id.swipe_refresh_area_projects);
        projectDataList = new ArrayList<ProjectsData>();
        // The adapter receives projectDataList itself, so clearing or adding to the list changes
        // the adapter's data directly.
        adapter = new ProjectListAdapter(getContext(), R.layout.project_row, projectDataList);
        ListView projectList = v.findViewById(R.id.projects_area_recycler);
        noData = v.findViewById(R.id.noDataAreaProjects);
        frame = v.findViewById(R.id.fragment_area_projects);
        // The token and id are read here only, so a change to these preferences is not seen until
        // the view is created again.
        sharedpreferences = getActivity().getSharedPreferences("userDetails", Context.MODE_PRIVATE);
        token = sharedpreferences.getString("token", "");
        id = sharedpreferences.getString("id", "");
        projectList.setAdapter(adapter);
        swipeRefreshLayout.setOnRefreshListener(this);

        projectList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                Intent intent = new Intent(getContext(), ProjectDetails.class);
                // position maps straight into projectDataList because no header rows are added to
                // this ListView.
                intent.putExtra("projectId", projectDataList.get(position).getProjectId());
                intent.putExtra("projectName", projectDataList.get(position).getProjectName());
                intent.putExtra("projectAddress", projectDataList.get(position).getProjectAddress());
                intent.putExtra("totalClaim", projectDataList.get(position).getTotalClaim());
                intent.putExtra("approvedClaim", projectDataList.get(position).getApprovedClaim());
                intent.putExtra("pendingClaim", projectDataList.get(position).getPendingClaim());
                // A fixed value sent with every tap from this list, next to the row's own fields.
                intent.putExtra("coming", "else");
                startActivity(intent);
            }
        });

        return v;
    }


    private void fetchList() {
        pd.show();
        // The list is cleared before the request so a reload replaces rows rather than appending
        // them. The adapter is told at once, so a failed response leaves no stale rows.
        projectDataList.clear();
        adapter.notifyDataSetChanged();
        // The user id is appended to the base URL as is. The token travels in a Bearer
        // Authorization header.
        AndroidNetworking.get(ApiUtil.BASE_GET_PROJECTS_BY_AREA + id)
                .setPriority(Priority.HIGH)
                .addHeaders("Content-Type", "application/json; charset=utf-8")
                .addHeaders("Authorization", "Bearer " + token).build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            Log.e("Response", response.toString());
                            // The code arrives as a string. A non-numeric value throws
                            // NumberFormatException, which lands in the catch below.
                            int code = Integer.parseInt(response.getString("code"));
                            // Only a code of 10 takes the parsing branch. Any other code shows the
                            // server's message and leaves the list empty, because it was cleared
                            // before the request.
                            if (code == 10) {
                                JSONArray data = response.getJSONArray("data");

                                // With an empty array nothing changes, and noData keeps its
                                // current visibility.
                                if (data.length() > 0) {
                                    noData.setVisibility(View.GONE);
                                }

                                for (int j = 0; j < data.length(); j++) {
                                    JSONObject obj = data.getJSONObject(j);
                                    String projectName = obj.getString("projectName");
                                    String painterName = obj.getString("painterName");
                                    String projectId = obj.getString("projectId");
                                    String totalClaims = obj.getString("totalClaims");
                                    String approvedClaims = obj.getString("approvedClaims");
                                    String pendingClaims = obj.getString("pendingClaims");
                                    // The address is five fields joined by newlines. For example,
                                    // address1 "Flat 4" and city "Pune" end up on separate lines
                                    // of one string. If any of the five keys is missing, a
                                    // JSONException is thrown.
                                    String projectAddress = obj.getString("address1") + "\n" + obj.getString("address2") + "\n" +
                                            obj.getString("area") + "\n" + obj.getString("city") + "\n" +
                                            obj.getString("pincode");

                                    projectDataList.add(new ProjectsData(projectId, projectName, painterName, projectAddress, totalClaims,
                                            approvedClaims, pendingClaims));
                                }
                                // A single notify after the loop redraws the list once. A missing
                                // key in any row throws before this; the catch notifies instead.
                                adapter.notifyDataSetChanged();
                                pd.dismiss();
                            } else {
                                Utility.ShowLongNotification(getActivity(), response.getString("message"));
                                pd.dismiss();
                            }

                        } catch (Exception e) {
                            // Rows parsed before the failure stay in the list, and this notify
                            // draws them.
                            adapter.notifyDataSetChanged();
                            Utility.ShowLongNotification(getActivity(), "Please try again later.");
                            Log.e("Except", e.getMessage());
                            pd.dismiss();
                        }
                    }

                    @Override
                    public void onError(ANError error) {
                        // String.valueOf turns a null error message into the text "null" before it
                        // is logged.
                        Log.e("Error", String.valueOf(error.getMessage()));
                        // Every network-level failure is reported as no connection. Retry turns
                        // the swipe spinner on and calls fetchList again.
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
        // This runs as soon as the request is queued, not when it finishes. The swipe spinner
        // therefore stops at once, even after Retry turns it on, and the progress dialog is what
        // shows the wait.
        swipeRefreshLayout.setRefreshing(false);
    }

    @Override
    public void onRefresh() {
        fetchList();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Fetching on every resume also reloads the list when the user comes back from
        // ProjectDetails.
        fetchList();
    }

    @Override
    public void onDestroyView() {
        // Closes the dialog before the view it was shown over is torn down.
        pd.dismiss();
        super.onDestroyView();
    }
}
