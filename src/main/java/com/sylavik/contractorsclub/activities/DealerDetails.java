/*
 * Shows one dealer's header details, taken from the launching intent, and lists that dealer's
 * claims fetched from the server. onCreate reads the bearer token from the "userDetails"
 * preferences and binds the views through initView. onResume then calls fetchList each time the
 * screen comes to the front, so the list reloads after returning from ClaimDetails. fetchList and
 * resetPassword share one non-cancelable progress dialog, shown before each request and dismissed
 * on every response, parse-failure and error path. The reset icon leads through a popup menu and a
 * Yes/No confirmation before resetPassword sends the dealer code to the server.
 */
package com.sylavik.contractorsclub.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.PopupMenu;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.github.paolorotolo.expandableheightlistview.ExpandableHeightListView;
import com.sylavik.contractorsclub.R;
import com.sylavik.contractorsclub.adapters.ClaimsListAdapter;
import com.sylavik.contractorsclub.models.ClaimsData;
import com.sylavik.contractorsclub.utils.ApiUtil;
import com.sylavik.contractorsclub.utils.Utility;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DealerDetails extends AppCompatActivity {
    /**
     * Header views are filled once from intent extras in onCreate; noData is a placeholder that
     * fetchList hides when claims arrive.
     */
    TextView dealerIdent,dealerName,mobile,totalClaim,approvedClaim,pendingClaim,noData;
    ExpandableHeightListView claimList;
    ProgressDialog pd;
    SharedPreferences sharedpreferences;
    /**
     * token authorises both requests, code is sent as userName in resetPassword, and dealerId is
     * appended to the claims URL in fetchList.
     */
    String token,id,code,dealerId;
    private ClaimsListAdapter adapter;
    /**
     * Backing list shared with the adapter; fetchList clears and refills it in place, so the
     * adapter keeps the same reference and notifyDataSetChanged is enough to redraw.
     */
    private ArrayList<ClaimsData> claimsDataList;
    CoordinatorLayout frame;
    LinearLayout back;
    ImageView reset;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dealer_details);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        pd = new ProgressDialog(this);
        // Being non-cancelable, the dialog stays up until a request callback dismisses it.
        pd.setCancelable(false);
        pd.setMessage("Please wait...");
        sharedpreferences = getSharedPreferences("userDetails", Context.MODE_PRIVATE);

        // Missing values fall back to empty strings, so an absent token still yields an
        // "Authorization" header of just "Bearer ".
        token = sharedpreferences.getString("token","");
        id = sharedpreferences.getString("id","");

        // Must run before the setText calls below, which use the views it looks up.
        initView();

        // code and the dealerIdent text both come from the same "dealerCode" extra.
        code = getIntent().getStringExtra("dealerCode");
        dealerName.setText(getIntent().getStringExtra("dealerName"));
        dealerIdent.setText(getIntent().getStringExtra("dealerCode"));
        mobile.setText(getIntent().getStringExtra("mobile"));
        totalClaim.setText(getIntent().getStringExtra("totalClaim"));
        approvedClaim.setText(getIntent().getStringExtra("approvedClaim"));
        pendingClaim.setText(getIntent().getStringExtra("pendingClaim"));
        dealerId = getIntent().getStringExtra("dealerId");

        reset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PopupMenu popup = new PopupMenu(DealerDetails.this, reset);
                // The listener below does not check which item was clicked, so every item of the
                // reset menu opens the same confirmation.
                popup.getMenuInflater().inflate(R.menu.reset, popup.getMenu());
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    public boolean onMenuItemClick(MenuItem item) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(DealerDetails.this);
                        builder.setTitle("Reset Password?");
                        builder.setMessage("Do you want to reset this dealer's password?");
                        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // Only "Yes" sends the request; "No" just closes the dialog.
                                resetPassword();
                            }
                        });
                        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        builder.show();
                        return false;
                    }
                });
                popup.show();

            }
        });




    }
    /**
     * Looks up the views and wires the adapter and click handlers; it also creates claimsDataList,
     * so fetchList and the item listener depend on it having run first.
     */
    public void initView(){
        back = findViewById(R.id.dealerDetailsBack);
        noData = findViewById(R.id.noDataDealerClaims);
        reset = findViewById(R.id.resetDealerPassword);
        dealerIdent = findViewById(R.id.dealerID);
        dealerName = findViewById(R.id.dealerNameTitle);
        mobile = findViewById(R.id.dealerMobile);
        frame = findViewById(R.id.activity_dealer_details);
        totalClaim = findViewById(R.id.dealerTotalClaimValue);
        approvedClaim = findViewById(R.id.dealerApprovedClaimValue);
        pendingClaim = findViewById(R.id.dealerPendingClaimValue);
        claimsDataList = new ArrayList<>();
        adapter = new ClaimsListAdapter(this,R.layout.claim_row,claimsDataList);
        claimList = findViewById(R.id.dealer_details_recycler);
        claimList.setAdapter(adapter);
        // Expanded mode sizes the list to all of its rows instead of letting it scroll on its own.
        claimList.setExpanded(true);
        claimList.setFocusable(false);
        claimList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, final int position, long id) {
                Intent intent = new Intent(DealerDetails.this,ClaimDetails.class);
                intent.putExtra("claimId",claimsDataList.get(position).getClaimId());
                intent.putExtra("painterName",claimsDataList.get(position).getPainterName());
                intent.putExtra("dealerName",claimsDataList.get(position).getDealerName());
                intent.putExtra("totalQuantity",claimsDataList.get(position).getQuantity());
                intent.putExtra("isApprovedByDealer",claimsDataList.get(position).getDealerApproved());
                intent.putExtra("isApprovedByEmployee",claimsDataList.get(position).getSalesApproved());
                intent.putExtra("date",claimsDataList.get(position).getDate());
                intent.putExtra("projectName",claimsDataList.get(position).getProjectName());
                startActivity(intent);
            }
        });

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });


    }
    private void fetchList(){
        pd.show();
        // Clearing first keeps repeated calls from onResume or the Retry action from duplicating
        // rows.
        claimsDataList.clear();
        AndroidNetworking.get(ApiUtil.BASE_GET_CLAIMS_BY_DEALER + dealerId)
                .setPriority(Priority.HIGH)
                .addHeaders("Content-Type", "application/json; charset=utf-8")
                .addHeaders("Authorization", "Bearer " + token)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            Log.e("Response", response.toString());
                            // A "code" of 10 counts as success; any other number shows the
                            // server's "message". A non-numeric code throws NumberFormatException,
                            // which the catch below handles.
                            if (Integer.parseInt(response.getString("code")) == 10) {
                                JSONArray data = response.getJSONArray("data");
                                // The placeholder is hidden when at least one claim arrives; an
                                // empty array leaves its visibility as it was.
                                if(data.length() > 0){
                                    noData.setVisibility(View.GONE);
                                }
                                for(int i = 0;i<data.length();i++){
                                    JSONObject claims = data.getJSONObject(i);
                                    String claimId = claims.getString("claimId");
                                    String dealerApproved = "";
                                    // Maps the dealer status code to display text: "0" becomes
                                    // "No", "1" "Approved", "2" "Rejected", and any other value
                                    // keeps the empty string. For example,
                                    // "isApprovedByDealer":"2" yields "Rejected".
                                    switch(claims.getString("isApprovedByDealer")){
                                        case "0":
                                            dealerApproved = "No";
                                            break;
                                        case "1":
                                            dealerApproved = "Approved";
                                            break;
                                        case "2":
                                            dealerApproved = "Rejected";
                                            break;
                                    }
                                    String salesApproved = "";
                                    // Same mapping as above, applied to the employee approval
                                    // code.
                                    switch(claims.getString("isApprovedByEmployee")){
                                        case "0":
                                            salesApproved = "No";
                                            break;
                                        case "1":
                                            salesApproved = "Approved";
                                            break;
                                        case "2":
                                            salesApproved = "Rejected";
                                            break;
                                    }
                                    String painterName = claims.getString("painterName");
                                    String dealerName = claims.getString("dealerName");
                                    String quantity = claims.getString("totalQuantity");
                                    String date = claims.getString("date");
                                    String projectName = claims.getString("projectName");
                                    String totalPoints = claims.getString("totalPoints");
                                    // Any missing key makes getString throw JSONException, which
                                    // ends the loop and lands in the catch below.
                                    claimsDataList.add(new ClaimsData(claimId,painterName,dealerName,dealerApproved,salesApproved,quantity,date,projectName,totalPoints));
                                }
                                adapter.notifyDataSetChanged();
                                pd.dismiss();
                            } else {
                                Utility.ShowLongNotification(DealerDetails.this, response.getString("message"));
                                pd.dismiss();
                            }
                        }catch (Exception e){
                            Utility.ShowLongNotification(DealerDetails.this, "Please try again later.");
                            Log.e("Except", e.getMessage());
                            pd.dismiss();
                        }
                    }

                    @Override
                    public void onError(ANError error) {
                        Log.e("Error", String.valueOf(error.getMessage()));

                        // Every request error shows the same message whatever its cause; Retry
                        // calls fetchList again, which clears and reloads the list.
                        Snackbar.make(frame, "No internet connection!", Snackbar.LENGTH_LONG)
                                .setAction("Retry"               , new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        fetchList();

                                    }
                                }).setActionTextColor(Color.GREEN).show();
                        pd.dismiss();

                    }
                });
        // Runs as soon as the request is queued, before any response, so the list redraws empty
        // while the request is pending.
        adapter.notifyDataSetChanged();
    }
    /**
     * Sends a PUT whose body holds fixed "type" and "userType" values of "2" and the dealer code
     * from the intent as "userName", authorised with the same bearer token as fetchList.
     */
    public void resetPassword(){
        pd.show();
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("type", "2");
            jsonObj.put("userType", "2");
            jsonObj.put("userName", code);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        AndroidNetworking.put(ApiUtil.BASE_RESET_PASSWORD)
                .setPriority(Priority.HIGH)
                .addHeaders("Content-Type", "application/json; charset=utf-8")
                .addHeaders("Authorization", "Bearer " + token)
                .addJSONObjectBody(jsonObj)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            Log.e("Response", response.toString());
                            // Uses the same success rule as fetchList: a numeric "code" of 10,
                            // otherwise the server's message is shown.
                            if (Integer.parseInt(response.getString("code")) == 10) {
                                Utility.ShowLongNotification(DealerDetails.this, "Mobile number has been set as the password.");
                                pd.dismiss();
                            } else {
                                Utility.ShowLongNotification(DealerDetails.this, response.getString("message"));
                                pd.dismiss();
                            }
                        }catch (Exception e){
                            Utility.ShowLongNotification(DealerDetails.this, "Please try again later.");
                            Log.e("Except", e.getMessage());
                            pd.dismiss();
                        }
                    }
                    @Override
                    public void onError(ANError error) {
                        Log.e("Error", String.valueOf(error.getMessage()));

                        // Retry repeats the reset directly, without showing the confirmation
                        // dialog again.
                        Snackbar.make(frame, "No internet connection!", Snackbar.LENGTH_LONG)
                                .setAction("Retry"               , new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        resetPassword();

                                    }
                                }).setActionTextColor(Color.GREEN).show();
                        pd.dismiss();
                    }
                });
    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }
    @Override
    public void onResume(){
        super.onResume();
        // Triggers the claims load on first start, just after onCreate, and again on every return
        // to this screen.
        fetchList();
    }

}
