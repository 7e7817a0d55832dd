/*
 * Shows one painter's details from intent extras, lists that painter's projects from the server,
 * and lets the user reset the painter's password. onCreate reads the stored token, calls initView
 * to bind views and the project list, fills the text fields, hides the reset icon when the
 * "coming" extra is "else", and wires the icon to a popup menu whose item opens a confirmation
 * dialog that calls resetPassword. onResume calls fetchList, which reloads the projects for
 * painterId; tapping a row opens ProjectDetails with that project's fields. fetchList and
 * resetPassword share the token, the progress dialog and the Snackbar anchor frame. On a network
 * error, each shows a Snackbar whose Retry action runs the same request again.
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
import com.sylavik.contractorsclub.adapters.ProjectListAdapter;
import com.sylavik.contractorsclub.models.ProjectsData;
import com.sylavik.contractorsclub.utils.ApiUtil;
import com.sylavik.contractorsclub.utils.Utility;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PainterDetails extends AppCompatActivity {
    SharedPreferences sharedpreferences;
    /**
     * painterId selects the projects to load, and code (the "painterCode" extra) is sent as the
     * user name in the reset request.
     */
    String token, id, painterId, code;
    ProgressDialog pd;
    LinearLayout back;
    /**
     * Root layout used as the anchor for the error Snackbars.
     */
    CoordinatorLayout frame;
    ExpandableHeightListView projectList;
    TextView noData, painterName, painterIdent, mobile, category, totalClaim, approvedClaim, pendingClaim;
    ImageView reset;

    private ArrayList<ProjectsData> projectsDataList;
    private ProjectListAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_painter_details);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        pd = new ProgressDialog(this);
        pd.setCancelable(false);
        pd.setMessage("Please wait...");

        sharedpreferences = getSharedPreferences("userDetails", Context.MODE_PRIVATE);
        token = sharedpreferences.getString("token", "");
        id = sharedpreferences.getString("id", "");

        painterId = getIntent().getStringExtra("painterId");

        initView();

        // Read here, and used only later when the user confirms a reset.
        code = getIntent().getStringExtra("painterCode");

        painterName.setText(getIntent().getStringExtra("painterName"));
        painterIdent.setText(getIntent().getStringExtra("painterCode"));
        mobile.setText(getIntent().getStringExtra("mobile"));
        category.setText(getIntent().getStringExtra("category"));
        totalClaim.setText(getIntent().getStringExtra("totalClaim"));
        approvedClaim.setText(getIntent().getStringExtra("approvedClaim"));
        pendingClaim.setText(getIntent().getStringExtra("pendingClaim"));

        try {
            // The null check keeps equals from running on an absent extra; only the exact value
            // "else" hides the reset icon, and any other value or none leaves it visible.
            if (getIntent().getStringExtra("coming")!= null) {
                if (getIntent().getStringExtra("coming").equals("else")) {
                    reset.setVisibility(ImageView.GONE);
                }
            }
        }catch(Exception e){
            Log.e("Exception", e.getMessage());
        }
        reset.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                // The popup is anchored to the reset icon itself.
                PopupMenu popup = new PopupMenu(PainterDetails.this, reset);
                //inflating menu from xml resource
                popup.getMenuInflater().inflate(R.menu.reset, popup.getMenu());
                //adding click listener
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    // The clicked item is not checked, so every item in the reset menu opens the
                    // same confirmation dialog; returning false reports the click as not consumed.
                    public boolean onMenuItemClick(MenuItem item) {
                        //handle menu item click

                        AlertDialog.Builder builder = new AlertDialog.Builder(PainterDetails.this);
                        builder.setTitle("Reset Password?");
                        builder.setMessage("Do you want to reset this painter's password?");

                        // Only "Yes" starts the network call; "No" just closes the dialog.
                        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog, int which) {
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
                //displaying the popup
                popup.show();
            }
        });

    }

    public void initView(){
        back = findViewById(R.id.painterDetailsBack);

        frame = findViewById(R.id.activity_painter_details);
        reset = findViewById(R.id.resetPainterPassword);

        noData = findViewById(R.id.noDataPainterProjectDetails);
        painterName = findViewById(R.id.painterNameTitle);
        mobile = findViewById(R.id.painterMobile);
        painterIdent = findViewById(R.id.painterID);
        category = findViewById(R.id.painterCategoryValue);
        totalClaim = findViewById(R.id.painterTotalClaimValue);
        approvedClaim = findViewById(R.id.painterApprovedClaimValue);
        pendingClaim = findViewById(R.id.painterPendingClaimValue);

        projectsDataList = new ArrayList<>();
        adapter = new ProjectListAdapter(this, R.layout.project_row, projectsDataList);

        projectList = findViewById(R.id.painter_details_recycler);
        projectList.setAdapter(adapter);
        projectList.setExpanded(true);
        projectList.setFocusable(false);

        // position indexes projectsDataList directly, the same list the adapter was built over, so
        // the tapped row and the extras match as long as the list is not changed between display
        // and tap.
        projectList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(PainterDetails.this, ProjectDetails.class);
                intent.putExtra("projectId", projectsDataList.get(position).getProjectId());
                intent.putExtra("projectName", projectsDataList.get(position).getProjectName());
                intent.putExtra("projectAddress", projectsDataList.get(position).getProjectAddress());
                intent.putExtra("totalClaim", projectsDataList.get(position).getTotalClaim());
                intent.putExtra("approvedClaim", projectsDataList.get(position).getApprovedClaim());
                intent.putExtra("pendingClaim", projectsDataList.get(position).getPendingClaim());
                // Passes the same "coming" marker that this screen reads in onCreate.
                intent.putExtra("coming", "else");
                startActivity(intent);
            }
        });
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PainterDetails.this.finish();
            }
        });
    }

    /**
     * Clears the list and refreshes the adapter before the request, so rows from an earlier load
     * are not kept alongside the new ones.
     */
    private void fetchList() {
        pd.show();
        projectsDataList.clear();
        adapter.notifyDataSetChanged();
        AndroidNetworking.get(ApiUtil.BASE_GET_PROJECTS_BY_PAINTER + painterId)
                .setPriority(Priority.HIGH)
                .addHeaders("Content-Type", "application/json; charset=utf-8")
                .addHeaders("Authorization", "Bearer " + token)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            Log.e("Response", response.toString());
                            // Only a code of 10 is treated as success; any other code shows the
                            // server's "message", and a non-numeric or missing code falls into the
                            // catch block.
                            if (Integer.parseInt(response.getString("code")) == 10) {

                                JSONArray data = response.getJSONArray("data");

                                // The empty-state label is hidden only when the array has at least
                                // one project.
                                if (data.length() > 0)
                                    noData.setVisibility(TextView.GONE);

                                for (int i = 0; i < data.length(); i++) {
                                    JSONObject project = data.getJSONObject(i);

                                    String projName = project.getString("projectName");
                                    // This local String shadows the painterName TextView field
                                    // inside the loop, so the field is not touched here.
                                    String painterName = project.getString("painterName");
                                    String projId = project.getString("projectId");
                                    String totalClaim = project.getString("totalClaims");
                                    String approvedClaim = project.getString("approvedClaims");
                                    String pendingClaim = project.getString("pendingClaims");

                                    // Joins five address parts with newlines; for example "A1",
                                    // "A2", "Ar", "C" and "P" become "A1\nA2\nAr\nC\nP", shown as
                                    // five lines.
                                    String address = project.getString("address1") + "\n" + project.getString("address2") + "\n" +
                                            project.getString("area") + "\n" + project.getString("city")  + "\n" +
                                            project.getString("pincode");

                                    projectsDataList.add(new ProjectsData(projId, projName, painterName, address,
                                            totalClaim, approvedClaim, pendingClaim));

                                }
                                // Notifies once after the whole array is parsed; a missing key
                                // throws before this line and goes to the catch block.
                                adapter.notifyDataSetChanged();
                                pd.dismiss();
                            } else {
                                Utility.ShowLongNotification(PainterDetails.this, response.getString("message"));
                                pd.dismiss();
                            }
                        } catch (Exception e) {
                            Utility.ShowLongNotification(PainterDetails.this, "Please try again later.");
                            Log.e("Except", e.getMessage());
                            pd.dismiss();
                        }
                    }

                    @Override
                    public void onError(ANError error) {
                        Log.e("Error", String.valueOf(error.getMessage()));

                        // Any ANError is reported as no connection; Retry calls fetchList again,
                        // which clears the list and shows the progress dialog again.
                        Snackbar.make(frame, "No internet connection!", Snackbar.LENGTH_LONG)
                                .setAction("Retry", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        fetchList();
                                    }
                                }).setActionTextColor(Color.GREEN).show();
                        pd.dismiss();
                    }
                });
    }

    /**
     * Sends a PUT with a fixed type and userType and the painter code as userName; a JSONException
     * while building the body is only printed, and the request is still sent with whatever was
     * added.
     */
    public void resetPassword() {
        pd.show();

        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("type", "2");
            jsonObj.put("userType", "3");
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
                            // On code 10 the message tells the user that the painter's mobile
                            // number is now the password; the app itself sets no value here.
                            if (Integer.parseInt(response.getString("code")) == 10) {
                                Utility.ShowLongNotification(PainterDetails.this, "Mobile number has been set as the password.");
                                pd.dismiss();
                            } else {
                                Utility.ShowLongNotification(PainterDetails.this, response.getString("message"));
                                pd.dismiss();
                            }
                        } catch (Exception e) {
                            Utility.ShowLongNotification(PainterDetails.this, "Please try again later.");
                            Log.e("Except", e.getMessage());
                            pd.dismiss();
                        }
                    }

                    @Override
                    public void onError(ANError error) {
                        Log.e("Error", String.valueOf(error.getMessage()));

                        // Retry calls resetPassword again, which rebuilds the same body and shows
                        // the dialog again.
                        Snackbar.make(frame, "No internet connection!", Snackbar.LENGTH_LONG)
                                .setAction("Retry", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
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

    /**
     * Reloads the projects every time the screen comes back, including after returning from
     * ProjectDetails.
     */
    @Override
    public void onResume() {
        super.onResume();
        fetchList();
    }
}
