/*
 * Builds on ArrayAdapter's stock spinner layouts and then overwrites the text of each closed and
 * dropped-down row with the city's name, in place of the toString text ArrayAdapter would have put
 * there.
 */
package com.sylavik.contractorsclub.adapters;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.sylavik.contractorsclub.common.CityData;

import java.util.List;

/**
 * Spinner adapter for the new travel screen's cities, showing each city's name in list order.
 */
public class CitySpinnerArrayAdapter extends ArrayAdapter<CityData> {

    /**
     * The same list handed to ArrayAdapter, read by position, so the adapter's count and both
     * views index one list.
     */
    private List<CityData> items;

    public CitySpinnerArrayAdapter(Activity activity, List<CityData> items) {
        super(activity, android.R.layout.simple_spinner_item, items);
        setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        this.items = items;
    }

    @Override
    @NonNull
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        // The stock spinner layout's root is a TextView, which is why the cast holds.
        TextView v = (TextView) super.getView(position, convertView, parent);
        v.setText(items.get(position).getCityName());
        return v;
    }

    @Override
    public View getDropDownView(int position, View convertView, @NonNull ViewGroup parent) {
        TextView v = (TextView) super.getDropDownView(position, convertView, parent);
        v.setText(items.get(position).getCityName());
        return v;
    }
}
