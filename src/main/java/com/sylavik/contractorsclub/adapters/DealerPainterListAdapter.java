/*
 * Builds painter_row_dealer list rows from PainterData, showing each painter's name, user id and
 * total, approved and pending claim counts. getView reuses the recycled row or inflates one
 * through the held Context, and writes only the views the layout actually contains.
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
import com.sylavik.contractorsclub.models.PainterData;

import java.util.ArrayList;

public class DealerPainterListAdapter extends ArrayAdapter<PainterData> {

    private ArrayList<PainterData> objects;
    private Context context;

    public DealerPainterListAdapter(Context context, int textViewResourceId, ArrayList<PainterData> objects) {
        super(context, textViewResourceId, objects);
        this.objects = objects;
        this.context = context;
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {

        View v = convertView;
        if (v == null) {
            LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(R.layout.painter_row_dealer, null);
        }
        // Position indexes the list given to the constructor, the same list the superclass holds,
        // so its size bounds the position.
        PainterData i = objects.get(position);
        // A null entry leaves the row unwritten and returns it as it is.
        if (i != null) {


            TextView name = v.findViewById(R.id.painterNameDealer);
            TextView tc = v.findViewById(R.id.painterTotalClaimDealer);
            TextView ac = v.findViewById(R.id.painterApprovedClaimDealer);
            TextView pc = v.findViewById(R.id.painterPendingClaimDealer);
            TextView id = v.findViewById(R.id.painterIDDealer);

            if (name != null) {
                name.setText(i.getPainterName());
            }

            if (tc != null) {
                tc.setText(i.getPainterTotalClaim());
            }
            if (ac != null) {
                ac.setText(i.getPainterApprovedClaim());
            }
            if (pc != null) {
                pc.setText(i.getPainterPendingCLaim());
            }
            if (id != null) {
                id.setText(i.getPainterUserId());
            }

        }
        return v;
    }

    /**
     * Returns the held field, so setContext decides which Context supplies the LayoutInflater for
     * rows inflated afterwards.
     */
    @NonNull
    @Override
    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }
}
