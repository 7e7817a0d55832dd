/*
 * Shows one lodging claim passed in through the launching Intent and lets users whose type is not
 * "1" approve it while it is pending. onCreate binds the views, reads the parcelable claim and
 * fills the screen through setValues, then wires the cancel and approve clicks. Approve opens a
 * confirmation dialog, and only its "Yes" button calls callApiApproved, which posts the claim id
 * with the user name, type and token. setValues loads those three values from PreferenceManager,
 * so it must run before any approval. A response code of 10 closes the screen; other outcomes keep
 * it open with a message, and network errors offer a retry.
 */
package com.sylavik.contractorsclub.activities;

import android.app.ProgressDialog;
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
import com.sylavik.contractorsclub.common.ImageTransformationType;
import com.sylavik.contractorsclub.common.MRFApplication;
import com.sylavik.contractorsclub.common.PreferenceManager;
import com.sylavik.contractorsclub.models.UpCountryClaimsData;
import com.sylavik.contractorsclub.utils.ApiUtil;
import com.sylavik.contractorsclub.utils.Utility;

import org.json.JSONException;
import org.json.JSONObject;

public class LodgingClaimDetailsActivity extends AppCompatActivity implements View.OnClickListener {
    private ImageView vIBill;
    private TextView vTvApprove, vTvCancel, vTvHotelName, vTvHotelAddress, vTvFromDate, vTvToDate, vTvOwnArrange, vTvAmount, vTvStatus, vTvTitle;
    private LinearLayout layApproveTextView;
    private RelativeLayout layLodgingClaim;
    private UpCountryClaimsData upCountryClaimsData;
    private Toolbar toolbar;
    /**
     * Loaded from PreferenceManager in setValues and reused in every approval request; type also
     * decides whether the approve row is shown.
     */
    private String token, userName, type;
    private ProgressDialog mProgressDialogue;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_lodging_claim_details);

        initView();
        // Set only after initView, because vTvTitle is null until findViewById has bound it.
        vTvTitle.setText(R.string.claim_approve);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null)
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        // The claim is stored under the text of the R.string.lodging resource; without that extra
        // this is null and setValues leaves every field unfilled.
        upCountryClaimsData = getIntent().getParcelableExtra(getString(R.string.lodging));
        setValues();
        vTvCancel.setOnClickListener(this);
        vTvApprove.setOnClickListener(this);
        // Made non-cancelable so the user cannot dismiss it while a request is in flight; each
        // listener branch dismisses it instead.
        mProgressDialogue = new ProgressDialog(this);
        mProgressDialogue.setCancelable(false);
        mProgressDialogue.setMessage("Please wait...");

    }

    private void initView() {
        vTvTitle = findViewById(R.id.claimListDetailNameToolbar);
        toolbar = findViewById(R.id.claimListDetailToolbar);
        vTvCancel = findViewById(R.id.text_cancel);
        vTvApprove = findViewById(R.id.text_approve);
        vTvHotelName = findViewById(R.id.text_hotel_name);
        vTvHotelAddress = findViewById(R.id.text_hotel_address);
        vTvFromDate = findViewById(R.id.text_from_date);
        vTvToDate = findViewById(R.id.text_to_date);
        vTvOwnArrange = findViewById(R.id.text_own_arrange);
        vTvAmount = findViewById(R.id.text_amount);
        vTvStatus = findViewById(R.id.claim_status);
        vIBill = findViewById(R.id.bill_image);
        layLodgingClaim = findViewById(R.id.lay_lodging_claim);
        layApproveTextView = findViewById(R.id.lay_approve_button);
    }

    private void setValues() {
        token = PreferenceManager.getInstance().getUserToken();
        userName = PreferenceManager.getInstance().getUserName();
        type = PreferenceManager.getInstance().getUserType();
        if (upCountryClaimsData != null) {
            vTvHotelName.setText(upCountryClaimsData.getHotel_name());
            vTvHotelAddress.setText(upCountryClaimsData.getHotel_address());
            vTvFromDate.setText(upCountryClaimsData.getFrom_date());
            vTvToDate.setText(upCountryClaimsData.getTo_date());
            vTvOwnArrange.setText(upCountryClaimsData.getOwn_arrangement());
            // The amount is shown as-is after a currency prefix, e.g. an amount of "1500" displays
            // as "Rs. 1500".
            vTvAmount.setText("Rs. " + upCountryClaimsData.getAmount());
            MRFApplication.getInstance()
                    .loadImageFromNetworkWithoutCrop(upCountryClaimsData.getFile(), vIBill,
                            R.drawable.ic_placeholder, ImageTransformationType.FLAT_RECTANGLE);
            // Only the exact string "pending" counts as pending; any other status is labelled
            // approved, coloured green and has the approve row hidden.
            if (upCountryClaimsData.getStatus().equals("pending")) {
                vTvStatus.setText(getString(R.string.pending));
                vTvStatus.setTextColor(getApplicationContext().getResources().getColor(R.color.colorPrimary));
                // A type "1" user still sees a pending claim but gets no approve or cancel
                // buttons; every other type gets them.
                if (type.equals("1")) {
                    layApproveTextView.setVisibility(View.GONE);
                } else {
                    layApproveTextView.setVisibility(View.VISIBLE);
                }
            } else {
                vTvStatus.setText(getString(R.string.approved));
                vTvStatus.setTextColor(getApplicationContext().getResources().getColor(R.color.green));
                layApproveTextView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The toolbar's up arrow behaves exactly like the back button.
        onBackPressed();
        return true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.text_cancel:
                finish();
                break;
            case R.id.text_approve:
                // Nothing is sent here; the request goes out only after the user confirms in the
                // dialog.
                alertForApprove(upCountryClaimsData.getId());
                break;
        }
    }

    public void alertForApprove(final String claimID) {
        AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.setTitle("Approve Claim");
        alertDialog.setMessage("Are you sure do you want to Approve?");
        // The request is started before the dialog closes, but it runs asynchronously, so the
        // dialog closes straight away.
        alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "Yes",
                (dialog, which) -> {
                    callApiApproved(claimID);
                    dialog.dismiss();
                });
        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "No",
                (dialog, which) -> dialog.dismiss());
        alertDialog.show();
    }

    private void callApiApproved(String claimID) {
        // The body names the server action in the "controller" field alongside the user, type and
        // claim id. If a put throws, the exception is only printed and the request is still sent.
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("userName", userName);
            jsonObj.put("type", type);
            jsonObj.put("claimId", claimID);
            jsonObj.put("controller", "approveClaim");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Shown before the call starts and dismissed on success, on a non-success code, on a parse
        // exception and on a network error.
        mProgressDialogue.show();
        Log.d("REQUEST", "POST" + jsonObj);
        AndroidNetworking.post(ApiUtil.BASE_APPROVE_CLAIM_LIST)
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
                            // The code arrives as a string and is parsed, e.g. "10" shows a toast
                            // and closes the screen. A missing or non-numeric code throws and
                            // falls into the generic catch below.
                            if (Integer.parseInt(response.getString("code")) == 10) {
                                Toast.makeText(LodgingClaimDetailsActivity.this, response.getString("message"),
                                        Toast.LENGTH_SHORT).show();
                                mProgressDialogue.dismiss();
                                finish();
                            } else {
                                // Any other numeric code shows the server's own message and keeps
                                // the screen open, so the user can try again.
                                Utility.ShowLongNotification(LodgingClaimDetailsActivity.this,
                                        response.getString("message"));
                                mProgressDialogue.dismiss();
                            }
                        } catch (Exception e) {
                            Utility.ShowLongNotification(LodgingClaimDetailsActivity.this,
                                    "Please try again later.");
                            Log.e("Except", e.getMessage());
                            mProgressDialogue.dismiss();
                        }
                    }

                    @Override
                    public void onError(ANError error) {
                        Log.e("Error", String.valueOf(error.getMessage()));
                        // Every ANError is reported as a lost connection, whatever its cause.
                        // Retry calls callApiApproved again with the same claim id, which shows
                        // the progress dialog again.
                        Snackbar.make(layLodgingClaim, "No internet connection!", Snackbar.LENGTH_LONG)
                                .setAction("Retry", view -> callApiApproved(claimID))
                                .setActionTextColor(Color.GREEN)
                                .show();
                        mProgressDialogue.dismiss();
                    }
                });
    }
}
