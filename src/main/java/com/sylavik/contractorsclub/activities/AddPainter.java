/*
 * Collects a painter's personal, bank and address details in a form, checks them, and sends them
 * as a JSON signup request authorised with the token saved in "userDetails" preferences. The two
 * pickers have different sources: category is a fixed two-item list, while the city list is filled
 * from a bundled JSON asset after the adapters are attached. A click on the add button shows a
 * progress dialog and runs validation. It then hides the button and posts the request. Every
 * response or error path restores the button and dismisses the dialog. The date of birth comes
 * only from a date picker limited to people at least 18 years old.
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
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.text.InputType;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.beltebex.vaidationutils.ValidationUtils;
import com.sylavik.contractorsclub.R;
import com.sylavik.contractorsclub.utils.ApiUtil;
import com.sylavik.contractorsclub.utils.Utility;
import com.toptoche.searchablespinnerlibrary.SearchableSpinner;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddPainter extends AppCompatActivity{
    LinearLayout back;
    CoordinatorLayout frame;
    /**
     * Both are searchable pickers whose titles and "OK" buttons are set in initView; category
     * posts its position, city posts its item text.
     */
    SearchableSpinner painterCategory, painterCity;

    Button addPainter;

    ArrayAdapter<String> categoryAdapter;
    /**
     * Holds exactly two fixed entries, so the category sent to the server can only be "1" or "2".
     */
    List<String> category;

    ArrayAdapter<String> cityAdapter;
    /**
     * Starts empty and is filled by getCities; cityAdapter wraps this same list, so adding entries
     * and notifying the adapter makes them appear.
     */
    List<String> cities;

    EditText painterName, painterMobile, painterPan, painterAadhar, painterBank,
                painterAccount, painterIfsc, painterBranch, painterDob, painterAddress1,
                painterAddress2, painterArea, painterPincode;

    /**
     * Shared by the click handler, the retry action and both network callbacks, each of which
     * dismisses it on every exit path.
     */
    ProgressDialog pd;

    SharedPreferences sharedpreferences;

    /**
     * Both default to an empty string when preferences lack them; token goes into the
     * Authorization header and id is posted as employeeId.
     */
    String token, id;

    private ValidationUtils validationUtils;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_painter);

        setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        pd = new ProgressDialog(this);
        // Not cancelable, so the user cannot dismiss the spinner while validation or a request is
        // still running.
        pd.setCancelable(false);
        pd.setMessage("Please wait...");

        sharedpreferences = getSharedPreferences("userDetails", Context.MODE_PRIVATE);
        token = sharedpreferences.getString("token", "");
        id = sharedpreferences.getString("id", "");

        // Must run before the adapter lines below, because initView creates both adapters and both
        // lists; calling them earlier would throw a NullPointerException.
        initView();

        categoryAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        painterCategory.setAdapter(categoryAdapter);

        cityAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        painterCity.setAdapter(cityAdapter);

        // Runs after the city adapter is attached, so the notify inside getCities refreshes a
        // picker that is already showing the list.
        getCities();

        addPainter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Shown before validation and dismissed again at once if any field fails, so an
                // invalid form only flashes the dialog.
                pd.show();

                if(isValidData()){
                    // Hiding the button prevents a second submission while the request is in
                    // flight; the callbacks make it visible again.
                    addPainter.setVisibility(View.GONE);
                    createPainter();
                }
                else {
                    pd.dismiss();
                }
            }
        });
    }

    /**
     * Binds every view, builds the lists and adapters, and wires the back button and the
     * date-of-birth field; onCreate depends on it having run first.
     */
    public void initView(){
        back = findViewById(R.id.addPainterBack);
        frame = findViewById(R.id.activity_add_painter);
        painterCategory = findViewById(R.id.painter_category_input);

        painterCategory.setTitle("Select Category");

        addPainter = findViewById(R.id.add_painter_button);

        painterName = findViewById(R.id.painter_name_input);
        painterMobile = findViewById(R.id.painter_mobile_input);
        painterPan = findViewById(R.id.painter_pan_input);
        painterAadhar = findViewById(R.id.painter_aadhar_input);
        painterBank = findViewById(R.id.painter_bank_input);
        painterAccount = findViewById(R.id.painter_account_input);
        painterIfsc = findViewById(R.id.painter_ifsc_input);
        painterBranch = findViewById(R.id.painter_branch_input);
        painterDob = findViewById(R.id.painter_dob_input);
        painterAddress1 = findViewById(R.id.painter_address1_input);
        painterAddress2 = findViewById(R.id.painter_address2_input);
        painterArea = findViewById(R.id.painter_area_input);
        painterCity = findViewById(R.id.painter_city_input);
        painterCity.setTitle("Select City");
        painterPincode = findViewById(R.id.painter_pincode_input);

        validationUtils = new ValidationUtils(this);

        category = new ArrayList<>();
        cities = new ArrayList<>();

        // Order matters: createPainter sends position plus one, so "REG" is sent as "1" and "VCC"
        // as "2".
        category.add("REG");
        category.add("VCC");

        categoryAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, category);
        cityAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, cities);

        painterCategory.setPositiveButton("OK");
        painterCity.setPositiveButton("OK");

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        painterDob.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Any touch on the field opens managed dialog 0, which onCreateDialog builds as
                // the date picker; the Activity reuses that dialog after its first creation.
                if (v == painterDob) {
                    AddPainter.this.showDialog(0);
                }

                // Returning false lets the EditText still handle the touch and take focus, which
                // triggers the focus listener below.
                return false;
            }
        });

        painterDob.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    InputMethodManager imm =  (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                    // With a null input type the soft keyboard stays closed on later focus, so the
                    // date can only be entered through the picker.
                    painterDob.setInputType(InputType.TYPE_NULL);
                }
            }
        });


    }

    /**
     * Checks fields top to bottom and stops at the first failure, setting an error on that field
     * and focusing it. For example, a 9-character mobile number fails at the mobile check, and no
     * later field is examined. Only when every check passes does it return true.
     */
    private boolean isValidData(){

        boolean dataValid = false;

        if(!validationUtils.isEmptyEditText(painterName.getText().toString())){
            painterName.setError("Enter a valid name.");
            requestFocus(painterName);
        }
        else if(painterMobile.getText().toString().length() != 10) {
            painterMobile.setError("Enter a valid mobile number.");
            requestFocus(painterMobile);
        }
        else if(!validationUtils.isEmptyEditText(painterPan.getText().toString()) &&
                !validationUtils.isEmptyEditText(painterAadhar.getText().toString())) {
            painterPan.setError("Enter the PAN or Aadhar number.");
            requestFocus(painterPan);
        }
        else if(!validationUtils.isEmptyEditText(painterBank.getText().toString())) {
            painterBank.setError("Enter a valid bank name.");
            requestFocus(painterBank);
        }
        else if(!validationUtils.isEmptyEditText(painterAccount.getText().toString())) {
            painterAccount.setError("Enter a valid account number.");
            requestFocus(painterAccount);
        }
        else if(!validationUtils.isEmptyEditText(painterBank.getText().toString())) {
            painterBank.setError("Enter a valid bank name.");
            requestFocus(painterBank);
        }
        else if(!validationUtils.isEmptyEditText(painterIfsc.getText().toString())) {
            painterIfsc.setError("Enter a valid IFSC code.");
            requestFocus(painterIfsc);
        }
        else if(!validationUtils.isEmptyEditText(painterBranch.getText().toString())) {
            painterBranch.setError("Enter a valid bank branch.");
            requestFocus(painterBranch);
        }
        else if(!validationUtils.isEmptyEditText(painterDob.getText().toString())) {
            painterDob.setError("Enter a valid date of birth.");
            requestFocus(painterDob);
        }
        else if(!validationUtils.isEmptyEditText(painterAddress1.getText().toString())) {
            painterAddress1.setError("Enter a valid address.");
            requestFocus(painterAddress1);
        }
        else if(!validationUtils.isEmptyEditText(painterAddress2.getText().toString())) {
            painterAddress2.setError("Enter a valid address.");
            requestFocus(painterAddress2);
        }
        else if(!validationUtils.isEmptyEditText(painterArea.getText().toString())) {
            painterArea.setError("Enter a valid area.");
            requestFocus(painterArea);
        }
        else if(!validationUtils.isValidPincode(painterPincode.getText().toString())) {
            painterPincode.setError("Enter a valid pincode.");
            requestFocus(painterPincode);
        } else {
            dataValid = true;
        }
        return dataValid;
    }

    public void createPainter(){
        JSONObject jsonObj = new JSONObject();

        // Maps the picker position to a one-based string: position 0 becomes "1", and position 1
        // becomes "2".
        String cat = "" + (painterCategory.getSelectedItemPosition() + 1);

        try {
            jsonObj.put("name", painterName.getText().toString());
            jsonObj.put("mobile", painterMobile.getText().toString());
            jsonObj.put("email", "demo@gmail.com");
            jsonObj.put("pan", painterPan.getText().toString());
            jsonObj.put("aadhar", painterAadhar.getText().toString());
            jsonObj.put("bankName", painterBank.getText().toString());
            jsonObj.put("accountNo", painterAccount.getText().toString());
            jsonObj.put("ifsc", painterIfsc.getText().toString());
            jsonObj.put("bankBranch", painterBranch.getText().toString());
            jsonObj.put("mobile", painterMobile.getText().toString());
            jsonObj.put("dob", painterDob.getText().toString());
            jsonObj.put("address1", painterAddress1.getText().toString());
            jsonObj.put("address2", painterAddress2.getText().toString());
            jsonObj.put("area", painterArea.getText().toString());
            // Unlike category, the city is sent as the text of the selected item.
            jsonObj.put("city", painterCity.getSelectedItem().toString());
            jsonObj.put("pincode", painterPincode.getText().toString());
            jsonObj.put("category", cat);
            jsonObj.put("employeeId", id);
            // The type is always sent as the fixed string "3", whichever category is chosen.
            jsonObj.put("type", "3");
        } catch (JSONException e) {
            e.printStackTrace();
        }


            // Sends the built body as a high-priority JSON POST with the bearer token. Each
            // callback ends by showing the button and dismissing pd, so the form can be used
            // again.
            AndroidNetworking.post(ApiUtil.BASE_SIGNUP)
                    .setPriority(Priority.HIGH)
                    .addJSONObjectBody(jsonObj)
                    .addHeaders("Content-Type", "application/json; charset=utf-8")
                    .addHeaders("Authorization", "Bearer " + token)
                    .build().getAsJSONObject(new JSONObjectRequestListener() {
                @Override
                public void onResponse(final JSONObject response) {
                    try {
                        Log.e("Response", response.toString());

                        // The code field is read as a string and parsed; a non-numeric value
                        // throws and falls into the catch below, which shows a generic message.
                        if(Integer.parseInt(response.getString("code")) == 10){

                            Utility.ShowLongNotification(AddPainter.this, "Painter successfully added.");
                            pd.dismiss();

                            // Read only on the success branch; a missing userName throws a
                            // JSONException before the details dialog is built.
                            final String username = response.getString("userName");

                            android.support.v7.app.AlertDialog.Builder builder =
                                    new android.support.v7.app.AlertDialog.Builder(AddPainter.this);

                            builder.setTitle("Painter Details");
                            // The password shown is the mobile number as typed in the form.
                            builder.setMessage("Painter's Username : " + username + "\nPassword : " +
                                                painterMobile.getText().toString());
                            builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    dialogInterface.dismiss();
                                    // Both dialog buttons finish the activity, so a successful add
                                    // always returns to the previous screen.
                                    finish();
                                }
                            });
                            builder.setNegativeButton("Send as SMS", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    String smsNumber = painterMobile.getText().toString();
                                    Intent smsIntent = new Intent(Intent.ACTION_VIEW,
                                            Uri.fromParts("sms", smsNumber, null));
                                    smsIntent.putExtra("sms_body", "Your username for MRF Vapocure Bandhan is " +
                                            username + " and you password is " + painterMobile.getText().toString() + ".");
                                    startActivity(smsIntent);
                                    finish();
                                }
                            });

                            builder.show();
                        }
                        else {
                            // Any code other than 10 shows the server's message and leaves the
                            // form filled in so the user can correct it.
                            Utility.ShowLongNotification(AddPainter.this,response.getString("message"));
                            pd.dismiss();
                        }

                        addPainter.setVisibility(View.VISIBLE);
                        pd.dismiss();
                    }
                    catch (Exception e){
                        // Catches any failure while handling the response, including parse errors,
                        // and restores the form just as the error path does.
                        Utility.ShowLongNotification(AddPainter.this,"Please try again later.");
                        Log.e("Except", e.getMessage());
                        addPainter.setVisibility(View.VISIBLE);
                        pd.dismiss();
                    }
                }
                @Override
                public void onError(ANError error) {

                    Log.e("Error", String.valueOf(error.getMessage()));
                    // The error body may be null when no response arrived; it is passed to the
                    // notification as it is.
                    Utility.ShowLongNotification(AddPainter.this, error.getErrorBody());

                    Snackbar.make(frame, "No internet connection!", Snackbar.LENGTH_LONG)
                            .setAction("Retry", new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {

                                    pd.show();

                                    if(isValidData()){
                                        addPainter.setVisibility(View.GONE);
                                        createPainter();
                                    }
                                    else {
                                        pd.dismiss();
                                    }

                                }
                            })
                            .setActionTextColor(Color.GREEN)
                            .show();

                    // Runs right after the snackbar is shown, so the button comes back whether or
                    // not the user taps Retry.
                    addPainter.setVisibility(View.VISIBLE);
                    pd.dismiss();
                }
            });
    }

    /**
     * Formats the picked date as dd/MM/yyyy, zero-padding day and month. The picker's month is
     * zero-based, so picking 5 March 1990 gives monthOfYear 2 and the text "05/03/1990".
     */
    private DatePickerDialog.OnDateSetListener mDateSetListener =
            new DatePickerDialog.OnDateSetListener() {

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

                    String date_selected = day + "/" + month + "/" + yearr;
                    painterDob.setText(date_selected);
                }
            };


    /**
     * Handles only id 0, the date-of-birth picker; any other id returns null. The picker opens on
     * today's date, but its maximum is today moved back 18 years.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        DatePickerDialog dialog;
        Calendar c = Calendar.getInstance();
        int cyear = c.get(Calendar.YEAR);
        int cmonth = c.get(Calendar.MONTH);
        int cday = c.get(Calendar.DAY_OF_MONTH);

        switch (id) {
            case 0:

                dialog = new DatePickerDialog(this, mDateSetListener, cyear, cmonth, cday);

                // Painters must be at least 18 years old
                c.add(Calendar.YEAR, -18);

                // c was moved back only after the dialog took its initial values, so the dialog
                // still opens on today, while the cap comes from the shifted calendar.
                dialog.getDatePicker().setMaxDate(c.getTimeInMillis());

                return dialog;
        }
        return null;
    }

    /**
     * Parses the asset JSON, copies every element of its "India" array into cities as a string,
     * sorts them alphabetically and refreshes the adapter. If loading or parsing fails, the
     * exception is only logged and the city list keeps whatever was added before the failure.
     */
    public void getCities(){
        try {
            JSONObject obj = new JSONObject(Utility.loadJSONFromAsset(AddPainter.this));
            JSONArray m_jArry = obj.getJSONArray("India");

            for (int i = 0; i < m_jArry.length(); i++) {
                cities.add(m_jArry.get(i).toString());
            }
            // Sorting happens before the notify, so the picker never shows the unsorted order.
            Collections.sort(cities);
            cityAdapter.notifyDataSetChanged();
        }
        catch (Exception e)
        {
            Log.e("Exception", e.getMessage());
        }
    }

    /**
     * Forces the soft keyboard to stay visible only when the view actually accepted focus, so the
     * user can correct the flagged field at once.
     */
    private void requestFocus(View view) {
        if (view.requestFocus()) {
            getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    @Override
    public void onBackPressed() {
        // The default back handling already finishes this activity; the explicit finish only
        // repeats that.
        super.onBackPressed();
        finish();
    }
}
