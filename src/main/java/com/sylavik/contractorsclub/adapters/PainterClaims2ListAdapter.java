/*
 * Turns PainterClaimsData records into rows built from claim2_row_painter. getView reuses a
 * recycled row when given one, otherwise inflates a row with the stored context, then writes the
 * claim id, project name, approved sales, date and total points into whichever text views the
 * layout has. The list given to the constructor is both the base adapter's data and the field
 * getView indexes, so the two stay in step.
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
import com.sylavik.contractorsclub.models.PainterClaimsData;

import java.util.ArrayList;

public class PainterClaims2ListAdapter extends ArrayAdapter<PainterClaimsData> {
    private ArrayList<PainterClaimsData> objects;
    private Context context;

    public PainterClaims2ListAdapter(Context context, int textViewResourceId, ArrayList<PainterClaimsData> objects) {
        super(context, textViewResourceId, objects);
        this.objects = objects;
        this.context=context;
    }

    @Override
    @NonNull
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        View v = convertView;
        if (v == null) {
            // Only a missing recycled view triggers inflation; the null root means no parent
            // layout parameters are applied at inflate time.
            LayoutInflater vi = (LayoutInflater)getContext().getSystemService
                    (Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(R.layout.claim2_row_painter, null);

        }
        PainterClaimsData i = objects.get(position);
        if (i != null) {

            // Any id absent from the layout yields null, and that field is skipped below.
            TextView claimId = v.findViewById(R.id.claim2IdPainter);
            TextView projectName = v.findViewById(R.id.claim2ProjectNamePainter);
            TextView salesApproved = v.findViewById(R.id.claim2SalesApprovedPainter);
            TextView date = v.findViewById(R.id.claim2ProjectDate);
            TextView totalPoints = v.findViewById(R.id.claim2SalesTotalPoints);

            if (claimId != null) {
                // The claim id is shown with a label prefix, so id 42 becomes "Claim Id: 42".
                claimId.setText("Claim Id: "+i.getClaimId());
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

    @Override
    @NonNull
    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }
}
