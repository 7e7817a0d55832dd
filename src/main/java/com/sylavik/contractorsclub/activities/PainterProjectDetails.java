/*
 * Shows the claims of one painter project. onCreate reads the saved token from the "userDetails"
 * preferences and fills the header (name, address and claim totals) from Intent extras. initView
 * wires the views to an adapter over claimsDataList. Each onResume calls fetchList, which empties
 * that list, requests the project's claims with a bearer token, replaces the totals with the
 * server's figures and refills the rows. Tapping a row passes that claim's fields to
 * PainterClaimDetails, and the add button passes projectId to PainterAddClaim. initView must run
 * before the extras are applied, because it assigns the TextViews they fill.
 */
package com.sylavik.contractorsclub.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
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
import com.sylavik.contractorsclub.adapters.PainterClaims2ListAdapter;
import com.sylavik.contractorsclub.models.PainterClaimsData;
import com.sylavik.contractorsclub.utils.ApiUtil;
import com.sylavik.contractorsclub.utils.Utility;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class PainterProjectDetails extends AppCompatActivity {
    TextView title,totalClaim,pendingClaim,approvedClaim,noData;
    TextView address;
    Button addClaim;
    RelativeLayout frame;
    LinearLayout back;
    SharedPreferences sharedpreferences;
    String token,painterId;
    ProgressDialog pd;
    /**
     * Comes from the "projectId" extra. It is appended to the claims URL in fetchList and
     * forwarded to PainterAddClaim.
     */
    String projectId;
    private PainterClaims2ListAdapter adapter;
    /**
     * The same list instance is held by the adapter and read by the row click handler, so a row
     * position indexes it directly.
     */
    private ArrayList<PainterClaimsData> claimsDataList;
    ExpandableHeightListView claimList;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_painter_project_details);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        pd = new ProgressDialog(this);
        // The dialog cannot be dismissed by the user while a request runs. Every path through
        // fetchList's callbacks dismisses it instead.
        pd.setCancelable(false);
        pd.setMessage("Please wait...");
        // A missing key yields an empty string, so with no saved token the header sent is just
        // "Bearer ".
        sharedpreferences = getSharedPreferences("userDetails", Context.MODE_PRIVATE);
        token=sharedpreferences.getString("token","");
        painterId=sharedpreferences.getString("id","");
        // Must come before the setText calls below, since the TextView fields are null until
        // initView assigns them.
        initView();
        projectId=getIntent().getStringExtra("projectId");
        title.setText(getIntent().getStringExtra("projectName"));
        address.setText(getIntent().getStringExtra("projectAddress"));
        // These extras are only the first values shown. fetchList overwrites all three totals once
        // a successful response arrives.
        totalClaim.setText(getIntent().getStringExtra("totalClaim"));
        approvedClaim.setText(getIntent().getStringExtra("approvedClaim"));
        pendingClaim.setText(getIntent().getStringExtra("pendingClaim"));

    }
    public void initView()
    {
        noData=findViewById(R.id.noDataPainterProjectClaims);
        addClaim=findViewById(R.id.projectAddClaimButton);
        frame=findViewById(R.id.activity_painter_project_details);
        back=findViewById(R.id.painterProjectDetailsBack);
        // The list is created before the adapter so that both share one instance. The clear and
        // add calls in fetchList then reach the screen through notifyDataSetChanged alone.
        claimsDataList = new ArrayList<>();
        title=findViewById(R.id.painterProjectNameTitle);
        address=findViewById(R.id.painterProjectAddress);
        totalClaim=findViewById(R.id.painterProjectTotalClaimValue);
        approvedClaim=findViewById(R.id.painterProjectApprovedClaimValue);
        pendingClaim=findViewById(R.id.painterProjectPendingClaimValue);
        adapter = new PainterClaims2ListAdapter(PainterProjectDetails.this, R.layout.claim2_row_painter, claimsDataList);
        claimList=findViewById(R.id.project_details_recycler_painter);
        claimList.setAdapter(adapter);
        // Expanding makes the list lay out every row at full height instead of scrolling on its
        // own.
        claimList.setExpanded(true);
        claimList.setFocusable(false);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        claimList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent claimIntent=new Intent(PainterProjectDetails.this,PainterClaimDetails.class);
                // The extras carry the display labels built in fetchList ("No", "Approved",
                // "Rejected" or empty), not the raw approval codes from the server.
                claimIntent.putExtra("claimId",claimsDataList.get(position).getClaimId());
                claimIntent.putExtra("painterName",claimsDataList.get(position).getPainterName());
                claimIntent.putExtra("dealerName",claimsDataList.get(position).getDealerName());
                claimIntent.putExtra("totalQuantity",claimsDataList.get(position).getQuantity());
                claimIntent.putExtra("isApprovedByDealer",claimsDataList.get(position).getDealerApproved());
                claimIntent.putExtra("isApprovedByEmployee",claimsDataList.get(position).getSalesApproved());
                claimIntent.putExtra("date",claimsDataList.get(position).getDate());
                claimIntent.putExtra("projectName",claimsDataList.get(position).getProjectName());
                startActivity(claimIntent);
            }
        });
        addClaim.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent addClaimIntent=new Intent(PainterProjectDetails.this,PainterAddClaim.class);
                addClaimIntent.putExtra("projectId",projectId);
                startActivity(addClaimIntent);
            }
        });
    }
    private void fetchList() {
        pd.show();
        // Clearing before the request keeps repeated onResume reloads from duplicating rows. The
        // adapter is told about the clear at once, so a failed reload leaves no stale rows.
        claimsDataList.clear();
        adapter.notifyDataSetChanged();
        // The project id is concatenated directly onto the base URL. The token is sent as a bearer
        // Authorization header.
        AndroidNetworking.get(ApiUtil.BASE_GET_CLAIMS_BY_PROJECT+projectId)
                .setPriority(Priority.HIGH)
                .addHeaders("Content-Type", "application/json; charset=utf-8")
                .addHeaders("Authorization", "Bearer "+token)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            Log.e("Response",response.toString());
                            String code=response.getString("code");
                            // A code that is not numeric makes parseInt throw, which lands in the
                            // catch below. Only 10 takes the success path.
                            if(Integer.parseInt(code)==10)
                            {
                                JSONArray data = response.getJSONArray("data");
                                totalClaim.setText(response.getString("totalClaims"));
                                approvedClaim.setText(response.getString("approvedClaims"));
                                pendingClaim.setText(response.getString("pendingClaims"));
                                // noData is only hidden here. An empty data array leaves it in
                                // whatever state it already had.
                                if(data.length()>0)
                                {
                                    noData.setVisibility(View.GONE);
                                }
                                for(int j=0;j<data.length();j++)
                                {
                                    JSONObject e = data.getJSONObject(j);

                                    String claimId = e.getString("claimId");
                                    String isApprovedByDealer ="";
                                    // Maps "0", "1" and "2" to labels. Any other value leaves the
                                    // empty string; for example, "3" gives an empty dealer label.
                                    // The employee switch below works the same way.
                                    switch (e.getString("isApprovedByDealer"))
                                    {
                                        case "0":
                                            isApprovedByDealer="No";
                                            break;
                                        case "1":
                                            isApprovedByDealer="Approved";
                                            break;
                                        case "2":
                                            isApprovedByDealer="Rejected";
                                            break;
                                    }
                                    String isApprovedByEmployee = "";
                                    switch (e.getString("isApprovedByEmployee"))
                                    {
                                        case "0":
                                            isApprovedByEmployee="No";
                                            break;
                                        case "1":
                                            isApprovedByEmployee="Approved";
                                            break;
                                        case "2":
                                            isApprovedByEmployee="Rejected";
                                            break;
                                    }
                                    String projectName = e.getString("projectName");
                                    String painterName = e.getString("painterName");
                                    String dealerName = e.getString("dealerName");
                                    String totalQuantity = e.getString("totalQuantity");
                                    String date = e.getString("date");
                                    String totalPoints = e.getString("totalPoints");

                                    // The constructor takes the fields in this order: id, project,
                                    // dealer label, employee label, painter, dealer, quantity,
                                    // date, points.
                                    claimsDataList.add(new PainterClaimsData(claimId, projectName, isApprovedByDealer, isApprovedByEmployee, painterName, dealerName, totalQuantity, date, totalPoints));
                                }
                                // One notify after the loop redraws all rows appended in this
                                // response together.
                                adapter.notifyDataSetChanged();
                                pd.dismiss();
                            }
                            else
                            {
                                Utility.ShowLongNotification(PainterProjectDetails.this,response.getString("message"));
                                pd.dismiss();
                            }
                        } catch (Exception e) {
                            Utility.ShowLongNotification(PainterProjectDetails.this,"Please try again later.");
                            Log.e("Except",e.getMessage());

                            pd.dismiss();
                        }

                    }
                    @Override
                    public void onError(ANError error) {
                        Log.e("Error", String.valueOf(error.getMessage()));
                        // Every network error is reported as a lost connection. Retry calls
                        // fetchList again, which clears the list first and so does not duplicate
                        // rows.
                        Snackbar mySnackbar = Snackbar.make(frame,
                                "No internet connection!", Snackbar.LENGTH_LONG);
                        mySnackbar.setAction("Retry",
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        fetchList();
                                    }
                                });
                        mySnackbar.setActionTextColor(Color.GREEN);
                        mySnackbar.show();
                        pd.dismiss();
                    }
                });
    }
    @Override
    public void onResume()
    {
        // Runs after onCreate and again on every return to this screen, for example from
        // PainterAddClaim, so a new claim appears without a manual refresh.
        super.onResume();
        fetchList();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }
}
