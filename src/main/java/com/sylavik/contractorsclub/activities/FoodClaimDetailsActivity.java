/*
 * Shows one food and lodging claim received through the launching intent and lets permitted users
 * approve it. onCreate binds the views, reads the claim and a self flag from the intent extras,
 * then calls setValues, which fills the views and stores the token, user name and user type from
 * PreferenceManager in fields that the approve request reuses later. Tapping approve opens a
 * confirmation dialog. Its Yes button posts the approval to the server, and a success response
 * closes the screen.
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
import com.sylavik.contractorsclub.common.ImageTransformationType;
import com.sylavik.contractorsclub.common.MRFApplication;
import com.sylavik.contractorsclub.common.PreferenceManager;
import com.sylavik.contractorsclub.models.UpCountryClaimsData;
import com.sylavik.contractorsclub.utils.ApiUtil;
import com.sylavik.contractorsclub.utils.Utility;

import org.json.JSONException;
import org.json.JSONObject;

public class FoodClaimDetailsActivity extends AppCompatActivity implements View.OnClickListener {

    private TextView vTvTitle, vTvCancel, vTvApprove;
    private Toolbar toolbar;
    /**
     * True when the claim belongs to the viewing user. It defaults to true when the extra is
     * absent, so the approve row stays hidden for types 4 and 5 unless the caller passes false.
     */
    private boolean isSelf;
    private UpCountryClaimsData upCountryClaimsData;
    private LinearLayout layApproveTextView;
    private ProgressDialog mProgressDialogue;
    private TextView vTvHotelName, vTvMeals, vTvDate, vTvOwnArrange, vTvAmount, vTvStatus;
    private ImageView vIBill;
    /**
     * Cached once in setValues and sent unchanged with every approve request, including retries.
     */
    private String token, userName, type;
    private RelativeLayout layFoodClaim;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_food_claim_details);
        initView();
        vTvTitle.setText(R.string.food_lodging_approve);

        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null)
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        // The same string resources serve as extra keys, so the launching activity must put the
        // claim and the self flag under these exact keys.
        upCountryClaimsData = getIntent().getParcelableExtra(getString(R.string.food_expense));
        isSelf = getIntent().getBooleanExtra(getString(R.string.self_new_Claim), true);

        setValues();
        vTvCancel.setOnClickListener(this);
        vTvApprove.setOnClickListener(this);

        // The dialog is created after setValues, which is fine because only callApiApproved shows
        // it. Being non-cancelable, it blocks the screen until a response or error callback
        // dismisses it.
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
        vTvMeals = findViewById(R.id.text_meals);
        vTvDate = findViewById(R.id.text_from_date);
        vTvOwnArrange = findViewById(R.id.text_own_arrange);
        vTvAmount = findViewById(R.id.text_amount);
        vTvStatus = findViewById(R.id.claim_status);
        vIBill = findViewById(R.id.bill_image);
        layFoodClaim = findViewById(R.id.lay_food_claim);
        layApproveTextView = findViewById(R.id.lay_approve_button);
    }

    private void setValues() {
        token = PreferenceManager.getInstance().getUserToken();
        userName = PreferenceManager.getInstance().getUserName();
        type = PreferenceManager.getInstance().getUserType();

        if (upCountryClaimsData != null) {
            vTvHotelName.setText(upCountryClaimsData.getHotel_name());
            vTvMeals.setText(upCountryClaimsData.getMeals());
            vTvDate.setText(upCountryClaimsData.getFrom_date());
            vTvOwnArrange.setText(upCountryClaimsData.getOwn_arrangement());
            vTvAmount.setText("Rs. " + upCountryClaimsData.getAmount());
            MRFApplication.getInstance().loadImageFromNetworkWithoutCrop(upCountryClaimsData.getFile(), vIBill, R.drawable.ic_placeholder, ImageTransformationType.FLAT_RECTANGLE);
            // Any status other than exactly "pending" is displayed as approved, and the approve
            // row is hidden.
            if (upCountryClaimsData.getStatus().equals("pending")) {
                vTvStatus.setText(getString(R.string.pending));
                vTvStatus.setTextColor(getApplicationContext().getResources().getColor(R.color.colorPrimary));
                // Approve buttons depend on the logged-in user's type
                switch (type) {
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
            } else {
                vTvStatus.setText(getString(R.string.approved));
                vTvStatus.setTextColor(getApplicationContext().getResources().getColor(R.color.green));
                layApproveTextView.setVisibility(View.GONE);
            }

        }
    }

    /**
     * With isSelf false the row becomes visible, so a type 5 user viewing another user's pending
     * claim can approve it.
     */
    private void setVisibility() {
        if (isSelf) {
            layApproveTextView.setVisibility(View.GONE);
        } else
            layApproveTextView.setVisibility(View.VISIBLE);
    }

    @Override
    public boolean onSupportNavigateUp() {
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
                // The id comes from the claim loaded in onCreate, so the dialog and request always
                // act on the claim shown on screen.
                alertForApprove(upCountryClaimsData.getId());
                break;
        }
    }

    public void alertForApprove(final String claimID) {
        AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.setTitle("Approve Claim");
        alertDialog.setMessage("Are you sure do you want to Approve?");
        // The Yes action uses the neutral button slot. It starts the request before dismissing,
        // and the progress dialog then takes over the screen.
        alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "Yes", (dialog, which) -> {
            callApiApproved(claimID);
            dialog.dismiss();
        });
        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "No", (dialog, which) -> {
            dialog.dismiss();
        });
        alertDialog.show();
    }

    /**
     * A JSONException while building the body is only printed, so the request is still sent with
     * whatever fields were put before the failure.
     */
    private void callApiApproved(final String claimID) {
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("userName", userName);
            jsonObj.put("type", type);
            jsonObj.put("claimId", claimID);
            jsonObj.put("controller", "approveClaim");

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Each outcome dismisses the dialog shown here: success, a non-success code, a parse
        // failure and a network error.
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
                            // The code arrives as a string and is parsed to an int. For example,
                            // "10" gives 10, which is treated as success, while "3" shows the
                            // server message and leaves the screen open so the user can retry.
                            if (Integer.parseInt(response.getString("code")) == 10) {
                                Toast.makeText(FoodClaimDetailsActivity.this, response.getString("message"), Toast.LENGTH_SHORT).show();
                                mProgressDialogue.dismiss();

                                // Closing the activity returns the user to the previous screen
                                // only after a confirmed approval.
                                finish();
                            } else {
                                Utility.ShowLongNotification(FoodClaimDetailsActivity.this, response.getString("message"));
                                mProgressDialogue.dismiss();
                            }
                        } catch (Exception e) {
                            Utility.ShowLongNotification(FoodClaimDetailsActivity.this, "Please try again later.");
                            Log.e("Except", e.getMessage());
                            mProgressDialogue.dismiss();
                        }

                    }

                    @Override
                    public void onError(ANError error) {
                        Log.e("Error", String.valueOf(error.getMessage()));
                        // Every network error is reported as no connection, whatever its cause.
                        Snackbar.make(layFoodClaim, "No internet connection!", Snackbar.LENGTH_LONG)
                                .setAction("Retry", view -> {
                                    // The retry reuses the captured claimID and calls the whole
                                    // method again. This rebuilds the body and shows the progress
                                    // dialog anew, so the dismiss below does not leave it closed
                                    // during the retry.
                                    callApiApproved(claimID);
                                })
                                .setActionTextColor(Color.GREEN)
                                .show();
                        mProgressDialogue.dismiss();
                    }
                });


    }
}
