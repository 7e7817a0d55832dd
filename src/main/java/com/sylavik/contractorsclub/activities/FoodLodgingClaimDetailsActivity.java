/*
 * Shows one food-and-lodging expense claim passed in through the launching Intent and, for some
 * viewers, lets them approve it. onCreate binds the views in initView, reads the Parcelable claim
 * and the self flag, and then calls setValues. setValues fills the screen and decides whether the
 * approve bar appears, based on the claim status, the stored user type and the self flag. Tapping
 * approve opens alertForApprove, whose Yes button calls callApiApproved. That method posts a JSON
 * request with the stored token and closes the screen when the server replies with code 10. token,
 * userName and type are loaded in setValues and reused by the request, so setValues must run
 * before any approval.
 */
package com.sylavik.contractorsclub.activities;

import android.annotation.SuppressLint;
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
import com.sylavik.contractorsclub.models.FoodLodgingData;
import com.sylavik.contractorsclub.utils.ApiUtil;
import com.sylavik.contractorsclub.utils.Utility;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is itself the click listener for the cancel and approve texts; onClick tells them
 * apart by view id.
 */
public class FoodLodgingClaimDetailsActivity extends AppCompatActivity implements View.OnClickListener {
    private Toolbar toolbar;
    private TextView vTvTitle;
    private TextView vTvCancel;
    private TextView vTvApprove;
    private TextView vTvDate;
    private TextView vTvHotelName;
    private RelativeLayout layFoodClaim;
    private LinearLayout layApproveTextView;
    private LinearLayout layNonOwn;
    private TextView vTvOwnArrange;
    private TextView vTvStatus;

    private ImageView vIHotelBill;
    private ImageView vIBreakBill;
    private ImageView vILunchBill;
    private ImageView vIDinnerBill;
    private ImageView vIOtherBill;

    private TextView vTvHotelAmount;
    private TextView vTvBreakFastAmount;
    private TextView vTvLunchAmount;
    private TextView vTvDinnerAmount;
    private TextView vTvOtherAmount;
    private TextView vTvTotalAmount;

    private TextView vTHotelBillNo;
    private TextView vTBreakBillNo;
    private TextView vTLunchBillNo;
    private TextView vTDinnerBillNo;
    private TextView vTOtherBillNo;
    private TextView vTTravelId;

    /**
     * The claim being shown, read from the Intent in onCreate; its getId() is the claim id sent
     * when approving.
     */
    private FoodLodgingData foodLodgingData;

    private RelativeLayout layApprovedBy;
    private TextView vTApprovedBy;

