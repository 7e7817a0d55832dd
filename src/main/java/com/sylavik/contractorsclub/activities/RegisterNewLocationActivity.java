/*
 * Shows a list of registration choices and sends each tapped position to a registration screen.
 * Positions 0 and 2 open the home and other location screens directly. Position 1 first posts the
 * user's id and type to fetch dealer codes and passes them to the dealer location screen. The
 * server call uses a non-cancellable progress dialog and offers a Retry snackbar on failure.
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
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONArrayRequestListener;
import com.sylavik.contractorsclub.R;
import com.sylavik.contractorsclub.adapters.IRegisterLocationListener;
import com.sylavik.contractorsclub.adapters.RegisterLocationAdapter;
import com.sylavik.contractorsclub.common.DividerItemDecoration;
import com.sylavik.contractorsclub.common.PreferenceManager;
import com.sylavik.contractorsclub.utils.ApiUtil;
import com.sylavik.contractorsclub.utils.Utility;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RegisterNewLocationActivity extends AppCompatActivity {
    private ProgressDialog mProgressDialogue;
    /**
     * Root layout that anchors the error snackbar.
     */
    private RelativeLayout newLocFrame;
    private String TAG = getClass().getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_new_location);
        //find toolbar
        Toolbar toolbar = findViewById(R.id.registerNewToolbar);
        TextView vTvTitle = findViewById(R.id.adminHomeNameToolbar);
        newLocFrame = findViewById(R.id.activity_new_loc);

        vTvTitle.setText(R.string.reg_location);
        setSupportActionBar(toolbar);
        // enabling action bar app icon and behaving it as toggle button
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        getSupportActionBar().setDisplayShowHomeEnabled(true);


        RecyclerView recyclerView = findViewById(R.id.register_new_view);
        // The adapter reports the tapped row's title and position, but only the position is used,
        // so the meaning of each row rests on the order of entries in the register_new string
        // array.
        IRegisterLocationListener iRegisterLocationListener = new IRegisterLocationListener() {
            @Override
            public void onItemClick(String title, int pos) {
                setRegisterOptions(pos);

            }
        };
        List<String> registerList = Arrays.asList(getResources().getStringArray(R.array.register_new));
        RegisterLocationAdapter registerListAdapter = new RegisterLocationAdapter(registerList, iRegisterLocationListener);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL));
        recyclerView.setAdapter(registerListAdapter);
        mProgressDialogue = new ProgressDialog(this);
        mProgressDialogue.setCancelable(false);
        mProgressDialogue.setMessage("Please wait...");
        // Initialises the preferences singleton that getArrayOfDealerCode reads; taps can only
        // arrive after onCreate returns, so it is ready by then.
        PreferenceManager.initInstance(getApplicationContext());
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    private void setRegisterOptions(int pos) {
        // Positions beyond 2 match no case and do nothing.
        switch (pos) {
            case 0:
                startActivity(new Intent(this, RegisterHomeLocationActivity.class));
                break;
            case 1:
                getArrayOfDealerCode();
                break;
            case 2:
                startActivity(new Intent(this, RegisterOtherLocationActivity.class));
                break;

        }
    }

    /**
     * Posts user_id, type and a controller name and expects a JSON array back. Each element is
     * read as a string, and the list is handed to RegisterDealerLocationActivity under the key
     * named by the list_code string resource.
     */
    private void getArrayOfDealerCode() {

        String token = PreferenceManager.getInstance()
                .getUserToken();
        String user_id = PreferenceManager.getInstance()
                .getUserId();
        String type = PreferenceManager.getInstance()
                .getUserType();
        android.util.Log.d(TAG, "ID " + user_id);
        android.util.Log.d(TAG, "type " + type);
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("user_id", user_id);
            jsonObj.put("type", type);
            jsonObj.put("controller", "user_dealer_location");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Shown before the asynchronous request; both listener paths dismiss it.
        mProgressDialogue.show();
        android.util.Log.d("REQUEST", "POST" + jsonObj);
        AndroidNetworking.post(ApiUtil.BASE_GET_DEALER_CODE)
                .setPriority(Priority.HIGH)
                .addJSONObjectBody(jsonObj)
                .addHeaders("Content-Type", "application/json; charset=utf-8")
                .addHeaders("Authorization", "Bearer " + token)
                .build()
                .getAsJSONArray(new JSONArrayRequestListener() {
                    @Override
                    public void onResponse(JSONArray response) {
                        try {
                            android.util.Log.d("Response", response.toString());
                            ArrayList<String> codeList = new ArrayList<>();
                            // An empty array still opens the dealer screen, with an empty list.
                            for (int i = 0; i < response.length(); i++) {
                                codeList.add(response.getString(i));
                            }
                            Intent in = new Intent(RegisterNewLocationActivity.this, RegisterDealerLocationActivity.class);
                            in.putStringArrayListExtra(getString(R.string.list_code), codeList);
                            startActivity(in);
                            mProgressDialogue.dismiss();
                        } catch (Exception e) {
                            Utility.ShowLongNotification(RegisterNewLocationActivity.this, "Please try again later.");
                            android.util.Log.e("Except", e.getMessage());
                            mProgressDialogue.dismiss();
                        }
                    }

                    @Override
                    public void onError(ANError error) {
                        android.util.Log.e("Error", String.valueOf(error.getMessage()));
                        // Every error, whatever its cause, is reported as lost connectivity; Retry
                        // repeats the whole request with freshly read preferences and shows the
                        // dialog again.
                        Snackbar.make(newLocFrame, "No internet connection!", Snackbar.LENGTH_LONG)
                                .setAction("Retry", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        getArrayOfDealerCode();
                                    }
                                })
                                .setActionTextColor(Color.GREEN)
                                .show();
                        mProgressDialogue.dismiss();
                    }
                });

    }
}
