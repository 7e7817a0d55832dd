package com.sylavik.contractorsclub.adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.sylavik.contractorsclub.R;
import com.sylavik.contractorsclub.models.AreaManagerData;

import java.util.ArrayList;

/**
 * Shows area managers with name and code, in rows inflated from the layout given
 * (zonal_area_row, admin_zonal_row).
 */
public class AreaManagerListAdapter extends ArrayAdapter<AreaManagerData> {

    private ArrayList<AreaManagerData> objects;
    private int resource;

    public AreaManagerListAdapter(Context context, int textViewResourceId, ArrayList<AreaManagerData> objects) {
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
        AreaManagerData i = objects.get(position);
        TextView name = (TextView) v.findViewById(R.id.areaManagerName);
        TextView code = (TextView) v.findViewById(R.id.areaManagerCode);
        name.setText(i.getEmpName());
        code.setText(i.getEmpCode());
        return v;
    }
}
