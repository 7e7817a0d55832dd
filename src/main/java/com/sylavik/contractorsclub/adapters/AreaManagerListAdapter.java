/*
 * Gives NameCodeListAdapter a manager's name and code. The row layout, the inflation and the reuse
 * of recycled rows all come from that base class.
 */
package com.sylavik.contractorsclub.adapters;

import android.content.Context;

import com.sylavik.contractorsclub.models.AreaManagerData;

import java.util.ArrayList;

/**
 * Shows area managers with name and code, in rows inflated from the layout given (zonal_area_row).
 */
public class AreaManagerListAdapter extends NameCodeListAdapter<AreaManagerData> {

    public AreaManagerListAdapter(Context context, int textViewResourceId, ArrayList<AreaManagerData> objects) {
        super(context, textViewResourceId, objects);
    }

    @Override
    String name(AreaManagerData item) {
        // A null name is passed on to setText, which shows an empty name field.
        return item.getEmpName();
    }

    @Override
    String code(AreaManagerData item) {
        return item.getEmpCode();
    }
}
