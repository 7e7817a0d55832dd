/*
 * Shows one zonal area's projects in a pull-to-refresh list and opens a details screen for a
 * tapped project. onCreateView builds the progress dialog, list and adapter and reads the area id
 * and the saved auth token. fetchList then empties projectDataList, requests the area's projects
 * with the token as a bearer header, and refills the same list from the JSON reply. fetchList runs
 * on every onResume and on each swipe, so the list is rebuilt from scratch whenever the screen
 * comes back to the foreground.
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
import com.sylavik.contractorsclub.activities.ProjectDetails;
import com.sylavik.contractorsclub.activities.ZonalAreaManager;
import com.sylavik.contractorsclub.adapters.ProjectListAdapter;
import com.sylavik.contractorsclub.models.ProjectsData;
import com.sylavik.contractorsclub.utils.ApiUtil;
import com.sylavik.contractorsclub.utils.Utility;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ZonalAreaProjectsFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Backs both the adapter and the click handler; fetchList clears and refills this one instance
     * rather than assigning a new list, so the reference handed to the adapter stays the one being
     * filled.
     */
    private ArrayList<ProjectsData> projectDataList;
    private ProjectListAdapter adapter;
    /**
     * areaId comes from ZonalAreaManager.areaManagerId when the view is created; token and id come
     * from the "userDetails" preferences and default to "" when a key is missing.
     */
    String areaId, token, id;
    ProgressDialog pd;
    TextView noData;
    SharedPreferences sharedpreferences;
    FrameLayout frame;

    public ZonalAreaProjectsFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_zonal_area_projects, container, false);
        pd = new ProgressDialog(getActivity());
        // Not cancelable, so the dialog stays up until a response callback or onDestroyView
        // dismisses it.
        pd.setCancelable(false);
        pd.setMessage("Please wait...");
        // Read once per view creation; a later change to the static field is not seen until the
        // view is rebuilt.
        areaId = ZonalAreaManager.areaManagerId;
        swipeRefreshLayout = v.findViewById(R.id.swipe_refresh_zonal_area_projects);
        projectDataList = new ArrayList<>();
        adapter = new ProjectListAdapter(getContext(), R.layout.project_row, projectDataList);

        ListView projectList = v.findViewById(R.id.projects_zonal_area_recycler);

        noData = v.findViewById(R.id.noDataZonalAreaProjects);
        frame = v.findViewById(R.id.fragment_zonal_area_projects);


        sharedpreferences = getActivity().getSharedPreferences("userDetails", Context.MODE_PRIVATE);

        token = sharedpreferences.getString("token", "");
        id = sharedpreferences.getString("id", "");

        projectList.setAdapter(adapter);

        swipeRefreshLayout.setOnRefreshListener(this);

        // position indexes projectDataList directly, so it matches the order in which fetchList
        // added rows; the tapped row's fields travel to ProjectDetails as intent extras.
        projectList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                Intent intent = new Intent(getContext(), ProjectDetails.class);
                intent.putExtra("projectId", projectDataList.get(position).getProjectId());
                intent.putExtra("projectName", projectDataList.get(position).getProjectName());
                intent.putExtra("projectAddress", projectDataList.get(position).getProjectAddress());
                intent.putExtra("totalClaim", projectDataList.get(position).getTotalClaim());
                intent.putExtra("approvedClaim", projectDataList.get(position).getApprovedClaim());
                intent.putExtra("pendingClaim", projectDataList.get(position).getPendingClaim());
                intent.putExtra("coming", "else");

                startActivity(intent);


            }
        });

        return v;
    }

    /**
     * Clears the list first, so old rows vanish even if the request fails, then sends an
     * asynchronous GET; the call returns before any reply arrives, so the code after it runs
     * first.
     */
    private void fetchList() {
        pd.show();
        projectDataList.clear();
        adapter.notifyDataSetChanged();
        Log.e("Area", areaId + " hi");
        // The area id is appended straight onto the base URL, and the saved token goes in as a
        // bearer Authorization header.
        AndroidNetworking.get(ApiUtil.BASE_GET_PROJECTS_BY_AREA + areaId)
                .setPriority(Priority.HIGH)
                .addHeaders("Content-Type", "application/json; charset=utf-8")
                .addHeaders("Authorization", "Bearer " + token)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            Log.e("Response", response.toString());

                            // Only a code that parses to 10 is read as a list; any other code
                            // shows the server's own message and leaves the list empty, and a
                            // non-numeric code throws into the catch below.
                            if (Integer.parseInt(response.getString("code")) == 10) {
                                JSONArray data = response.getJSONArray("data");
                                // This only hides the empty-state label; an empty data array
                                // leaves the label as it was.
                                if (data.length() > 0) {
                                    noData.setVisibility(View.GONE);
                                }
                                for (int i = 0; i < data.length(); i++) {
                                    JSONObject project = data.getJSONObject(i);
                                    String projName = project.getString("projectName");
                                    String painterName = project.getString("painterName");
                                    String projId = project.getString("projectId");
                                    String totalClaim = project.getString("totalClaims");
                                    String approvedClaim = project.getString("approvedClaims");
                                    String pendingClaim = project.getString("pendingClaims");

                                    // Joins five fields with newlines, so address1 "A", address2
                                    // "B", area "C", city "D" and pincode "E" become the five-line
                                    // "A\nB\nC\nD\nE".
                                    String address = project.getString("address1") + "\n" +
                                            project.getString("address2") + "\n" +
                                            project.getString("area") + "\n" +
                                            project.getString("city") + "\n" +
                                            project.getString("pincode");

                                    projectDataList.add(new ProjectsData(projId, projName, painterName, address, totalClaim, approvedClaim, pendingClaim));
                                }
                                adapter.notifyDataSetChanged();
                                pd.dismiss();
                            } else {
                                Utility.ShowLongNotification(getActivity(), response.getString("message"));
                                pd.dismiss();
                            }

                        } catch (Exception e) {
                            // A missing key or bad value stops the loop midway; refreshing the
                            // adapter here still shows the rows added before the failure.
                            adapter.notifyDataSetChanged();
                            Utility.ShowLongNotification(getActivity(), "Please try again later.");
                            Log.e("Except", e.getMessage());
                            pd.dismiss();
                        }

                    }

                    @Override
                    public void onError(ANError error) {
                        Log.e("Error", String.valueOf(error.getMessage()));
                        // Shown for any ANError; its Retry action turns the spinner on and runs
                        // fetchList again.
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

        // Runs as soon as the request is queued, not when it completes, so the swipe spinner stops
        // while the ProgressDialog is still showing.
        swipeRefreshLayout.setRefreshing(false);

    }

    @Override
    public void onRefresh() {

        fetchList();

    }

    @Override
    public void onResume() {
        super.onResume();

        // Refetching on every resume means coming back from ProjectDetails reloads the list.
        fetchList();
    }

    @Override
    public void onDestroyView() {
        // Dismissed here so the dialog does not outlive the view it was shown over, for example
        // when the fragment leaves while a request is pending.
        pd.dismiss();
        super.onDestroyView();
    }
}
