/*
 * Shows one claim from the values passed in its launch intent, lists the claim's items from the
 * server, and lets the user approve or reject the claim. onCreate reads the intent extras and the
 * saved token, then calls initView. initView binds the views and wires the back, approve and
 * reject buttons. The screen is then filled from the extras. Every onResume calls fetchList, which
 * refills the item list. The progress dialog pd, the token and claimId are shared by fetchList and
 * both decision requests.
 */
package com.sylavik.contractorsclub.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.github.paolorotolo.expandableheightlistview.ExpandableHeightListView;
import com.sylavik.contractorsclub.R;
import com.sylavik.contractorsclub.adapters.ItemsListAdapter;
import com.sylavik.contractorsclub.models.ItemsData;
import com.sylavik.contractorsclub.utils.ApiUtil;
import com.sylavik.contractorsclub.utils.Utility;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Only claimId and token from the fields below are used in requests. The remaining fields are
 * views bound in initView or the item list and its adapter.
 */
public class ClaimDetails extends AppCompatActivity {

    LinearLayout back;
    Button approve,reject;
    RelativeLayout frame;
    TextView title,noData,claim,painterName,dealerName,quantity,projectName,salesApproved,date;

    ExpandableHeightListView itemList;
    private ArrayList<ItemsData> itemDataList;
    private ItemsListAdapter adapter;

