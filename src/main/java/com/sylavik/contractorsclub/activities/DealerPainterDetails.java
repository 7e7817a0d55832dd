/*
 * Shows one painter's claim summary and the list of that painter's claims. onCreate reads the
 * login token from the "userDetails" preferences and takes the painter's id and header figures
 * from the launching intent. initView then wires the views to a list that the adapter also holds.
 * Every onResume calls fetchList, which empties that list, downloads the painter's claims with the
 * bearer token and refills it. Tapping a row opens DealerClaimDetails with that claim's fields.
 */
package com.sylavik.contractorsclub.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.github.paolorotolo.expandableheightlistview.ExpandableHeightListView;
import com.sylavik.contractorsclub.R;
import com.sylavik.contractorsclub.adapters.PainterClaims2ListAdapter;
import com.sylavik.contractorsclub.models.PainterClaimsData;
import com.sylavik.contractorsclub.utils.ApiUtil;
import com.sylavik.contractorsclub.utils.Utility;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class DealerPainterDetails extends AppCompatActivity {
    TextView noData, painterName, totalClaim, approvedClaim, pendingClaim, mobile;
    LinearLayout back;
    CoordinatorLayout frame;
    ExpandableHeightListView claimsList;
    /**
     * token and id come from the saved login in onCreate, and missing preference keys give empty
     * strings. painterId comes from the intent and is appended to the claims URL in fetchList.
     */
    String token, id, painterId;
    SharedPreferences sharedpreferences;
    ProgressDialog pd;
    /**
     * The adapter is built on this same instance: fetchList changes it in place and then notifies
     * the adapter, and row clicks index into it by position, so it must not be swapped for a new
     * list.
     */
    private ArrayList<PainterClaimsData> claimsDataList;
    private PainterClaims2ListAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dealer_painter_details);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        pd = new ProgressDialog(this);
        // Not cancelable, so the user can't dismiss it while a request runs; each path through
        // fetchList's callbacks dismisses it instead.
        pd.setCancelable(false);
        pd.setMessage("Please wait...");
        sharedpreferences = getSharedPreferences("userDetails", Context.MODE_PRIVATE);
        token = sharedpreferences.getString("token", "");
        id = sharedpreferences.getString("id", "");
        painterId = getIntent().getStringExtra("painterId");
        // initView has to run before the header texts are set, because it assigns the TextView
        // fields used below; the header values are shown exactly as the caller passed them.
        initView();
        painterName.setText(getIntent().getStringExtra("painterName"));
        mobile.setText(getIntent().getStringExtra("mobile"));
        totalClaim.setText(getIntent().getStringExtra("totalClaim"));
        approvedClaim.setText(getIntent().getStringExtra("approvedClaim"));
        pendingClaim.setText(getIntent().getStringExtra("pendingClaim"));
    }

    public void initView() {
        back = findViewById(R.id.dealerPainterDetailsBack);
        noData = findViewById(R.id.noDataDealerPainterDetails);
        painterName = findViewById(R.id.dealerPainterNameTitle);
        mobile = findViewById(R.id.dealerPainterMobile);
        totalClaim = findViewById(R.id.dealerPainterTotalClaimValue);
        approvedClaim = findViewById(R.id.dealerPainterApprovedClaimValue);
        pendingClaim = findViewById(R.id.dealerPainterPendingClaimValue);
        frame = findViewById(R.id.activity_dealer_painter_details);
        // The adapter is created once around this list, and every later fetch reuses both.
        claimsDataList = new ArrayList<>();
        adapter = new PainterClaims2ListAdapter(this, R.layout.claim2_row_painter, claimsDataList);
        claimsList = findViewById(R.id.claims_details_recycler_dealer);
        claimsList.setAdapter(adapter);
        // Expanded mode lets the list grow to the height of all its rows instead of scrolling by
        // itself. Turning focus off keeps it from taking focus when laid out.
        claimsList.setExpanded(true);
        claimsList.setFocusable(false);
        claimsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

                // The clicked row's fields are forwarded as extras so the detail screen can show
                // them without another lookup.
                Intent i = new Intent(DealerPainterDetails.this, DealerClaimDetails.class);
                i.putExtra("claimId", claimsDataList.get(position).getClaimId());
                i.putExtra("painterName", claimsDataList.get(position).getPainterName());
                i.putExtra("dealerName", claimsDataList.get(position).getDealerName());
                i.putExtra("totalQuantity", claimsDataList.get(position).getQuantity());
                i.putExtra("isApprovedByDealer", claimsDataList.get(position).getDealerApproved());
                i.putExtra("isApprovedByEmployee", claimsDataList.get(position).getSalesApproved());
                i.putExtra("date", claimsDataList.get(position).getDate());
                i.putExtra("projectName", claimsDataList.get(position).getProjectName());
                startActivity(i);
            }
        });
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    /**
     * Reloads the claims from scratch. The list is cleared and the adapter notified before the
     * request, so old rows vanish while the dialog shows. It runs on every resume, including after
     * returning from DealerClaimDetails, and again from the Snackbar's Retry.
     */
    private void fetchList() {
        pd.show();
        claimsDataList.clear();
        adapter.notifyDataSetChanged();
        AndroidNetworking.get(ApiUtil.BASE_GET_CLAIMS_BY_PAINTER + painterId)
                .setPriority(Priority.HIGH)
                .addHeaders("Content-Type", "application/json; charset=utf-8")
                .addHeaders("Authorization", "Bearer " + token)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            Log.e("Response", response.toString());
                            // The server sends code as a string, and 10 marks success, e.g. "10"
                            // parses to 10. A non-numeric code throws and lands in the catch
                            // below. Any other number shows the server's own message.
                            if (Integer.parseInt(response.getString("code")) == 10) {
                                JSONArray array = response.getJSONArray("data");
                                // noData is hidden only when at least one claim arrives; nothing
                                // in this method makes it visible.
                                if (array.length() > 0) {
                                    noData.setVisibility(View.GONE);
                                }
                                for (int i = 0; i < array.length(); i++) {
                                    JSONObject temp = array.getJSONObject(i);
                                    String claimId = temp.getString("claimId"), approvedDealer, approvedEmployee;
                                    // Status codes map to labels: "0" to No, "1" to Approved, "2"
                                    // to Rejected, and any other value to an empty string. For
                                    // example, isApprovedByDealer "1" with isApprovedByEmployee
                                    // "0" gives a row showing Approved and No.
                                    switch (temp.getString("isApprovedByDealer")) {
                                        case "0":
                                            approvedDealer = "No";
                                            break;
                                        case "1":
                                            approvedDealer = "Approved";
                                            break;
                                        case "2":
                                            approvedDealer = "Rejected";
                                            break;
                                        default:
                                            approvedDealer = "";
                                            break;
                                    }
                                    switch (temp.getString("isApprovedByEmployee")) {
                                        case "0":
                                            approvedEmployee = "No";
                                            break;
                                        case "1":
                                            approvedEmployee = "Approved";
                                            break;
                                        case "2":
                                            approvedEmployee = "Rejected";
                                            break;
                                        default:
                                            approvedEmployee = "";
                                            break;
                                    }
                                    // getString throws if a key is missing, which stops the loop
                                    // and goes to the catch. Rows parsed before that stay in the
                                    // list.
                                    String projectName = temp.getString("projectName");
                                    String painterName = temp.getString("painterName");
                                    String dealerName = temp.getString("dealerName");
                                    String quantity = temp.getString("totalQuantity");
                                    String date = temp.getString("date");
                                    String points = temp.getString("totalPoints");
                                    claimsDataList.add(new PainterClaimsData(claimId, projectName, approvedDealer,
                                            approvedEmployee, painterName, dealerName, quantity, date, points));
                                }
                                // A single notify after the loop redraws the list with every
                                // parsed row.
                                adapter.notifyDataSetChanged();
                                pd.dismiss();
                            } else {
                                Utility.ShowLongNotification(DealerPainterDetails.this, response.getString("message"));
                                pd.dismiss();
                            }
                        } catch (Exception e) {
                            // Covers JSON and number-parsing failures with a generic message, and
                            // the dialog is still dismissed.
                            Utility.ShowLongNotification(DealerPainterDetails.this, "Please try again later.");
                            Log.e("Except", e.getMessage());
                            pd.dismiss();
                        }
                    }

                    @Override
                    public void onError(ANError anError) {
                        // Any network-level failure is reported as no connection. Retry just calls
                        // fetchList again, which clears the list and fetches anew.
                        Log.e("Error", String.valueOf(anError.getMessage()));
                        Snackbar.make(frame, "No internet connection!", Snackbar.LENGTH_LONG)
                                .setAction("Retry", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        fetchList();
                                    }
                                })
                                .setActionTextColor(Color.GREEN)
                                .show();
                        pd.dismiss();
                    }
                });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Back closes the screen, as the header's back button does.
        finish();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Fetching here rather than in onCreate refreshes the claims whenever the screen returns
        // to the foreground.
        fetchList();
    }
}
