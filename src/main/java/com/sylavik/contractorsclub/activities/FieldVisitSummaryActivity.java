/*
 * Shows the summary of a finished field visit, with the visited entries, total and estimated
 * kilometres and total time, all taken from a bundle in the launching intent. It then lets the
 * user either continue or close their working day. onCreate fills the views and the list, then
 * waits for clicks. Continue goes straight to the field visit list; Close asks for confirmation,
 * then posts a day-close request, and success also leads to that list. The user type read in
 * onCreate decides in navigateToHome whether any navigation happens, and the progress dialog built
 * in onCreate is shown and dismissed around the network call.
 */
package com.sylavik.contractorsclub.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.sylavik.contractorsclub.R;
import com.sylavik.contractorsclub.adapters.FieldVisitCompleteListAdapter;
import com.sylavik.contractorsclub.adapters.IFieldListListener;
import com.sylavik.contractorsclub.common.PreferenceManager;
import com.sylavik.contractorsclub.models.FieldListSummaryData;
import com.sylavik.contractorsclub.utils.ApiUtil;
import com.sylavik.contractorsclub.utils.Utility;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/*********************************************************************
 *
 *Purpose: to show field visit summary
 *Dependency: activity_field_visit_summary.xml, FieldVisitCompleteListAdapter
 *
 ***********************************************************/
public class FieldVisitSummaryActivity extends AppCompatActivity implements View.OnClickListener {

    private RecyclerView viewFieldVisitSummary;

    private Button buttonContinue;

    private Button buttonClose;

    private Toolbar toolbar;

    private TextView vTvTotalKm;

    private TextView vTvTitle;

    private TextView vTvEstimateKm;

    private TextView vTvTotalTime;

    private RelativeLayout layoutSummary;

    private IFieldListListener iFieldListListener;
    /**
     * User type from preferences, read once in onCreate and used only by navigateToHome;
     * apiDayClose reads its own local copy instead.
     */
    private String type;
    /**
     * Shared progress dialog, created in onCreate so that apiDayClose can show it; each response
     * path of the request dismisses it.
     */
    private ProgressDialog mProgressDialogue;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initView runs, because findViewById only finds ids in the
        // inflated content view.
        setContentView(R.layout.activity_field_visit_summary);
        //init views
        initView();
        vTvTitle.setText(R.string.field_visit_summary);

        type=PreferenceManager.getInstance().getUserType();
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        // The values sit in a nested bundle stored under a string-resource key, and each value
        // inside is keyed by another string resource, so the launching activity must use the same
        // keys. The kilometre values arrive as ready-made strings, and only a space plus the km
        // string resource is appended, so "12.5" shows as "12.5" followed by that unit.
        Bundle bundle = getIntent().getBundleExtra(getString(R.string.visit_summary));
        List<FieldListSummaryData> fieldList = bundle.getParcelableArrayList(getString(R.string.field_visit_summary));
        String time = bundle.getString(getString(R.string.total_time));
        bundle.getString(getString(R.string.total_estimate_km));
        vTvTotalKm.setText(bundle.getString(getString(R.string.total_travel))+" "+ getString(R.string.km));
        vTvTotalTime.setText(time);
        vTvEstimateKm.setText(bundle.getString(getString(R.string.total_estimate_km))+" "+getString(R.string.km));

        buttonContinue.setOnClickListener(this);
        buttonClose.setOnClickListener(this);

        // The adapter receives the parcelable list and the listener field as they stand; the list
        // is laid out vertically by a LinearLayoutManager with nested scrolling turned off.
        FieldVisitCompleteListAdapter fieldVisitListAdapter = new FieldVisitCompleteListAdapter(fieldList, iFieldListListener);
        viewFieldVisitSummary.setLayoutManager(new LinearLayoutManager(this));
        viewFieldVisitSummary.setNestedScrollingEnabled(false);
        viewFieldVisitSummary.isVerticalScrollBarEnabled();
        viewFieldVisitSummary.setItemAnimator(new DefaultItemAnimator());
        viewFieldVisitSummary.setAdapter(fieldVisitListAdapter);

