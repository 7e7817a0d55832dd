/*
 * Lets the user choose a transport mode, a start point and a destination for a field visit, then
 * opens DirectionActivity with the chosen coordinates and ids. On creation it POSTs the stored
 * user's name and type to the field-list endpoint, using the stored token. The reply fills the
 * start locations, end locations and travel modes, which back the three spinners. Picking a start
 * rebuilds the destination spinner without that name. Picking a destination looks up its
 * coordinates by name. The Start button checks that both points are set and differ before
 * launching the next screen.
 */
package com.sylavik.contractorsclub.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.google.gson.Gson;
import com.sylavik.contractorsclub.R;
import com.sylavik.contractorsclub.common.PreferenceManager;
import com.sylavik.contractorsclub.models.FieldListUrlData;
import com.sylavik.contractorsclub.models.FieldVisitLatestData;
import com.sylavik.contractorsclub.utils.ApiUtil;
import com.sylavik.contractorsclub.utils.Utility;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class FieldVisitStartActivity extends AppCompatActivity implements View.OnClickListener, AdapterView.OnItemSelectedListener {
    private Spinner spinnerOtherDestination, spinnerTransport, spinnerStart, spinnerDestination;
    /**
     * mStartLatLongitude and mEndLatLongitude hold "latitude,longitude" strings built from the
     * selected entries. The ids and dealer code come from the same selected entries.
     */
    private String mSelectedTransportMode, mSelectedDestination, mStartLatLongitude, mEndLatLongitude, mSelectedOtherDestination, mStartId, mJobId, mDealerCode;
    /**
     * Display names added in the same order as startLocationList, so a start spinner position also
     * indexes startLocationList.
     */
    private ArrayList<String> startList = new ArrayList<>();
    /**
     * Full set of destination names; the destination spinner shows a filtered copy of this list,
     * never the list itself.
     */
    private ArrayList<String> destinationList = new ArrayList<>();
    private Button buttonStart;
    private TextView vTvTitle, vTvOthers;
    private Toolbar toolbar;
    private String TAG=getClass().getSimpleName();
    private ProgressDialog mProgressDialogue;
    private List<FieldListUrlData> startLocationList = new ArrayList<>();
    private List<FieldListUrlData> endLocationList = new ArrayList<>();
    /**
     * Replaced wholesale by the server's travel modes once a non-empty response arrives.
     */
    private List<String> travelMode = new ArrayList<>();
    private RelativeLayout mLayoutTaskStart;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_field_visit_start);
        initView();
        vTvTitle.setText(R.string.field_visit);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        buttonStart.setOnClickListener(this);
        spinnerTransport.setOnItemSelectedListener(this);
        spinnerStart.setOnItemSelectedListener(this);
        spinnerDestination.setOnItemSelectedListener(this);
        // The other-destination spinner and its label start hidden.
        spinnerOtherDestination.setVisibility(View.GONE);
        vTvOthers.setVisibility(View.GONE);
        mProgressDialogue = new ProgressDialog(this);
        // Non-cancelable so the user waits for the request; both the response and error callbacks
        // dismiss it.
        mProgressDialogue.setCancelable(false);
        mProgressDialogue.setMessage("Please wait...");
        // Must run before getRecentFields, which reads the token, user name and type from this
        // instance.
        PreferenceManager.initInstance(getApplicationContext());
        getRecentFields();
    }

    /**
     * Wraps the list in a simple spinner adapter and installs it on the given spinner, replacing
     * any earlier adapter. The adapter is also returned, but no caller here uses it.
     */
    @NonNull
    private ArrayAdapter<String> getStringArrayAdapter(List<String> categories,
                                                       Spinner spinner) {
        ArrayAdapter<String> transportAdapter = new ArrayAdapter<>(
                this, android.R.layout.simple_spinner_item, categories);
        transportAdapter
                .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(transportAdapter);
        return transportAdapter;
    }

    private void initView() {
        buttonStart = findViewById(R.id.button_start);
        toolbar = findViewById(R.id.fieldToolbar);
        vTvTitle = findViewById(R.id.fieldNameToolbar);
        vTvOthers = findViewById(R.id.text_others);
        spinnerOtherDestination = findViewById(R.id.spinner_other_destination);
        spinnerTransport = findViewById(R.id.spinner_transport_mode);
        spinnerStart = findViewById(R.id.spinner_start);
        spinnerDestination = findViewById(R.id.spinner_destination);
        mLayoutTaskStart = findViewById(R.id.layout_start);
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_start:
                startTracking();
                break;
            default:
                break;
        }
    }

    /**
     * Method to start tracking
     */
    private void startTracking() {
        // Requires a non-empty end and start and that they differ. For example, start "12.9,77.5"
        // with end "12.9,77.5" is rejected with the toast, while end "13.0,77.6" passes. Both are
        // plain string comparisons, so the same point written differently counts as different.
        if (mEndLatLongitude != null && mEndLatLongitude.length()!=0 && mStartLatLongitude.length()!=0 && !mEndLatLongitude.equals(mStartLatLongitude)) {
            Intent intent = new Intent(this, DirectionActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString(getString(R.string.mode), mSelectedTransportMode);
            bundle.putString(getString(R.string.start), mStartLatLongitude);
            bundle.putString(getString(R.string.start_id), mStartId);
            // Logs the destination name, while the bundle below carries the destination
            // coordinates under the same key.
            Log.d(getString(R.string.destination), mSelectedDestination);
            bundle.putString(getString(R.string.destination), mEndLatLongitude);
            bundle.putString(getString(R.string.job_id), mJobId);
            bundle.putString(getString(R.string.dealer_code), mDealerCode);
            // Values are nested in a Bundle under the track_values key. The receiver must read
            // them back with the same string-resource keys.
            intent.putExtra(getString(R.string.track_values), bundle);
            startActivity(intent);
        } else {
            Toast.makeText(this, "Please select destination", Toast.LENGTH_SHORT).show();
        }

    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        switch (parent.getId()) {
            case R.id.spinner_transport_mode:
                mSelectedTransportMode = parent.getItemAtPosition(position).toString();
                break;
            case R.id.spinner_start:
                String mSelectedStart = parent.getItemAtPosition(position).toString();
                // Indexing startLocationList by spinner position relies on startList being built
                // from startLocationList in the same order in onResponse.
                String mStartLatitude = startLocationList.get(position).getLatitude();
                String mStartLongitude = startLocationList.get(position).getLongitude();
                mStartLatLongitude = mStartLatitude + "," + mStartLongitude;
                mStartId = startLocationList.get(position).getId();

                // Destinations offered are all except the chosen start
                List<String> endList = new ArrayList<>();
                endList.addAll(destinationList);
                endList.remove(mSelectedStart);
                // Installing a fresh adapter resets the destination spinner. mEndLatLongitude
                // keeps its old value until a destination selection is reported.
                getStringArrayAdapter(endList, spinnerDestination);
                break;
            case R.id.spinner_destination:
                mSelectedDestination = parent.getItemAtPosition(position).toString();
                // Matches the chosen name case-insensitively against the end locations, skipping
                // null entries and blank names. The first match wins, so duplicate names resolve
                // to the earliest entry. With no match, the previous end values stay as they were.
                for (int i = 0; i <endLocationList.size(); i++) {
                    if(endLocationList.get(i)!=null && !TextUtils.isEmpty(endLocationList.get(i).getUserName())) {
                        if (endLocationList.get(i).getUserName().equalsIgnoreCase(mSelectedDestination)) {
                            String mEndLatitude = endLocationList.get(i).getLatitude();
                            String mEndLongitude = endLocationList.get(i).getLongitude();
                            mEndLatLongitude = mEndLatitude + "," + mEndLongitude;
                            mJobId = endLocationList.get(i).getId();
                            mDealerCode = endLocationList.get(i).getDealerCode();
                            break;
                        }
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    /**
     * Sends the request that fills the spinners. It is called once from onCreate and again from
     * the Snackbar's Retry action.
     */
    private void getRecentFields() {
        String token = PreferenceManager.getInstance().getUserToken();
        String user_name = PreferenceManager.getInstance().getUserName();
        String type = PreferenceManager.getInstance().getUserType();

        JSONObject jsonObj = new JSONObject();
        // A JSONException is only printed. The request is still sent with whatever keys were added
        // before the failure.
        try {
            jsonObj.put("user_name", user_name);
            jsonObj.put("type", type);
            jsonObj.put("controller", "field_visit_start");
            jsonObj.put("status", "start_confirm");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Shown before the asynchronous call. The listener callbacks run later and dismiss it.
        mProgressDialogue.show();
        Log.d("REQUEST", "POST" + jsonObj);
        AndroidNetworking.post(ApiUtil.BASE_GET_FIELD_LIST)
                .setPriority(Priority.HIGH)
                .addJSONObjectBody(jsonObj)
                .addHeaders("Content-Type", "application/json; charset=utf-8")
                .addHeaders("Authorization", "Bearer " + token)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            mProgressDialogue.dismiss();
                            Log.d("Response", response.toString());
                            // An empty JSON object skips parsing entirely. The dialog is closed
                            // and the spinners keep whatever they had, which is nothing on first
                            // load.
                            if (response.length() != 0) {
                                // Gson maps the whole response onto FieldVisitLatestData. The
                                // start list, end list and travel modes all come from this one
                                // object.
                                FieldVisitLatestData fieldVisitLatestData = new Gson().fromJson(response.toString(), FieldVisitLatestData.class);
                                startLocationList = fieldVisitLatestData.getStartListData();
                                endLocationList = fieldVisitLatestData.getEndListData();
                                travelMode = fieldVisitLatestData.getTravelModes();
                                // Names are appended to startList rather than replacing it,
                                // keeping its order aligned with startLocationList for position
                                // lookups.
                                for (int i=0;i<startLocationList.size();i++){
                                    startList.add(startLocationList.get(i).getUserName());
                                }
                                for(int i=0;i<endLocationList.size();i++){
                                    destinationList.add(endLocationList.get(i).getUserName());
                                }
                                // Only the transport and start spinners are filled here. The
                                // destination spinner gets its adapter once a start selection is
                                // handled in onItemSelected.
                                getStringArrayAdapter(travelMode, spinnerTransport);
                                getStringArrayAdapter(startList, spinnerStart);
                            }
                        } catch (Exception e) {
                            Utility.ShowLongNotification(FieldVisitStartActivity.this, "Please try again later.");
                            Log.e("Except", e.getMessage());
                            mProgressDialogue.dismiss();
                        }
                    }

                    @Override
                    public void onError(ANError error) {
                        Log.e("Error", String.valueOf(error.getMessage()));
                        // Every request error is reported as no internet connection. Retry
                        // reissues the same request, which shows the progress dialog again.
                        Snackbar.make(mLayoutTaskStart, "No internet connection!", Snackbar.LENGTH_SHORT)
                                .setAction("Retry", view -> getRecentFields())
                                .setActionTextColor(Color.GREEN)
                                .show();
                        // The dialog is closed even when the user ignores the Snackbar.
                        mProgressDialogue.dismiss();
                    }
                });
    }
}
