/*
 * Shows one painter claim: the header fields come from the launching intent's extras, and the
 * claim's item rows are loaded from the server each time the screen resumes. onCreate reads the
 * stored token, calls initView to bind the views and create the item list with its adapter, then
 * fills the text views. onResume calls fetchList, which clears itemDataList, sends an
 * authenticated GET for claimId and refills the list from the response's "data" array. The
 * progress dialog is shown when each fetch starts, and each callback branch calls dismiss on it.
 */
package com.sylavik.contractorsclub.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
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
import org.json.JSONObject;

public class PainterClaimDetails extends AppCompatActivity {
    SharedPreferences sharedpreferences;
    /**
     * token and id come from the "userDetails" preferences, and claimId comes from the intent;
     * fetchList appends claimId to the item URL.
     */
    String token, id, claimId, employeeApproved;
    ProgressDialog pd;
    LinearLayout back;
    ExpandableHeightListView itemList;
    TextView noData, title, claim, dealerName, quantity, salesApproved, projectName, date;

    /**
     * Rows backing the list view; fetchList empties and refills this same list in place and then
     * calls notifyDataSetChanged.
     */
    private ArrayList<ItemsData> itemDataList;
    private ItemsListAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_painter_claim_details);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        pd = new ProgressDialog(this);
        // Not cancelable, so the dialog stays up until a network callback dismisses it.
        pd.setCancelable(false);
        pd.setMessage("Please wait...");

        // This must be set before onResume runs, because fetchList builds its URL from it; an
        // absent extra is null, and string concatenation turns it into the text "null".
        claimId = getIntent().getStringExtra("claimId");

        sharedpreferences = getSharedPreferences("userDetails", Context.MODE_PRIVATE);
        // The default is an empty string when no token is stored, which sends the header "Bearer "
        // with nothing after it.
        token = sharedpreferences.getString("token", "");
        id = sharedpreferences.getString("id", "");

        employeeApproved = getIntent().getStringExtra("isApprovedByEmployee");

        // initView assigns the TextViews, so it must run before the setText calls below, or they
        // would throw NullPointerException.
        initView();

        // The title and the claim field both show the claim id.
        title.setText(getIntent().getStringExtra("claimId"));
        claim.setText(getIntent().getStringExtra("claimId"));
        dealerName.setText(getIntent().getStringExtra("dealerName"));
        quantity.setText(getIntent().getStringExtra("totalQuantity"));
        salesApproved.setText(getIntent().getStringExtra("isApprovedByEmployee"));
        projectName.setText(getIntent().getStringExtra("projectName"));
        date.setText(getIntent().getStringExtra("date"));
    }

    public void initView(){
        back = findViewById(R.id.painterClaimDetailsBack);

        noData = findViewById(R.id.noDataPainterClaimDetails);
        title = findViewById(R.id.painterClaimDetailsTitle);
        claim = findViewById(R.id.painterClaimIdValue);
        dealerName = findViewById(R.id.painterClaimDealerNameValue);
        quantity = findViewById(R.id.painterClaimTotalQuantityValue);
        salesApproved = findViewById(R.id.painterClaimSalesApprovedValue);
        projectName = findViewById(R.id.painterClaimProjectNameValue);
        date = findViewById(R.id.painterClaimDealerDateValue);

        itemDataList = new ArrayList<>();
        // The adapter is built over itemDataList, which is why fetchList can change the list and
        // only notify the adapter.
        adapter = new ItemsListAdapter(this, R.layout.item_row, itemDataList);

        itemList = findViewById(R.id.claim_item_recycler_painter);
        itemList.setAdapter(adapter);
        // Expanded mode makes the list take the full height of its rows instead of scrolling on
        // its own.
        itemList.setExpanded(true);
        itemList.setFocusable(false);

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PainterClaimDetails.this.finish();
            }
        });
    }

    /**
     * Clearing first means a second resume replaces the rows instead of appending duplicates.
     */
    private void fetchList() {
        pd.show();
        itemDataList.clear();
        adapter.notifyDataSetChanged();
        Log.e("Painter Claim", ApiUtil.BASE_GET_ITEM_BY_CLAIM + claimId);
        AndroidNetworking.get(ApiUtil.BASE_GET_ITEM_BY_CLAIM + claimId)
                .setPriority(Priority.HIGH)
                .addHeaders("Content-Type", "application/json; charset=utf-8")
                .addHeaders("Authorization", "Bearer " + token)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            Log.e("Response", response.toString());
                            // The code arrives as a string and only 10 counts as success; for
                            // example {"code":"10","data":[...]} fills the list,
                            // {"code":"5","message":"x"} shows "x", and a non-numeric code throws
                            // NumberFormatException into the catch block.
                            if (Integer.parseInt(response.getString("code")) == 10) {

                                JSONArray data = response.getJSONArray("data");

                                // The empty-state label is hidden only when at least one item came
                                // back.
                                if (data.length() > 0)
                                    noData.setVisibility(TextView.GONE);

                                for (int i = 0; i < data.length(); i++) {
                                    JSONObject items = data.getJSONObject(i);

                                    // getString throws JSONException for any missing key, which
                                    // jumps to the catch block and shows the generic message.
                                    String itemId = items.getString("claimItemId");
                                    String itemName = items.getString("itemName");
                                    String quantity = items.getString("quantity");
                                    String packSize = items.getString("packSize");
                                    String total = items.getString("total");
                                    String totalPoints = items.getString("totalPoints");

                                    itemDataList.add(new ItemsData(itemId, itemName, quantity, packSize,
                                            total, totalPoints));

                                }
                                adapter.notifyDataSetChanged();
                                pd.dismiss();
                            } else {
                                Utility.ShowLongNotification(PainterClaimDetails.this, response.getString("message"));
                                pd.dismiss();
                            }
                        } catch (Exception e) {
                            Utility.ShowLongNotification(PainterClaimDetails.this, "Please try again later.");
                            Log.e("Except", e.getMessage());
                            pd.dismiss();
                        }
                    }

                    @Override
                    public void onError(ANError error) {
                        Log.e("Error", String.valueOf(error.getMessage()));

                        Utility.ShowLongNotification(PainterClaimDetails.this, "Please try again later.");
                        pd.dismiss();
                    }
                });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    /**
     * Runs after onCreate and whenever the user returns here, so the items are reloaded on every
     * resume.
     */
    @Override
    public void onResume() {
        super.onResume();
        fetchList();
    }
}
