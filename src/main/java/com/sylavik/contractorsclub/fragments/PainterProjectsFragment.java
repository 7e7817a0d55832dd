/*
 * Shows the logged-in painter's projects in a pull-to-refresh list, each with its claim counts and
 * a multi-line address. onCreateView reads the saved token and id, binds an adapter to a list that
 * fetchList refills, and posts the first fetch once the view is attached. fetchList empties the
 * list, sends an authorised GET, and turns each array entry into a PainterProjectsData row.
 * Tapping a row opens PainterProjectDetails with that project's fields. onDestroyView closes the
 * shared progress dialog.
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
import com.sylavik.contractorsclub.activities.PainterProjectDetails;
import com.sylavik.contractorsclub.adapters.PainterProjectListAdapter;
import com.sylavik.contractorsclub.models.PainterProjectsData;
import com.sylavik.contractorsclub.utils.ApiUtil;
import com.sylavik.contractorsclub.utils.Utility;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class PainterProjectsFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {
    private PainterProjectListAdapter adapter;
    /**
     * Shared with the adapter by reference, so it is cleared and refilled rather than reassigned.
     * Click positions index into it directly.
     */
    private ArrayList<PainterProjectsData> projectDataList;
    /**
     * The stored user id from preferences, appended to the projects URL. Like token, it is read
     * only when the view is created.
     */
    String id;
    private SwipeRefreshLayout swipeRefreshLayout;
    SharedPreferences sharedpreferences;
    String token;
    TextView noData;
    /**
     * Non-cancelable, so it closes only through an explicit dismiss in a response branch or in
     * onDestroyView.
     */
    ProgressDialog pd;
    FrameLayout frame;

    public PainterProjectsFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_painter_projects, container, false);

        pd = new ProgressDialog(getActivity());
        pd.setCancelable(false);
        pd.setMessage("Please wait...");

        sharedpreferences = getActivity().getSharedPreferences("userDetails", Context.MODE_PRIVATE);
        token = sharedpreferences.getString("token", "");
        id = sharedpreferences.getString("id", "");

        swipeRefreshLayout = v.findViewById(R.id.swipe_refresh_projects_painter);
        projectDataList = new ArrayList<>();
        adapter = new PainterProjectListAdapter(getContext(), R.layout.project_row_painter, projectDataList);
        ListView projectList = v.findViewById(R.id.projects_recycler_painter);
        noData = v.findViewById(R.id.noDataPainterProjects);
        frame = v.findViewById(R.id.fragment_painter_projects);

        projectList.setAdapter(adapter);

        swipeRefreshLayout.setOnRefreshListener(this);
        // Deferred with post so the refresh indicator can be set after layout. This is the only
        // automatic load for this view; swipes and Retry trigger the rest.
        swipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                swipeRefreshLayout.setRefreshing(true);
                fetchList();
            }
        });

        // Sends the project's counts and its joined address string as extras. The detail screen
        // gets the newline-separated form, not the separate address parts.
        projectList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                Intent intent = new Intent(getContext(), PainterProjectDetails.class);
                intent.putExtra("projectId", projectDataList.get(position).getProjectId());
                intent.putExtra("projectName", projectDataList.get(position).getProjectName());
                intent.putExtra("projectAddress", projectDataList.get(position).getAddress());
                intent.putExtra("totalClaim", projectDataList.get(position).getTotalClaim());
                intent.putExtra("approvedClaim", projectDataList.get(position).getApprovedClaim());
                intent.putExtra("pendingClaim", projectDataList.get(position).getPendingClaim());
                startActivity(intent);
            }
        });

        return v;
    }

    private void fetchList() {
        pd.show();
        // Emptying the list first means a failed or non-success reply leaves nothing stale on
        // screen.
        projectDataList.clear();
        adapter.notifyDataSetChanged();

        AndroidNetworking.get(ApiUtil.BASE_GET_PROJECTS_BY_PAINTER + id)
                .setPriority(Priority.HIGH)
                .addHeaders("Content-Type", "application/json; charset=utf-8")
                .addHeaders("Authorization", "Bearer "+token)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            Log.e("Response", response.toString());
                            // Only code 10 is treated as success. Other numeric codes show the
                            // server message, and a code that is not a number throws into the
                            // catch block.
                            if (Integer.parseInt(response.getString("code")) == 10) {
                                JSONArray data = response.getJSONArray("data");

                                // The placeholder is hidden when rows arrive, but nothing here
                                // shows it again after a later empty result.
                                if(data.length() > 0)
                                    noData.setVisibility(View.GONE);

                                for(int i = 0; i < data.length(); i++){
                                    JSONObject project = data.getJSONObject(i);
                                    String projName = project.getString("projectName");
                                    String projId = project.getString("projectId");
                                    String totalClaim = project.getString("totalClaims");
                                    String approvedClaim = project.getString("approvedClaims");
                                    String pendingClaim = project.getString("pendingClaims");
                                    // Joins five fields with newlines in the order address1,
                                    // address2, area, city, pincode. Values a1, a2, A, C, P become
                                    // "a1\na2\nA\nC\nP". area is also read separately below for
                                    // the row model.
                                    String address = project.getString("address1")+"\n"+project.getString("address2")+"\n"+project.getString("area")+"\n"+project.getString("city")+"\n"+project.getString("pincode");
                                    String area = project.getString("area");

                                    // The constructor takes the id before the name, the reverse of
                                    // the read order above.
                                    projectDataList.add(new PainterProjectsData(projId, projName, area, address, totalClaim, approvedClaim, pendingClaim));
                                }

                                adapter.notifyDataSetChanged();
                                pd.dismiss();
                            } else {
                                Utility.ShowLongNotification(getActivity(), response.getString("message"));
                                pd.dismiss();
                            }
                        } catch (Exception e) {
                            // Notifying here shows any rows added before a key lookup failed, so a
                            // partial result stays visible.
                            adapter.notifyDataSetChanged();
                            Utility.ShowLongNotification(getActivity(), "Please try again later.");
                            Log.e("Except", e.getMessage());
                            pd.dismiss();
                        }
                    }

                    @Override
                    public void onError(ANError error) {
                        Log.e("Error", String.valueOf(error.getMessage()));
                        // Every request error shows the connection message. Retry reruns
                        // fetchList, which clears the list and repeats the request.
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

        // Runs straight after the request is queued, so the swipe spinner stops before the reply
        // arrives and the progress dialog covers the wait.
        swipeRefreshLayout.setRefreshing(false);
    }

    @Override
    public void onRefresh() {
        fetchList();
    }

    @Override
    public void onDestroyView() {
        // Dismissing here keeps the non-cancelable dialog from staying on screen when this view is
        // removed while a request is still pending.
        pd.dismiss();
        super.onDestroyView();
    }
}
