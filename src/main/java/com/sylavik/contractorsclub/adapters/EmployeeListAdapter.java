/*
 * Gives NameCodeListAdapter an executive's name and code, which fill the row's rowName and rowCode
 * fields in getView.
 */
package com.sylavik.contractorsclub.adapters;

import android.content.Context;

import com.sylavik.contractorsclub.models.EmployeeData;

import java.util.ArrayList;

/**
 * Shows sales executives with name and code, in rows inflated from the layout given
 * (zonal_area_sales_row).
 */
public class EmployeeListAdapter extends NameCodeListAdapter<EmployeeData> {

    public EmployeeListAdapter(Context context, int textViewResourceId, ArrayList<EmployeeData> objects) {
        super(context, textViewResourceId, objects);
    }

    @Override
    String name(EmployeeData item) {
        // EmployeeData's constructor takes the code before the name, unlike AreaManagerData's;
        // these getters read the right field whatever that order is.
        return item.getEmployeeName();
    }

    @Override
    String code(EmployeeData item) {
        return item.getEmployeeCode();
    }
}
