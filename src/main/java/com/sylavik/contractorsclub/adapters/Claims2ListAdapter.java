/*
 * Fills claim2_row list rows from a list of ClaimsData for a ListView. getView reuses a recycled
 * row when one is offered, otherwise inflates a new one through the adapter's own Context, then
 * copies six fields of the entry at that position into the row's text views. The Context used for
 * inflation is the one held in the field, which setContext can swap.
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
import com.sylavik.contractorsclub.models.ClaimsData;

import java.util.ArrayList;

public class Claims2ListAdapter extends ArrayAdapter<ClaimsData> {

    /**
     * Same list handed to the superclass; getView reads entries from it by position.
     */
    private ArrayList<ClaimsData> objects;
    private Context context;

    public Claims2ListAdapter(Context context, int textViewResourceId, ArrayList<ClaimsData> objects) {
        super(context, textViewResourceId, objects);
        this.objects = objects;
        this.context = context;
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {

        // A non-null convertView is a row the ListView is recycling, so only a null one needs
        // inflating.
        View v = convertView;
        if (v == null) {
            LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(R.layout.claim2_row, null);
        }
        ClaimsData i = objects.get(position);
        if (i != null) {
            TextView claimId = v.findViewById(R.id.claim2Id);
            TextView painterName = v.findViewById(R.id.claim2PainterName);
            TextView salesApproved = v.findViewById(R.id.claim2SalesApproved);
            TextView date = v.findViewById(R.id.claim2Date);
            TextView projectName = v.findViewById(R.id.claim2ProjectName);
            TextView totalPoints = v.findViewById(R.id.claim2TotalPoints);
            // Each view is null-checked, so a layout lacking one of these ids just leaves that
            // field unshown.
            if (claimId != null) {
                claimId.setText(i.getClaimId());
            }
            if (painterName != null) {
                painterName.setText(i.getPainterName());
            }
            if (projectName != null) {
                projectName.setText(i.getProjectName());
            }
            if (salesApproved != null) {
                salesApproved.setText(i.getSalesApproved());
            }
            if (date != null) {
                date.setText(i.getDate());
            }
            if (totalPoints != null) {
                totalPoints.setText(i.getTotalPoints());
            }
        }
        return v;
    }

    @NonNull
    @Override
    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }
}
