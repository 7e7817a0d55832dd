/*
 * Adapts a list of NewTravelData for a spinner with two layouts: the closed spinner shows
 * view_spinner_travel_list with route, dates and id, while each drop-down entry shows only the
 * prefixed request id. Both views read straight from the items list given to the constructor, and
 * getItem is overridden to read that same list. The activity is kept only to obtain its layout
 * inflater in getView.
 */
package com.sylavik.contractorsclub.adapters;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.sylavik.contractorsclub.R;
import com.sylavik.contractorsclub.common.NewTravelData;

import java.util.List;

/**
 * Defines a spinner array for the new travel request screen to show the list of travel requests.
 */
public class NewTravelSpinnerArrayAdapter extends ArrayAdapter<NewTravelData> {

    private List<NewTravelData> items;
    private Activity activity;

    public NewTravelSpinnerArrayAdapter(Activity activity, List<NewTravelData> items) {
        super(activity, android.R.layout.simple_spinner_dropdown_item, items);
        this.items = items;
        this.activity = activity;
    }

    @Override public View getDropDownView(int position, View convertView,
                                          @NonNull ViewGroup parent) {
        // Calls the base ArrayAdapter view, which builds a row from simple_spinner_dropdown_item,
        // then replaces its text; request id 15 appears as "TRAID15".
        TextView v =(TextView) super.getView(position, convertView, parent);
        v.setText("TRAID"+items.get(position).getTravelRequestId());
        return v;
    }

    @Override
    public NewTravelData getItem(int position){
        return items.get(position);
    }

    @Override @NonNull public View getView(int position, View convertView,
                                           @NonNull ViewGroup parent) {
        if (convertView == null) {
            // Inflated only when no recycled view is passed; a reused view keeps its child views
            // and just gets new text.
            convertView = activity.getLayoutInflater().inflate(R.layout.view_spinner_travel_list, null);
        }
        TextView textFrom = convertView.findViewById(R.id.text_start);
        TextView textTo = convertView.findViewById(R.id.text_end);
        TextView textStartDate = convertView.findViewById(R.id.text_start_date);
        TextView textToDate = convertView.findViewById(R.id.text_end_date);
        TextView textId = convertView.findViewById(R.id.text_travel_id);
        textFrom.setText(items.get(position).getTravelFrom());
        textTo.setText(items.get(position).getCityName());
        textStartDate.setText(items.get(position).getFromDate());
        textToDate.setText(items.get(position).getToDate());
        textId.setText("TRAID"+items.get(position).getTravelRequestId());

        return convertView;
    }
}
