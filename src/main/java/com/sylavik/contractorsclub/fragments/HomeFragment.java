/*
 * Shows a fixed menu from the string array R.array.home and maps each tapped position to a screen
 * or request. onCreateView builds the RecyclerView with a HomeListAdapter whose listener passes
 * the position to setHomeOptions. It also initializes PreferenceManager, which both request
 * methods read the token and user fields from. Position 3 posts an executive-summary request and
 * opens MapViewActivity with the returned codes. getFieldVisitList posts a field-visit request and
 * passes the parsed FieldListUrlData to FieldVisitListActivity. Both requests share
 * mProgressDialogue and layoutHome: the dialog is shown before sending and dismissed in every
 * callback path, and a network error offers a Retry snackbar.
 */
package com.sylavik.contractorsclub.fragments;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONArrayRequestListener;
import com.sylavik.contractorsclub.R;
import com.sylavik.contractorsclub.activities.FieldVisitListActivity;
import com.sylavik.contractorsclub.activities.MapViewActivity;
import com.sylavik.contractorsclub.activities.RegisterNewLocationActivity;
import com.sylavik.contractorsclub.activities.UpCountryVisitActivity;
import com.sylavik.contractorsclub.adapters.HomeListAdapter;
import com.sylavik.contractorsclub.adapters.IHomeListListener;
import com.sylavik.contractorsclub.common.DividerItemDecoration;
import com.sylavik.contractorsclub.common.PreferenceManager;
import com.sylavik.contractorsclub.models.FieldListUrlData;
import com.sylavik.contractorsclub.utils.ApiUtil;
import com.sylavik.contractorsclub.utils.Utility;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeFragment extends Fragment {
    private LinearLayout layoutHome;
    private ProgressDialog mProgressDialogue;
    /**
     * Uses the runtime class's simple name, so a subclass would log under its own name.
     */
    private String TAG = getClass().getSimpleName();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_home, container, false);
        // The order of R.array.home must match the case numbers in setHomeOptions, because only
        // the position decides the action.
        List<String> homeList = Arrays.asList(getResources().getStringArray(R.array.home));
        RecyclerView recyclerView = v.findViewById(R.id.home_view);
        layoutHome = v.findViewById(R.id.home_layout);
        // The title argument is ignored; only pos is forwarded.
        IHomeListListener iHomeListListener = (title, pos) -> {
            setHomeOptions(pos);
        };

        HomeListAdapter homeListAdapter = new HomeListAdapter(homeList, iHomeListListener);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL));
        recyclerView.setAdapter(homeListAdapter);
        // Must run before getFieldVisitList or getArrayOfExecutiveCode, which both call
        // PreferenceManager.getInstance().
        PreferenceManager.initInstance(getContext());
        // Cannot be cancelled; each request callback dismisses it.
        mProgressDialogue = new ProgressDialog(getActivity());
        mProgressDialogue.setCancelable(false);
        mProgressDialogue.setMessage("Please wait...");
        return v;
    }

    /**
     * Positions outside 0 to 3 match no case and do nothing.
     */
    private void setHomeOptions(int pos) {
        switch (pos) {
            case 0:
                startActivity(new Intent(getActivity(), RegisterNewLocationActivity.class));
                break;
            case 1:
                Intent in = new Intent(getActivity(), FieldVisitListActivity.class);
                startActivity(in);
                // Unlike the other cases, this also closes the host activity, so going back from
                // the visit list does not return here.
                getActivity().finish();
                break;
            case 2:
                startActivity(new Intent(getActivity(), UpCountryVisitActivity.class));
                break;
            case 3:
                getArrayOfExecutiveCode();
                break;
        }
    }

    /**
     * Builds a JSON body from the stored user name, type and id plus controller
     * "field_visit_list", then posts it with a bearer token. The reply is expected to be a JSON
     * array of visit objects.
     */
    private void getFieldVisitList() {
        String token = PreferenceManager.getInstance().getUserToken();
        String user_name = PreferenceManager.getInstance().getUserName();
        String type = PreferenceManager.getInstance().getUserType();
        String user_id = PreferenceManager.getInstance().getUserId();
        Log.d(TAG, "ID " + user_name);
        Log.d(TAG, "type " + type);
        Log.d(TAG, "user_id " + user_id);
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("user_name", user_name);
            jsonObj.put("type", type);
            jsonObj.put("user_id", user_id);
            jsonObj.put("controller", "field_visit_list");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        mProgressDialogue.show();
        Log.d("REQUEST", "POST" + jsonObj);
        AndroidNetworking.post(ApiUtil.BASE_GET_FIELD_LIST)
                .setPriority(Priority.HIGH)
                .addJSONObjectBody(jsonObj)
                .addHeaders("Content-Type", "application/json; charset=utf-8")
                .addHeaders("Authorization", "Bearer " + token)
                .build()
                .getAsJSONArray(new JSONArrayRequestListener() {
                    @Override
                    public void onResponse(JSONArray response) {
                        try {

                            Log.d("Response", response.toString());
                            // An empty array means no tasks are assigned, so a notice is shown and
                            // the list screen is not opened.
                            if (response.length() != 0) {
                                Log.d("Response", response.toString());
                                ArrayList<FieldListUrlData> codeList = new ArrayList<>();
                                for (int i = 0; i < response.length(); i++) {
                                    JSONObject field = response.getJSONObject(i);
                                    // Each key must be present; a missing one throws, and the
                                    // catch shows a generic retry message without opening any
                                    // screen. "dealerCode" is the only camelCase key among these.
                                    String jobID = field.getString("job_id");
                                    String dealerName = field.getString("dealer_name");
                                    String dealerCode = field.getString("dealerCode");
                                    String fieldDate = field.getString("field_date");
                                    String status = field.getString("status");
                                    String latitude = field.getString("latitude");
                                    String longitude = field.getString("longitude");
                                    String address = field.getString("address");
                                    String pinCode = field.getString("pincode");
                                    String contactNumber = field.getString("contact_number");
                                    codeList.add(new FieldListUrlData(jobID, dealerName, dealerCode, fieldDate, status, latitude, longitude, address, pinCode, contactNumber));
                                }
                                Intent in = new Intent(getActivity(), FieldVisitListActivity.class);
                                // The list travels in the intent under the key from
                                // R.string.field_name_list, which requires FieldListUrlData to be
                                // Parcelable.
                                in.putParcelableArrayListExtra(getString(R.string.field_name_list), codeList);
                                startActivity(in);
                                mProgressDialogue.dismiss();
                            } else {
                                mProgressDialogue.dismiss();
                                Utility.ShowLongNotification(getActivity(), "No task assigned yet.Please Wait!");
                            }
                        } catch (Exception e) {
                            Utility.ShowLongNotification(getActivity(), "Please try again later.");
                            Log.e("Except", e.getMessage());
                            mProgressDialogue.dismiss();
                        }
                    }

                    @Override
                    public void onError(ANError error) {
                        Log.e("Error", String.valueOf(error.getMessage()));
                        // Every ANError shows the same no-internet message; Retry reruns the whole
                        // method, which rereads the preferences.
                        Snackbar.make(layoutHome, "No internet connection!", Snackbar.LENGTH_LONG)
                                .setAction("Retry", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        getFieldVisitList();
                                    }
                                }).setActionTextColor(Color.GREEN).show();
                        mProgressDialogue.dismiss();
                    }
                });
    }

    /**
     * Posts the user name and type with controller "executive_list_summary" and expects a JSON
     * array of values back.
     */
    private void getArrayOfExecutiveCode() {
        String token = PreferenceManager.getInstance().getUserToken();
        // user_name holds the value from getUserName and is sent under the key userName.
        String user_name = PreferenceManager.getInstance().getUserName();
        String type = PreferenceManager.getInstance().getUserType();
        Log.d(TAG, "ID " + user_name);
        Log.d(TAG, "type " + type);
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("userName", user_name);
            jsonObj.put("type", type);
            jsonObj.put("controller", "executive_list_summary");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        mProgressDialogue.show();
        Log.d("REQUEST", "POST" + jsonObj);
        AndroidNetworking.post(ApiUtil.BASE_GET_EXECUTIVE_API)
                .setPriority(Priority.HIGH)
                .addJSONObjectBody(jsonObj)
                .addHeaders("Content-Type", "application/json; charset=utf-8")
                .addHeaders("Authorization", "Bearer " + token)
                .build()
                .getAsJSONArray(new JSONArrayRequestListener() {
                    @Override
                    public void onResponse(JSONArray response) {
                        try {
                            Log.d("Response", response.toString());
                            ArrayList<String> codeList = new ArrayList<>();
                            // Each element is read as a string; an empty array still opens
                            // MapViewActivity, with an empty list.
                            for (int i = 0; i < response.length(); i++) {
                                codeList.add(response.getString(i));
                            }
                            Intent in = new Intent(getActivity(), MapViewActivity.class);
                            // The codes travel under the key from R.string.list_code.
                            in.putStringArrayListExtra(getString(R.string.list_code), codeList);
                            startActivity(in);
                            mProgressDialogue.dismiss();
                        } catch (Exception e) {
                            Utility.ShowLongNotification(getActivity(), "Please try again later.");
                            Log.e("Except", e.getMessage());
                            mProgressDialogue.dismiss();
                        }
                    }

                    @Override
                    public void onError(ANError error) {
                        Log.e("Error", String.valueOf(error.getMessage()));
                        // Same handling as the field-visit request; Retry calls this method again
                        // from the start.
                        Snackbar.make(layoutHome, "No internet connection!", Snackbar.LENGTH_LONG)
                                .setAction("Retry", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        getArrayOfExecutiveCode();
                                    }
                                }).setActionTextColor(Color.GREEN).show();
                        mProgressDialogue.dismiss();
                    }
                });

    }
}
