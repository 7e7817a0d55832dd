/*
 * Shows a screen titled for adding another dealer and fills a searchable spinner with the
 * OtherDealerData list passed in the starting intent under the key from R.string.list_code. When
 * the intent carries no such list, the spinner gets no adapter. onItemClick opens a confirmation
 * dialog whose Cancel button dismisses it, and it also toasts the clicked position. Toolbar up
 * navigation behaves like back. methodStreaming finds the indices of a search string in a fixed
 * two-item list and prints them.
 */
package com.sylavik.contractorsclub.activities;

import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.sylavik.contractorsclub.R;
import com.sylavik.contractorsclub.models.OtherDealerData;
import com.toptoche.searchablespinnerlibrary.SearchableSpinner;

import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.stream.IntStream;

public class FieldAddOthers extends AppCompatActivity implements
        View.OnClickListener, AdapterView.OnItemClickListener {

    private Toolbar toolbar;
    private TextView vTvTitle;
    private SearchableSpinner spinnerDealers;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_field_add_others);
        toolbar = findViewById(R.id.fieldToolbar);
        vTvTitle = findViewById(R.id.fieldNameToolbar);
        spinnerDealers = findViewById(R.id.spinner);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        vTvTitle.setText(getString(R.string.add_other_dealer));
        // Null when the intent has no extra under that key. The loop and both adapter steps below
        // check for null before using the list.
        List<OtherDealerData> listDealerCode = getIntent().getParcelableArrayListExtra(getString(R.string.list_code));
        for(int i = 0; listDealerCode != null && i < listDealerCode.size(); i++) {
            listDealerCode.get(i).getDealerCode();
        }
        ArrayAdapter<OtherDealerData> dataCodeAdapter = null;
        if(listDealerCode != null) {
            // ArrayAdapter displays each item through its toString, so the spinner text comes from
            // OtherDealerData.toString.
            dataCodeAdapter = new ArrayAdapter<OtherDealerData>(this,
                    android.R.layout.select_dialog_item, listDealerCode);
        }
        if(dataCodeAdapter != null) {
            // The constructor's select_dialog_item lays out the selected view, while this call
            // sets the layout used for each dropdown row.
            dataCodeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinnerDealers.setAdapter(dataCodeAdapter);
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Returning true tells the support library that the up action was handled here.
        onBackPressed();
        return true;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
        }
    }

    private void alertSelectDealer() {
        // create() builds the dialog without showing it, so its buttons can be set before show().
        final AlertDialog alertDialog = new AlertDialog.Builder(FieldAddOthers.this).create();
        alertDialog.setMessage("Are you sure want to select this dealer?");

        alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "Ok",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "Cancel",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        alertDialog.show();
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            alertSelectDealer();
        // i is the zero-based position, so a click on the first row shows "Selected0".
        Toast.makeText(this, "Selected" + i, Toast.LENGTH_SHORT).show();
    }

    /**
     * Streams positions 0 to size-1 and keeps those whose element equals search. Objects.equals
     * lets null elements be compared without throwing. For ["A","B"] and "A" the result is [0].
     */
    public void methodStreaming() {
        List<String> list = Arrays.asList("A", "B");

        String search = "A";

        int[] indices = {};
        // IntStream requires API 24 (N). On older devices indices stays empty and the output reads
        // "Found A at indices []".
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            indices = IntStream.range(0, list.size())
                    .filter(i -> Objects.equals(list.get(i), search))
                    .toArray();
        }

        // %n emits the platform line separator. On Android, System.out is routed to logcat.
        System.out.printf("Found %s at indices %s%n", search, Arrays.toString(indices));
    }
}
