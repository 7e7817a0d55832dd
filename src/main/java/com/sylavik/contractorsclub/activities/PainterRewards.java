/*
 * Lets a painter choose a date range and then shows the points earned within it. onCreate reads
 * the token and id from preferences, and initView opens the date dialog at once and again from the
 * date icon. Done checks that both dates are filled and that "to" is not before "from", reopening
 * the dialog otherwise. On success it stores both as dd/MM/yyyy strings in fromDate and toDate,
 * and fetchData requests rewards for that range. The response rebuilds the category and item rows
 * in dataPage and fills the report summary. Cancel closes the activity.
 */
package com.sylavik.contractorsclub.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.sylavik.contractorsclub.R;
import com.sylavik.contractorsclub.utils.ApiUtil;
import com.sylavik.contractorsclub.utils.Utility;

import io.blackbox_vision.datetimepickeredittext.view.DatePickerInputEditText;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class PainterRewards extends AppCompatActivity {
    TextView rewardsTitle,totalPoints,amountEarned,categorySlab;
    LinearLayout dataPage,reportsData;
    ImageView datePicker;
    TextView noData;
    DatePickerInputEditText from,to;
    LinearLayout back;
    String fromDate,toDate;
    ProgressDialog pd;
    SharedPreferences sharedpreferences;
    String token,id;
    /**
     * Counts how often showDialog has run. It is read only in the Done handler's invalid-input
     * branches.
     */
    Integer first=0;
    RelativeLayout frame;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_painter_rewards);
        pd = new ProgressDialog(this);
        pd.setCancelable(false);
        pd.setMessage("Please wait...");
        sharedpreferences = getSharedPreferences("userDetails", Context.MODE_PRIVATE);
        token=sharedpreferences.getString("token","");
        id=sharedpreferences.getString("id","");
        initView();
        // Set after initView, because rewardsTitle is null until initView looks it up.
        rewardsTitle.setText("Points");
    }
    public void initView()
    {
        dataPage=findViewById(R.id.dataLinear);
        reportsData=findViewById(R.id.reportsData);
        noData=findViewById(R.id.noData);
        totalPoints=findViewById(R.id.totalPoints);
        categorySlab=findViewById(R.id.categorySlab);
        amountEarned=findViewById(R.id.amountEarned);
        back=findViewById(R.id.rewardsBack);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        rewardsTitle=findViewById(R.id.rewardsTitle);
        datePicker=findViewById(R.id.datePicker);
        frame=findViewById(R.id.frame);
        // Opens the date dialog as soon as the screen is built, so nothing is fetched until a
        // valid range is chosen.
        showDialog();
        datePicker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               showDialog();
            }
        });

    }
    public void showDialog()
    {
        // On the first opening this becomes 1. An invalid Done then resets it to 0, and the
        // reopened dialog brings it back to 1. On a later opening, from 2 upward, it just keeps
        // counting.
        first=first+1;
        LayoutInflater li = LayoutInflater.from(PainterRewards.this);
        View promptsView = li.inflate(R.layout.custom_date_dialog, null);


        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(PainterRewards.this);

        // from and to are reassigned to the pickers of each newly inflated dialog, so the Done
        // handler always reads the dialog currently on screen.
        from = promptsView.findViewById(R.id.input_from_date);
        // The pickers need the fragment manager to show their own date-picker dialogs.
        from.setManager(getSupportFragmentManager());
        to = promptsView.findViewById(R.id.input_to_date);
        to.setManager(getSupportFragmentManager());

        alertDialogBuilder.setView(promptsView);

        alertDialogBuilder
                .setCancelable(false)
                .setPositiveButton("Done",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,int id) {

                                // The empty check comes first so that getDate is compared only
                                // when both fields hold text.
                                if(to.getText().toString().length()<1 || from.getText().toString().length()<1)
                                {
                                    Utility.ShowLongNotification(PainterRewards.this, "Please enter both dates");
                                    dialog.cancel();
                                    if(first<2) {
                                        first = 0;
                                    }
                                    showDialog();
                                }
                                else if(to.getDate().before(from.getDate()))
                                {
                                    Utility.ShowLongNotification(PainterRewards.this, "To date cannot be lesser");
                                    dialog.cancel();
                                    if(first<2) {
                                        first = 0;
                                    }
                                    showDialog();
                                }
                                else
                                {
                                    // The picker's text is kept as shown. fetchData puts it into
                                    // the query string, and the next showDialog parses it back
                                    // into the pickers.
                                    fromDate=from.getText().toString();
                                    toDate=to.getText().toString();
                                    fetchData();
                                }

                            }
                        });

        alertDialogBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
                // Cancel closes the whole activity, including when the dialog was reopened from
                // the date icon after data was already shown.
                finish();
            }
        });
        AlertDialog alertDialog = alertDialogBuilder.create();

        // show it
        alertDialog.show();
        // Refills the new dialog with the last accepted range. The strings are parsed as
        // dd/MM/yyyy in the English locale. A parse failure is only logged and leaves both pickers
        // blank.
        Calendar cal=Calendar.getInstance();
        Calendar cal2=Calendar.getInstance();
        try
        {
            DateFormat df = new SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH);
            if(fromDate!=null && fromDate.length()>0)
            {
                // Restore the previously chosen dates in the pickers
                Date formattedDate = df.parse(fromDate);
                cal.setTime(formattedDate);
                from.setDate(cal);
                from.setText(fromDate);

            }
            if(toDate!=null && toDate.length()>0)
            {
                Date formattedDateTo = df.parse(toDate);
                cal2.setTime(formattedDateTo);
                to.setDate(cal2);
                to.setText(toDate);
            }

        } catch (Exception e1) {
            Log.e("Ec",e1.toString());
        }

    }
    public void fetchData()
    {
        pd.show();
        // id and both dates are concatenated into the query string without encoding, so the
        // slashes of dd/MM/yyyy are sent as they are.
        AndroidNetworking.get(ApiUtil.BASE_GET_REWARDS+id+"&from="+fromDate+"&to="+toDate)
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
                            if(Integer.parseInt(code)==10)
                            {
                                // categories and items are parallel by index: items[i] holds the
                                // item rows shown under categories[i].
                                JSONObject object = response.getJSONObject("data");
                                JSONArray items = object.getJSONArray("items");
                                JSONArray categories = object.getJSONArray("categories");
                                // Clearing first makes a fetch for a new range replace the earlier
                                // rows instead of appending to them.
                                dataPage.removeAllViews();
                                // Emptiness is judged by items alone. With one or more items,
                                // every category gets a header row.
                                if(items.length()>0)
                                {
                                    for(int i=0;i<categories.length();i++)
                                    {

                                        final View child = getLayoutInflater().inflate(R.layout.reward_category_row, null);
                                        TextView categ = child.findViewById(R.id.categoryField);
                                        categ.setText(categories.get(i).toString());
                                        dataPage.addView(child);

                                        // If items is shorter than categories, this throws and the
                                        // catch shows the retry message, leaving the rows already
                                        // added on screen.
                                        JSONArray ar = items.getJSONArray(i);

                                        for(int j=0;j<ar.length();j++)
                                        {
                                            JSONObject obj = ar.getJSONObject(j);
                                            final View child2 = getLayoutInflater().inflate(R.layout.reward_item_row, null);
                                            TextView itemName = child2.findViewById(R.id.itemName);
                                            TextView quantity = child2.findViewById(R.id.quantity);
                                            TextView points = child2.findViewById(R.id.points);

                                            itemName.setText(obj.getString("name"));
                                            // The item total is shown with an " L" suffix; a total
                                            // of 12 displays as "12 L".
                                            String qty = obj.getString("total")+" L";
                                            quantity.setText(qty);
                                            points.setText(obj.getString("points"));

                                            dataPage.addView(child2);
                                        }
                                    }
                                    noData.setVisibility(View.GONE);
                                    reportsData.setVisibility(View.VISIBLE);

                                    JSONObject report = object.getJSONObject("report");
                                    String tp = "Total Points : "+report.getString("total");
                                    totalPoints.setText(tp);

                                    // pointSlab is optional in the report. Without it, the slab
                                    // line is hidden rather than left with old text.
                                    if(report.has("pointSlab")) {
                                        String cs = "Category Slab : " + report.getString("pointSlab");
                                        categorySlab.setText(cs);
                                        categorySlab.setVisibility(View.VISIBLE);
                                    }
                                    else
                                    {
                                        categorySlab.setVisibility(View.GONE);
                                    }
                                    // Prefixes the rupee sign to the report's "amountAndroid"
                                    // value.
                                    String amt ="\u20b9 "+report.getString("amountAndroid");
                                    amountEarned.setText(amt);
                                }
                                else
                                {
                                    // An empty items array shows the no-data view and hides the
                                    // report summary. dataPage has already been emptied above.
                                    noData.setVisibility(View.VISIBLE);
                                    reportsData.setVisibility(View.GONE);

                                }
                                pd.dismiss();
                            }
                            else
                            {
                                Utility.ShowLongNotification(PainterRewards.this,response.getString("message"));
                                pd.dismiss();
                            }
                        } catch (Exception e) {
                            Utility.ShowLongNotification(PainterRewards.this,"Please try again later.");
                            Log.e("Except",e.getMessage());

                            pd.dismiss();
                        }

                    }
                    @Override
                    public void onError(ANError error) {
                        Log.e("Error", error.toString());
                        // Unlike the claims screen, a failed request here offers no retry.
                        // Reopening the date dialog and pressing Done triggers a new fetch.
                        Utility.ShowLongNotification(PainterRewards.this,"Please check your internet connection.");
                        pd.dismiss();
                    }
                });
    }
}
