/*
 * Shows the signed-in user's claims in a list and opens the matching detail screen when one is
 * tapped. The stored user type decides which list: "1" requests the self-claim list and "6" the
 * approval list. onResume repeats that request each time the screen comes back to the foreground.
 * callApiSelfClaimList posts the request, and convertToList turns the JSON array into
 * UpCountryClaimsData objects with Gson and installs a fresh adapter whose click listener calls
 * navigateToClaimDetail. The sort icon opens a popup whose choices request the same list again
 * with a claim-type filter.
 */
package com.sylavik.contractorsclub.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONArrayRequestListener;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sylavik.contractorsclub.R;
import com.sylavik.contractorsclub.adapters.IClaimHistoryListener;
import com.sylavik.contractorsclub.adapters.UpCountryClaimAdapter;
import com.sylavik.contractorsclub.common.DividerItemDecoration;
import com.sylavik.contractorsclub.common.PreferenceManager;
import com.sylavik.contractorsclub.models.UpCountryClaimsData;
import com.sylavik.contractorsclub.utils.ApiUtil;
import com.sylavik.contractorsclub.utils.Utility;

import java.lang.reflect.Type;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ClaimHistoryListActivity extends AppCompatActivity implements View.OnClickListener {

    private TextView vTvTitle;
    private Toolbar toolbar;
    private RecyclerView ClaimListView;
    private LinearLayout vIvSorting,layClaimHistory;
    private String mUserName;
    private String mType;
    private String claimType;
    private String token;
    private ProgressDialog mProgressDialogue;
    /**
     * Filter sent by onResume, passed to the server as the literal "none", so each return to this
     * screen drops any filter picked from the popup.
     */
    private String mFilter = "none";
    /**
     * Last filter chosen in the popup; only the popup assigns it, and onResume does not reuse it.
     */
    private String filter;
    private List<UpCountryClaimsData> claimsData;
    private String TAG = getClass().getSimpleName();
    private IClaimHistoryListener iClaimHistoryListener;
    private UpCountryClaimAdapter upCountryClaimAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_claim_history);
        initView();

        vTvTitle.setText(R.string.claim_history);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null)
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        // Not cancelable, so the user cannot dismiss it; it closes only through the dismiss calls
        // in the request callbacks.
        mProgressDialogue = new ProgressDialog(this);
        mProgressDialogue.setCancelable(false);
        mProgressDialogue.setMessage("Please wait...");
        // Username, type and token are read once here; onResume and every request use these cached
        // values, and the token goes into the Bearer header.
        mUserName = PreferenceManager.getInstance().getUserName();
        mType = PreferenceManager.getInstance().getUserType();
        token = PreferenceManager.getInstance().getUserToken();

        ClaimListView.setHasFixedSize(true);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getApplicationContext());
        ClaimListView.setLayoutManager(layoutManager);
        ClaimListView.setItemAnimator(new DefaultItemAnimator());
        ClaimListView.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL));

        vIvSorting.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // For a user type other than "1" or "6", no request is sent, claimType stays unset and the
        // list stays empty.
        if (mType.equals("1")) {
            claimType = "selfClaimList";
            callApiSelfClaimList(mFilter, claimType);
        } else if (mType.equals("6")) {
            claimType = "approvalList";
            callApiSelfClaimList(mFilter, claimType);
        }
    }

    final void navigateToClaimDetail(UpCountryClaimsData upCountryClaimsData, int position) {

        // This local variable hides the claimType field: here it holds the claim's own type, not
        // the list type. A claim type not listed below does nothing on tap.
        String claimType = upCountryClaimsData.getClaim_type();
        switch (claimType) {

            case "newTravel":
                // An approved new-travel claim also finishes this activity after opening its
                // detail, so pressing back on the detail screen does not return here. Other
                // statuses keep this list on the back stack.
                if (upCountryClaimsData.getStatus().equals("approved")) {
                    Intent newIntent = new Intent(this, NewClaimDetailsActivity.class);
                    // Each detail activity receives the claim under a key taken from a string
                    // resource, so the receiving activity has to read it with the same resource.
                    newIntent.putExtra(getString(R.string.new_travel), upCountryClaimsData);
                    startActivity(newIntent);
                    finish();
                } else {
                    Intent newIntent = new Intent(this, NewClaimDetailsActivity.class);
                    newIntent.putExtra(getString(R.string.new_travel), upCountryClaimsData);
                    startActivity(newIntent);
                }
                break;

            case "localConveyance":
                Intent localIntent = new Intent(this, LocalClaimDetailsActivity.class);
                localIntent.putExtra(getString(R.string.local_conveyance), upCountryClaimsData);
                startActivity(localIntent);
                break;

            case "foodExpense":
                Intent foodIntent = new Intent(this, FoodClaimDetailsActivity.class);
                foodIntent.putExtra(getString(R.string.food_expense), upCountryClaimsData);
                startActivity(foodIntent);
                break;

            case "lodging":
                Intent lodgingIntent = new Intent(this, LodgingClaimDetailsActivity.class);
                lodgingIntent.putExtra(getString(R.string.lodging), upCountryClaimsData);
                startActivity(lodgingIntent);
                break;
        }
    }

    private void initView() {
        vTvTitle = findViewById(R.id.claimListNameToolbar);
        toolbar = findViewById(R.id.claimListToolbar);
        ClaimListView = findViewById(R.id.claimListView);
        vIvSorting = findViewById(R.id.image_sort);
        layClaimHistory = findViewById(R.id.lay_claim_history);
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }



    private void showPopUP() {

        PopupMenu popup = new PopupMenu(this, vIvSorting);
        popup.getMenuInflater().inflate(R.menu.claim_filter, popup.getMenu());
        // Each option sets filter and requests again with the current claimType. Returning true
        // marks the click as handled for every item, including ones not listed.
        popup.setOnMenuItemClickListener((MenuItem item) -> {
            switch (item.getItemId()) {
                case R.id.new_travel:
                    filter = "newTravel";
                    callApiSelfClaimList(filter, claimType);
                    break;

                case R.id.local_conveyance:
                    filter = "localConveyance";
                    callApiSelfClaimList(filter, claimType);
                    break;

                case R.id.food_expense:
                    filter = "foodExpense";
                    callApiSelfClaimList(filter, claimType);
                    break;

                case R.id.lodging:
                    filter = "lodging";
                    callApiSelfClaimList(filter, claimType);
                    break;
            }
            return true;
        });
        popup.show();

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.image_sort:
                showPopUP();
                break;
        }
    }

    public void callApiSelfClaimList(String filter, String claimType) {
        // A JSONException from put is only logged, and the request is still sent with whatever
        // fields were added before it.
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("controller", "approval");
            jsonObj.put("claim_type", claimType);
            jsonObj.put("userName", mUserName);
            jsonObj.put("type", mType);
            jsonObj.put("filter", filter);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Shown before the call and dismissed in each of the three outcomes below: successful
        // parse, failure during parsing, and network error.
        mProgressDialogue.show();
        Log.d("REQUEST", "POST" + jsonObj);
        AndroidNetworking.post(ApiUtil.BASE_SELF_CLAIM_LIST)
                .setPriority(Priority.HIGH)
                .addJSONObjectBody(jsonObj)
                .addHeaders("Content-Type", "application/json; charset=utf-8")
                .addHeaders("Authorization", "Bearer " + token)
                .build()
                .getAsJSONArray(new JSONArrayRequestListener() {
                    @Override
                    public void onResponse(JSONArray response) {
                        try {
                            Log.d("Response", response.toString());
                            convertToList(response);
                            mProgressDialogue.dismiss();
                        } catch (Exception e) {
                            Utility.ShowLongNotification(ClaimHistoryListActivity.this, "Please try again later.");
                            Log.e("Except", e.getMessage());
                            mProgressDialogue.dismiss();
                        }
                    }
                    @Override
                    public void onError(ANError error) {
                        Log.e("Error", String.valueOf(error.getMessage()));
                        // Every ANError shows the same message, and Retry repeats the call with
                        // the filter and claimType this request captured.
                        Snackbar.make(layClaimHistory, "No internet connection!" ,Snackbar.LENGTH_LONG)
                                .setAction("Retry", view -> callApiSelfClaimList(filter,claimType))
                                .setActionTextColor(Color.GREEN)
                                .show();

                        mProgressDialogue.dismiss();
                    }
                });
    }

    private void convertToList(JSONArray response) {
        Log.d("Response", response.toString());
        Gson gson = new Gson();
        // The anonymous TypeToken subclass keeps the generic type List<UpCountryClaimsData>, which
        // Gson needs in order to build typed elements rather than generic maps.
        Type listType = new TypeToken<List<UpCountryClaimsData>>() {
        }.getType();
        claimsData = gson.fromJson(response.toString(), listType);
        Log.d(TAG, "codeList : " + claimsData);
        // A new listener and adapter are created on every response and replace the previous
        // adapter as a whole rather than updating its data. A tap passes the item and its position
        // on to navigateToClaimDetail.
        iClaimHistoryListener = (data, i) -> navigateToClaimDetail(data,i);
        upCountryClaimAdapter = new UpCountryClaimAdapter(claimsData,iClaimHistoryListener);
        ClaimListView.setAdapter(upCountryClaimAdapter);

    }


}
