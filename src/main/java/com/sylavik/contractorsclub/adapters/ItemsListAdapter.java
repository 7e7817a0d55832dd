/*
 * Fills list rows from ItemsData records, inflating the item_row layout when no recycled row is
 * supplied. The same list object is handed to the base ArrayAdapter and kept in objects, so the
 * row count and row contents come from one list. getView reads through getContext, which is
 * overridden to return the stored context field, so a context set with setContext is used for
 * later inflations.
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
import com.sylavik.contractorsclub.models.ItemsData;

import java.util.ArrayList;

public class ItemsListAdapter extends ArrayAdapter<ItemsData> {
    private ArrayList<ItemsData> objects;
    private Context context;

    public ItemsListAdapter(Context context, int textViewResourceId, ArrayList<ItemsData> objects) {
        super(context, textViewResourceId, objects);
        this.objects = objects;
        this.context=context;
    }

    @Override
    @NonNull
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        View v = convertView;
        if (v == null) {
            // Reached only when there is no recycled row to reuse; the inflater comes from the
            // stored context via the overridden getContext.
            LayoutInflater vi = (LayoutInflater)getContext().getSystemService
                    (Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(R.layout.item_row, null);

        }
        ItemsData i = objects.get(position);
        if (i != null) {

            TextView itemName = v.findViewById(R.id.itemName);
            TextView quantity = v.findViewById(R.id.itemQuantity);
            TextView packSize = v.findViewById(R.id.itemPackSize);
            TextView total = v.findViewById(R.id.itemTotal);
            TextView totalPoints = v.findViewById(R.id.itemTotalPoints);
            TextView itemTotalQty = v.findViewById(R.id.itemTotalQty);


            if (itemName != null) {
                itemName.setText(i.getItemName());
            }
            if (packSize != null) {
                packSize.setText(i.getItemPackSize());
            }
            if (quantity != null) {
                quantity.setText(i.getItemQuantity());
            }
            if (total != null) {
                // The row total is points times quantity, both parsed from strings: points "2.5"
                // and quantity "4" show "10.0", and a non-numeric value throws
                // NumberFormatException.
                Double d= Double.parseDouble(i.getTotalPoints());
                Double d1= Double.parseDouble(i.getItemQuantity());
                total.setText(d*d1+"");
                // itemTotalQty is written only inside this branch, so it is filled only when the
                // layout provides itemTotal.
                itemTotalQty.setText(i.getTotal());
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
