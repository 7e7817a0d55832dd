/*
 * Lists the painters linked to the dealer id stored in the "userDetails" preferences and opens
 * DealerPainterDetails for a tapped painter. onCreateView binds the views, reads the token and id,
 * and registers the adapter, the click handler and the swipe listener. onResume and each swipe
 * call fetchList, which empties painterDataList, sends an authenticated GET and, on code 10,
 * refills the list from the JSON reply. painterDataList backs the adapter and is read by position
 * in the click handler. onDestroyView dismisses the progress dialog as the view is torn down.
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
import com.sylavik.contractorsclub.activities.DealerPainterDetails;
import com.sylavik.contractorsclub.adapters.DealerPainterListAdapter;
import com.sylavik.contractorsclub.models.PainterData;
import com.sylavik.contractorsclub.utils.ApiUtil;
import com.sylavik.contractorsclub.utils.Utility;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class DealerPaintersFragment extends Fragment
        implements SwipeRefreshLayout.OnRefreshListener {
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Holds the rows behind the adapter. It is cleared and refilled by fetchList and indexed by
     * position on click.
     */
    private ArrayList<PainterData> painterDataList;
    private DealerPainterListAdapter adapter;
    ProgressDialog pd;
    SharedPreferences sharedpreferences;
    /**
     * Read once in onCreateView; an absent token or id becomes "".
     */
    String token, id;
    TextView noData;
    FrameLayout frame;

    public DealerPaintersFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_dealer_painters, container, false);
        pd = new ProgressDialog(getActivity());
        pd.setCancelable(false);
        pd.setMessage("Please wait...");
        swipeRefreshLayout = v.findViewById(R.id.swipe_refresh_painter_dealer);
        painterDataList = new ArrayList<>();
        adapter = new DealerPainterListAdapter(getContext(), R.layout.painter_row_dealer, painterDataList);
        // Kept local, since after setup only the adapter and painterDataList are used.
        ListView painterList = v.findViewById(R.id.painter_recycler_dealer);
        noData = v.findViewById(R.id.noDataDealerPainters);
        frame = v.findViewById(R.id.fragment_dealer_painters);
        sharedpreferences = getActivity().getSharedPreferences("userDetails", Context.MODE_PRIVATE);
        token = sharedpreferences.getString("token", "");
        id = sharedpreferences.getString("id", "");

        painterList.setAdapter(adapter);
        painterList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                Intent intent = new Intent(getContext(), DealerPainterDetails.class);
                // The position indexes painterDataList, the list the adapter wraps. Seven fields
                // are passed; painterCode and the logged-in flag are not.
                intent.putExtra("painterId", painterDataList.get(position).getPainterId());
                intent.putExtra("painterName", painterDataList.get(position).getPainterName());
                intent.putExtra("mobile", painterDataList.get(position).getMobile());
                intent.putExtra("category", painterDataList.get(position).getPainterCategory());
                intent.putExtra("totalClaim", painterDataList.get(position).getPainterTotalClaim());
                intent.putExtra("approvedClaim", painterDataList.get(position).getPainterApprovedClaim());
                intent.putExtra("pendingClaim", painterDataList.get(position).getPainterPendingCLaim());
                startActivity(intent);
            }
        });
        swipeRefreshLayout.setOnRefreshListener(this);

        return v;
    }

    /**
     * Clears the rows and refreshes the adapter before queuing the request, so the list stays
     * empty until a reply refills it.
     */
    private void fetchList() {
        pd.show();
        painterDataList.clear();
        adapter.notifyDataSetChanged();

        AndroidNetworking.get(ApiUtil.BASE_GET_PAINTER_BY_DEALER+id)
                .setPriority(Priority.HIGH)
                .addHeaders("Content-Type", "application/json; charset=utf-8")
                .addHeaders("Authorization", "Bearer " + token)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            Log.e("Response", response.toString());
                            // Success is code 10, sent as a string; a non-numeric code throws in
                            // parseInt and goes to the catch.
                            if (Integer.parseInt(response.getString("code")) == 10) {
                                JSONArray data = response.getJSONArray("data");
                                // The empty-state label is hidden only when at least one painter
                                // is returned.
                                if (data.length() > 0) {
                                    noData.setVisibility(View.GONE);
                                }
                                for (int i = 0; i < data.length(); i++) {
                                    JSONObject painter = data.getJSONObject(i);
                                    // This local id shadows the dealer id field inside the loop
                                    // and holds the painter's own id.
                                    String id = painter.getString("painterId");
                                    String name = painter.getString("name");
                                    String painterCode = painter.getString("painterCode");
                                    String isLoggedIn = painter.getString("isLoggedIn");
                                    String mobile = painter.getString("mobile");
                                    // The raw category value goes through Utility.getCategory
                                    // before it is stored.
                                    String category = Utility.getCategory(painter.getString("category"));
                                    String totalClaim = painter.getString("totalClaims");
                                    String approvedClaim = painter.getString("approvedClaims");
                                    String pendingClaim = painter.getString("pendingClaims");
                                    // The constructor takes mobile before isLoggedIn, the reverse
                                    // of the order the fields are read in above.
                                    painterDataList.add(new PainterData(id, name, painterCode, mobile, isLoggedIn, category, totalClaim, approvedClaim, pendingClaim));
                                }
                                adapter.notifyDataSetChanged();
                                pd.dismiss();
                            } else {
                                Utility.ShowLongNotification(getActivity(), response.getString("message"));
                                pd.dismiss();
                            }
                        } catch (Exception e) {
                            // Unlike the two claims screens, this catch refreshes the adapter, so
                            // painters parsed before a bad entry are displayed.
                            adapter.notifyDataSetChanged();
                            Utility.ShowLongNotification(getActivity(), "Please try again later.");
                            Log.e("Except", e.getMessage());
                            pd.dismiss();
                        }
                    }

                    @Override
                    public void onError(ANError error) {
                        Log.e("Error", String.valueOf(error.getMessage()));
                        // Every failure is shown as no connection. Retry turns the spinner on and
                        // runs fetchList again.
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
        // Runs immediately after queuing, so the swipe spinner stops while the dialog keeps
        // covering the load.
        swipeRefreshLayout.setRefreshing(false);
    }

    @Override
    public void onRefresh() {
        // A swipe reloads the painter list.
        fetchList();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Calls fetchList directly rather than through a posted runnable, and never turns the
        // swipe spinner on, so only the progress dialog shows on resume.
        fetchList();
    }

    @Override
    public void onDestroyView() {
        // Closes the dialog before the view is destroyed, so a load still running when the
        // fragment leaves does not keep it on the screen.
        pd.dismiss();
        super.onDestroyView();
    }
}