    SharedPreferences sharedpreferences;
    String claimId,token,id,employeeApproved;
    ProgressDialog pd;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_claim_details);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        pd = new ProgressDialog(ClaimDetails.this);
        pd.setCancelable(false);
        pd.setMessage("Please wait...");

        // The claim id is read once here and reused in every request this screen sends.
        claimId = getIntent().getStringExtra("claimId");

        sharedpreferences = getSharedPreferences("userDetails", Context.MODE_PRIVATE);
        token = sharedpreferences.getString("token", "");
        id = sharedpreferences.getString("id", "");

        // Holds the claim's current approval status. It decides below whether the approve and
        // reject buttons stay visible.
        employeeApproved = getIntent().getStringExtra("isApprovedByEmployee");
        // Must run before the lines below, because they use the view fields this method assigns.
        initView();

        // Only the exact string "No" keeps both buttons. Any other status, such as "Yes", hides
        // them so an already-decided claim cannot be sent again.
        if(employeeApproved.equals("No")){
            //do nothing
        }else{
            approve.setVisibility(View.GONE);
            reject.setVisibility(View.GONE);
        }


        // The title bar and the claim id row both show the same claimId extra.
        title.setText(getIntent().getStringExtra("claimId"));
        claim.setText(getIntent().getStringExtra("claimId"));
        painterName.setText(getIntent().getStringExtra("painterName"));
        dealerName.setText(getIntent().getStringExtra("dealerName"));
        quantity.setText(getIntent().getStringExtra("totalQuantity"));
        salesApproved.setText(getIntent().getStringExtra("isApprovedByEmployee"));
        projectName.setText(getIntent().getStringExtra("projectName"));
        date.setText(getIntent().getStringExtra("date"));


        // A "coming" extra of "else" hides the buttons even when the status is "No". A missing
        // extra (null) skips this check.
        try {
            if (getIntent().getStringExtra("coming") != null) {
                if(getIntent().getStringExtra("coming").equals("else")){
                    approve.setVisibility(View.GONE);
                    reject.setVisibility(View.GONE);
                }
            }
        } catch (Exception e){
            Log.e("Exception",e.getMessage());
        }

    }

    /**
     * Binds views, creates the item list and its adapter, and sets the click handlers. The approve
     * and reject handlers send the same request and differ only in the status value and the
     * messages.
     */
    public void initView() {
        back    = findViewById(R.id.claimDetailsBack);
        noData  = findViewById(R.id.noDataClaimDetails);
        title   = findViewById(R.id.claimDetailsTitle);
        claim   = findViewById(R.id.claimIdValue);
        painterName = findViewById(R.id.claimPainterNameValue);
        dealerName  = findViewById(R.id.claimDealerNameValue);
        quantity    = findViewById(R.id.claimTotalQuantityValue);
        projectName = findViewById(R.id.claimProjectNameValue);
        salesApproved = findViewById(R.id.claimSalesApprovedValue);
        date        = findViewById(R.id.claimPainterDateValue);

        frame        = findViewById(R.id.activity_claim_details);

        // fetchList clears and refills this same list object, then calls notifyDataSetChanged on
        // the adapter built from it.
        itemDataList = new ArrayList<>();
        adapter = new ItemsListAdapter(ClaimDetails.this, R.layout.item_row, itemDataList);

        itemList    = findViewById(R.id.claim_item_recycler);
        approve     = findViewById(R.id.approveClaimButton);
        reject      = findViewById(R.id.rejectClaimButton);

        itemList.setAdapter(adapter);
        // Lets the list take the height of all its rows instead of scrolling inside its own box.
        // setFocusable(false) keeps it from taking focus.
        itemList.setExpanded(true);
        itemList.setFocusable(false);

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ClaimDetails.this.finish();
            }
        });

        // A confirmation dialog comes first. The PUT request is sent only when the user taps
        // "Yes", and "No" just closes the dialog.
        approve.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog.Builder builder = new AlertDialog.Builder(ClaimDetails.this);
                builder.setTitle("Approve claim?");
                builder.setMessage("Do you want to approve this claim?");
                builder.setPositiveButton("Yes",new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // The progress dialog cannot be cancelled, so each response path below
                        // must dismiss it.
                        pd.show();

                        JSONObject jsonObj = new JSONObject();
                        try {
                            jsonObj.put("claimId", claimId);
                            // "1" marks the claim approved. The reject handler sends "2" instead,
                            // and both send type 1.
                            jsonObj.put("isApprovedByEmployee", "1");
                            jsonObj.put("type",1);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // PUT to the claim endpoint with the bearer token read from preferences in
                        // onCreate.
                        AndroidNetworking.put(ApiUtil.BASE_ADD_CLAIM)
                                .setPriority(Priority.HIGH)
                                .addJSONObjectBody(jsonObj)
                                .addHeaders("Content-Type", "application/json; charset=utf-8")
                                .addHeaders("Authorization", "Bearer " + token)
                                .build().getAsJSONObject(new JSONObjectRequestListener() {
                            @Override
                            public void onResponse(JSONObject response) {
                                try {
                                    Log.e("Response", response.toString());
                                    // The server's "code" field is read as a string and parsed,
                                    // and 10 means success. A non-numeric code throws
                                    // NumberFormatException and lands in the catch below, which
                                    // shows the retry-later text.
                                    if (Integer.parseInt(response.getString("code")) == 10) {
                                        Utility.ShowLongNotification(ClaimDetails.this, "Claim approved.");
                                        pd.dismiss();
                                        // On success the screen closes, so the user returns to the
                                        // screen that opened it.
                                        ClaimDetails.this.finish();
                                    } else {
                                        // Any other code keeps the screen open and shows the
                                        // server's own message.
                                        Utility.ShowLongNotification(ClaimDetails.this, response.getString("message"));
                                        pd.dismiss();
                                    }
                                } catch (Exception e) {
                                    Utility.ShowLongNotification(ClaimDetails.this, "Please try again later.");
                                    Log.e("Except", e.getMessage());
                                    pd.dismiss();
                                }

                            }

                            @Override
                            public void onError(ANError error) {
                                Log.e("Error", String.valueOf(error.getMessage()));
                                // Shows the raw error body from the failed request.
                                Utility.ShowLongNotification(ClaimDetails.this, error.getErrorBody());
                                pd.dismiss();
                            }
                        });

                    }
                });
                builder.setNegativeButton("No",new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.show();
            }
        });

        // Mirrors the approve handler, with status "2" and reject wording.
        reject.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog.Builder builder = new AlertDialog.Builder(ClaimDetails.this);
                builder.setTitle("Reject claim?");
                builder.setMessage("Do you want to reject this claim?");
                builder.setPositiveButton("Yes",new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        pd.show();

                        JSONObject jsonObj = new JSONObject();
                        try {
                            jsonObj.put("claimId", claimId);
                            jsonObj.put("isApprovedByEmployee", "2");
                            jsonObj.put("type",1);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        AndroidNetworking.put(ApiUtil.BASE_ADD_CLAIM)
                                .setPriority(Priority.HIGH)
                                .addJSONObjectBody(jsonObj)
                                .addHeaders("Content-Type", "application/json; charset=utf-8")
                                .addHeaders("Authorization", "Bearer " + token)
                                .build().getAsJSONObject(new JSONObjectRequestListener() {
                            @Override
                            public void onResponse(JSONObject response) {
                                try {
                                    Log.e("Response", response.toString());
                                    // Same success rule as approve: code 10 closes the screen, and
                                    // any other code shows the server message.
                                    if (Integer.parseInt(response.getString("code")) == 10) {
                                        Utility.ShowLongNotification(ClaimDetails.this, "Claim rejected.");
                                        pd.dismiss();
                                        ClaimDetails.this.finish();
                                    } else {
                                        Utility.ShowLongNotification(ClaimDetails.this, response.getString("message"));
                                        pd.dismiss();
                                    }
                                } catch (Exception e) {
                                    Utility.ShowLongNotification(ClaimDetails.this, "Please try again later.");
                                    Log.e("Except", e.getMessage());
                                    pd.dismiss();
                                }

                            }

                            @Override
                            public void onError(ANError error) {
                                Log.e("Error", String.valueOf(error.getMessage()));
                                Utility.ShowLongNotification(ClaimDetails.this, error.getErrorBody());
                                pd.dismiss();
                            }
                        });
                    }
                });
                builder.setNegativeButton("No",new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.show();
            }
        });
    }


    /**
     * Loads the claim's items with a GET to the item endpoint plus claimId, and rebuilds the list
     * from the "data" array.
     */
    private void fetchList() {
        pd.show();
        // The list is emptied before each request, so repeated onResume calls or retries do not
        // stack duplicate rows.
        itemDataList.clear();
        adapter.notifyDataSetChanged();

        /** Just API call to get the items and show in a list using Item Adapter*/
        AndroidNetworking.get(ApiUtil.BASE_GET_ITEM_BY_CLAIM+claimId)
                .setPriority(Priority.HIGH)
                .addHeaders("Content-Type", "application/json; charset=utf-8")
                .addHeaders("Authorization", "Bearer " + token)
                .build().getAsJSONObject(new JSONObjectRequestListener() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    Log.e("Response", response.toString());
                    if (Integer.parseInt(response.getString("code")) == 10) {

                        JSONArray data = response.getJSONArray("data");
                        // noData is hidden only when at least one item arrives, and nothing here
                        // shows it again.
                        if (data.length() > 0) {
                            noData.setVisibility(View.GONE);
                        }

                        /** Using for loop for multiple JSON array value*/
                        for (int i = 0; i < data.length(); i++) {
                            // Each element must contain all six keys. A missing key throws
                            // JSONException, which goes to the catch below.
                            JSONObject items = data.getJSONObject(i);
                            String itemId = items.getString("claimItemId");
                            String itemName = items.getString("itemName");
                            String quantity = items.getString("quantity");
                            String packSize = items.getString("packSize");
                            String total = items.getString("total");
                            String totalPoints = items.getString("totalPoints");

                            itemDataList.add(new ItemsData(itemId, itemName, quantity, packSize, total, totalPoints));
                        }

                        adapter.notifyDataSetChanged();
                        pd.dismiss();

                    } else {
                        Utility.ShowLongNotification(ClaimDetails.this, response.getString("message"));
                        pd.dismiss();
                    }

                } catch (Exception e) {
                    Utility.ShowLongNotification(ClaimDetails.this, "Please try again later.");
                    Log.e("Except", e.getMessage());
                    pd.dismiss();
                }
            }

            @Override
            public void onError(ANError error) {
                Log.e("Error", String.valueOf(error.getMessage()));
                // On a network error a Snackbar offers Retry. Retry calls fetchList again, which
                // clears the list and repeats the request.
                Snackbar.make(ClaimDetails.this.frame, "No internet connection!", Snackbar.LENGTH_LONG)
                        .setAction("Retry", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    fetchList();
                                }
                            }).setActionTextColor(Color.GREEN).show();
                pd.dismiss();
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Calls finish() after the default back handling, which already closes the screen.
        ClaimDetails.this.finish();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on first start and on every return to this screen, so the item list is reloaded
        // each time.
        fetchList();
    }
}
