/*
 * Shows one claim. Its header fields all come from the launching intent, while its item list is
 * fetched from the server each time the screen resumes. fetchList clears the shared itemDataList,
 * refills it from the response and notifies the adapter bound in initView. Approve and Reject go
 * through confirm, whose Yes calls decide; a code-10 reply closes the screen, and any other reply
 * leaves it open for another try. Both requests use the token from the userDetails preferences and
 * a progress dialog that can't be cancelled, which every callback dismisses.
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
 * The dealer's view of one painter's claim: its details and items, and, while the dealer has not
 * decided it, Approve and Reject (claims.php PUT with isApprovedByDealer "1" or "2", type 2).
 */
public class DealerClaimDetails extends AppCompatActivity {

    LinearLayout back;
    Button approve, reject;
    RelativeLayout frame;
    TextView title, noData, claim, painterName, dealerName, quantity, projectName, dealerApproved, salesApproved, date;

    ExpandableHeightListView itemList;
    /**
     * The adapter holds this list, and fetchList refills it in place. Assigning a new list here
     * would leave the adapter showing the old one.
     */
    private ArrayList<ItemsData> itemDataList;
    private ItemsListAdapter adapter;

    SharedPreferences sharedpreferences;
    String claimId, token;
    ProgressDialog pd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dealer_claim_details);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        pd = new ProgressDialog(DealerClaimDetails.this);
        pd.setCancelable(false);
        pd.setMessage("Please wait...");

        // claimId goes into the item URL, the decision body and the title. It is null if the
        // launcher leaves it out.
        claimId = getIntent().getStringExtra("claimId");

        sharedpreferences = getSharedPreferences("userDetails", Context.MODE_PRIVATE);
        token = sharedpreferences.getString("token", "");

        // initView must run before the buttons and text views below are touched.
        initView();

        // The buttons stay only when isApprovedByDealer is exactly "No". A missing extra hides
        // them too, since "No".equals(null) is false.
        if (!"No".equals(getIntent().getStringExtra("isApprovedByDealer"))) {
            approve.setVisibility(View.GONE);
            reject.setVisibility(View.GONE);
        }

        title.setText(claimId);
        claim.setText(claimId);
        painterName.setText(getIntent().getStringExtra("painterName"));
        dealerName.setText(getIntent().getStringExtra("dealerName"));
        quantity.setText(getIntent().getStringExtra("totalQuantity"));
        dealerApproved.setText(getIntent().getStringExtra("isApprovedByDealer"));
        salesApproved.setText(getIntent().getStringExtra("isApprovedByEmployee"));
        projectName.setText(getIntent().getStringExtra("projectName"));
        date.setText(getIntent().getStringExtra("date"));
    }

    public void initView() {
        back = findViewById(R.id.dealerClaimDetailsBack);
        noData = findViewById(R.id.noDataDealerClaimDetails);
        title = findViewById(R.id.dealerClaimDetailsTitle);
        claim = findViewById(R.id.dealerClaimIdValue);
        painterName = findViewById(R.id.dealerClaimPainterNameValue);
        dealerName = findViewById(R.id.dealerClaimDealerNameValue);
        quantity = findViewById(R.id.dealerClaimTotalQuantityValue);
        projectName = findViewById(R.id.dealerClaimProjectNameValue);
        dealerApproved = findViewById(R.id.dealerClaimDealerApprovedValue);
        salesApproved = findViewById(R.id.dealerClaimSalesApprovedValue);
        date = findViewById(R.id.dealerClaimDateValue);
        frame = findViewById(R.id.activity_dealer_claim_details);

        itemDataList = new ArrayList<>();
        adapter = new ItemsListAdapter(DealerClaimDetails.this, R.layout.item_row, itemDataList);
        itemList = findViewById(R.id.dealer_claim_item_recycler);
        itemList.setAdapter(adapter);
        // Expanded mode makes the list measure all its rows, so it is sized to its full content
        // inside the screen's layout.
        itemList.setExpanded(true);
        itemList.setFocusable(false);

        approve = findViewById(R.id.approveDealerClaimButton);
        reject = findViewById(R.id.rejectDealerClaimButton);

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DealerClaimDetails.this.finish();
            }
        });

        approve.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                confirm("Approve claim?", "Do you want to approve this claim?", "1", "Claim approved.");
            }
        });

        reject.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                confirm("Reject claim?", "Do you want to reject this claim?", "2", "Claim rejected.");
            }
        });
    }

    /**
     * Asks before sending the dealer's decision ("1" approves, "2" rejects).
     */
    private void confirm(String dialogTitle, String message, final String decision, final String done) {
        AlertDialog.Builder builder = new AlertDialog.Builder(DealerClaimDetails.this);
        builder.setTitle(dialogTitle);
        builder.setMessage(message);
        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Only Yes sends anything. No just closes the dialog, and the claim is unchanged.
                decide(decision, done);
            }
        });
        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    /**
     * Sends a PUT to the claim endpoint. On code 10 it shows the done text and closes the screen;
     * any other code shows the server's message, and the buttons stay so the dealer can try again.
     */
    private void decide(String decision, final String done) {
        pd.show();
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("claimId", claimId);
            jsonObj.put("isApprovedByDealer", decision);
            // type is put as the number 2, while the decision goes in as a string.
            jsonObj.put("type", 2);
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
                    if (Integer.parseInt(response.getString("code")) == 10) {
                        Utility.ShowLongNotification(DealerClaimDetails.this, done);
                        pd.dismiss();
                        DealerClaimDetails.this.finish();
                    } else {
                        Utility.ShowLongNotification(DealerClaimDetails.this, response.getString("message"));
                        pd.dismiss();
                    }
                } catch (Exception e) {
                    Utility.ShowLongNotification(DealerClaimDetails.this, "Please try again later.");
                    Log.e("Except", e.getMessage());
                    pd.dismiss();
                }
            }

            @Override
            public void onError(ANError error) {
                Log.e("Error", String.valueOf(error.getMessage()));
                // Shows the server's error body as is. Unlike fetchList, there is no Retry here.
                Utility.ShowLongNotification(DealerClaimDetails.this, error.getErrorBody());
                pd.dismiss();
            }
        });
    }

    /**
     * Called from every onResume, so the items are reloaded each time the screen comes back.
     */
    private void fetchList() {
        pd.show();
        // Emptied before each reload so rows from an earlier onResume are not added a second time.
        itemDataList.clear();

        AndroidNetworking.get(ApiUtil.BASE_GET_ITEM_BY_CLAIM + claimId)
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
                        // noData is only ever hidden here; an empty array leaves it as the layout
                        // set it.
                        if (data.length() > 0) {
                            noData.setVisibility(View.GONE);
                        }
                        for (int i = 0; i < data.length(); i++) {
                            JSONObject items = data.getJSONObject(i);
                            // Each row needs all six fields as strings; if one is missing,
                            // getString throws and the loop ends in the catch below.
                            itemDataList.add(new ItemsData(items.getString("claimItemId"), items.getString("itemName"),
                                    items.getString("quantity"), items.getString("packSize"), items.getString("total"),
                                    items.getString("totalPoints")));
                        }
                        adapter.notifyDataSetChanged();
                        pd.dismiss();
                    } else {
                        Utility.ShowLongNotification(DealerClaimDetails.this, response.getString("message"));
                        pd.dismiss();
                    }
                } catch (Exception e) {
                    Utility.ShowLongNotification(DealerClaimDetails.this, "Please try again later.");
                    Log.e("Except", e.getMessage());
                    pd.dismiss();
                }
            }

            @Override
            public void onError(ANError error) {
                Log.e("Error", String.valueOf(error.getMessage()));
                Snackbar.make(frame, "No internet connection!", Snackbar.LENGTH_LONG)
                        .setAction("Retry", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Retry repeats the whole reload, including clearing the list and
                                // showing the dialog.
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
        // Runs on the first display too, since onResume follows onCreate, and again after
        // returning from any other screen.
        fetchList();
    }
}
