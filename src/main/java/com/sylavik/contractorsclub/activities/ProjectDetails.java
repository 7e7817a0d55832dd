/*
 * Shows one project's claims and lets the user mark that project complete. onCreate reads the
 * stored token and id from the "userDetails" preferences and fills the header from intent extras.
 * initView wires the claim list, the back button and the completion dialog. onResume calls
 * fetchList, so the claim list is reloaded each time the screen comes back into view. Both server
 * calls send the token as a bearer header and treat a "code" of 10 as success, and the progress
 * dialog is shown before each request and dismissed on each outcome branch.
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
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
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

public class ProjectDetails extends AppCompatActivity {

    Button complete;
    SharedPreferences sharedpreferences;
    /**
     * Read once in onCreate; if no token was stored it is the empty default, and the requests
     * still go out with a bare "Bearer " header.
     */
    String token;
    /**
     * Made non-cancelable in onCreate, so the user cannot dismiss it while a request is running;
     * each response branch must dismiss it instead.
     */
    ProgressDialog pd;
    TextView title, address, totalClaim, approvedClaim, pendingClaim, noData;
    String employeeId, projectId;
    ExpandableHeightListView claimList;
    /**
     * Holds the rows the adapter shows; fetchList clears and refills it and then notifies the
     * adapter, and the row click handler indexes into it by position.
     */
    private ArrayList<ClaimsData> claimsDataList;
    private ClaimsListAdapter adapter;
    LinearLayout back;
    CoordinatorLayout frame;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_project_details);
        // Locks the screen to portrait for this activity.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        pd = new ProgressDialog(this);
        pd.setCancelable(false);
        pd.setMessage("Please wait...");
        sharedpreferences = getSharedPreferences("userDetails", Context.MODE_PRIVATE);
        token = sharedpreferences.getString("token", "");
        employeeId = sharedpreferences.getString("id", "");
        // Must run before the setText calls below, because it is what assigns the TextView fields;
        // calling it later would leave them null.
        initView();
        // Used as the path suffix of the claims request; if the extra is absent, string
        // concatenation turns the null into the text "null" in the URL.
        projectId = getIntent().getStringExtra("projectId");
        title.setText(getIntent().getStringExtra("projectName"));
        address.setText(getIntent().getStringExtra("projectAddress"));
        totalClaim.setText(getIntent().getStringExtra("totalClaim"));
        approvedClaim.setText(getIntent().getStringExtra("approvedClaim"));
        pendingClaim.setText(getIntent().getStringExtra("pendingClaim"));
        try {
            // The null check guards the equals call; only the exact value "else" hides the
            // completion button, and any other value leaves it visible.
            if (getIntent().getStringExtra("coming") != null) {
                if (getIntent().getStringExtra("coming").equals("else")) {
                    complete.setVisibility(View.GONE);
                }
            }
        } catch (Exception e) {
            Log.e("Exception", e.getMessage());
        }


    }

    public void initView() {
        back = findViewById(R.id.projectDetailsBack);
        frame = findViewById(R.id.activity_project_details);
        noData = findViewById(R.id.noDataProjectClaims);
        complete = findViewById(R.id.projectCompletedButton);
        // The list is created before the adapter so the adapter is built over this same, still
        // empty, list.
        claimsDataList = new ArrayList<>();
        title = findViewById(R.id.projectNameTitle);
        address = findViewById(R.id.projectAddress);
        totalClaim = findViewById(R.id.projectTotalClaimValue);
        approvedClaim = findViewById(R.id.projectApprovedClaimValue);
        pendingClaim = findViewById(R.id.projectPendingClaimValue);
        adapter = new ClaimsListAdapter(this, R.layout.claim_row, claimsDataList);
        claimList = findViewById(R.id.project_details_recycler);
        claimList.setAdapter(adapter);
        // The expandable list lays out all its rows at full height rather than scrolling on its
        // own.
        claimList.setExpanded(true);
        claimList.setFocusable(false);
        claimList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The clicked position is used directly as an index into claimsDataList, so the
                // list and the adapter rows must stay in the same order.
                Intent intent = new Intent(ProjectDetails.this, ClaimDetails.class);
                intent.putExtra("claimId", claimsDataList.get(position).getClaimId());
                intent.putExtra("painterName", claimsDataList.get(position).getPainterName());
                intent.putExtra("dealerName", claimsDataList.get(position).getDealerName());
                intent.putExtra("totalQuantity", claimsDataList.get(position).getQuantity());
                intent.putExtra("isApprovedByDealer", claimsDataList.get(position).getDealerApproved());
                intent.putExtra("isApprovedByEmployee", claimsDataList.get(position).getSalesApproved());
                intent.putExtra("date", claimsDataList.get(position).getDate());
                intent.putExtra("projectName", claimsDataList.get(position).getProjectName());
                // When this screen was opened with any "coming" extra, the claim screen receives
                // "else", whatever the value here was.
                if (getIntent().getStringExtra("coming") != null) {
                    intent.putExtra("coming", "else");
                }
                startActivity(intent);
            }
        });
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Opens a Yes/No dialog; only Yes can lead to the completion request.
        complete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(ProjectDetails.this);
                builder.setTitle("Mark as complete?");
                builder.setMessage("Is this project completed?");
                builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // Compares the totalClaim extra as text: "0" shows a notice and sends
                        // nothing, while a value such as "3" sends the completion request.
                        if (getIntent().getStringExtra("totalClaim").equals("0")) {
                            Utility.ShowLongNotification(ProjectDetails.this, "No claims in this project!");
                            dialog.dismiss();

                        } else {
                            // The dialog is shown before the body is built, so every branch of the
                            // response handlers below must dismiss it.
                            pd.show();
                            JSONObject jsonObj = new JSONObject();
                            try {
                                jsonObj.put("employeeId", employeeId);
                                jsonObj.put("projectId", projectId);
                                jsonObj.put("type", 2);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            // Sends a PUT with the JSON body to the completion endpoint,
                            // authorised with the stored token.
                            AndroidNetworking.put(ApiUtil.BASE_COMPLETE_PROJECT)
                                    .setPriority(Priority.HIGH)
                                    .addJSONObjectBody(jsonObj)
                                    .addHeaders("Content-Type", "application/json; charset=utf-8")
                                    .addHeaders("Authorization", "Bearer " + token)
                                    .build()
                                    .getAsJSONObject(new JSONObjectRequestListener() {
                                        @Override
                                        public void onResponse(JSONObject response) {
                                            try {
                                                Log.e("Response", response.toString());
                                                // The code arrives as a string and is parsed; "10"
                                                // finishes this activity, any other number shows the
                                                // server message, and a non-numeric or missing code
                                                // throws into the catch below.
                                                if (Integer.parseInt(response.getString("code")) == 10) {
                                                    Utility.ShowLongNotification(ProjectDetails.this, "Project completed.");
                                                    pd.dismiss();
                                                    finish();
                                                } else {
                                                    Utility.ShowLongNotification(ProjectDetails.this, response.getString("message"));
                                                    pd.dismiss();
                                                }
                                            } catch (Exception e) {
                                                Utility.ShowLongNotification(ProjectDetails.this, "Please try again later.");
                                                Log.e("Except", e.getMessage());
                                                pd.dismiss();
                                            }
                                        }

                                        @Override
                                        public void onError(ANError error) {
                                            Log.e("Error", String.valueOf(error.getMessage()));
                                            // Shows the raw error body from the failed request as
                                            // the notification text.
                                            Utility.ShowLongNotification(ProjectDetails.this, error.getErrorBody());
                                            pd.dismiss();
                                        }
                                    });

                        }
                    }
                });

                // No only closes the dialog; nothing is sent.
                builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                });
                builder.show();
            }
        });
    }

    /**
     * Reloads the claims for projectId, converting each JSON item into a ClaimsData row with
     * readable approval labels.
     */
    private void fetchList() {
        pd.show();
        // The list is cleared before the request and the adapter told at once, so after a
        // failure the screen shows no rows rather than the ones last drawn.
        claimsDataList.clear();
        adapter.notifyDataSetChanged();
        // The project id is appended straight onto the base URL, so the base must end where the id
        // belongs.
        AndroidNetworking.get(ApiUtil.BASE_GET_CLAIMS_BY_PROJECT + projectId)
                .setPriority(Priority.HIGH)
                .addHeaders("Content-Type", "application/json; charset=utf-8")
                .addHeaders("Authorization", "Bearer " + token)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            Log.e("Response", response.toString());
                            // Same success rule as the completion call: the "code" string must
                            // parse to 10.
                            if (Integer.parseInt(response.getString("code")) == 10) {
                                JSONArray data = response.getJSONArray("data");
                                // The empty-state view is only ever hidden here, never shown
                                // again, so once a non-empty result has hidden it, a later empty
                                // result leaves it hidden.
                                if (data.length() > 0) {
                                    noData.setVisibility(View.GONE);
                                }
                                for (int i = 0; i < data.length(); i++) {

                                    JSONObject claims = data.getJSONObject(i);

                                    String claimId, dealerApproved, salesApproved, painterName, dealerName, quantity, date, projectName, totalPoints;
                                    claimId = claims.getString("claimId");
                                    // Maps the dealer status code to a label: "0" gives "No", "1"
                                    // gives "Approved", "2" gives "Rejected", and any other value,
                                    // such as "3", gives an empty string.
                                    switch (claims.getString("isApprovedByDealer")) {
                                        case "0":
                                            dealerApproved = "No";
                                            break;
                                        case "1":
                                            dealerApproved = "Approved";
                                            break;
                                        case "2":
                                            dealerApproved = "Rejected";
                                            break;
                                        default:
                                            dealerApproved = "";
                                            break;
                                    }
                                    // Same mapping for the employee approval status, stored as
                                    // salesApproved.
                                    switch (claims.getString("isApprovedByEmployee")) {
                                        case "0":
                                            salesApproved = "No";
                                            break;
                                        case "1":
                                            salesApproved = "Approved";
                                            break;
                                        case "2":
                                            salesApproved = "Rejected";
                                            break;
                                        default:
                                            salesApproved = "";
                                            break;
                                    }
                                    painterName = claims.getString("painterName");
                                    dealerName = claims.getString("dealerName");
                                    quantity = claims.getString("totalQuantity");
                                    date = claims.getString("date");
                                    projectName = claims.getString("projectName");
                                    totalPoints = claims.getString("totalPoints");
                                    // The constructor takes the two approval labels after the
                                    // dealer name and before the quantity, which is not the order
                                    // the fields are read above.
                                    claimsDataList.add(new ClaimsData(claimId, painterName, dealerName, dealerApproved, salesApproved, quantity, date,
                                            projectName, totalPoints));

                                }
                                // The adapter is notified once, after the whole array is added,
                                // rather than once per row.
                                adapter.notifyDataSetChanged();
                                pd.dismiss();
                            } else {
                                Utility.ShowLongNotification(ProjectDetails.this, response.getString("message"));
                                pd.dismiss();
                            }
                        } catch (Exception e) {
                            Utility.ShowLongNotification(ProjectDetails.this, "Please try again later.");
                            Log.e("Except", e.getMessage());
                            pd.dismiss();
                        }
                    }

                    @Override
                    public void onError(ANError error) {
                        Log.e("Error", String.valueOf(error.getMessage()));
                        // Every request failure is reported as a lost connection; Retry calls
                        // fetchList again, which clears the list and re-sends the same request.
                        Snackbar.make(frame, "No internet connection!", Snackbar.LENGTH_LONG).setAction("Retry", new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                fetchList();
                            }
                        }).setActionTextColor(Color.GREEN).show();
                        pd.dismiss();
                    }
                });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on first display and on every return, for example after closing the claim details
        // screen, so the list reflects changes made there.
        fetchList();
    }

    @Override
    public void onBackPressed() {
        // Only delegates to the default behaviour, which finishes the activity.
        super.onBackPressed();
    }
}
