/*
 * Lets the user build a claim from a purchase date, a dealer and a list of product rows, then
 * posts it to the claims endpoint. Creating the screen loads dealers and product groups. The Add
 * Item dialog chains its requests: picking a group loads items, picking an item loads packs, and
 * picking a pack loads points, which Add then reads from fields. Each row, whether added by hand
 * or from a barcode scan, is a horizontal LinearLayout whose hidden TextViews hold that row's
 * values under view ids derived from a per-row key. submitForm finds those views again through the
 * keys in itemsId, builds a JSON body and posts it, while every request shares one ProgressDialog
 * and the bearer token read at start.
 */
package com.sylavik.contractorsclub.activities;

import android.app.DatePickerDialog;
import android.app.Dialog;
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
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.beltebex.vaidationutils.ValidationUtils;
import com.sylavik.contractorsclub.R;
import com.sylavik.contractorsclub.models.PainterQrModel;
import com.sylavik.contractorsclub.utils.ApiUtil;
import com.sylavik.contractorsclub.utils.Utility;
import com.toptoche.searchablespinnerlibrary.SearchableSpinner;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the form's state between callbacks; all requests deliver into these fields, and the dialog
 * listeners read and write the same selection strings.
 */
public class PainterAddClaim extends AppCompatActivity {
    LinearLayout back;
    EditText purchaseDate;
    SearchableSpinner dealerName;
    Button addClaim, addItem, scanItem;
    LinearLayout claimItems;
    SharedPreferences sharedpreferences;
    ProgressDialog pd;
    CoordinatorLayout frame;
    /**
     * Names shown by the dealer spinner; dealerId holds the matching ids at the same index, so the
     * spinner position picks the id sent with the claim.
     */
    List<String> dealer;
    List<String> dealerId;
    /**
     * Item, pack and group data each live in an id list and a name list kept index-aligned. The
     * matching loader clears and refills each pair together, and the adapters wrap the name lists,
     * so notifyDataSetChanged refreshes any spinner bound to them.
     */
    List<String> itemListId, itemListName;
    List<String> packListId, packListName;
    List<String> groupListId, groupListName;
    private ValidationUtils validationUtils;
    String projectId;
    /**
     * Both come from the "userDetails" preferences and default to empty. token goes into every
     * Authorization header, and id is the painter id used in the dealer URL and sent as painterId.
     */
    String token, id;
    ArrayAdapter<String> dealerAdapter, itemsAdapter, packsAdapter, groupsAdapter;
    /**
     * Key for the next row, starting at 1 and incremented after every row and never reused. Row k
     * owns view ids k, k+1000, and so on up to k+8000; e.g. the third row gets 3 for its label,
     * 1003 for its quantity and 3003 for its container.
     */
    int itemId = 1;
    /**
     * Count of rows on screen, raised on add and lowered on delete; isValidData refuses a claim
     * while it is zero.
     */
    int number = 0;
    /**
     * Written by the listeners and by getPoints and read when Add is pressed. spoints and sItemID
     * hold the last getPoints response; spoints is emptied whenever a new group, item or pack
     * starts loading, so Add refuses a row until the chosen pack's points have arrived.
     */
    String sitemId = "", spackId = "", spoints = "", sgroupName = "", sItemID="";
    /**
     * Keys of the rows still on screen, in the order they were added; submitForm walks this list
     * to find each row's hidden views.
     */
    List<Integer> itemsId;
    /**
     * Every QR code the scanner has returned on this screen, handed back to the scanner each time
     * it is opened.
     */
    ArrayList<String> barCodes;
    Context context;

