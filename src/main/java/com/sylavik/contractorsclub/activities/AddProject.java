/*
 * Lets a signed-in user create a project by filling a form, picking a painter and a city from
 * searchable spinners, and posting it as JSON to the add-project endpoint. onCreate builds the
 * progress dialog and reads the saved token and id before initView, because initView starts the
 * painter request, which shows that dialog and sends both values. Painters come from the server
 * into two parallel lists, and cities come from a bundled JSON asset. The date field opens a date
 * picker instead of a keyboard. On submit the form is validated, the button hides while the
 * request runs, and the activity closes on success.
 */
package com.sylavik.contractorsclub.activities;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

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
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddProject extends AppCompatActivity {

    LinearLayout back;
    SearchableSpinner projectPainter, projectCity;
    EditText projectName, projectDate, projectAddress1, projectAddress2, projectArea, projectPincode;
    RelativeLayout frame;
    Button addProject;

    private ValidationUtils validationUtils;
    SharedPreferences sharedpreferences;
    ProgressDialog pd;
    /**
     * Both are read from the "userDetails" preferences; id is sent as employeeId and appended to
     * the painter-list URL, and token goes in the Bearer header of both requests.
     */
    String token, id;
    /**
     * paintersName and paintersId are filled in the same loop, so index i in one matches index i
     * in the other, and the spinner's position indexes both.
     */
    List<String> paintersName, paintersId, cities;
    ArrayAdapter<String> painterAdapter, cityAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_project);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        pd = new ProgressDialog(this);
        pd.setCancelable(false);
        pd.setMessage("Please wait...");
        sharedpreferences = getSharedPreferences("userDetails", Context.MODE_PRIVATE);
        token = sharedpreferences.getString("token", "");
        id = sharedpreferences.getString("id", "");
        initView();
        painterAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        projectPainter.setAdapter(painterAdapter);

        cityAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        projectCity.setAdapter(cityAdapter);

        getCities();
        addProject.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog is shown before validation, so the else branch must dismiss it.
                // Hiding the button while the request is in flight keeps a second tap from posting
                // the project twice.
                pd.show();
                if(isValidData()){
                    addProject.setVisibility(View.GONE);
                    createProject();
                }
                else{
                    pd.dismiss();
                }
            }
        });
    }

    /**
     * The painter is sent by id, not by label: the spinner's selected position is looked up in
     * paintersId. The city is sent as the selected city name.
     */
    public void createProject(){
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("employeeId", id);
            jsonObj.put("projectName", projectName.getText().toString());
            jsonObj.put("address1", projectAddress1.getText().toString());
            jsonObj.put("address2", projectAddress2.getText().toString());
            jsonObj.put("area", projectArea.getText().toString());
            jsonObj.put("city", projectCity.getSelectedItem().toString());
            jsonObj.put("pincode", projectPincode.getText().toString());
            jsonObj.put("painterId", paintersId.get(projectPainter.getSelectedItemPosition()));
            jsonObj.put("projectDate", projectDate.getText().toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        AndroidNetworking.post(ApiUtil.BASE_ADD_PROJECT)
                .setPriority(Priority.HIGH)
                .addJSONObjectBody(jsonObj)
                .addHeaders("Content-Type", "application/json; charset=utf-8")
                .addHeaders("Authorization", "Bearer " + token)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            Log.e("Response", response.toString());
                            // A reply whose code parses to 10 counts as success. Any other code
                            // shows the server's message and keeps the form open. A missing or
                            // non-numeric code lands in the catch block.
                            if (Integer.parseInt(response.getString("code")) == 10) {
                                Utility.ShowLongNotification(AddProject.this, "Project successfully added.");
                                pd.dismiss();
                                finish();
                            }else {
                                Utility.ShowLongNotification(AddProject.this, response.getString("message"));
                                pd.dismiss();
                            }
                            // Every response and error path makes the button visible again and
                            // dismisses the dialog, so the user can resubmit.
                            addProject.setVisibility(View.VISIBLE);
                            pd.dismiss();
                        } catch (Exception e) {
                            Utility.ShowLongNotification(AddProject.this, "Please try again later.");
                            Log.e("Except", e.getMessage());
                            addProject.setVisibility(View.VISIBLE);
                            pd.dismiss();
                        }
                    }

                    @Override
                    public void onError(ANError error) {
                        Log.e("Error", String.valueOf(error.getMessage()));
                        // The raw error body from the server is shown to the user as the
                        // notification text.
                        Utility.ShowLongNotification(AddProject.this, error.getErrorBody());
                        addProject.setVisibility(View.VISIBLE);
                        pd.dismiss();
                    }
                });
    }

    /**
     * Checks run top to bottom and stop at the first failure, so only one field shows an error at
     * a time. A field is rejected when isEmptyEditText returns false for its text. The city
     * spinner is not checked here; the painter spinner must have a painter to pick.
     */
    private boolean isValidData() {
        boolean isValid = false;
        if (validationUtils.isEmptyEditText(projectDate.getText().toString()) == false) {
            projectDate.setError("Enter a valid date.");
            requestFocus(projectDate);
        } else if (validationUtils.isEmptyEditText(projectName.getText().toString()) == false) {
            projectName.setError("Enter a valid name.");
            requestFocus(projectName);
        } else if (validationUtils.isEmptyEditText(projectAddress1.getText().toString()) == false) {
            projectAddress1.setError("Enter a valid address.");
            requestFocus(projectAddress1);
        } else if (validationUtils.isEmptyEditText(projectAddress2.getText().toString()) == false) {
            projectAddress2.setError("Enter a valid address.");
            requestFocus(projectAddress2);
        } else if (validationUtils.isEmptyEditText(projectArea.getText().toString()) == false) {
            projectArea.setError("Enter a valid area.");
            requestFocus(projectArea);
        } else if (validationUtils.isEmptyEditText(projectPincode.getText().toString()) == false) {
            projectPincode.setError("Enter a valid pincode.");
            requestFocus(projectPincode);
        } else if (paintersId.isEmpty()) {
            Utility.ShowLongNotification(this, "Please select a painter.");
        }else {
            isValid = true;
        }
        return isValid;
    }

    /**
     * Must run after pd, token and id are set in onCreate, because getPainterList uses all three.
     * The adapters are created here over the empty lists, and onCreate attaches them to the
     * spinners afterward.
     */
    public void initView(){
        back = findViewById(R.id.addProjectBack);
        projectPainter = findViewById(R.id.project_painter_input);
        projectDate = findViewById(R.id.date_project_input);
        projectPainter.setTitle("Select Painter");

        addProject = findViewById(R.id.add_project_button);
        projectName = findViewById(R.id.project_name_input);
        projectAddress1 = findViewById(R.id.project_address1_input);
        projectAddress2 = findViewById(R.id.project_address2_input);
        projectArea = findViewById(R.id.project_area_input);
        projectCity = findViewById(R.id.project_city_input);
        projectCity.setTitle("Select City");
        projectPincode = findViewById(R.id.project_pincode_input);
        frame = findViewById(R.id.activity_add_project);

        validationUtils = new ValidationUtils(this);
        paintersName = new ArrayList<>();
        paintersId = new ArrayList<>();
        cities = new ArrayList<>();

        painterAdapter = new ArrayAdapter<String>(
                this, android.R.layout.simple_spinner_dropdown_item, paintersName);

        cityAdapter = new ArrayAdapter<String>(
                this, android.R.layout.simple_spinner_dropdown_item, cities);

        projectPainter.setPositiveButton("OK");
        projectCity.setPositiveButton("OK");
        // The request is asynchronous, so the painter list fills and notifies the adapter only
        // when the response arrives, after onCreate has finished.
        getPainterList();
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // Any touch on the date field opens dialog 0, the date picker. Returning false lets the
        // field still handle the touch normally.
        projectDate.setOnTouchListener((v, event) -> {
            if (v == projectDate) {
                showDialog(0);
            }
            return false;
        });

        // Hiding the keyboard and setting TYPE_NULL on focus means the date can only be filled
        // through the picker.
        projectDate.setOnFocusChangeListener((view, hasFocus) -> {
            if (hasFocus) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                projectDate.setInputType(InputType.TYPE_NULL);
            }
        });
    }

    /**
     * Both lists are cleared first, so a retry from the Snackbar replaces the painters instead of
     * appending duplicates.
     */
    public void getPainterList(){
        pd.show();

        paintersName.clear();
        paintersId.clear();

        AndroidNetworking.get(ApiUtil.BASE_GET_PAINTER + id)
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
                                JSONArray data = response.getJSONArray("data");
                                for (int i = 0; i < data.length(); i++) {
                                    JSONObject painter = data.getJSONObject(i);
                                    String id = painter.getString("painterId");
                                    String name = painter.getString("name");
                                    String pCode = painter.getString("painterCode");
                                    // Each spinner label is the name and painter code joined by "
                                    // - ", while the matching painterId is kept at the same index.
                                    paintersName.add(name + " - " + pCode);
                                    paintersId.add(id);
                                }
                                painterAdapter.notifyDataSetChanged();
                                // Preselects the first painter, so the spinner shows a choice as
                                // soon as data arrives.
                                projectPainter.setSelection(0);
                                pd.dismiss();
                            }else {
                                Utility.ShowLongNotification(AddProject.this, response.getString("message"));
                                pd.dismiss();
                            }
                        } catch (Exception e) {
                            Utility.ShowLongNotification(AddProject.this, "Please try again later.");
                            Log.e("Except", e.getMessage());
                            pd.dismiss();
                        }
                    }

                    @Override
                    public void onError(ANError error) {
                        Log.e("Error", String.valueOf(error.getMessage()));
                        // Retry reloads the painter list.
                        Snackbar.make(frame, "No internet connection!", Snackbar.LENGTH_LONG).setAction("Retry", new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                getPainterList();
                            }
                        }).setActionTextColor(Color.GREEN).show();
                        pd.dismiss();
                    }
                });
    }

    /**
     * Reads the asset JSON, takes the array under the "India" key, and sorts the names
     * alphabetically. The sort and adapter refresh run only if every step succeeds. On an
     * exception the message is logged and the list keeps whatever was added before the failure.
     */
    public void getCities(){
        try{
            JSONObject json = new JSONObject(Utility.loadJSONFromAsset(this));
            JSONArray jsonArray = json.getJSONArray("India");
            for(int i=0; i<jsonArray.length(); i++){
                cities.add(jsonArray.get(i).toString());
            }

            Collections.sort(cities);
            cityAdapter.notifyDataSetChanged();
        } catch(Exception e){
            Log.e("Exception", e.getMessage());
        }
    }

    /**
     * The keyboard is forced visible only when the field actually takes focus. isValidData uses
     * this to move the user to the first invalid field.
     */
    private void requestFocus(View view) {
        if (view.requestFocus()) {
            getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    /**
     * Builds a day/month/year string with two-digit day and month. The picker's month is
     * zero-based, hence the +1. For example, day 5 and month 2 give "05/03/" followed by the year.
     */
    private DatePickerDialog.OnDateSetListener mDateSetListener =
            new DatePickerDialog.OnDateSetListener() {
                public void onDateSet(DatePicker view, int year, int monthOfYear,
                                      int dayOfMonth) {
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

                    projectDate.setText(date_selected);
                }
            };

    /**
     * Called by the framework through showDialog. Only id 0 yields a dialog, and any other id
     * returns null. The picker opens on the current day.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        //id is the id of the dialog

        final Calendar c = Calendar.getInstance();
        int cyear = c.get(Calendar.YEAR);
        int cmonth = c.get(Calendar.MONTH);
        int cday = c.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog dialog = null;
        switch (id) {

            case 0:

                dialog = new DatePickerDialog(this, mDateSetListener, cyear, cmonth, cday);
                // Capping the picker at the current time prevents choosing a future date.
                dialog.getDatePicker().setMaxDate(new Date().getTime());
                break;
        }

        return dialog;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }
}
