/*
 * Builds dealer_row list rows from DealerData: the row is recycled or inflated through the held
 * Context, then six text fields are filled and a status icon is picked from the logged-in flag.
 * Every view lookup is null-checked, so the layout may leave any of them out. setContext replaces
 * the Context used both for inflation and for loading the icon drawables.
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
import com.sylavik.contractorsclub.models.DealerData;

import java.util.ArrayList;

public class DealerListAdapter extends ArrayAdapter<DealerData> {

    private ArrayList<DealerData> objects;
    private Context context;

    public DealerListAdapter(Context context, int textViewResourceId, ArrayList<DealerData> objects) {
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
            v = vi.inflate(R.layout.dealer_row, null);
        }
        DealerData i = objects.get(position);
        if (i != null) {
            TextView name = v.findViewById(R.id.dealerName);
            TextView count = v.findViewById(R.id.dealerPainterCount);
            // tc, ac and pc hold the total, approved and pending claim counts; id holds the dealer
            // user id.
            TextView tc = v.findViewById(R.id.dealerTotalClaim);
            TextView ac = v.findViewById(R.id.dealerApprovedClaim);
            TextView pc = v.findViewById(R.id.dealerPendingClaim);
            TextView id = v.findViewById(R.id.dealerID);
            ImageView status = v.findViewById(R.id.dealerLoginStatus);

            if (name != null) {
                name.setText(i.getDealerName());
            }
            if (count != null) {
                count.setText(i.getPainterCount());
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
            if (id != null) {
                id.setText(i.getDealerUserId());
            }
            if (status != null) {
                // Only the exact string "1" selects the active icon; "0" or any other text shows
                // the inactive one. The image is set on both paths, so a recycled row never keeps
                // the previous dealer's icon.
                if (i.getIsLoggedIn().equals("1")) {
                    status.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.active));
                } else {
                    status.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.inactive));
                }
            }

        }
        return v;
    }

    /**
     * Returns the field rather than the superclass context, so drawables and the inflater follow
     * whatever setContext last stored.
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
