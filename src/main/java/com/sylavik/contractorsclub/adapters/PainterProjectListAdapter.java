/*
 * Maps PainterProjectsData records to rows of project_row_painter, writing project name, area and
 * total, approved and pending claim values into the row's text views. getView reuses a recycled
 * row if one is passed and otherwise inflates through the stored context returned by the
 * overridden getContext. Values are set as given, with no formatting or parsing, and views missing
 * from the layout are skipped.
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
import com.sylavik.contractorsclub.models.PainterProjectsData;

import java.util.ArrayList;

public class PainterProjectListAdapter extends ArrayAdapter<PainterProjectsData> {
private ArrayList<PainterProjectsData> objects;
private Context context;

    public PainterProjectListAdapter(Context context, int textViewResourceId, ArrayList<PainterProjectsData> objects) {
        super(context, textViewResourceId, objects);
        this.objects = objects;
        this.context=context;
    }

    @Override
    @NonNull
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        View v = convertView;
        if (v == null) {
            LayoutInflater vi = (LayoutInflater)getContext().getSystemService
                    (Context.LAYOUT_INFLATER_SERVICE);
            // Inflation happens only for a fresh row; a recycled row is overwritten field by
            // field, so each view that is present gets the current record's value whenever the
            // record is non-null.
            v = vi.inflate(R.layout.project_row_painter, null);

        }
        PainterProjectsData i = objects.get(position);
        // A null record leaves the view as it was, which for a recycled row means the previous
        // project's text.
        if (i != null) {

            TextView name = v.findViewById(R.id.projectNamePainter);
            TextView area = v.findViewById(R.id.projectAreaPainter);
            TextView tc = v.findViewById(R.id.projectTotalClaimPainter);
            TextView ac = v.findViewById(R.id.projectApprovedClaimPainter);
            TextView pc = v.findViewById(R.id.projectPendingClaimPainter);
            if (name != null) {
                name.setText(i.getProjectName());
            }
            if (area != null) {
                area.setText(i.getProjectArea());
            }
            if (tc != null) {
                tc.setText(i.getTotalClaim());
            }
            if (ac != null) {
                ac.setText(i.getApprovedClaim());
            }
            if (pc != null) {
                pc.setText(i.getPendingClaim());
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
