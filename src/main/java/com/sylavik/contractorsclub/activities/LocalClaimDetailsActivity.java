/*
 * Shows one local conveyance claim passed in through the launching Intent and lets an eligible
 * user approve it. onCreate binds the views, reads the claim parcel and the isSelf flag, then
 * setValues fills the fields and uses the claim status and the stored user type to decide whether
 * the approve and cancel row is shown. Tapping approve opens a confirmation dialog, and confirming
 * posts an approveClaim JSON request carrying the stored user name, type and bearer token. A
 * response code of 10 closes the screen, any other code or an unreadable response shows a
 * notification, and a network error offers a Retry snackbar that repeats the same request.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.sylavik.contractorsclub.R;
import com.sylavik.contractorsclub.common.CodeSnippets;
import com.sylavik.contractorsclub.common.ImageTransformationType;
import com.sylavik.contractorsclub.common.MRFApplication;
import com.sylavik.contractorsclub.common.PreferenceManager;
import com.sylavik.contractorsclub.models.UpCountryClaimsData;
import com.sylavik.contractorsclub.utils.ApiUtil;
import com.sylavik.contractorsclub.utils.Utility;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles its own button taps through onClick, which is registered on the cancel and approve views
 * only.
 */
public class LocalClaimDetailsActivity extends AppCompatActivity implements View.OnClickListener{
    private Toolbar toolbar;
    private TextView vTvTitle,vTvCancel,vTvApprove,vTvStart,vTvEnd,vTvMode,vTvDate,vTvAmount,vTvStatus;
    private ImageView vIBill;
    private LinearLayout layApproveTextView;

