/*
 * Collects a new travel claim (start and destination cities, transport mode, date range and
 * purpose) and posts it to the upcountry-visit endpoint as JSON. When the screen opens, it fetches
 * the city list over a multipart request. It then fills the start spinner with that list. Picking
 * a start city rebuilds the destination spinner from the same list without that entry. Two date
 * pickers write into shared Calendar fields and the date text boxes, and the end date is bounded
 * by the chosen start date. Saving runs the field checks before building the request, and both
 * network calls keep a non-cancelable progress dialog up until a response or error arrives.
 */
package com.sylavik.contractorsclub.activities;

import android.app.ProgressDialog;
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
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.sylavik.contractorsclub.R;
import com.sylavik.contractorsclub.adapters.CitySpinnerArrayAdapter;
import com.sylavik.contractorsclub.common.CityData;
import com.sylavik.contractorsclub.common.CodeSnippets;
import com.sylavik.contractorsclub.common.PreferenceManager;
import com.sylavik.contractorsclub.utils.ApiUtil;
import com.sylavik.contractorsclub.utils.Utility;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own click listener for the cancel, save and both date boxes, and its own
 * item-selected listener for the transport, start and destination spinners, so both callbacks
 * dispatch on the view id.
 */
public class NewTravelActivity extends AppCompatActivity implements View.OnClickListener, AdapterView.OnItemSelectedListener {

