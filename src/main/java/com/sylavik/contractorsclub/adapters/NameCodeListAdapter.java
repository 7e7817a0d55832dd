/*
 * Subclasses say only how to read a name and a code from an item. getView reuses a recycled row
 * when it is given one and fills both text fields of that row.
 */
package com.sylavik.contractorsclub.adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.sylavik.contractorsclub.R;

import java.util.ArrayList;

/**
 * Shows people with name and code, in rows inflated from the layout given (ids rowName and
 * rowCode), over the caller's list, which the caller refills in place.
 */
abstract class NameCodeListAdapter<T> extends ArrayAdapter<T> {

    /**
     * The row layout to inflate. It is also passed to ArrayAdapter, but getView never uses
     * ArrayAdapter's own inflation.
     */
    private int resource;

    NameCodeListAdapter(Context context, int textViewResourceId, ArrayList<T> objects) {
        super(context, textViewResourceId, objects);
        this.resource = textViewResourceId;
    }

    abstract String name(T item);

    abstract String code(T item);

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        View v = convertView;
        if (v == null) {
            // Inflating against the parent without attaching gives the row the list's layout
            // parameters; the list attaches the row itself.
            v = LayoutInflater.from(getContext()).inflate(resource, parent, false);
        }
        // The layout must hold TextViews with the ids rowName and rowCode, or the lookups below
        // fail.
        T i = getItem(position);
        ((TextView) v.findViewById(R.id.rowName)).setText(name(i));
        ((TextView) v.findViewById(R.id.rowCode)).setText(code(i));
        return v;
    }
}
