/*
 * Shows one up-country travel request passed in through the intent and lets a permitted user
 * approve it. onCreate looks up the views and reads the parcel and the isSelf flag, then setValues
 * loads the user's token, name and type from PreferenceManager and fills the fields. Whether the
 * Cancel/Approve row appears depends on the request status, the user type and isSelf. Approve asks
 * for confirmation, then callApiApproved posts the request id behind a modal progress dialog;
 * success closes the screen, while a network error offers a Snackbar retry with the same id.
 */
package com.sylavik.contractorsclub.activities;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.sylavik.contractorsclub.R;
import com.sylavik.contractorsclub.common.PreferenceManager;
import com.sylavik.contractorsclub.models.UpCountryClaimsData;
import com.sylavik.contractorsclub.utils.ApiUtil;
import com.sylavik.contractorsclub.utils.Utility;

import org.json.JSONException;
import org.json.JSONObject;

public class NewClaimDetailsActivity extends AppCompatActivity implements View.OnClickListener {

    private TextView vTvStart,vTvEnd,vTvMode,vTvFromDate,vTvToDate,vTvPurpose,vTvCancel,vTvApprove,vTvStatus;
    private Toolbar toolbar;
    private RelativeLayout layoutNewClaim,layApprovedBy;
    private LinearLayout layApproveTextView;
    private TextView  vTvTitle,vTApprovedBy,vTTravelId;
    private String token,userName,type;
    /**
     * Request being shown; null when the intent has no such extra, in which case the fields keep
     * their layout text.
     */
    private UpCountryClaimsData upCountryClaimsData;
    /**
     * True when the request belongs to the viewer; a missing extra defaults to true, which hides
     * the approve row for type "4" and "5" users.
     */
    private boolean isSelf;
    /**
     * Not cancelable, so it cannot be dismissed while an approval request is in flight;
     * callApiApproved dismisses it on every outcome.
     */
    private ProgressDialog mProgressDialogue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_claim_new_details);
        // Views must be looked up before the title and toolbar are set below.
        initView();
        vTvTitle.setText(R.string.new_travel_approve);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        // Both extras are keyed by string resources, so the sending screen must use the same
        // resources.
        upCountryClaimsData = getIntent().getParcelableExtra(getString(R.string.new_travel));
        isSelf = getIntent().getBooleanExtra(getString(R.string.self_new_Claim),true);
        setValues();
        vTvCancel.setOnClickListener(this);
        vTvApprove.setOnClickListener(this);

        // Created after the listeners are attached, but clicks arrive only after onCreate returns,
        // so the dialog exists before callApiApproved can run.
        mProgressDialogue = new ProgressDialog(this);
        mProgressDialogue.setCancelable(false);
        mProgressDialogue.setMessage("Please wait...");
    }

    private void setValues() {
        // Read even when no request was passed; callApiApproved relies on these for its body and
        // Authorization header.
        token = PreferenceManager.getInstance().getUserToken();
        userName = PreferenceManager.getInstance().getUserName();
        type = PreferenceManager.getInstance().getUserType();

        if (upCountryClaimsData != null) {
            // The id is shown with a fixed prefix: id "42" is displayed as "TRAID42".
            vTTravelId.setText("TRAID"+ upCountryClaimsData.getId());
            vTvStart.setText(upCountryClaimsData.getTravel_from());
            vTvEnd.setText(upCountryClaimsData.getDestination());
            vTvMode.setText(upCountryClaimsData.getTravel_mode());
            vTvFromDate.setText(upCountryClaimsData.getFrom_date());
            vTvToDate.setText(upCountryClaimsData.getTo_date());
            vTvPurpose.setText(upCountryClaimsData.getPurpose_of_visit());

            // Only the exact status "pending" counts as pending; any other status is shown as
            // approved.
            if(upCountryClaimsData.getStatus().equals("pending")){
                vTvStatus.setText(getString(R.string.pending));
                vTvStatus.setTextColor(getApplicationContext().getResources().getColor(R.color.colorPrimary));
                // Type "1" never sees the approve row and type "6" always does; types "5" and "4"
                // see it only for requests that are not their own. Other types leave the row as
                // the layout defines it.
                switch (type){
                    case "1":
                        layApproveTextView.setVisibility(View.GONE);
                        break;
                    case "6":
                        layApproveTextView.setVisibility(View.VISIBLE);
                        break;
                    case "5":
                        setVisibility();
                        break;
                    case "4":
                        setVisibility();
                        break;
                }

            }else{
                vTvStatus.setText(getString(R.string.approved));
                vTvStatus.setTextColor(getApplicationContext().getResources().getColor(R.color.green));
                layApproveTextView.setVisibility(View.GONE);
                layApprovedBy.setVisibility(View.VISIBLE);
                vTApprovedBy.setText(upCountryClaimsData.getApproved_by());
                // Non-pending requests show who approved them, plus a toast pointing to claim
                // submission every time the screen opens.
                Toast.makeText(this, "Request approved!, Go to Claim Submission", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Used for manager types only: hides the approve row for the user's own requests and shows it
     * for others.
     */
    private void setVisibility(){
        if(isSelf){
            layApproveTextView.setVisibility(View.GONE);
        }else{
            layApproveTextView.setVisibility(View.VISIBLE);
        }
    }

    private void initView() {
        vTvTitle = findViewById(R.id.claimListDetailNameToolbar);
        toolbar = findViewById(R.id.claimListDetailToolbar);
        vTvCancel = findViewById(R.id.text_cancel);
        vTvApprove = findViewById(R.id.text_approve);
        vTvStart = findViewById(R.id.text_start_place);
        vTvEnd = findViewById(R.id.text_end_place);
        vTvMode = findViewById(R.id.text_travel_mode);
        vTvFromDate = findViewById(R.id.text_from_date);
        vTvToDate = findViewById(R.id.text_to_date);
        vTvPurpose = findViewById(R.id.text_purpose_visit);
        vTvStatus = findViewById(R.id.claim_status);
        layoutNewClaim = findViewById(R.id.lay_new_claim);
        layApproveTextView = findViewById(R.id.lay_approve_button);
        layApprovedBy = findViewById(R.id.lay_approved_by);
        vTApprovedBy = findViewById(R.id.text_approved_by);
        vTTravelId = findViewById(R.id.text_travel_id);
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.text_cancel: {
                finish();
                break;
            }
            case R.id.text_approve: {
                // Approves the request shown on screen, using its id as the claim id.
                alertForApprove(upCountryClaimsData.getId());
                break;
            }
        }
    }

    public void alertForApprove(String claimID) {
        AlertDialog alertDialog = new AlertDialog.Builder(this)
                .create();
        alertDialog.setTitle("Approve Claim");
        alertDialog.setMessage("Are you sure do you want to Approve?");
        // Confirmation sits on the neutral button; only "Yes" sends the request.
        alertDialog.setButton(DialogInterface.BUTTON_NEUTRAL, "Yes",
                (dialog, which) -> {
                    callApiApproved(claimID);
                    dialog.dismiss();
                });
        alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "No",
                (dialog, which) -> dialog.dismiss());
        alertDialog.show();
    }

    private void callApiApproved(String claimID) {
        // The body identifies the approver by userName and type rather than by an id, alongside
        // the claim id.
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("userName", userName);
            jsonObj.put("type", type);
            jsonObj.put("claimId", claimID);
            jsonObj.put("controller", "approveClaim");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Shown before sending; every branch below dismisses it, including the error path.
        mProgressDialogue.show();
        Log.d("REQUEST", "POST"+jsonObj);
        AndroidNetworking.post(ApiUtil.BASE_NEW_TRAVEL_APPROVE)
                .setPriority(Priority.HIGH)
                .addJSONObjectBody(jsonObj)
                .addHeaders("Content-Type", "application/json; charset=utf-8")
                .addHeaders("Authorization", "Bearer " + token)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(org.json.JSONObject response) {
                        try {
                            Log.d("Response", response.toString());
                            // Code 10 toasts the server message and closes the screen; other codes
                            // keep it open and show the server message, and an unparseable
                            // response shows a generic try-again message.
                            if (Integer.parseInt(response.getString("code")) == 10) {
                                Toast.makeText(NewClaimDetailsActivity.this, response.getString("message"), Toast.LENGTH_SHORT).show();
                                mProgressDialogue.dismiss();
                                finish();
                            } else {
                                Utility.ShowLongNotification(NewClaimDetailsActivity.this, response.getString("message"));
                                mProgressDialogue.dismiss();
                            }
                        } catch (Exception e) {
                            Utility.ShowLongNotification(NewClaimDetailsActivity.this, "Please try again later.");
                            Log.e("Except", e.getMessage());
                            mProgressDialogue.dismiss();
                        }
                    }

                    @Override
                    public void onError(ANError error) {

                        Log.e("Error", String.valueOf(error.getMessage()));
                        // Every ANError is reported as lost connectivity; Retry calls this method
                        // again with the same claim id, which shows the progress dialog again.
                        Snackbar.make(layoutNewClaim, "No internet connection!", Snackbar.LENGTH_LONG)
                                .setAction("Retry", v -> {
                                    callApiApproved(claimID);
                                })
                                .setActionTextColor(Color.GREEN)
                                .show();
                        mProgressDialogue.dismiss();
                    }
                });
    }

}