    /**
     * The two "Other" boxes start and stay hidden until a group entry is picked in the matching
     * spinner; validation and the request both test their visibility with isShown().
     */
    private EditText vEditFromDate,vEditToDate,vEditVisitPurpose,vEStartOther,
            vEDestinationOther;
    private Spinner spinnerStart, spinnerDestination, spinnerTransport;
    private Toolbar toolbar;
    private TextView vTvTitle, vTvCancel, vTvSave;
    private RelativeLayout layNewTravel;
    /**
     * mStartName and mDestinationOtherName are first set from the spinner callbacks and
     * overwritten at submit time from the visible "Other" boxes; mCityId always holds the id of
     * the currently selected destination entry, and mType is the stored user type compared against
     * "6" before submitting.
     */
    private String mStartName, mDestinationOtherName, mType, mCityId;
    private String mSelectedTransportMode;
    private ProgressDialog mProgressDialogue;
    /**
     * Filled only by getCityList; spinner positions in the start spinner index straight into this
     * list because the start adapter is built from it.
     */
    private List<CityData> cityDataList;
    /**
     * Created once in initView and then mutated by the date listeners, so each picker reopens on
     * the last chosen day.
     */
    private Calendar mStartHourCalendar, mEndHourCalendar, mEndHourMinCalendar;
    /**
     * Receives the start date, copies it into the start calendar and shows it in the from-date
     * box.
     */
    private DatePickerDialog.OnDateSetListener iStartDateHourListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
            mStartHourCalendar.set(Calendar.YEAR, year);
            mStartHourCalendar.set(Calendar.MONTH, monthOfYear);
            mStartHourCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            // Copies the picked day into mEndHourMinCalendar as well, then moves that calendar one
            // hour later, e.g. a picked 10 March at 14:20 becomes 10 March at 15:20.
            if (mEndHourMinCalendar != null) {
                mEndHourMinCalendar.set(Calendar.YEAR, year);
                mEndHourMinCalendar.set(Calendar.MONTH, monthOfYear);
                mEndHourMinCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                mEndHourMinCalendar.add(Calendar.HOUR, 1);
            }
            vEditFromDate.setText(CodeSnippets.getOrdinaryDate(mStartHourCalendar));
        }
    };
    /**
     * Receives the end date, keeping the time-of-day fields of the end calendar as they were and
     * only replacing year, month and day.
     */
    private DatePickerDialog.OnDateSetListener iEndDateHourListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
            mEndHourCalendar.set(Calendar.YEAR, year);
            mEndHourCalendar.set(Calendar.MONTH, monthOfYear);
            mEndHourCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            vEditToDate.setText(CodeSnippets.getOrdinaryDate(mEndHourCalendar));
        }
    };

    /**
     * Order matters: initView must bind views and create the calendars before the title, listeners
     * and progress dialog are set, and the progress dialog must exist before getCityList shows it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_travel);
        initView();
        // Read once here and used only by validateNewTravelRequest to decide whether the claim is
        // sent.
        mType = PreferenceManager.getInstance().getUserType();
        vTvTitle.setText(R.string.new_travel);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            /*To show the back Button */
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        vTvCancel.setOnClickListener(this);
        vTvSave.setOnClickListener(this);
        vEditFromDate.setOnClickListener(this);
        vEditToDate.setOnClickListener(this);
        spinnerTransport.setOnItemSelectedListener(this);
        // Created before getCityList, which clears and fills it from the response callback.
        cityDataList = new ArrayList<>();
        mProgressDialogue = new ProgressDialog(this);
        mProgressDialogue.setCancelable(false);
        mProgressDialogue.setMessage("Please wait...");
        // The transport spinner below is filled locally from a string array, while the city
        // spinners wait for this asynchronous request to finish.
        getCityList();
        List<String> categories = Arrays.asList(getResources().getStringArray(R.array.travel_mode_new));
        getStringArrayAdapter(categories, spinnerTransport);
    }

    /**
     * Loads cities with a multipart POST carrying the bearer token and user name, then hands the
     * list to the start spinner; errors offer a Retry that calls this method again.
     */
    private void getCityList() {
        String token = PreferenceManager.getInstance().getUserToken();
        String userName = PreferenceManager.getInstance().getUserName();
        mProgressDialogue.show();
        // Clearing before the request keeps a Retry from appending a second copy of the cities to
        // the list.
        cityDataList.clear();
        AndroidNetworking.upload(ApiUtil.BASE_GET_CITY_LIST)
                .addHeaders("Authorization", "Bearer " + token)
                .addMultipartParameter("controller", "travelExpense")
                .addMultipartParameter("userName", userName)
                .addMultipartParameter("claim_type", "cityList")
                .setPriority(Priority.HIGH)
                .build()
                .setUploadProgressListener((bytesUploaded, totalBytes) -> {
                    mProgressDialogue.show();
                })
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            Log.d("Response", response.toString());
                            // A "code" of 10 is the only path that reads cityList; any other code
                            // shows the server message, and a missing key or non-numeric code
                            // falls into the catch block.
                            if (Integer.parseInt(response.getString("code")) == 10) {
                                mProgressDialogue.dismiss();
                                JSONArray cityList = response.getJSONArray("cityList");
                                for (int i = 0; i < cityList.length(); i++) {
                                    JSONObject area = cityList.getJSONObject(i);
                                    CityData cityData = new CityData();
                                    // Each field is read with get(...).toString(), so numeric ids
                                    // or class values from the server are stored as their string
                                    // form.
                                    cityData.setCityId(area.get("cityId").toString());
                                    cityData.setCityName(area.get("cityName").toString());
                                    cityData.setClassType(area.get("class").toString());
                                    cityDataList.add(cityData);
                                }
                                // Setting the adapter here also registers the selection listener,
                                // so start-city events only begin once cities have loaded.
                                setAdapter(cityDataList, spinnerStart);
                            } else {
                                Utility.ShowLongNotification(NewTravelActivity.this, response.getString("message"));
                                mProgressDialogue.dismiss();
                            }
                        } catch (Exception e) {
                            Toast.makeText(NewTravelActivity.this, "No response", Toast.LENGTH_SHORT).show();
                            Utility.ShowLongNotification(NewTravelActivity.this, "Please try again later.");
                            Log.e("Except", e.getMessage());
                            mProgressDialogue.dismiss();
                        }
                    }

                    // Network or HTTP failures land here; the dialog is dismissed so the screen is
                    // usable, and the Snackbar's Retry repeats the whole city request.
                    @Override
                    public void onError(ANError error) {
                        Log.e("Error", String.valueOf(error.getMessage()));
                        Snackbar.make(layNewTravel, "No internet connection!", Snackbar.LENGTH_LONG)
                                .setAction("Retry", view -> getCityList()).setActionTextColor(Color.GREEN).show();
                        mProgressDialogue.dismiss();
                    }
                });
    }

    /**
     * Binds every view field; all later methods assume these are non-null, so it must run right
     * after setContentView.
     */
    private void initView() {
        vEStartOther = findViewById(R.id.edit_other_start);
        vEDestinationOther = findViewById(R.id.edit_other_destination);
        spinnerStart = findViewById(R.id.spinner_start);
        spinnerDestination = findViewById(R.id.spinner_destination);
        spinnerTransport = findViewById(R.id.spinner_transport_mode);

        vEditFromDate = findViewById(R.id.edit_from_date);
        vEditToDate = findViewById(R.id.edit_to_date);
        vEditVisitPurpose = findViewById(R.id.edit_purpose_visit);
        toolbar = findViewById(R.id.newTravelToolbar);
        vTvTitle = findViewById(R.id.newTravelNameToolbar);
        vTvCancel = findViewById(R.id.text_cancel);
        vTvSave = findViewById(R.id.text_save);
        layNewTravel = findViewById(R.id.activity_new_travel);

        // All three calendars start at the current moment, which is the day the start picker first
        // opens on.
        mStartHourCalendar = Calendar.getInstance();
        mEndHourMinCalendar = Calendar.getInstance();
        mEndHourCalendar = Calendar.getInstance();
        // The same alphabet-only input filters are applied to both free-text place boxes and the
        // purpose box.
        vEStartOther.setFilters(CodeSnippets.getAlphabetFilters());
        vEDestinationOther.setFilters(CodeSnippets.getAlphabetFilters());
        vEditVisitPurpose.setFilters(CodeSnippets.getAlphabetFilters());
    }

    /**
     * Wraps plain strings in a standard two-layout spinner adapter and installs it; the returned
     * adapter is not used by onCreate.
     */
    @NonNull
    private ArrayAdapter<String> getStringArrayAdapter(List<String> categories, Spinner spinner) {
        ArrayAdapter<String> transportAdapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, categories);
        // Specify the layout to use when the list of choices appears
        transportAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // Apply the adapter to the spinner
        spinner.setAdapter(transportAdapter);
        return transportAdapter;
    }

    /**
     * Installs a city adapter and this activity as the listener; it serves both the start spinner
     * and, with a reduced list, the destination spinner.
     */
    private void setAdapter(List<CityData> dataList, Spinner spinner) {
        CitySpinnerArrayAdapter cityAdapter = new CitySpinnerArrayAdapter(this, dataList);
        spinner.setAdapter(cityAdapter);
        // Android reports an initial selection after an adapter is set, so each call leads back
        // into onItemSelected for that spinner.
        spinner.setOnItemSelectedListener(this);
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    /**
     * Save only runs validation; the request is sent from validateNewTravelRequest once every
     * check passes.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.text_cancel:
                finish();
                break;
            case R.id.text_save:
                validateNewTravelRequest();
                break;
            case R.id.edit_from_date:
                // Clearing the end date on every start-date tap forces it to be picked again, so
                // it cannot stay earlier than a newly chosen start.
                vEditToDate.setText("");
                selectStartDate();
                break;
            case R.id.edit_to_date:
                // The end picker is bounded by the start date, so it refuses to open until a start
                // date is shown.
                if (TextUtils.isEmpty(vEditFromDate.getText())){
                    Toast.makeText(this, "Please enter Start Date", Toast.LENGTH_SHORT).show();
                }else{
                    selectEndDate();
                }
                break;
        }
    }

    /**
     * Opens the end-date picker starting on the chosen start day and limited to six months from
     * it.
     */
    private void selectEndDate() {
        if (mStartHourCalendar == null) {
            Toast.makeText(this, "Kindly choose the start date and time!", Toast.LENGTH_SHORT).show();
        } else {
            Calendar minCal = Calendar.getInstance();
            Calendar maxCal = Calendar.getInstance();
            /*
             * The end date may range from the start date
             * up to six months after it
             * */
            minCal.setTimeInMillis(mStartHourCalendar.getTimeInMillis());
            maxCal.setTimeInMillis(mStartHourCalendar.getTimeInMillis());
            // Calendar clamps the day when adding months, e.g. a start of 31 August gives a
            // maximum of 28 February, or 29 in a leap year.
            maxCal.add(Calendar.MONTH, 6);

            // The dialog opens on the minimum, i.e. the start date itself.
            DatePickerDialog hourEndDateDialog = DatePickerDialog.newInstance(
                    iEndDateHourListener,
                    minCal.get(Calendar.YEAR),
                    minCal.get(Calendar.MONTH),
                    minCal.get(Calendar.DAY_OF_MONTH)
            );

            hourEndDateDialog.setMinDate(minCal);
            hourEndDateDialog.setMaxDate(maxCal);
            hourEndDateDialog.show(getFragmentManager(), "endDatePicker");
        }
    }

    /**
     * Opens the start-date picker on the last chosen start day, allowing roughly six months either
     * side of today.
     */
    private void selectStartDate() {
        Calendar maxCal = Calendar.getInstance();
        maxCal.add(Calendar.MONTH,6);
        Calendar minCal = Calendar.getInstance();
        minCal.set(Calendar.YEAR, minCal.get(Calendar.YEAR));
        // A lenient Calendar rolls a negative month back into the previous year, e.g. in March
        // (month 2) the value 2 - 6 = -4 becomes September of the year before.
        minCal.set(Calendar.MONTH, minCal.get(Calendar.MONTH)-6);
        minCal.set(Calendar.DAY_OF_MONTH, minCal.get(Calendar.DAY_OF_MONTH));

        // The initial day comes from mStartHourCalendar, not today, so a second opening shows the
        // earlier choice.
        DatePickerDialog hourStartDateDialog = DatePickerDialog.newInstance(
                iStartDateHourListener,
                mStartHourCalendar.get(Calendar.YEAR),
                mStartHourCalendar.get(Calendar.MONTH),
                mStartHourCalendar.get(Calendar.DAY_OF_MONTH)
        );
        hourStartDateDialog.setMinDate(minCal);
        hourStartDateDialog.setMaxDate(maxCal);
        hourStartDateDialog.show(getFragmentManager(), "startDatePicker");
    }

    /**
     * One callback serves all three spinners; the outer switch picks the branch by the spinner's
     * view id.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        switch (parent.getId()){
            case R.id.spinner_transport_mode:
                // The transport mode is stored as the displayed text and later sent unchanged as
                // travel_mode.
                mSelectedTransportMode = parent.getItemAtPosition(position).toString();
                Log.d("mSelectedTransportMode", mSelectedTransportMode);
                break;
            case R.id.spinner_start:
                // Kept by reference so the same object can be removed from the destination copy
                // below.
                CityData mStartData = cityDataList.get(position);
                String mStart = ((CityData) spinnerStart.getSelectedItem()).getCityName();
                Log.d("SPINNER START", "onItemSelected: mStart " + mStart);
                // The six named group entries switch to the free-text start box; any other entry
                // is a concrete city whose name becomes the start directly.
                switch (mStart) {
                    case "Other DO Towns":
                        visibleStartOther();
                        break;
                    case "Depot Towns":
                        visibleStartOther();
                        break;
                    case "Delivery Points":
                        visibleStartOther();
                        break;
                    case "State Capitals":
                        visibleStartOther();
                        break;
                    case "Hill Stations":
                        visibleStartOther();
                        break;
                    case "Other Places":
                        visibleStartOther();
                        break;
                    // Hiding the box here means its text is ignored by validation and by the
                    // request, because both check isShown().
                    default:
                        vEStartOther.setVisibility(View.GONE);
                        mStartName = cityDataList.get(position).getCityName();
                        break;
                }
                // The destination list is a copy without the first entry equal to the selected
                // start, so a start city is not offered again as its destination; the start list
                // itself is left unchanged.
                List<CityData> destinationList = new ArrayList<>();
                destinationList.addAll(cityDataList);
                destinationList.remove(mStartData);
                // Rebuilding the destination adapter resets its selection, so mCityId and the
                // destination name are refreshed through the destination branch.
                setAdapter(destinationList, spinnerDestination);
                Log.d("mStartName", mStartName);
                break;
            // mCityId is taken from every destination selection, including group entries, and is
            // sent as travel_to.
            case R.id.spinner_destination:
                String mDestination = ((CityData) spinnerDestination.getSelectedItem()).getCityName();
                // The id is read from the spinner's own selected item because the destination list
                // is shorter than cityDataList and their positions do not match.
                mCityId = ((CityData) spinnerDestination.getSelectedItem()).getCityId();
                switch (mDestination) {
                    case "Other DO Towns":
                        visibleEndOther();
                        break;
                    case "Depot Towns":
                        visibleEndOther();
                        break;
                    case "Delivery Points":
                        visibleEndOther();
                        break;
                    case "State Capitals":
                        visibleEndOther();
                        break;
                    case "Hill Stations":
                        visibleEndOther();
                        break;
                    case "Other Places":
                        visibleEndOther();
                        break;
                    default:
                        vEDestinationOther.setVisibility(View.GONE);
                        mDestinationOtherName = mDestination;
                        break;
                }
                Log.d("mDestination", mDestination);
                break;
        }
    }

    /**
     * The text read here is only what the box holds at selection time; callApiNewTravel reads it
     * again when the claim is sent.
     */
    private void visibleStartOther() {
        vEStartOther.setVisibility(View.VISIBLE);
        mStartName = vEStartOther.getText().toString();
    }

    /**
     * Same as the start case: this early read is replaced at submit time while the box is visible.
     */
    private void visibleEndOther() {
        vEDestinationOther.setVisibility(View.VISIBLE);
        mDestinationOtherName = vEDestinationOther.getText().toString();
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    /**
     * Checks run in screen order and stop at the first empty field, showing one toast per save
     * tap.
     */
    private void validateNewTravelRequest() {
        if (vEStartOther.isShown() && TextUtils.isEmpty(vEStartOther.getText().toString())){
            Toast.makeText(this, "Enter Start Place", Toast.LENGTH_SHORT).show();
        }else if(vEDestinationOther.isShown() && TextUtils.isEmpty(vEDestinationOther.getText().toString())){
            Toast.makeText(this, "Enter Destination Place", Toast.LENGTH_SHORT).show();
        }else if (TextUtils.isEmpty(vEditFromDate.getText().toString())){
            Toast.makeText(this, "Enter From Date", Toast.LENGTH_SHORT).show();
        }else if (TextUtils.isEmpty(vEditToDate.getText().toString())){
            Toast.makeText(this, "Enter To Date", Toast.LENGTH_SHORT).show();
        }else if (TextUtils.isEmpty(vEditVisitPurpose.getText().toString())){
            Toast.makeText(this, "Enter Purpose of Visit", Toast.LENGTH_SHORT).show();
        }else if (!mType.equals("6")) {
            callApiNewTravel();
        } else {
            Toast.makeText(this, "Admin no need to claim", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Builds the claim JSON from the form and stored selections, posts it with the bearer token,
     * and closes the screen on a success code.
     */
    private void callApiNewTravel() {

        Log.d("Transport MOde", mSelectedTransportMode);
        Log.d("Transport MOde", mSelectedTransportMode);
        String token = PreferenceManager.getInstance().getUserToken();
        String user_id = PreferenceManager.getInstance().getUserName();
        String mTravelMode = mSelectedTransportMode;
        String mVisitPurpose = vEditVisitPurpose.getText().toString();
        String mFromDate = vEditFromDate.getText().toString();
        String mToDate = vEditToDate.getText().toString();

        // Visible "Other" boxes override the names taken earlier from the spinners, since text
        // typed after the selection never reached those fields.
        if (vEStartOther.isShown() && vEDestinationOther.isShown()){
            mStartName = vEStartOther.getText().toString();
            mDestinationOtherName = vEDestinationOther.getText().toString();
        }else if(vEStartOther.isShown()){
            mStartName = vEStartOther.getText().toString();
        } else if (vEDestinationOther.isShown()) {
            mDestinationOtherName = vEDestinationOther.getText().toString();
        }

        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("controller","upcountryVisit");
            jsonObj.put("user_id",user_id);
            jsonObj.put("travel_from",mStartName);
            // travel_to carries the destination id, while destination carries the typed or
            // selected destination name.
            jsonObj.put("travel_to",mCityId);
            jsonObj.put("destination",mDestinationOtherName);
            jsonObj.put("travel_mode",mTravelMode);
            jsonObj.put("from_date",mFromDate);
            jsonObj.put("to_date",mToDate);
            jsonObj.put("purpose_of_visit",mVisitPurpose);
            jsonObj.put("claim_type", "newTravel");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Shown before the post and dismissed in each response and error branch, so a
        // non-cancelable dialog is not left open.
        mProgressDialogue.show();
        Log.d("REQUEST", "POST" + jsonObj);
        AndroidNetworking.post(ApiUtil.BASE_UPCOUNTRY_URL)
                .setPriority(Priority.HIGH)
                .addJSONObjectBody(jsonObj)
                .addHeaders("Content-Type","application/json; charset=utf-8")
                .addHeaders("Authorization", "Bearer " + token)
                .build()
                .setUploadProgressListener((bytesUploaded, totalBytes) -> mProgressDialogue.show())
                .getAsJSONObject(new JSONObjectRequestListener() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    Log.d("Response", response.toString());
                    // Code 10 is the only success path; it shows the server message and finishes
                    // the activity, while other codes keep the form open for another try.
                    if (Integer.parseInt(response.getString("code")) == 10) {
                        Toast.makeText(NewTravelActivity.this, response.getString("message"), Toast.LENGTH_SHORT).show();
                        mProgressDialogue.dismiss();
                        finish();
                    } else {
                        Utility.ShowLongNotification(NewTravelActivity.this, response.getString("message"));
                        mProgressDialogue.dismiss();
                    }
                } catch (Exception e) {
                    Toast.makeText(NewTravelActivity.this, "NO response", Toast.LENGTH_SHORT).show();
                    Utility.ShowLongNotification(NewTravelActivity.this, "Please try again later.");
                    Log.e("Except", e.getMessage());
                    mProgressDialogue.dismiss();
                }
            }

            // Retry calls callApiNewTravel directly, skipping validation and rebuilding the JSON
            // from the current form contents.
            @Override
            public void onError(ANError error) {
                Log.e("Error", String.valueOf(error.getMessage()));
                Snackbar.make(layNewTravel, "No internet connection!", Snackbar.LENGTH_LONG)
                        .setAction("Retry", view -> callApiNewTravel()).setActionTextColor(Color.GREEN).show();
                mProgressDialogue.dismiss();
            }
        });
    }

}