    /**
     * type, token and userName are read from PreferenceManager in setValues and stay null until
     * then; callApiApproved sends all three.
     */
    private String type;
    private String token;
    private String userName;
    /**
     * Defaults to true, and onCreate passes true as the fallback, so a launch without the extra
     * hides the approve bar for types "4" and "5".
     */
    private boolean isSelf = true;
    /**
     * Created in onCreate and made non-cancelable, so it blocks the screen while an approval
     * request runs; every response and error path dismisses it.
     */
    private ProgressDialog mProgressDialogue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_food_lodging_claim_details);
        initView();
        vTvTitle.setText(R.string.food_expense_lodging);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        getSupportActionBar().setDisplayShowHomeEnabled(true);
        // The extra key is the text of a string resource, so the launching screen must use the
        // same resource string as its key.
        foodLodgingData = getIntent().getParcelableExtra(getString(R.string.food_expense));
        isSelf = getIntent().getBooleanExtra(getString(R.string.self_new_Claim), true);
        // Runs before the click listeners and the progress dialog are set up; it only fills views
        // and reads preferences.
        setValues();
        vTvCancel.setOnClickListener(this);
        vTvApprove.setOnClickListener(this);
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
        vTvDate = findViewById(R.id.text_from_date);
        vTvOwnArrange = findViewById(R.id.text_own_arrange);
        vTvStatus = findViewById(R.id.claim_status);

        vIHotelBill = findViewById(R.id.hotel_bill_image);
        vIBreakBill = findViewById(R.id.break_fast_bill_image);
        vILunchBill = findViewById(R.id.lunch_bill_image);
        vIDinnerBill = findViewById(R.id.dinner_bill_image);
        vIOtherBill = findViewById(R.id.other_bill_image);

        layFoodClaim = findViewById(R.id.lay_food_claim);
        layApproveTextView = findViewById(R.id.lay_approve_button);
        layNonOwn = findViewById(R.id.lay_not_own);

        vTvHotelAmount = findViewById(R.id.text_hotel_amount);
        vTvBreakFastAmount = findViewById(R.id.text_break_fast_amount);
        vTvLunchAmount = findViewById(R.id.text_lunch_amount);
        vTvDinnerAmount = findViewById(R.id.text_dinner_amount);
        vTvOtherAmount = findViewById(R.id.text_other_amount);
        vTvTotalAmount = findViewById(R.id.text_total_amount);

        vTHotelBillNo = findViewById(R.id.text_bill_hotel);
        vTBreakBillNo = findViewById(R.id.text_bill_break);
        vTLunchBillNo = findViewById(R.id.text_bill_lunch);
        vTDinnerBillNo = findViewById(R.id.text_bill_dinner);
        vTOtherBillNo = findViewById(R.id.text_bill_other);
        vTTravelId = findViewById(R.id.text_travel_id);
        layApprovedBy = findViewById(R.id.lay_approved_by);
        vTApprovedBy = findViewById(R.id.text_approved_by);
    }

    /**
     * The lint suppression covers the concatenated display texts such as "Rs. " plus an amount.
     */
    @SuppressLint("SetTextI18n")
    private void setValues() {
        token = PreferenceManager.getInstance().getUserToken();
        userName = PreferenceManager.getInstance().getUserName();
        type = PreferenceManager.getInstance().getUserType();
        vTvDate.setText(foodLodgingData.getExpense_date());

        if (foodLodgingData != null) {
            // The travel id is shown with a fixed prefix, so an id of 42 shows as "TRAID42".
            vTTravelId.setText("TRAID" + foodLodgingData.getTravelRequestId());
            // own_arrangement "1" hides the itemized section and shows only the day's total. "2"
            // shows every line item with its amount, bill number and bill image. Any other value
            // matches neither branch, so the itemized texts stay unset and the section keeps its
            // layout visibility.
            if (foodLodgingData.getOwn_arrangement().equals("1")) {
                layNonOwn.setVisibility(View.GONE);
                vTvOwnArrange.setText(getString(R.string.yes));
                vTvTotalAmount.setText("Rs. " + foodLodgingData.getToday_amount());
            } else if (foodLodgingData.getOwn_arrangement().equals("2")) {
                layNonOwn.setVisibility(View.VISIBLE);
                vTvOwnArrange.setText(getString(R.string.no));
                vTvHotelName.setText(foodLodgingData.getLodging_name());
                vTvHotelAmount.setText("Rs. " + foodLodgingData.getLodging_amount());
                vTvBreakFastAmount.setText("Rs. " + foodLodgingData.getBreakfast_amount());
                vTvLunchAmount.setText("Rs. " + foodLodgingData.getLunch_amount());
                vTvDinnerAmount.setText("Rs. " + foodLodgingData.getDinner_amount());
                vTvOtherAmount.setText("Rs. " + foodLodgingData.getOther_amount());
                vTvTotalAmount.setText("Rs. " + foodLodgingData.getToday_amount());

                vTHotelBillNo.setText(foodLodgingData.getLodging_bill_no());
                vTBreakBillNo.setText(foodLodgingData.getBreakfast_bill_no());
                vTLunchBillNo.setText(foodLodgingData.getLunch_bill_no());
                vTDinnerBillNo.setText(foodLodgingData.getDinner_bill_no());
                vTOtherBillNo.setText(foodLodgingData.getOther_bill_no());

                // Each of the five bill images is loaded through the application singleton, with
                // ic_placeholder and the FLAT_RECTANGLE transformation passed for every one.
                MRFApplication.getInstance().loadImageFromNetworkWithoutCrop(foodLodgingData.getLodging_bill(),
                        vIHotelBill, R.drawable.ic_placeholder, ImageTransformationType.FLAT_RECTANGLE);
                MRFApplication.getInstance().loadImageFromNetworkWithoutCrop(foodLodgingData.getBreakfast_bill(),
                        vIBreakBill, R.drawable.ic_placeholder, ImageTransformationType.FLAT_RECTANGLE);
                MRFApplication.getInstance().loadImageFromNetworkWithoutCrop(foodLodgingData.getLunch_bill(),
                        vILunchBill, R.drawable.ic_placeholder, ImageTransformationType.FLAT_RECTANGLE);
                MRFApplication.getInstance().loadImageFromNetworkWithoutCrop(foodLodgingData.getDinner_bill(),
                        vIDinnerBill, R.drawable.ic_placeholder, ImageTransformationType.FLAT_RECTANGLE);
                MRFApplication.getInstance().loadImageFromNetworkWithoutCrop(foodLodgingData.getOther_bill(),
                        vIOtherBill, R.drawable.ic_placeholder, ImageTransformationType.FLAT_RECTANGLE);
            }
            // Only the exact, case-sensitive status "pending" counts as pending. Any other status
            // is shown as approved: the approver name is displayed and the approve bar is hidden.
            if (foodLodgingData.getStatus().equals("pending")) {
                vTvStatus.setText(getString(R.string.pending));
                vTvStatus.setTextColor(getApplicationContext().getResources().getColor(R.color.colorPrimary));
                // Bar visibility by stored user type: "1" always hides it, "6" always shows it,
                // and "4" and "5" depend on isSelf. Any other type leaves the bar at its layout
                // default.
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
                    default:
                        break;
                }
            } else {
                vTvStatus.setText(getString(R.string.approved));
                vTvStatus.setTextColor(getApplicationContext().getResources().getColor(R.color.green));
                layApproveTextView.setVisibility(View.GONE);
                layApprovedBy.setVisibility(View.VISIBLE);
                vTApprovedBy.setText(foodLodgingData.getApproved_by());
            }
        }
    }

    /**
     * The bar is hidden when isSelf is true and shown otherwise; only types "4" and "5" reach this
     * method.
     */
    private void setVisibility() {
        if (isSelf)
            layApproveTextView.setVisibility(View.GONE);
        else
            layApproveTextView.setVisibility(View.VISIBLE);
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The toolbar up arrow behaves exactly like the back button.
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
                // The id comes from the claim currently on screen, so approval always targets the
                // displayed claim.
                alertForApprove(foodLodgingData.getId());
                break;
        }
    }


    /**
     * Only Yes sends the request, and it sits in the neutral button slot; No just closes the
     * dialog.
     */
    public void alertForApprove(final String claimID) {
        AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.setTitle("Approve Claim");
        alertDialog.setMessage("Are you sure do you want to Approve?");
        alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "Yes",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // The request starts before the dialog is dismissed; its result arrives
                        // later in the listener callbacks.
                        callApiApproved(claimID);
                        dialog.dismiss();
                    }
                });
        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "No",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        alertDialog.show();
    }

    /*Api to Approve*/
    private void callApiApproved(final String claimID) {
        // Any JSONException is only printed, so the request is still sent with whatever fields
        // were added before it.
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("userName", userName);
            jsonObj.put("type", type);
            jsonObj.put("claimId", claimID);
            // The "controller" field tells the shared approval endpoint which kind of claim to
            // approve.
            jsonObj.put("controller", "approveLodgingFoodClaim");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Shown before sending, because the response arrives asynchronously; each callback branch
        // dismisses it.
        mProgressDialogue.show();
        Log.d("REQUEST", "POST" + jsonObj);
        // The request is an HIGH-priority POST carrying the preference token as a Bearer header.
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
                    // "code" is read as a string and parsed. Value 10 shows the server message as
                    // a toast and finishes, returning to the previous screen. Any other number
                    // shows the server message and keeps the screen open. A missing or non-numeric
                    // code throws and lands in the catch with a generic message.
                    if (Integer.parseInt(response.getString("code")) == 10) {
                        Toast.makeText(FoodLodgingClaimDetailsActivity.this, response.getString("message"), Toast.LENGTH_SHORT).show();
                        mProgressDialogue.dismiss();
                        finish();
                    } else {
                        Utility.ShowLongNotification(FoodLodgingClaimDetailsActivity.this, response.getString("message"));
                        mProgressDialogue.dismiss();
                    }
                } catch (Exception e) {
                    Utility.ShowLongNotification(FoodLodgingClaimDetailsActivity.this, "Please try again later.");
                    Log.e("Except", e.getMessage());
                    mProgressDialogue.dismiss();
                }
            }

            @Override
            public void onError(ANError error) {
                Log.e("Error", String.valueOf(error.getMessage()));
                // Every network error is reported as no internet. Retry calls callApiApproved
                // again with the same claimID, which shows the progress dialog again.
                Snackbar.make(layFoodClaim, "No internet connection!", Snackbar.LENGTH_LONG)
                        .setAction("Retry", new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                callApiApproved(claimID);
                            }
                        }).setActionTextColor(Color.GREEN).show();
                mProgressDialogue.dismiss();
            }
        });
    }

}
