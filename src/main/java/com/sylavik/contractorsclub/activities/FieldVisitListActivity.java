/*
 * Shows a field-visit list fetched from one backend endpoint and lets a non-admin user add a
 * dealer or other place as a new job. Every request is a JSON POST to ApiUtil.BASE_GET_FIELD_LIST
 * with a bearer token, and the "controller" and "status" body fields pick the server action.
 * Adding runs as a chain: the plus layout fetches dealer names, that callback fetches other names,
 * and only then does the selection dialog open. Save posts the chosen entry and, on code 10,
 * reloads the list. The parsed records in fieldList and their names in list are shared by the
 * loader, the RecyclerView adapter and the start-task button, which hands fieldList to
 * FieldVisitStartActivity.
 */
package com.sylavik.contractorsclub.activities;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONArrayRequestListener;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sylavik.contractorsclub.R;
import com.sylavik.contractorsclub.adapters.FieldVisitListAdapter;
import com.sylavik.contractorsclub.adapters.IFieldListListener;
import com.sylavik.contractorsclub.common.PreferenceManager;
import com.sylavik.contractorsclub.models.FieldListUrlData;
import com.sylavik.contractorsclub.spinnerSearch.SearchableSpinner;
import com.sylavik.contractorsclub.utils.ApiUtil;
import com.sylavik.contractorsclub.utils.Utility;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own listener for three roles: onClick serves the start button and the plus
 * layout, onItemSelected serves both dialog spinners, and onRefresh serves pull-to-refresh.
 */