        // Made non-cancelable so back presses and outside taps cannot hide it while the day-close
        // request runs; only the response handlers close it.
        mProgressDialogue = new ProgressDialog(this);
        mProgressDialogue.setCancelable(false);
        mProgressDialogue.setMessage("Please wait...");

    }

    private void initView() {
        viewFieldVisitSummary = findViewById(R.id.view_field_visit);
        toolbar = findViewById(R.id.fieldSummaryToolbar);
        vTvTitle = findViewById(R.id.fieldSummaryNameToolbar);
        vTvTotalKm = findViewById(R.id.text_km);
        vTvEstimateKm = findViewById(R.id.text_estimate_km);
        vTvTotalTime = findViewById(R.id.text_time);
        buttonContinue = findViewById(R.id.button_continue);
        buttonClose = findViewById(R.id.button_close);
        layoutSummary = findViewById(R.id.lay_summary);
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    @Override
    public void onClick(View v) {
        // Continue navigates without asking, while Close first confirms through alertForDayClose.
        switch (v.getId()){
            case R.id.button_continue:
                navigateToHome();
                break;
            case R.id.button_close:
                alertForDayClose(getString(R.string.day_close));
                break;
        }
    }
    /**
     * Builds a Yes/No dialog whose text wraps the given action, so a message X reads " Do you want
     * to X?". Yes dismisses the dialog and starts apiDayClose; No only dismisses it.
     */
    private void alertForDayClose(String message)  {
        AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.setMessage(" Do you want to "+message+"?");
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Yes",
                (dialog, which) -> {
                    dialog.dismiss();
                    apiDayClose();
                });

        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "No",
                (dialog, which) -> dialog.dismiss());
        alertDialog.show();
    }
    /**
     * Same dialog shape as alertForDayClose, but Yes leads straight to navigateToHome and sends no
     * request.
     */
    private void alertForContinue(String message)  {
        AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.setMessage(" Do you want to "+message+"?");
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Yes",
                (dialog, which) -> {
                    dialog.dismiss();
                    navigateToHome();

                });

        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "No",
                (dialog, which) -> dialog.dismiss());
        alertDialog.show();
    }
    /**
     * Posts the day-close request as a JSON body of controller, user name, type and status,
     * authorised with the stored token as a bearer header. If building the body throws, the error
     * is only printed and the request still goes out with whatever fields were added.
     */
    private void apiDayClose() {

        String user_name = PreferenceManager.getInstance().getUserName();
        String type = PreferenceManager.getInstance().getUserType();
        String token=PreferenceManager.getInstance().getUserToken();

        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("controller", "field_day_close");
            jsonObj.put("user_name", user_name);
            jsonObj.put("type", type);
            jsonObj.put("status", "dayClose");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The dialog is shown before the asynchronous call starts, so it covers the screen until a
        // callback dismisses it.
        mProgressDialogue.show();
        Log.d("REQUEST", "POST" + jsonObj);
        AndroidNetworking.post(ApiUtil.BASE_DAY_CLOSE)
                .setPriority(Priority.HIGH)
                .addJSONObjectBody(jsonObj)
                .addHeaders("Content-Type","application/json; charset=utf-8")
                .addHeaders("Authorization","Bearer "+token)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            Log.d("Response",response.toString());
                            // The code field is read as a string and parsed, and only the value 10
                            // counts as success: that path toasts, dismisses the dialog and
                            // navigates home. Any other code shows the server's message and keeps
                            // the user here. A missing or non-numeric code falls into the catch
                            // below and shows "No response".
                            if (Integer.parseInt(response.getString("code")) == 10) {
                                Toast.makeText(FieldVisitSummaryActivity.this, "Your day closed successfully", Toast.LENGTH_SHORT).show();
                                mProgressDialogue.dismiss();
                                navigateToHome();
                            }
                            else {
                                Utility.ShowLongNotification(FieldVisitSummaryActivity.this, response.getString("message"));
                                mProgressDialogue.dismiss();
                            }
                        } catch (Exception e) {
                            Toast.makeText(FieldVisitSummaryActivity.this, "No response", Toast.LENGTH_SHORT).show();
                            Log.e("Except",e.getMessage());
                            mProgressDialogue.dismiss();
                        }
                    }

                    @Override
                    public void onError(ANError error) {
                        // Any request failure is reported as no internet, with a Retry action on a
                        // snackbar anchored to the summary layout. Retry calls apiDayClose again,
                        // which shows the dialog once more and rebuilds the body from fresh
                        // preference values.
                        Log.e("Error",String.valueOf(error.getMessage()));
                        Snackbar.make(layoutSummary, "No internet connection!", Snackbar.LENGTH_LONG)
                                .setAction("Retry", view -> apiDayClose())
                                .setActionTextColor(Color.GREEN)
                                .show();
                        mProgressDialogue.dismiss();
                    }
                });
    }
    /**
     * Types "1", "4" and "5" all open the field visit list the same way, setting the clear flags
     * and calling finish() so this summary is not kept behind it. For any other type no case
     * matches, and the screen stays open.
     */
    private void navigateToHome() {
        switch(type){
            case "1":
                Intent intent = new Intent(this, FieldVisitListActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();
                break;
            case "4":
                Intent intentArea = new Intent(this, FieldVisitListActivity.class);
                intentArea.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intentArea);
                finish();
                break;
            case "5":
                Intent intentZonal = new Intent(this, FieldVisitListActivity.class);
                intentZonal.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intentZonal);
                finish();
                break;
        }
    }

}
