package com.sylavik.contractorsclub.adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.sylavik.contractorsclub.R;
import com.sylavik.contractorsclub.models.EmployeeData;

import java.util.ArrayList;

/**
 * Shows sales executives with name and code, in rows inflated from the layout given
 * (zonal_area_sales_row).
 */
public class EmployeeListAdapter extends ArrayAdapter<EmployeeData> {

    private ArrayList<EmployeeData> objects;
    private int resource;

    public EmployeeListAdapter(Context context, int textViewResourceId, ArrayList<EmployeeData> objects) {
        super(context, textViewResourceId, objects);
        this.objects = objects;
        this.resource = textViewResourceId;
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        View v = convertView;
        if (v == null) {
            v = LayoutInflater.from(getContext()).inflate(resource, parent, false);
        }
        EmployeeData i = objects.get(position);
        TextView name = (TextView) v.findViewById(R.id.employeeName);
        TextView code = (TextView) v.findViewById(R.id.employeeCode);
        name.setText(i.getEmployeeName());
        code.setText(i.getEmployeeCode());
        return v;
    }
}