    private DatePickerDialog.OnDateSetListener mDateSetListener =
            new DatePickerDialog.OnDateSetListener() {

                // DatePicker months are zero-based, so one is added before formatting, and day and
                // month are padded to two digits. E.g. day 5 with monthOfYear 2 gives "05/03/"
                // followed by the year.
                public void onDateSet(DatePicker view, int year,
                                      int monthOfYear, int dayOfMonth) {
                    String day = String.valueOf(dayOfMonth);
                    String month = String.valueOf(monthOfYear + 1);
                    String yearr = String.valueOf(year);

                    if (dayOfMonth < 10) {
                        day = "0" + day;
                    }
                    if (monthOfYear + 1 < 10) {
                        month = "0" + month;
                    }

                    String date_selected = (day + "/" + (month) + "/" + yearr);

                    purchaseDate.setText(date_selected);
                }
            };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initView must run before the dealer adapter is attached because the adapter is created
        // there. The dealer request it starts only answers later, so the adapter is in place by
        // then.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_painter_add_claim);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        pd = new ProgressDialog(this);
        pd.setCancelable(false);
        pd.setMessage("Please wait...");
        itemsId = new ArrayList<>();
        // A missing token or id leaves an empty string, which still goes into the URLs and headers
        // unchanged.
        sharedpreferences = getSharedPreferences("userDetails", Context.MODE_PRIVATE);
        token = sharedpreferences.getString("token", "");
        id = sharedpreferences.getString("id", "");
        // The project id from the launching Intent is sent unchanged as projectId in the claim
        // body.
        projectId = getIntent().getStringExtra("projectId");
        context = this;
        initView();
        dealerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        dealerName.setAdapter(dealerAdapter);

    }

    /**
     * Finds the views, creates the lists and the adapters that wrap them, starts the dealer and
     * group requests, and wires every button.
     */
    public void initView() {
        back = findViewById(R.id.painterAddClaimBack);
        purchaseDate = findViewById(R.id.purchase_input);
        dealerName = findViewById(R.id.claim_dealer_name_input);
        dealerName.setTitle("Select Dealer");
        addItem = findViewById(R.id.painterAddItemButton);
        addClaim = findViewById(R.id.painterAddClaimButton);
        claimItems = findViewById(R.id.claimItemLinear);
        frame = findViewById(R.id.activity_painter_add_claim);
        scanItem = findViewById(R.id.scanItem);
        dealer = new ArrayList<String>();
        barCodes = new ArrayList<>();
        validationUtils = new ValidationUtils(this);
        dealerId = new ArrayList<String>();
        itemListId = new ArrayList<String>();
        itemListName = new ArrayList<>();
        packListId = new ArrayList<String>();
        packListName = new ArrayList<String>();
        groupListId = new ArrayList<String>();
        groupListName = new ArrayList<>();
        // Each adapter wraps a live list, so a later clear and refill plus notifyDataSetChanged is
        // enough to update the spinner it is bound to.
        dealerAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, dealer);
        itemsAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, itemListName);
        packsAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, packListName);
        groupsAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, groupListName);
        dealerName.setPositiveButton("OK");
        // Both requests call pd.show, and the first response to arrive dismisses the shared
        // dialog.
        getDealers();
        getGroups();

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // showDialog(0) makes the Activity call onCreateDialog(0). Returning false lets the touch
        // still give the field focus.
        purchaseDate.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {

                if (v == purchaseDate) {
                    showDialog(0);
                }
                return false;
            }
        });

        // Hiding the keyboard and setting TYPE_NULL on focus means only the date picker writes
        // into the field.
        purchaseDate.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    purchaseDate.setInputType(InputType.TYPE_NULL);
                }
            }
        });

        // Opens the scanner with request code 2 and the codes scanned so far. onActivityResult
        // checks the result code rather than the request code.
        scanItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(PainterAddClaim.this, BarcodeScanner.class);
                i.putStringArrayListExtra("barCodes", barCodes);
                startActivityForResult(i, 2);
            }
        });

        addItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Builds a new dialog from item_prompt on every press. Its three spinners share
                // the activity-wide adapters and lists, so one dialog's loads replace whatever an
                // earlier dialog showed.
                LayoutInflater li = LayoutInflater.from(context);
                View promptsView = li.inflate(R.layout.item_prompt, null);
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
                final SearchableSpinner item = promptsView.findViewById(R.id.itemNameInput);
                final SearchableSpinner pack = promptsView.findViewById(R.id.packSizeInput);
                final SearchableSpinner group = promptsView.findViewById(R.id.groupNameInput);
                item.setPositiveButton("OK");
                pack.setPositiveButton("OK");
                // Only the group spinner gets its adapter here; the item and pack spinners get
                // theirs when the choice above them changes.
                groupsAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                group.setAdapter(groupsAdapter);

                item.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        sitemId = itemListId.get(position);
                        getPacks(itemListId.get(position));
                        packsAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                        pack.setAdapter(packsAdapter);
                        pack.setSelection(0);
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });

                group.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        sgroupName = groupListName.get(position);
                        getItems(groupListId.get(position));
                        itemsAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                        item.setAdapter(itemsAdapter);
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });

                pack.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        spackId = packListId.get(position);
                        getPoints(spackId, sitemId);
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });
                // The quantity typed here is parsed as an int for the points line and stored as
                // text for submitForm.
                final EditText qty = promptsView.findViewById(R.id.itemQtyInput);

                alertDialogBuilder.setView(promptsView);

                alertDialogBuilder
                        .setCancelable(false)
                        .setPositiveButton("Add",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        // spoints is emptied whenever a group, item or pack
                                        // request starts, so this stops a row from taking points
                                        // from an older choice. The dialog still closes after this
                                        // listener, so the user must open it again.
                                        if (spoints.isEmpty()) {
                                            Utility.ShowLongNotification(PainterAddClaim.this, "Points not loaded yet. Please try again.");
                                            return;
                                        }
                                        // View ids for this row, one per thousand above the key;
                                        // e.g. key 2 gives 2, 1002, 2002, 3002 and so on up to
                                        // 8002.
                                        int id1 = itemId;
                                        int id2 = itemId + 1000;
                                        int id3 = itemId + 2000;
                                        int id4 = itemId + 3000;
                                        int id5 = itemId + 4000;
                                        int id6 = itemId + 5000;
                                        int id7 = itemId + 6000;
                                        int id8 = itemId + 7000;
                                        int id9 = itemId + 8000;
                                        final LinearLayout ll = new LinearLayout(context);
                                        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 4.0f);
                                        lp.setMargins(0, 0, 0, 40);
                                        ll.setLayoutParams(lp);
                                        ll.setOrientation(LinearLayout.HORIZONTAL);
                                        ll.setBaselineAligned(false);
                                        // The container gets key+3000, which the Delete handler
                                        // subtracts to find the key again.
                                        ll.setId(id4);

                                        LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 2.0f);
                                        // The container joins the list before its children exist;
                                        // the children are added after the key is registered.
                                        claimItems.addView(ll);
                                        TextView textView = new TextView(context);
                                        textView.setMaxLines(3);
                                        textView.setEllipsize(TextUtils.TruncateAt.END);
                                        // Points for the row are the pack's points times the
                                        // quantity; e.g. spoints "2.5" with quantity "4" shows
                                        // "Points = 10.00".
                                        Double t = (Double.parseDouble(spoints) * Integer.parseInt(qty.getText().toString()));
                                        textView.setText(item.getSelectedItem().toString() + "\nPoints = " + String.format("%.2f", t));
                                        textView.setId(id1);
                                        textView.setLayoutParams(llp);

                                        LinearLayout.LayoutParams llp1 = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 0.6f);

                                        // Hidden pack label at key+4000. submitForm parses it as a
                                        // float pack size, so a label that is not a number makes
                                        // that row's parse throw and the row is left out of the
                                        // body.
                                        TextView textView3 = new TextView(context);
                                        textView3.setText(pack.getSelectedItem().toString());
                                        textView3.setId(id5);
                                        textView3.setLayoutParams(llp1);
                                        textView3.setVisibility(View.GONE);

                                        // Hidden quantity at key+1000, sent as quantity and
                                        // multiplied by the pack size in submitForm.
                                        TextView textView2 = new TextView(context);
                                        textView2.setText(qty.getText().toString());
                                        textView2.setId(id2);
                                        textView2.setLayoutParams(llp1);
                                        textView2.setVisibility(View.GONE);

                                        // The item's list id at key+5000, taken from the item
                                        // spinner position; submitForm only logs it.
                                        TextView itemNameId = new TextView(context);
                                        itemNameId.setText(itemListId.get(item.getSelectedItemPosition()));
                                        itemNameId.setId(id6);
                                        itemNameId.setVisibility(View.GONE);

                                        // The pack id at key+6000, sent as packSizeId.
                                        TextView packId = new TextView(context);
                                        packId.setText(packListId.get(pack.getSelectedItemPosition()));
                                        packId.setId(id7);
                                        packId.setVisibility(View.GONE);

                                        // Rows added by hand carry the text "null" as their QR
                                        // code, while scanned rows carry the scanned code.
                                        TextView qrCode = new TextView(context);
                                        qrCode.setText("null");
                                        qrCode.setId(id8);
                                        qrCode.setVisibility(View.GONE);

                                        // sItemID comes from the last points response, not from
                                        // the item list, and is sent as itemId.
                                        TextView itemIdGet = new TextView(context);
                                        itemIdGet.setText(sItemID+"");
                                        itemIdGet.setId(id9);
                                        itemIdGet.setVisibility(View.GONE);

                                        final LinearLayout.LayoutParams llp2 = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 0.8f);
                                        Button b1 = new Button(context);
                                        b1.setText("Delete");
                                        b1.setTextSize(11);
                                        b1.setId(id3);
                                        b1.setLayoutParams(llp2);

                                        b1.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {

                                                // Recovers the row key from the container id, e.g.
                                                // 3005 gives 5. indexOf boxes the int, and the
                                                // result goes to remove(int), so the entry is
                                                // removed by position.
                                                int removedId = ll.getId() - 3000;
                                                if (itemsId.indexOf(removedId) != -1)
                                                    itemsId.remove(itemsId.indexOf(removedId));
                                                claimItems.removeView(ll);
                                                // Only number and itemsId change here; itemId keeps
                                                // growing, so a deleted row's ids are never handed
                                                // out again.
                                                number--;
                                            }
                                        });
                                        // Registers the key so submitForm visits this row, then
                                        // moves itemId on for the next row.
                                        itemsId.add(itemId);
                                        itemId++;
                                        number++;
                                        ll.addView(textView);
                                        ll.addView(textView3);
                                        ll.addView(textView2);
                                        ll.addView(b1);
                                        ll.addView(itemNameId);
                                        ll.addView(packId);
                                        ll.addView(qrCode);
                                        ll.addView(itemIdGet);
                                    }
                                })

                        .setNegativeButton("Cancel",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.cancel();
                                    }
                                });

                // create alert dialog
                final AlertDialog alertDialog = alertDialogBuilder.create();
                // Keeps Add disabled while the quantity is empty, so the int parse in the Add
                // handler never sees an empty string.
                qty.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        if (qty.getText().toString().length() < 1) {
                            alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
                        } else {
                            alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(true);
                        }
                    }

                    @Override
                    public void afterTextChanged(Editable s) {

                    }
                });
                // show it
                alertDialog.show();
                // The positive button exists only once the dialog is shown, so it is disabled
                // here, after show, to match the empty quantity.
                alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
            }
        });

        addClaim.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Validation, building the body and posting all happen in submitForm.
                submitForm();
            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result code of 2 marks a scan with data. The row is built with the same id scheme as
        // the manual rows, but from the returned PainterQrModel.
        if (resultCode == 2) {
            final PainterQrModel painterQrModel = data.getExtras().getParcelable("list");
            String qrCode = data.getStringExtra("qrCode");
            // Recording the code means the next scanner launch receives it along with earlier
            // codes.
            barCodes.add(qrCode);
            int id1 = itemId;
            int id2 = itemId + 1000;
            int id3 = itemId + 2000;
            int id4 = itemId + 3000;
            int id5 = itemId + 4000;
            int id6 = itemId + 5000;
            int id7 = itemId + 6000;
            int id8 = itemId + 7000;
            int id9 = itemId + 8000;
            final LinearLayout ll = new LinearLayout(context);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 4.0f);
            lp.setMargins(0, 0, 0, 40);
            ll.setLayoutParams(lp);
            ll.setOrientation(LinearLayout.HORIZONTAL);
            ll.setBaselineAligned(false);
            ll.setId(id4);

            LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 2.0f);
            claimItems.addView(ll);
            TextView textView = new TextView(context);
            textView.setMaxLines(3);
            textView.setEllipsize(TextUtils.TruncateAt.END);
            // A scanned row always counts one unit, so its points are the model's points
            // unchanged.
            Double t = (Double.parseDouble(painterQrModel.getPoints()) * 1);
            textView.setText(painterQrModel.getItemName() + "\nPoints = " + String.format("%.2f", t));
            textView.setId(id1);
            textView.setLayoutParams(llp);

            LinearLayout.LayoutParams llp1 = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 0.6f);

            TextView textView3 = new TextView(context);
            // The model's quantity fills the pack label at key+4000, which submitForm parses as
            // the pack size.
            textView3.setText(painterQrModel.getQuantity());
            textView3.setId(id5);
            textView3.setLayoutParams(llp1);
            textView3.setVisibility(View.GONE);

            TextView textView2 = new TextView(context);
            // The hidden quantity is fixed at "1" for each scanned row.
            textView2.setText("1");
            textView2.setId(id2);
            textView2.setLayoutParams(llp1);
            textView2.setVisibility(View.GONE);

            TextView itemNameId = new TextView(context);
            itemNameId.setText(painterQrModel.getItemNameId());
            itemNameId.setId(id6);
            itemNameId.setVisibility(View.GONE);

            TextView packId = new TextView(context);
            packId.setText(painterQrModel.getPackSizeId());
            packId.setId(id7);
            packId.setVisibility(View.GONE);

            // This row's QR code goes to key+7000 and is sent as qrCode.
            TextView qrCode1 = new TextView(context);
            qrCode1.setText(qrCode);
            qrCode1.setId(id8);
            qrCode1.setVisibility(View.GONE);

            TextView itemIdGet = new TextView(context);
            // The model's item id goes to key+8000 and is sent as itemId.
            itemIdGet.setText(painterQrModel.getItemId()+"");
            itemIdGet.setId(id9);
            itemIdGet.setVisibility(View.GONE);

            final LinearLayout.LayoutParams llp2 = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 0.8f);
            Button b1 = new Button(context);
            b1.setText("Delete");
            b1.setTextSize(11);
            b1.setId(id3);
            b1.setLayoutParams(llp2);

            b1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Same removal as the manual rows: container id minus 3000 gives the key to
                    // drop from itemsId.
                    int removedId = ll.getId() - 3000;
                    if (itemsId.indexOf(removedId) != -1)
                        itemsId.remove(itemsId.indexOf(removedId));
                    claimItems.removeView(ll);
                    number--;
                }
            });
            // Registers the scanned row's key exactly as the Add handler does.
            itemsId.add(itemId);
            itemId++;
            number++;

            ll.addView(textView);
            ll.addView(textView3);
            ll.addView(textView2);
            ll.addView(b1);
            ll.addView(itemNameId);
            ll.addView(packId);
            ll.addView(qrCode1);
            ll.addView(itemIdGet);
        }
    }

    /**
     * Clears the pack lists and spoints before the request so a stale pack or points value cannot
     * be used. Unlike the group, item and dealer loaders it never calls pd.show, though it still
     * dismisses the dialog.
     */
    public void getPacks(String itemId) {
        packListId.clear();
        packListName.clear();
        spoints = "";
        AndroidNetworking.get(ApiUtil.BASE_GET_PACK_LIST + itemId)
                .setPriority(Priority.HIGH)
                .addHeaders("Content-Type", "application/json; charset=utf-8")
                .addHeaders("Authorization", "Bearer " + token)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            Log.e("Response", response.toString(2));
                            // The code field arrives as a string; 10 means success, and any other
                            // value shows the server's message instead of filling the lists.
                            if (Integer.parseInt(response.getString("code")) == 10) {
                                JSONArray data = response.getJSONArray("data");
                                for (int i = 0; i < data.length(); i++) {
                                    JSONObject pack = data.getJSONObject(i);
                                    String packId = pack.getString("id");
                                    String packName = pack.getString("quantity");
                                    packListId.add(packId);
                                    packListName.add(packName);
                                }
                                // The pack spinner was bound to packsAdapter when the item was
                                // picked, so this call shows the new packs.
                                packsAdapter.notifyDataSetChanged();
                            } else {
                                Utility.ShowLongNotification(PainterAddClaim.this, response.getString("message"));
                            }
                            pd.dismiss();
                        } catch (Exception e) {
                            Utility.ShowLongNotification(PainterAddClaim.this, "Please try again later.");
                            Log.e("Except", e.getMessage());
                            pd.dismiss();
                        }
                    }

                    @Override
                    public void onError(ANError error) {
                        Log.e("Error", String.valueOf(error.getMessage()));
                        // Retry repeats the same pack request for the same item id.
                        Snackbar.make(frame, "No internet connection!", Snackbar.LENGTH_LONG)
                                .setAction("Retry", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        getPacks(itemId);
                                    }
                                })
                                .setActionTextColor(Color.GREEN)
                                .show();
                        pd.dismiss();
                    }
                });
    }

    /**
     * Shows the shared progress dialog and reloads every group, dropping the old list first.
     */
    public void getGroups() {
        pd.show();
        groupListId.clear();
        groupListName.clear();
        AndroidNetworking.get(ApiUtil.BASE_GET_GROUP)
                .setPriority(Priority.HIGH)
                .addHeaders("Content-Type", "application/json; charset=utf-8")
                .addHeaders("Authorization", "Bearer " + token)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            Log.e("Response", response.toString(2));
                            if (Integer.parseInt(response.getString("code")) == 10) {
                                JSONArray data = response.getJSONArray("data");
                                for (int i = 0; i < data.length(); i++) {
                                    JSONObject group = data.getJSONObject(i);
                                    String groupId = group.getString("id");
                                    String groupName = group.getString("groupName");
                                    groupListId.add(groupId);
                                    groupListName.add(groupName);
                                }
                                // Group choices drive item loading, so items stay empty until this
                                // list is filled and a group is picked.
                                groupsAdapter.notifyDataSetChanged();
                            } else {
                                Utility.ShowLongNotification(PainterAddClaim.this, response.getString("message"));
                            }
                            pd.dismiss();
                        } catch (Exception e) {
                            Utility.ShowLongNotification(PainterAddClaim.this, "Please try again later.");
                            Log.e("Except", e.getMessage());
                            e.printStackTrace();
                            pd.dismiss();
                        }
                    }

                    @Override
                    public void onError(ANError error) {
                        Log.e("Error", String.valueOf(error.getMessage()));
                        Snackbar.make(frame, "No internet connection!", Snackbar.LENGTH_LONG)
                                .setAction("Retry", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        // Retry reloads the whole group list from scratch.
                                        getGroups();
                                    }
                                })
                                .setActionTextColor(Color.GREEN)
                                .show();
                        pd.dismiss();
                    }
                });
    }

    /**
     * Also clears spoints, so a group change blocks Add until a pack's points arrive again.
     */
    public void getItems(String id) {
        pd.show();
        itemListId.clear();
        itemListName.clear();
        spoints = "";
        AndroidNetworking.get(ApiUtil.BASE_GET_ITEM_BY_GROUP + id)
                .setPriority(Priority.HIGH)
                .addHeaders("Content-Type", "application/json; charset=utf-8")
                .addHeaders("Authorization", "Bearer " + token)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            Log.e("Response", response.toString(2));
                            if (Integer.parseInt(response.getString("code")) == 10) {
                                JSONArray data = response.getJSONArray("data");
                                for (int i = 0; i < data.length(); i++) {
                                    JSONObject item = data.getJSONObject(i);
                                    String itemNameId = item.getString("itemNameId");
                                    String itemName = item.getString("itemName");
                                    itemListId.add(itemNameId);
                                    itemListName.add(itemName);
                                }
                                // Notifies the adapter the item spinner was just rebound to, so
                                // the new items appear once the response is in.
                                itemsAdapter.notifyDataSetChanged();
                            } else {
                                Utility.ShowLongNotification(PainterAddClaim.this, response.getString("message"));
                            }
                            pd.dismiss();
                        } catch (Exception e) {
                            Utility.ShowLongNotification(PainterAddClaim.this, "Please try again later.");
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
                                    public void onClick(View view) {
                                        // Retry repeats the request for the same group id.
                                        getItems(id);
                                    }
                                })
                                .setActionTextColor(Color.GREEN)
                                .show();
                        pd.dismiss();
                    }
                });
    }

    /**
     * Loads the dealers linked to the painter id read from preferences; the dealer and dealerId
     * lists are refilled in step.
     */
    public void getDealers() {
        pd.show();
        dealer.clear();
        dealerId.clear();
        AndroidNetworking.get(ApiUtil.BASE_GET_DEALER_BY_PAINTER + id)
                .setPriority(Priority.HIGH)
                .addHeaders("Content-Type", "application/json; charset=utf-8")
                .addHeaders("Authorization", "Bearer " + token)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            Log.e("Response", response.toString(2));
                            if (Integer.parseInt(response.getString("code")) == 10) {
                                JSONArray data = response.getJSONArray("data");
                                for (int i = 0; i < data.length(); i++) {
                                    JSONObject dealerObject = data.getJSONObject(i);
                                    // This local id hides the painter id field only inside the
                                    // loop.
                                    String id = dealerObject.getString("dealerId");
                                    String name = dealerObject.getString("dealerName");
                                    dealer.add(name);
                                    dealerId.add(id);
                                }
                                dealerAdapter.notifyDataSetChanged();
                                // Selecting position 0 means a dealer is chosen as soon as the
                                // list loads, so submitForm can read a position straight away.
                                dealerName.setSelection(0);
                            } else {
                                Utility.ShowLongNotification(PainterAddClaim.this, response.getString("message"));
                            }
                            pd.dismiss();
                        } catch (Exception e) {
                            Utility.ShowLongNotification(PainterAddClaim.this, "Please try again later.");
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
                                    public void onClick(View view) {
                                        getDealers();
                                    }
                                })
                                .setActionTextColor(Color.GREEN)
                                .show();
                        pd.dismiss();
                    }
                });
    }

    /**
     * The date check passes only when isEmptyEditText returns true. A claim also needs at least
     * one row on screen and a dealer to pick.
     */
    private boolean isValidData() {
        // Checks run in order and the first failure stops validation with its own message.
        if (!validationUtils.isEmptyEditText(purchaseDate.getText().toString())) {
            purchaseDate.setError("Enter a valid date.");
            requestFocus(purchaseDate);
            return false;
        } else if (number == 0) {
            Utility.ShowLongNotification(this, "Please add an item.");
            return false;
        } else if (dealerId.isEmpty()) {
            Utility.ShowLongNotification(this, "Please select a dealer.");
            return false;
        }
        return true;
    }

    /**
     * Shows the soft keyboard only when the view actually takes focus.
     */
    private void requestFocus(View view) {
        if (view.requestFocus()) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    public void submitForm() {
        // The dialog is shown before validation, so the invalid branch at the end must dismiss it.
        pd.show();
        if (isValidData()) {
            JSONObject jsonObj = new JSONObject();
            JSONArray itemList = new JSONArray();
            try {
                // Walks the rows in the order they were added; deleted rows are no longer in
                // itemsId and are skipped.
                for (int i = 0; i < itemsId.size(); i++) {
                    Log.e("i", i + " hi");
                    JSONObject items = new JSONObject();
                    // Each name tells the row view it finds: itemNameId (+5000), quantityId
                    // (+1000), packId (+6000), packSizeId (+4000), qrCodeId (+7000) and
                    // itemIdPack, the item id (+8000).
                    String itemNameId = (itemsId.get(i) + 5000) + "";
                    String quantityId = (itemsId.get(i) + 1000) + "";
                    String packId = (itemsId.get(i) + 6000) + "";
                    String packSizeId = (itemsId.get(i) + 4000) + "";
                    String qrCodeId = (itemsId.get(i) + 7000) + "";
                    String itemIdPack = (itemsId.get(i) + 8000) + "";

                    // getIdentifier with an all-digit name returns that number, so each resID
                    // equals the id given to the matching view when the row was built.
                    int resID = getResources().getIdentifier(itemNameId, "id", getPackageName());
                    int resID1 = getResources().getIdentifier(quantityId, "id", getPackageName());
                    int resID2 = getResources().getIdentifier(packId, "id", getPackageName());
                    int resID3 = getResources().getIdentifier(packSizeId, "id", getPackageName());
                    int resID4 = getResources().getIdentifier(qrCodeId, "id", getPackageName());
                    int resID5 = getResources().getIdentifier(itemIdPack, "id", getPackageName());

                    // Any failure in one row, such as a pack size that is not a number, only
                    // leaves that row out; the loop goes on with the next.
                    try {
                        TextView t1 = findViewById(resID);
                        TextView t2 = findViewById(resID1);
                        TextView t3 = findViewById(resID2);
                        TextView t4 = findViewById(resID3);
                        TextView t5 = findViewById(resID4);
                        TextView t6 = findViewById(resID5);
                        // total is quantity times
                        // pack size with "L" appended, e.g. 3 x "4" gives "12.0L".
                        String packSizeText = t4.getText().toString();
                        float packSize = Float.parseFloat(packSizeText);
                        Float total = (Float.parseFloat(t2.getText().toString())) * packSize;
                        String total1 = total + "L";

                        // itemId comes from the +8000 view, packSizeId from +6000, quantity from
                        // +1000 and qrCode from +7000; the +5000 item id is only logged.
                        items.put("itemId", t6.getText().toString());
                        Log.e("IDS", "test"+t1.getText().toString());
                        items.put("packSizeId", t3.getText().toString());
                        items.put("quantity", t2.getText().toString());
                        items.put("total", total1);
                        items.put("qrCode", t5.getText().toString());
                        itemList.put(items);
                    } catch (Exception e) {
                        Log.e("exec", e.toString());
                    }
                }
                // The dealer id is taken at the spinner's current position, which stays in range
                // because isValidData required a non-empty dealer list.
                jsonObj.put("projectId", projectId);
                jsonObj.put("painterId", id);
                jsonObj.put("date", purchaseDate.getText().toString());
                jsonObj.put("dealerId", dealerId.get(dealerName.getSelectedItemPosition()));
                jsonObj.put("items", itemList);
                Log.e("jsonObject-->", jsonObj.toString(2));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Posts the claim with the same headers as the reads; the dialog stays up until the
            // response.
            AndroidNetworking.post(ApiUtil.BASE_ADD_CLAIM)
                    .setPriority(Priority.HIGH)
                    .addJSONObjectBody(jsonObj).addHeaders("Content-Type", "application/json; charset=utf-8")
                    .addHeaders("Authorization", "Bearer " + token)
                    .build().getAsJSONObject(new JSONObjectRequestListener() {
                @Override
                public void onResponse(JSONObject response) {
                    try {
                        Log.e("Response", response.toString());
                        if (Integer.parseInt(response.getString("code")) == 10) {
                            Utility.ShowLongNotification(PainterAddClaim.this, "Claim successfully added.");
                            pd.dismiss();
                            // Refreshes the claims list held statically by PainterHomeActivity
                            // before closing, so the new claim shows on return.
                            PainterHomeActivity.claimsFragment.fetchList();
                            finish();
                        } else {
                            Utility.ShowLongNotification(PainterAddClaim.this, response.getString("message"));
                            pd.dismiss();
                        }
                    } catch (Exception e) {
                        Utility.ShowLongNotification(PainterAddClaim.this, "Please try again later.");
                        Log.e("Except", e.getMessage());
                        pd.dismiss();
                    }
                }

                @Override
                public void onError(ANError error) {
                    Log.e("Error", error.toString());
                    // Retry calls submitForm again, which validates and rebuilds the body from the
                    // rows on screen.
                    Snackbar.make(frame, "No internet connection!", Snackbar.LENGTH_LONG).setAction("Retry", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            submitForm();
                        }
                    })
                            .setActionTextColor(Color.GREEN)
                            .show();
                    pd.dismiss();
                }
            });
        } else {
            // Validation failed, so no request runs and the dialog is closed here.
            pd.dismiss();
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // Any id other than 0 returns null.
        DatePickerDialog dialog = null;
        Calendar c = Calendar.getInstance();
        int cyear = c.get(Calendar.YEAR);
        int cmonth = c.get(Calendar.MONTH);
        int cday = c.get(Calendar.DAY_OF_MONTH);

        switch (id) {
            case 0:
                // Opens on today's date, read from the device calendar.
                dialog = new DatePickerDialog(this, mDateSetListener, cyear,
                        cmonth, cday);
                // Dates after now cannot be picked.
                dialog.getDatePicker().setMaxDate(new Date().getTime());
                break;
        }
        return dialog;
    }

    @Override
    public void onBackPressed() {
        // The default back handling already closes the activity; finish is also called.
        super.onBackPressed();
        finish();
    }

    /**
     * Asks for the points of one item and pack pair through query parameters. spoints is emptied
     * first so Add waits for this answer.
     */
    public void getPoints(String packId, String itemId) {
        spoints = "";
        AndroidNetworking.get(ApiUtil.BASE_GET_POINTS +
                "itemNameId=" + itemId + "&packSizeId=" + packId)
                .setPriority(Priority.HIGH)
                .addHeaders("Content-Type", "application/json; charset=utf-8")
                .addHeaders("Authorization", "Bearer " + token)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            Log.e("Response", response.toString());
                            if (Integer.parseInt(response.getString("code")) == 10) {
                                JSONObject data = response.getJSONObject("data");
                                // Both values feed the next manual row: spoints gives its points
                                // and sItemID the itemId sent with it.
                                spoints = data.getString("point");
                                sItemID = data.getString("itemId");
                            } else {
                                Utility.ShowLongNotification(PainterAddClaim.this, response.getString("message"));
                            }
                            pd.dismiss();
                        } catch (Exception e) {
                            Utility.ShowLongNotification(PainterAddClaim.this, "Please try again later.");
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
                                    public void onClick(View view) {
                                        // Retry repeats the same item and pack pair.
                                        getPoints(packId, itemId);
                                    }
                                })
                                .setActionTextColor(Color.GREEN)
                                .show();
                        pd.dismiss();
                    }
                });
    }

}
