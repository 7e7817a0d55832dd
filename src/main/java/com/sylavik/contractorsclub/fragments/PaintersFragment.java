/*
 * Lists the painters tied to the logged-in user and reloads the list every time the fragment
 * resumes. onCreateView binds the views, reads the token and id from preferences, and hooks up
 * pull-to-refresh. onResume posts fetchList, which sends an authorised GET and fills the shared
 * list with one PainterData per entry. Tapping a row opens PainterDetails with that painter's
 * fields. Network errors offer a Retry action in a Snackbar anchored to the root
 * CoordinatorLayout.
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
import android.widget.Toast;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.sylavik.contractorsclub.R;
import com.sylavik.contractorsclub.activities.PainterDetails;
import com.sylavik.contractorsclub.adapters.PainterListAdapter;
import com.sylavik.contractorsclub.models.PainterData;
import com.sylavik.contractorsclub.utils.ApiUtil;
import com.sylavik.contractorsclub.utils.Utility;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class PaintersFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {
    private PainterListAdapter adapter;
    /**
     * The adapter holds this same list, so fetchList refills it in place and notifies. Item clicks
     * read entries by position.
     */
    private ArrayList<PainterData> painterDataList;
    private SwipeRefreshLayout swipeRefreshLayout;
    SharedPreferences sharedpreferences;
    /**
     * Loaded in onCreateView from the userDetails preferences. The id selects which painters the
     * server returns, and the token goes into the Bearer header.
     */
    String token, id;
    TextView noData;
    ProgressDialog pd;
    /**
     * A CoordinatorLayout root, used as the Snackbar anchor on request errors.
     */
    CoordinatorLayout frame;

    public PaintersFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    // Inflate the layout for this fragment
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_painters, container, false);

        pd = new ProgressDialog(getActivity());
        pd.setCancelable(false);
        pd.setMessage("Please wait...");

        swipeRefreshLayout = v.findViewById(R.id.swipe_refresh_painter);
        painterDataList = new ArrayList<>();
        adapter = new PainterListAdapter(getContext(), R.layout.painter_row, painterDataList);
        ListView painterList = v.findViewById(R.id.painter_recycler);
        noData = v.findViewById(R.id.noDataPainters);
        frame = v.findViewById(R.id.fragment_painters);

        sharedpreferences = getActivity().getSharedPreferences("userDetails", Context.MODE_PRIVATE);
        token = sharedpreferences.getString("token", "");
        id = sharedpreferences.getString("id", "");

        painterList.setAdapter(adapter);
        // Passes the painter's details and claim counts to PainterDetails. The painterCode extra
        // carries the value stored as the user id field.
        painterList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                Intent intent = new Intent(getContext(), PainterDetails.class);
                intent.putExtra("painterId", painterDataList.get(position).getPainterId());
                intent.putExtra("painterName", painterDataList.get(position).getPainterName()
                );
                intent.putExtra("mobile", painterDataList.get(position).getMobile());
                intent.putExtra("category", painterDataList.get(position).getPainterCategory());
                intent.putExtra("totalClaim", painterDataList.get(position).getPainterTotalClaim());
                intent.putExtra("approvedClaim", painterDataList.get(position).getPainterApprovedClaim());
                intent.putExtra("pendingClaim", painterDataList.get(position).getPainterPendingCLaim());
                intent.putExtra("painterCode", painterDataList.get(position).getPainterUserId());
                startActivity(intent);
            }
        });
        // Only the swipe listener is set here. The first load happens in onResume, so it also
        // reruns after returning from PainterDetails.
        swipeRefreshLayout.setOnRefreshListener(this);

        return v;
    }

    private void fetchList() {
        pd.show();
        // Cleared before the request, so each resume or swipe starts from an empty list rather
        // than appending duplicates.
        painterDataList.clear();
        adapter.notifyDataSetChanged();

        // Logs the full request URL, the base path plus the stored id.
        Log.e("url-->", ApiUtil.BASE_GET_PAINTER + id);
        AndroidNetworking.get(ApiUtil.BASE_GET_PAINTER + id)
                .setPriority(Priority.HIGH)
                .addHeaders("Content-Type", "application/json; charset=utf-8")
                .addHeaders("Authorization", "Bearer "+token)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            Log.e("Response", response.toString());
                            // The code field is a string, and only 10 is taken as success. A
                            // non-numeric value throws into the catch block.
                            if (Integer.parseInt(response.getString("code")) == 10) {
                                JSONArray data = response.getJSONArray("data");

                                if(data.length() > 0)
                                    noData.setVisibility(View.GONE);

                                for(int i = 0; i < data.length(); i++){
                                    JSONObject painter = data.getJSONObject(i);
                                    // This local id shadows the field; the field still holds the
                                    // stored user id used in the URL.
                                    String id = painter.getString("painterId");
                                    String name = painter.getString("name");
                                    String userId = painter.getString("painterCode");
                                    String isLoggedIn = painter.getString("isLoggedIn");
                                    String mobile = painter.getString("mobile");
                                    // The raw category value is passed through Utility.getCategory
                                    // before it is stored in the row.
                                    String category = Utility.getCategory(painter.getString("category"));
                                    String totalClaim = painter.getString("totalClaims");
                                    String approvedClaim = painter.getString("approvedClaims");
                                    String pendingClaim = painter.getString("pendingClaims");

                                    painterDataList.add(new PainterData(id, name, userId, mobile, isLoggedIn, category, totalClaim, approvedClaim, pendingClaim));
                                }

                                // The placeholder is only hidden when the array is non-empty. An
                                // empty reply leaves the list blank and the placeholder as it was.
                                adapter.notifyDataSetChanged();
                                pd.dismiss();
                            } else {
                                Utility.ShowLongNotification(getActivity(), response.getString("message"));
                                pd.dismiss();
                            }
                        } catch (Exception e) {
                            // Shows any rows parsed before the failing key, then reports the error
                            // with a short Toast rather than the long notice used for server
                            // messages.
                            adapter.notifyDataSetChanged();
                            Toast.makeText(getActivity(), "Please try again later.", Toast.LENGTH_SHORT).show();
                            Log.e("Except", e.getMessage());
                            pd.dismiss();
                        }
                    }

                    @Override
                    public void onError(ANError error) {
                        Log.e("Error", String.valueOf(error.getMessage()));
                        // Any request failure offers Retry, which repeats fetchList with the same
                        // id and token.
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

        // Runs immediately after queuing, so the swipe spinner set in onResume or Retry stops at
        // once and the progress dialog shows the wait.
        swipeRefreshLayout.setRefreshing(false);
    }

    @Override
    public void onRefresh() {
        fetchList();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Posting waits for the view to be attached so the spinner can show. Because this runs on
        // every resume, each return to this screen refetches the list.
        swipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                swipeRefreshLayout.setRefreshing(true);
                fetchList();
            }
        });
    }

    @Override
    public void onDestroyView() {
        // Closes the non-cancelable dialog if the view goes away while a request is still pending.
        pd.dismiss();
        super.onDestroyView();
    }
}
