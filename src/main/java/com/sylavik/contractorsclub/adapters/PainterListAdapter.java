/*
 * Shows one row per PainterData using the painter_row layout, filling name, category, total,
 * approved and pending claim counts and user id, plus an active or inactive status icon. getView
 * reuses a recycled row or inflates a new one through the stored context, which is also the
 * context used to load the status drawables. The adapter's data is the list handed to the
 * constructor, shared with the base ArrayAdapter.
 */
package com.sylavik.contractorsclub.adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sylavik.contractorsclub.R;
import com.sylavik.contractorsclub.models.PainterData;

import java.util.ArrayList;

public class PainterListAdapter extends ArrayAdapter<PainterData> {
    private ArrayList<PainterData> objects;
    private Context context;

    public PainterListAdapter(Context context, int textViewResourceId, ArrayList<PainterData> objects) {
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
            // With a null root the row is created detached, and the list attaches it after getView
            // returns.
            v = vi.inflate(R.layout.painter_row, null);

        }
        PainterData i = objects.get(position);
        if (i != null) {

            TextView name = v.findViewById(R.id.painterName);
            TextView category = v.findViewById(R.id.painterCategory);
            TextView tc = v.findViewById(R.id.painterTotalClaim);
            TextView ac = v.findViewById(R.id.painterApprovedClaim);
            TextView pc = v.findViewById(R.id.painterPendingClaim);
            TextView id = v.findViewById(R.id.painterID);
            // Every lookup may return null if the layout lacks that id; each view is filled only
            // when found.
            ImageView status = v.findViewById(R.id.painterLoginStatus);
            if (name != null) {
                name.setText(i.getPainterName());
            }
            if (category != null) {
                category.setText(i.getPainterCategory());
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
            if (status != null) {
                // Only the exact string "1" selects the active icon, so values such as "0" or
                // "true" show inactive; the login flag must be non-null because equals is called
                // on it.
                if(i.getIsLoggedIn().equals("1"))
                    status.setImageDrawable(ContextCompat.getDrawable(getContext(),R.drawable.active));
                else
                    status.setImageDrawable(ContextCompat.getDrawable(getContext(),R.drawable.inactive));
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