public class FieldVisitListActivity extends AppCompatActivity implements
        View.OnClickListener, AdapterView.OnItemSelectedListener, SwipeRefreshLayout.OnRefreshListener {

    //views
    private Toolbar toolbar;
    private TextView vTvTitle, textNoData;
    private Button buttonStartTask;
    private RecyclerView viewFieldVisit;
    private LinearLayout layoutAddDealer;
    /**
     * Root layout used as the anchor for every error Snackbar in this class.
     */
    private RelativeLayout layoutFieldList;
    private SwipeRefreshLayout swipeRefreshLayout;

    /**
     * Holds the dialog built by the latest buttonClicked call. The radio listener, the Save and
     * Cancel handlers and onItemSelected all reach the dialog buttons through this field.
     */
    private AlertDialog mAlertDialog;


    /**
     * Display names, one per record in fieldList and in the same order, so row i of the
     * RecyclerView matches fieldList index i.
     */
    ArrayList<String> list = new ArrayList<>();
    /**
     * Parsed records from the last successful load. The start button checks its size and passes it
     * on, so it must stay in step with what the list shows.
     */
    private ArrayList<FieldListUrlData> fieldList = new ArrayList<>();

    /**
     * Shared blocking progress dialog. Each request method shows it, and every one of its callback
     * paths dismisses it.
     */
    private ProgressDialog mProgressDialogue;
    private FieldVisitListAdapter fieldVisitListAdapter;
    /**
     * mType and addPlace are set only by the Save handler, just before they are sent to
     * callApiRegisterDealer.
     */
    private String mType;
    /**
     * Credentials are cached once in initView and used by the dealer, other and register requests;
     * getFieldVisitList reads its own fresh copies instead.
     */
    private String token, user_id, user_name, type, addPlace;

    private String TAG = this.getClass().getSimpleName();
    /**
     * Both spinner lists are replaced wholesale by Gson on each fetch, not appended to.
     */
    private ArrayList<String> dealerList = new ArrayList<>();
    private ArrayList<String> othersList = new ArrayList<>();
    /**
     * Last picks from each spinner. Only onItemSelected writes them, so they keep their values
     * between dialog openings.
     */
    private String mSelectedDealer = "", mSelectedOther = "";
    /**
     * Tells the Save handler which tab is active. The radio listener sets it, and buttonClicked
     * resets it to true.
     */
    private boolean dealerSelected = true;

    /*
    * onCreate
    */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_field_visit_list);
        // Must run before the title, toolbar and listeners are set, because those use the views it
        // assigns.
        initView();
        vTvTitle.setText(R.string.field_visit);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        buttonStartTask.setOnClickListener(this);
        layoutAddDealer.setOnClickListener(this);
        // The progress dialog is created before the first load, because getFieldVisitList shows it
        // right away.
        mProgressDialogue = new ProgressDialog(this);
        // Not cancelable, so the back key cannot hide it; only the request callbacks dismiss it.
        mProgressDialogue.setCancelable(false);
        mProgressDialogue.setMessage("Please wait...");
        getFieldVisitList();
    }

    /*
    * set the adapter
    */
    private void setAdapter(List<String> list) {
        // Switches from the no-data state back to the list view. It builds a new adapter and
        // layout manager on each call rather than reusing the old ones.
        textNoData.setVisibility(View.GONE);
        viewFieldVisit.setVisibility(View.VISIBLE);
        fieldVisitListAdapter = new FieldVisitListAdapter(list, iFieldListListener);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(FieldVisitListActivity.this);
        viewFieldVisit.setLayoutManager(mLayoutManager);
        viewFieldVisit.setItemAnimator(new DefaultItemAnimator());
        viewFieldVisit.setAdapter(fieldVisitListAdapter);
    }

    /*
    * initialize the views
    */
    private void initView() {
        toolbar = findViewById(R.id.fieldToolbar);
        vTvTitle = findViewById(R.id.fieldNameToolbar);
        buttonStartTask = findViewById(R.id.button_start_task);
        viewFieldVisit = findViewById(R.id.view_field_visit);
        layoutAddDealer = findViewById(R.id.image_setting);
        layoutFieldList = findViewById(R.id.activity_field_list);
        textNoData = findViewById(R.id.txt_no_data);
        swipeRefreshLayout = findViewById(R.id.rv_swipe);
        // A pull gesture calls onRefresh, which runs the same loader as onCreate.
        swipeRefreshLayout.setOnRefreshListener(this);
        // Cached here for the add-job requests.
        token = PreferenceManager.getInstance().getUserToken();
        user_id = PreferenceManager.getInstance().getUserId();
        user_name = PreferenceManager.getInstance().getUserName();
        type = PreferenceManager.getInstance().getUserType();
    }

    /*
    * onSupportNavigateUp()
    */
    @Override
    public boolean onSupportNavigateUp() {
        // Makes the toolbar Up arrow behave exactly like the back key.
        onBackPressed();
        return true;
    }

    /*
    * shows the dialog to select the dealer
    */
    public void buttonClicked() {
        // get layout
        View alertLayout = getLayoutInflater().inflate(R.layout.alert_select_reason, null);
        // The dialog layout holds two searchable spinners, dealer and other. Only one is visible
        // at a time, switched by the radio group.
        SearchableSpinner spinnerDealer = alertLayout.findViewById(R.id.spinner_dealer);
        SearchableSpinner spinnerOther = alertLayout.findViewById(R.id.spinner_other);
        RadioGroup radioGroup = alertLayout.findViewById(R.id.grp_list);
        RadioButton buttonDealer = alertLayout.findViewById(R.id.button_dealer);
        // The dialog always opens on the dealer tab, so the flag is reset to match the checked
        // button.
        buttonDealer.setChecked(true);
        dealerSelected = true;

        // Shows the spinner for the chosen tab and enables Save only if that spinner has a
        // selection; Cancel stays enabled either way. mAlertDialog is assigned before the dialog
        // is shown, so it is set by the time a user can tap a tab.
        radioGroup.setOnCheckedChangeListener((radioGroup1, i) -> {
            int pos = radioGroup1.getCheckedRadioButtonId();
            // get selected radio button from radioGroup
            switch (pos) {
                case R.id.button_dealer:
                    dealerSelected = true;
                    // A position of -1 is AdapterView.INVALID_POSITION, meaning nothing is
                    // selected yet.
                    if (spinnerDealer.getSelectedItemPosition() == -1) {
                        mAlertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
                        mAlertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setEnabled(true);
                    } else {
                        mAlertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setEnabled(true);
                        mAlertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(true);
                    }
                    spinnerDealer.setVisibility(View.VISIBLE);
                    spinnerOther.setVisibility(View.GONE);
                    break;
                case R.id.button_other:
                    dealerSelected = false;
                    if (spinnerOther.getSelectedItemPosition() == -1) {
                        mAlertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
                        mAlertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setEnabled(true);
                    } else {
                        mAlertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setEnabled(true);
                        mAlertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(true);
                    }
                    spinnerDealer.setVisibility(View.GONE);
                    spinnerOther.setVisibility(View.VISIBLE);
                    break;
            }
        });
        // Creating adapter for spinner
        ArrayAdapter dataAdapter = new ArrayAdapter<>(this,
                android.R.layout.simple_spinner_item, dealerList);
        // Drop down layout style - list view with radio button
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // attaching data adapter to spinner
        spinnerDealer.setAdapter(dataAdapter);
        ArrayAdapter dataOtherAdapter = new ArrayAdapter<>(this,
                android.R.layout.simple_spinner_item, othersList);
        dataOtherAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerOther.setAdapter(dataOtherAdapter);
        // Both spinners report to this activity; onItemSelected tells them apart by view id.
        spinnerDealer.setOnItemSelectedListener(this);
        spinnerOther.setOnItemSelectedListener(this);
        // Building the AlertDialog using the AlertDialog.Builder
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        // Listeners are null at build time because the real handlers are attached in the
        // OnShowListener; getButton returns the buttons only once the dialog is shown.
        alert.setPositiveButton(getString(R.string.save), null);
        alert.setNegativeButton(getString(R.string.cancel), null);
        // this is set the view from XML inside AlertDialog
        alert.setView(alertLayout);
        mAlertDialog = alert.create();
        mAlertDialog.setOnShowListener(dialog -> {
            Button b = mAlertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
            Button c = mAlertDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
            // Save takes the pick from the active tab. Example: dealer tab with "A-101" selected
            // gives addPlace "A-101" and mType "dealer", which are then posted.
            b.setOnClickListener(view -> {
                if (dealerSelected) {
                    addPlace = mSelectedDealer;
                    mType = "dealer";
                } else {
                    mType = "other";
                    addPlace = mSelectedOther;
                }
                callApiRegisterDealer(addPlace, mType);
                mAlertDialog.dismiss();
            });
            c.setOnClickListener(view -> mAlertDialog.dismiss());
        });
        // show alert dialog
        mAlertDialog.show();
        // The buttons exist only after show. Save starts enabled only if both spinners already
        // report a selection; otherwise it stays disabled until onItemSelected or the radio
        // listener enables it.
        if (spinnerDealer.getSelectedItemPosition() != -1 && spinnerOther.getSelectedItemPosition() != -1) {
            mAlertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setEnabled(true);
            mAlertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(true);
        } else {
            mAlertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
            mAlertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setEnabled(true);
        }
    }

    /*
    * dealer api call to register
    */
    private void callApiRegisterDealer(final String addPlace, final String addPlaceType) {
        // Splits the spinner text on "-": for "A-101", mName becomes "A" and dealerCode becomes
        // "101". Empty tokens are skipped and tokens after the second are ignored. If there are
        // fewer than two tokens, nextToken throws NoSuchElementException before any request is
        // built.
        StringTokenizer tokenizer = new StringTokenizer(addPlace, "-");
        String mName = tokenizer.nextToken();
        String dealerCode = tokenizer.nextToken();
        // The request carries only the code and the place type; mName is used for logging alone.
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("controller", "add_job");
            jsonObj.put("user_name", user_name);
            jsonObj.put("type", type);
            jsonObj.put("dealerCode", dealerCode);
            jsonObj.put("status", "add_new_job");
            jsonObj.put("dealer_type", addPlaceType);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.d("REQUEST", "POST" + jsonObj);
        Log.d("NAME", "mName" + mName);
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
                            Log.d("Response", response.toString());
                            // The code arrives as a string and is parsed here. A non-numeric value
                            // throws NumberFormatException, which lands in the catch below and
                            // shows "No response".
                            int code = Integer.parseInt(response.getString("code"));
                            // Empties the names so that the reload below can refill them.
                            list.clear();

                            // Code 10 is treated as success, and the list is reloaded so the new
                            // job appears; any other code shows the server's message.
                            if (code == 10) {
                                Toast.makeText(FieldVisitListActivity.this, "Successfully added", Toast.LENGTH_SHORT).show();
                                mProgressDialogue.dismiss();
                                getFieldVisitList();
                            } else {
                                Utility.ShowLongNotification(FieldVisitListActivity.this, response.getString("message"));
                                mProgressDialogue.dismiss();
                            }

                        } catch (Exception e) {
                            Toast.makeText(FieldVisitListActivity.this, "No response", Toast.LENGTH_SHORT).show();
                            Log.e("Except", e.getMessage());
                            mProgressDialogue.dismiss();
                        }
                    }

                    @Override
                    public void onError(ANError error) {
                        Log.e("Error", String.valueOf(error.getMessage()));
                        // The Retry action captures the same place and type, so the resent request
                        // is identical.
                        Snackbar.make(layoutFieldList, "No internet connection!", Snackbar.LENGTH_LONG)
                                .setAction("Retry", view -> callApiRegisterDealer(addPlace, addPlaceType))
                                .setActionTextColor(Color.GREEN)
                                .show();

                        mProgressDialogue.dismiss();
                    }
                });
    }

    /*
    * Call the api to get the field visit list
    */
    private void getFieldVisitList() {
        // Reads the preferences again on each call, shadowing the fields cached in initView, so a
        // refresh uses the currently stored values.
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
            // Unlike the register request, this body also carries user_id.
            jsonObj.put("user_id", user_id);
            jsonObj.put("controller", "field_visit_list");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Shown before the request goes out; every callback path below dismisses it.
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
                            if (response.length() != 0) {
                                Log.d("Response", response.toString());

                                ArrayList<FieldListUrlData> codeList = new ArrayList<>();
                                for (int i = 0; i < response.length(); i++) {
                                    // Each element must hold all ten keys, because getString
                                    // throws JSONException when a key is missing. One bad record
                                    // therefore sends the whole load to the catch block. fieldList
                                    // keeps its old contents in that case, since it is replaced
                                    // only after the loop ends.
                                    JSONObject field = response.getJSONObject(i);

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


                                    codeList.add(new FieldListUrlData(jobID, dealerName, dealerCode, fieldDate
                                            , status, latitude, longitude, address, pinCode, contactNumber));
                                }

                                // The previous list object is emptied and then swapped for the
                                // newly parsed one.
                                fieldList.clear();
                                fieldList = codeList;
                                list.clear();
                                // Builds one name per record through getUserName, keeping the
                                // index match with fieldList.
                                for (int i = 0; i < fieldList.size(); i++) {
                                    list.add(fieldList.get(i).getUserName());

                                }
                                // The array is non-empty in this branch and each element adds one
                                // name, so list holds as many names as the response has elements.
                                if (list.size() > 0) {
                                    setAdapter(list);
                                }
                                mProgressDialogue.dismiss();
                                // The swipe indicator is stopped only when a pull gesture started
                                // the load; every callback path repeats this check.
                                if (swipeRefreshLayout.isRefreshing()) {
                                    swipeRefreshLayout.setRefreshing(false);
                                }

                            } else {
                                if (swipeRefreshLayout.isRefreshing()) {
                                    swipeRefreshLayout.setRefreshing(false);
                                }
                                mProgressDialogue.dismiss();
                                // Clearing the records makes the start button show its "no task"
                                // toast rather than open FieldVisitStartActivity with stale data.
                                fieldList.clear();
                                textNoData.setVisibility(View.VISIBLE);
                                viewFieldVisit.setVisibility(View.GONE);
                                Utility.ShowLongNotification(FieldVisitListActivity.this, "No task assigned yet.Please Wait!");
                            }

                        } catch (Exception e) {
                            // Covers JSON parsing failures, including a missing key in any record.
                            Utility.ShowLongNotification(FieldVisitListActivity.this, "Please try again later.");
                            Log.e("Except", e.getMessage());
                            mProgressDialogue.dismiss();
                            if (swipeRefreshLayout.isRefreshing()) {
                                swipeRefreshLayout.setRefreshing(false);
                            }
                        }
                    }

                    @Override
                    public void onError(ANError error) {
                        Log.e("Error", String.valueOf(error.getMessage()));
                        // Retry reruns the whole load with freshly read preferences.
                        Snackbar.make(layoutFieldList, "No internet connection!", Snackbar.LENGTH_LONG)
                                .setAction("Retry", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {

                                        getFieldVisitList();
                                    }
                                })
                                .setActionTextColor(Color.GREEN)
                                .show();

                        mProgressDialogue.dismiss();
                        if (swipeRefreshLayout.isRefreshing()) {
                            swipeRefreshLayout.setRefreshing(false);
                        }
                    }
                });
    }

    /*
    * On click listener
    */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.image_setting:
                // Exact, case-sensitive comparison against the stored user name. Admins get a
                // toast, and the add-job chain is not started for them.
                if (user_name.equals("ADMIN")) {
                    Toast.makeText(this, "Admin can't do the filed visit ", Toast.LENGTH_SHORT).show();
                } else {
                    // Starts the chain: dealer list, then other list, then the selection dialog.
                    getArrayOfDealerCode();
                }
                break;
            case R.id.button_start_task:
                // Needs at least one loaded record; after an empty or failed first load, fieldList
                // has none.
                if (fieldList.size() >= 1) {
                    Intent intent = new Intent(this, FieldVisitStartActivity.class);
                    // The records are passed as a parcelable list under a key taken from a string
                    // resource, which the receiving activity must read with the same key.
                    intent.putParcelableArrayListExtra(getString(R.string.field_name_list), fieldList);
                    startActivity(intent);
                } else {
                    Toast.makeText(this, "You don't have today's task ADD from plus symbol ", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    /*
    * get the array of codes
    */
    private void getArrayOfDealerCode() {
        // Requests the dealer names with status "get_list" and includes user_id.
        Log.d(TAG, "ID " + user_id);
        Log.d(TAG, "type " + type);
        Log.d(TAG, "User_name " + user_name);

        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("controller", "add_job");
            jsonObj.put("user_name", user_name);
            jsonObj.put("user_id", user_id);
            jsonObj.put("type", type);
            jsonObj.put("status", "get_list");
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
                            // Dismissed first because navigateSearchDialog goes straight on to
                            // getArrayOfOtherCode, which shows the dialog again.
                            mProgressDialogue.dismiss();
                            // Runs inside the try, so a Gson failure further down the chain shows
                            // "Please try again later." instead of crashing the callback.
                            navigateSearchDialog(response);
                        } catch (Exception e) {
                            Utility.ShowLongNotification(FieldVisitListActivity.this, "Please try again later.");
                            Log.e("Except" + TAG, e.getMessage());
                            mProgressDialogue.dismiss();
                        }
                    }

                    @Override
                    public void onError(ANError error) {
                        Log.e("Error", String.valueOf(error.getMessage()));
                        Snackbar.make(layoutFieldList, "No internet connection!", Snackbar.LENGTH_LONG)
                                .setAction("Retry", view -> getArrayOfDealerCode())
                                .setActionTextColor(Color.GREEN)
                                .show();

                        mProgressDialogue.dismiss();
                    }
                });
    }

    /*
    * get the array of other codes
    */
    private void getArrayOfOtherCode() {
        // Same request shape as the dealer fetch, but with status "get_other_list" and without
        // user_id.
        Log.d(TAG, "ID " + user_id);
        Log.d(TAG, "type " + type);
        Log.d(TAG, "User_name " + user_name);

        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("controller", "add_job");
            jsonObj.put("user_name", user_name);
            jsonObj.put("type", type);
            jsonObj.put("status", "get_other_list");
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
                            // Dismissed before navigateSearchDialogOther opens the selection
                            // dialog, so the progress dialog does not cover it.
                            mProgressDialogue.dismiss();
                            navigateSearchDialogOther(response);
                        } catch (Exception e) {
                            Utility.ShowLongNotification(FieldVisitListActivity.this, "Please try again later.");
                            Log.e("Except" + TAG, e.getMessage());
                            mProgressDialogue.dismiss();
                        }
                    }

                    @Override
                    public void onError(ANError error) {
                        Log.e("Error", String.valueOf(error.getMessage()));
                        Snackbar.make(layoutFieldList, "No internet connection!", Snackbar.LENGTH_LONG)
                                .setAction("Retry", view -> getArrayOfOtherCode())
                                .setActionTextColor(Color.GREEN)
                                .show();

                        mProgressDialogue.dismiss();
                    }
                });
    }

    /*
    * parse the dealer list, then load the other list
    */
    private void navigateSearchDialog(JSONArray response) {
        Log.d("Response", response.toString());
        Gson gson = new Gson();
        // The anonymous TypeToken subclass keeps the generic type List<String> at runtime, which a
        // plain class literal cannot. The response is expected to be a JSON array of strings.
        Type listType = new TypeToken<List<String>>() {
        }.getType();
        // Each string becomes a dealer spinner entry. For Save to post, an entry needs a "-"
        // separating name and code, as callApiRegisterDealer splits it that way.
        dealerList = gson.fromJson(response.toString(), listType);
        Log.d(TAG, "dealerList : " + dealerList);
        // The dialog is not opened here; the chain continues with the other-list fetch.
        getArrayOfOtherCode();
    }

    /*
    * navigate to the search dialog for other
    */
    private void navigateSearchDialogOther(JSONArray response) {
        Log.d("Response", response.toString());
        Gson gson = new Gson();
        Type listType = new TypeToken<List<String>>() {
        }.getType();
        // Entries follow the same "-" separated form, since Save passes the chosen string to the
        // same splitter.
        othersList = gson.fromJson(response.toString(), listType);
        Log.d(TAG, "other list : " + othersList);
        // The dialog opens only now, once both spinner lists are loaded.
        buttonClicked();

    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
        // Only the two dialog spinners register this listener, so mAlertDialog is already built
        // when it fires.
        switch (adapterView.getId()) {
            case R.id.spinner_dealer:
                if (position != -1) {
                    // Stores the exact text shown in the spinner; Save later splits it into name
                    // and code.
                    mSelectedDealer = adapterView.getItemAtPosition(position).toString();
                    mAlertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(true);
                    mAlertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setEnabled(true);
                } else {
                    mAlertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
                    mAlertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setEnabled(true);
                }
                break;
            case R.id.spinner_other:
                if (position != -1) {
                    // Kept separate from mSelectedDealer, so switching tabs does not lose the
                    // other tab's pick.
                    mSelectedOther = adapterView.getItemAtPosition(position).toString();
                    mAlertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(true);
                    mAlertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setEnabled(true);
                } else {
                    mAlertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
                    mAlertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setEnabled(true);
                }
                break;
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {
    }

    @Override
    public void onRefresh() {
        // Reuses the full loader, whose callbacks stop the refresh indicator on success, empty,
        // parse-error and network-error paths.
        getFieldVisitList();
    }

    private IFieldListListener iFieldListListener = (s, pos) -> {

    };

}