    private ProgressDialog mProgressDialogue;
    private String token,userName,type;
    private RelativeLayout layLocalClaim,layApprovedBy;
    private TextView vTApprovedBy,vTTravelId;
    /**
     * Defaults to true when the Intent lacks the extra, so for user types 4 and 5 the approve row
     * stays hidden unless the launcher passes false.
     */
    private boolean isSelf;
    /**
     * When the Intent carries no claim, this stays null and setValues leaves every view with its
     * layout defaults.
     */
    private UpCountryClaimsData upCountryClaimsData;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_local_claim_details);
        initView();

        //setting toolbar
        vTvTitle.setText(R.string.local_approve);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null){
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        //getData
        upCountryClaimsData = getIntent().getParcelableExtra(getString(R.string.local_conveyance));
        isSelf = getIntent().getBooleanExtra(getString(R.string.self_new_Claim), true);
        setValues();

        //setOnClickListener
        vTvCancel.setOnClickListener(this);
        vTvApprove.setOnClickListener(this);
        // Made non-cancelable so the user cannot dismiss it while the approval request is running;
        // each response path dismisses it again.
        mProgressDialogue = new ProgressDialog(this);
        mProgressDialogue.setCancelable(false);
        mProgressDialogue.setMessage("Please wait...");
    }

    //Init views from xml file
    private void initView(){
        vTvTitle = findViewById(R.id.claimListDetailNameToolbar);
        toolbar = findViewById(R.id.claimListDetailToolbar);
        vTvCancel = findViewById(R.id.text_cancel);
        vTvApprove = findViewById(R.id.text_approve);
        vTvStart = findViewById(R.id.text_start_place);
        vTvEnd = findViewById(R.id.text_end_place);
        vTvMode = findViewById(R.id.text_travel_mode);
        vTvDate = findViewById(R.id.text_from_date);
        vTvAmount = findViewById(R.id.text_amount);
        vTvStatus = findViewById(R.id.claim_status);
        vIBill = findViewById(R.id.bill_image);
        layApproveTextView = findViewById(R.id.lay_approve_button);
        layLocalClaim = findViewById(R.id.lay_local_claim);
        layApprovedBy = findViewById(R.id.lay_approved_by);
        vTApprovedBy = findViewById(R.id.text_approved_by);
        vTTravelId = findViewById(R.id.text_travel_id);
    }

    private void setValues(){
        // Session values are cached here and later sent by callApiApproved, so setValues must run
        // before any approval is attempted.
        token = PreferenceManager.getInstance().getUserToken();
        userName = PreferenceManager.getInstance().getUserName();
        type = PreferenceManager.getInstance().getUserType();

        if (upCountryClaimsData != null ){

            // The travel id is shown with a fixed prefix, so a travel id of 42 displays as
            // TRAID42.
            vTTravelId.setText("TRAID"+upCountryClaimsData.getTravelId());
            vTvStart.setText(upCountryClaimsData.getTravel_from());
            vTvEnd.setText(upCountryClaimsData.getTravel_to());
            vTvMode.setText(upCountryClaimsData.getTravel_mode());
            // The date shown is the claim's last update time, formatted by CodeSnippets, not a
            // separate travel date.
            vTvDate.setText(CodeSnippets.getDateFormat(upCountryClaimsData.getUpdated_on()));
            vTvAmount.setText("Rs. "+upCountryClaimsData.getAmount());
            MRFApplication.getInstance().loadImageFromNetworkWithoutCrop(upCountryClaimsData.getFile(),vIBill,
                    R.drawable.ic_placeholder,
                    ImageTransformationType.FLAT_RECTANGLE);
            // Only the exact string "pending" counts as pending; any other status is displayed as
            // approved, with the approver row shown and the approve row hidden.
            if (upCountryClaimsData.getStatus().equals("pending")){
                vTvStatus.setText(getString(R.string.pending));
                vTvStatus.setTextColor(getApplicationContext().getResources().getColor(R.color.colorPrimary));
                // User type 1 never sees the approve row and type 6 always does, while types 4 and
                // 5 see it only for claims that are not their own; any other type leaves the row
                // at its layout visibility.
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

            }else {
                vTvStatus.setText(getString(R.string.approved));
                vTvStatus.setTextColor(getApplicationContext().getResources().getColor(R.color.green));
                layApproveTextView.setVisibility(View.GONE);
                layApprovedBy.setVisibility(View.VISIBLE);
                vTApprovedBy.setText(upCountryClaimsData.getApproved_by());
            }
        }
    }

    /**
     * Hides the approve row when the claim belongs to the viewing user, so nobody approves their
     * own claim from this screen.
     */
    private void setVisibility(){
        if (isSelf){
            layApproveTextView.setVisibility(View.GONE);
        }else {
            layApproveTextView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    @Override
    public void onClick(View v) {
        // Cancel simply closes the screen without contacting the server; approve only asks for
        // confirmation before anything is sent.
        switch (v.getId()){
            case R.id.text_cancel:
                finish();
                break;
            case R.id.text_approve:
                // Sends the claim's own id, not the travel id shown on screen.
                alertForApprove(upCountryClaimsData.getId());
                break;
        }
    }

    public void alertForApprove(final String claimID) {
        AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.setTitle("Approve Claim");
        alertDialog.setMessage("Are you sure do you want to Approve?");
        // Confirming is wired to the neutral button; the request starts before the dialog is
        // dismissed, and the progress dialog then covers the screen.
        alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "Yes", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                callApiApproved(claimID);
                dialog.dismiss();
            }
        });
        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        alertDialog.show();
    }

    private void callApiApproved(final String claimID){
        // The body names the server action through the controller field alongside the user's name,
        // type and the claim id.
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("userName", userName);
            jsonObj.put("type", type);
            jsonObj.put("claimId", claimID);
            jsonObj.put("controller", "approveClaim");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Shown before the call is queued; both onResponse and onError dismiss it, so it cannot be
        // left on screen after a reply or failure.
        mProgressDialogue.show();
        Log.d("REQUEST", "POST" + jsonObj);
        // The bearer token comes from the value cached in setValues, not a fresh read from
        // preferences.
        AndroidNetworking.post(ApiUtil.BASE_APPROVE_CLAIM_LIST)
                .setPriority(Priority.HIGH)
                .addJSONObjectBody(jsonObj)
                .addHeaders("Content-Type", "application/json; charset=utf-8")
                .addHeaders("Authorization", "Bearer " + token)
                .build().getAsJSONObject(new JSONObjectRequestListener() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    Log.d("Response", response.toString());
                    // The code arrives as a string and is parsed; a missing or non-numeric code
                    // throws, which lands in the catch block with the generic retry message.
                    if (Integer.parseInt(response.getString("code")) == 10) {
                        Toast.makeText(LocalClaimDetailsActivity.this, response.getString("message"), Toast.LENGTH_SHORT).show();
                        mProgressDialogue.dismiss();
                        // The screen closes only on success, returning the user to the previous
                        // list.
                        finish();
                    } else {
                        // Failure messages come straight from the server's message field and the
                        // screen stays open, so the user can try again.
                        Utility.ShowLongNotification(LocalClaimDetailsActivity.this, response.getString("message"));
                        mProgressDialogue.dismiss();
                    }
                } catch (Exception e) {
                    Utility.ShowLongNotification(LocalClaimDetailsActivity.this, "Please try again later.");
                    Log.e("Except", e.getMessage());
                    mProgressDialogue.dismiss();
                }
            }

            @Override
            public void onError(ANError error) {
                Log.e("Error", String.valueOf(error.getMessage()));
                // Every network-level error is reported as no internet, even when the server was
                // reached. Retry calls callApiApproved again with the same claim id, which shows
                // the progress dialog again and sends an identical request.
                Snackbar.make(layLocalClaim, "No internet connection!", Snackbar.LENGTH_LONG)
                        .setAction("Retry", new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                callApiApproved(claimID);
                            }
                        })
                        .setActionTextColor(Color.GREEN)
                        .show();
                mProgressDialogue.dismiss();
            }
        });
    }
}
