/*
 * Adds nothing to AreaManagerListAdapter: names and codes are read the same way, and only the
 * layout id the caller passes differs.
 */
package com.sylavik.contractorsclub.adapters;

import android.content.Context;

import com.sylavik.contractorsclub.models.AreaManagerData;

import java.util.ArrayList;

/**
 * Shows zonal managers with name and code, in rows inflated from the layout given
 * (admin_zonal_row, the same row as an area manager's).
 */
public class ZonalManagerListAdapter extends AreaManagerListAdapter {

    public ZonalManagerListAdapter(Context context, int textViewResourceId, ArrayList<AreaManagerData> objects) {
        super(context, textViewResourceId, objects);
    }
}
