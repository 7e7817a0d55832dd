/*
 * Builds rows of project_row from ProjectsData, showing project name, painter name and total,
 * approved and pending claim values. The list passed in is held in objects and also given to the
 * base ArrayAdapter, so getView indexes the same data the adapter counts. Rows are recycled when
 * possible; otherwise the inflater is fetched from the context field, which setContext can
 * replace.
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
import com.sylavik.contractorsclub.models.ProjectsData;

import java.util.ArrayList;

public class ProjectListAdapter extends ArrayAdapter<ProjectsData> {
    private ArrayList<ProjectsData> objects;
    private Context context;

    public ProjectListAdapter(Context context, int textViewResourceId, ArrayList<ProjectsData> objects) {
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
            // Inflated without a parent root, so the view is not attached here; the list adds it
            // after getView returns.
            v = vi.inflate(R.layout.project_row, null);

        }
        // The position must be within the list or get throws IndexOutOfBoundsException.
        ProjectsData i = objects.get(position);
        if (i != null) {

            TextView name = v.findViewById(R.id.projectName);
            TextView painter = v.findViewById(R.id.projectPainterName);
            TextView tc = v.findViewById(R.id.projectTotalClaim);
            TextView ac = v.findViewById(R.id.projectApprovedClaim);
            // Each lookup is null when the layout lacks that id, and the matching setText below is
            // then skipped.
            TextView pc = v.findViewById(R.id.projectPendingClaim);
            if (name != null) {
                name.setText(i.getProjectName());
            }
            if (painter != null) {
                painter.setText(i.getProjectPainterName());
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
