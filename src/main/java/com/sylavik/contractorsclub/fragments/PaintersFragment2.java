/*
 * Lists the painter records for the employee id held in ZonalAreaSalesHome.employeeId, fetched as
 * JSON and shown in a ListView. onCreateView builds the views, the progress dialog and an adapter
 * over painterDataList, and reads the bearer token from the "userDetails" preferences. onResume
 * and pull-to-refresh both call fetchList, which empties the list, sends a GET request and refills
 * the list inside the response callback. Tapping a row opens PainterDetails with that row's fields
 * as extras.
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
import com.sylavik.contractorsclub.activities.PainterDetails;
import com.sylavik.contractorsclub.activities.ZonalAreaSalesHome;
import com.sylavik.contractorsclub.adapters.PainterListAdapter;
import com.sylavik.contractorsclub.models.PainterData;
import com.sylavik.contractorsclub.utils.ApiUtil;
import com.sylavik.contractorsclub.utils.Utility;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class PaintersFragment2 extends Fragment implements SwipeRefreshLayout.OnRefreshListener {
    private PainterListAdapter adapter;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * The adapter holds this same list, so fetchList clears and refills it in place and must call
     * notifyDataSetChanged after each change instead of building a new list.
     */
    private ArrayList<PainterData> painterDataList;
    ProgressDialog pd;
    CoordinatorLayout frame;
    SharedPreferences sharedpreferences;
    /**
     * Both are set in onCreateView; every request in fetchList reuses these values until the view
     * is created again.
     */
    String token, id;
    /**
     * Hidden only after a successful response whose data array has at least one row.
     */
    TextView noData;

    public PaintersFragment2() {

    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_painters, container, false);
        pd = new ProgressDialog(getActivity());
        // Not cancelable, so it stays up until one of fetchList's callbacks or onDestroyView
        // dismisses it.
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
        // Read from a static field once per view creation; fetchList appends it directly to the
        // endpoint URL.
        id = ZonalAreaSalesHome.employeeId;

        painterList.setAdapter(adapter);

        painterList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                Intent i = new Intent(getContext(), PainterDetails.class);
                // The click position indexes painterDataList directly, which lines up because the
                // adapter was built over this same list.
                i.putExtra("painterId", painterDataList.get(position).getPainterId());
                i.putExtra("painterName", painterDataList.get(position).getPainterName());
                i.putExtra("mobile", painterDataList.get(position).getMobile());
                i.putExtra("category", painterDataList.get(position).getPainterCategory());
                i.putExtra("totalClaim", painterDataList.get(position).getPainterTotalClaim());
                i.putExtra("approvedClaim", painterDataList.get(position).getPainterApprovedClaim());
                i.putExtra("pendingClaim", painterDataList.get(position).getPainterPendingCLaim());
                i.putExtra("painterCode", painterDataList.get(position).getPainterUserId());
                // A fixed marker extra; ProjectsFragment2 sends the same value to ProjectDetails,
                // while ProjectsFragment sends none.
                i.putExtra("coming", "else");
                startActivity(i);
            }
        });

        swipeRefreshLayout.setOnRefreshListener(this);

        return v;
    }

    /**
     * Depends on onCreateView having run, since it uses pd, adapter, the list and the views. The
     * request is asynchronous: the method returns at once and the list is filled later in
     * onResponse.
     */
    private void fetchList() {
        pd.show();
        // Clearing and notifying before the request empties the visible list while the new data
        // loads.
        painterDataList.clear();
        adapter.notifyDataSetChanged();
        AndroidNetworking.get(ApiUtil.BASE_GET_PAINTER + id)
                .setPriority(Priority.HIGH)
                .addHeaders("Content-Type", "application/json; charset=utf-8")
                .addHeaders("Authorization", "Bearer " + token)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            Log.e("Response", response.toString());
                            // The status arrives as a string and is parsed to an int; only 10
                            // counts as success, and a non-numeric value throws into the catch
                            // below.
                            int code = Integer.parseInt(response.getString("code"));
                            if (code == 10) {
                                JSONArray array = response.getJSONArray("data");
                                // With an empty array the loop adds nothing and noData keeps
                                // whatever visibility it had.
                                if (array.length() > 0) {
                                    noData.setVisibility(View.GONE);
                                }
                                for (int i = 0; i < array.length(); i++) {
                                    JSONObject painter = array.getJSONObject(i);
                                    String painterId = painter.getString("painterId");
                                    String name = painter.getString("name");
                                    String painterCode = painter.getString("painterCode");
                                    String isLogged = painter.getString("isLoggedIn");
                                    String mobile = painter.getString("mobile");
                                    String category = painter.getString("category");
                                    category = Utility.getCategory(category);
                                    String totalClaims = painter.getString("totalClaims");
                                    String approvedClaims = painter.getString("approvedClaims");
                                    String pendingClaims = painter.getString("pendingClaims");

                                    // The constructor takes positional strings, so the order here
                                    // must match PainterData's parameter order; a row missing any
                                    // key throws before it is added.
                                    painterDataList.add(new PainterData(painterId, name, painterCode, mobile, isLogged, category, totalClaims, approvedClaims, pendingClaims));
                                }
                                adapter.notifyDataSetChanged();
                                pd.dismiss();
                            } else {
                                Utility.ShowLongNotification(getActivity(), response.getString("message"));
                                pd.dismiss();
                            }
                        } catch (Exception e) {
                            // Rows parsed before the failure are still in the list, so notifying
                            // shows them; for example, if the fourth of five rows lacks "mobile",
                            // three rows are displayed.
                            adapter.notifyDataSetChanged();
                            Utility.ShowLongNotification(getActivity(), "Please try again later.");
                            Log.e("Except" ,e.getMessage());
                            pd.dismiss();
                        }
                    }

                    @Override
                    public void onError(ANError anError) {
                        // Any ANError reaching this callback produces the same snackbar text; its
                        // Retry action runs fetchList again.
                        Log.e("Error", String.valueOf(anError.getMessage()));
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
        // This runs as soon as the request is queued, not when it finishes, so the swipe spinner
        // stops almost at once and the ProgressDialog marks the wait instead.
        swipeRefreshLayout.setRefreshing(false);
    }

    @Override
    public void onRefresh() {
        fetchList();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Posting defers the spinner and the fetch to the view's message queue rather than running
        // them during onResume itself.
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
        // Dismisses the dialog if a request is still pending when the view is torn down, so its
        // window does not outlive the view.
        pd.dismiss();
        super.onDestroyView();
    }
}
