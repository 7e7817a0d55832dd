/*
 * Shows the painters of the area whose id is stored in the "userDetails" shared preferences. The
 * list is fetched with a GET request carrying a Bearer token on every resume, swipe-down or
 * Snackbar retry. fetchList empties painterDataList, then refills it from the "data" array of a
 * reply whose code is 10, creating one PainterData per entry. The code never gives the adapter a
 * new list: it changes painterDataList and calls notifyDataSetChanged. Tapping a row reads the
 * same list by position and opens PainterDetails with that painter's fields as extras.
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
import com.sylavik.contractorsclub.activities.PainterDetails;
import com.sylavik.contractorsclub.adapters.PainterListAdapter;
import com.sylavik.contractorsclub.models.PainterData;
import com.sylavik.contractorsclub.utils.ApiUtil;
import com.sylavik.contractorsclub.utils.Utility;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class AreaPaintersFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {
    /**
     * Progress dialog that blocks the screen while a fetch is running.
     */
    ProgressDialog pd;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * The click listener indexes this list by row position, so it must stay in step with what the
     * adapter displays.
     */
    private ArrayList<PainterData> painterDataList;
    private PainterListAdapter adapter;
    /**
     * Hidden once a code-10 reply contains at least one painter.
     */
    TextView noData;
    SharedPreferences sharedpreferences;
    /**
     * Read from preferences in onCreateView, with an empty string as the default. id is appended
     * to the request URL.
     */
    String token,id;
    /**
     * Anchor view for the connection-error Snackbar.
     */
    CoordinatorLayout frame;

    public AreaPaintersFragment() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v= inflater.inflate(R.layout.fragment_area_painters, container, false);

        //Initializer
        pd=new ProgressDialog(getActivity());
        pd.setCancelable(false);
        pd.setMessage("Please wait...");

        swipeRefreshLayout=v.findViewById(R.id.swipe_refresh_area_painter);
        painterDataList=new ArrayList<>();
        adapter=new PainterListAdapter(getContext(),R.layout.painter_row,painterDataList);

        ListView painterList=v.findViewById(R.id.painter_area_recycler);
        noData=v.findViewById(R.id.noDataAreaPainters);
        frame=v.findViewById(R.id.fragment_area_painters);

        // The preferences are read each time the view is created, so a token or id saved later
        // applies the next time the view is rebuilt.
        sharedpreferences = getActivity().getSharedPreferences("userDetails", Context.MODE_PRIVATE);
        token=sharedpreferences.getString("token", "");
        id=sharedpreferences.getString("id","");


        painterList.setAdapter(adapter);

        painterList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            // The id parameter here is the row id from the ListView and hides the field of the
            // same name. The painter data comes from painterDataList at position.
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent=new Intent(getContext(), PainterDetails.class);
                intent.putExtra("painterId",painterDataList.get(position).getPainterId());
                intent.putExtra("painterName",painterDataList.get(position).getPainterName());
                intent.putExtra("mobile",painterDataList.get(position).getMobile());
                intent.putExtra("category",painterDataList.get(position).getPainterCategory());
                intent.putExtra("totalClaim",painterDataList.get(position).getPainterTotalClaim());
                intent.putExtra("approvedClaim",painterDataList.get(position).getPainterApprovedClaim());
                intent.putExtra("pendingClaim",painterDataList.get(position).getPainterPendingCLaim());
                intent.putExtra("painterCode",painterDataList.get(position).getPainterUserId());
                intent.putExtra("coming","else");
                startActivity(intent);
            }
        });

        swipeRefreshLayout.setOnRefreshListener(this);

        return v;
    }

    @Override
    public void onRefresh() {
        fetchList();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Posting to the view's queue defers showing the spinner and starting the fetch until the
        // view has been laid out.
        swipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                swipeRefreshLayout.setRefreshing(true);

                fetchList();
            }
        });
    }

    private void fetchList(){
        pd.show();
        // The list is emptied before the request, so it stays empty if the request fails or the
        // reply code is not 10.
        painterDataList.clear();
        adapter.notifyDataSetChanged();
        // With an empty id, the request goes to the base URL with nothing appended.
        AndroidNetworking.get(ApiUtil.BASE_GET_PAINTER_BY_AREA+id)
                .setPriority(Priority.HIGH)
                .addHeaders("Content-Type", "application/json; charset=utf-8")
                .addHeaders("Authorization", "Bearer " + token)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try{
                            Log.e("Response", response.toString());

                            // The code arrives as a string. A non-numeric value throws
                            // NumberFormatException, which is handled by the catch below.
                            if(Integer.parseInt(response.getString("code"))==10){

                                JSONArray data=response.getJSONArray("data");

                                if(data.length()>0){
                                    noData.setVisibility(View.GONE);
                                }

                                // Every listed key must be present in each entry. For example, if
                                // the third entry has no "mobile", getString throws, the first two
                                // painters remain in the list, and the catch shows them.
                                for(int i=0; i<data.length(); i++){
                                    JSONObject painter=data.getJSONObject(i);

                                    String id=painter.getString("painterId");
                                    String name=painter.getString("name");
                                    String userId=painter.getString("painterCode");
                                    String isLoggedIn=painter.getString("isLoggedIn");
                                    String mobile=painter.getString("mobile");
                                    // The raw category value is mapped through Utility.getCategory
                                    // before it is stored.
                                    String category=Utility.getCategory(painter.getString("category"));

                                    String totalClaim=painter.getString("totalClaims");
                                    String approvedClaim=painter.getString("approvedClaims");
                                    String pendingClaim=painter.getString("pendingClaims");

                                    painterDataList.add(new PainterData(id, name, userId, mobile,isLoggedIn, category, totalClaim, approvedClaim, pendingClaim));
                                }

                                adapter.notifyDataSetChanged();
                                pd.dismiss();
                            }
                            else{
                                // Any other code shows the server's "message" text, and the list
                                // stays empty.
                                Utility.ShowLongNotification(getActivity(),response.getString("message"));
                                pd.dismiss();
                            }

                        }catch(Exception e){
                            // Refreshes the adapter so that entries added before the failure are
                            // displayed.
                            adapter.notifyDataSetChanged();
                            Utility.ShowLongNotification(getActivity(),"Please try again later.");
                            Log.e("Except", e.getMessage());
                            pd.dismiss();

                        }
                    }
                    @Override
                    public void onError(ANError anError) {
                        Log.e("Error", String.valueOf(anError.getMessage()));
                        Snackbar.make(frame, "No internet connection!", Snackbar.LENGTH_LONG)
                                .setAction("Retry", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // Retry shows the swipe spinner again before fetching.
                                        swipeRefreshLayout.setRefreshing(true);
                                        fetchList();                                    }
                                })
                                .setActionTextColor(Color.GREEN)
                                .show();
                        pd.dismiss();

                    }
                });
        // This runs right after the request is queued, not when it finishes, so the swipe spinner
        // clears at once and the dialog serves as the loading indicator.
        swipeRefreshLayout.setRefreshing(false);


    }


    @Override
    public void onDestroyView() {
        // Closes any dialog still showing from a pending fetch when the view is torn down.
        pd.dismiss();
        super.onDestroyView();
    }
}
