/*
 * RecyclerView adapter listing field-visit stops as plain strings, each shown in an
 * inflater_field_list_item row with a connector line image. Holders look up the text view and the
 * line once; onBindViewHolder writes the string for the position and sets the line's visibility.
 */
package com.sylavik.contractorsclub.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.sylavik.contractorsclub.R;
import com.sylavik.contractorsclub.models.FieldListData;

import java.util.List;

public class FieldVisitListAdapter extends RecyclerView.Adapter<FieldVisitListAdapter.FieldVisitViewHolder> {

    /**
     * Strings are shown verbatim; the list is held by reference and sizes getItemCount.
     */
    private List<String> mFieldList;


    private IFieldListListener iFieldListListener;

    public FieldVisitListAdapter(List<String> fieldList, IFieldListListener listener) {
        mFieldList = fieldList;
        iFieldListListener = listener;

    }


    @Override
    public FieldVisitViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Inflated with the parent for its layout parameters but not attached, which RecyclerView
        // does itself.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.inflater_field_list_item, parent, false);
        return new FieldVisitViewHolder(itemView);
    }


    @Override
    public void onBindViewHolder(FieldVisitViewHolder holder, int position) {
        holder.bind(mFieldList.get(position), position, iFieldListListener);
        holder.vTvStartToDest.setText(mFieldList.get(position));

        // The connector line is hidden after the last entry
        if (position == getItemCount() - 1) {
            holder.imageLine.setVisibility(View.GONE);
        } else {
            // Visibility is set on both paths because holders are recycled: with three entries,
            // the holder at position 2 gets GONE and, if reused for position 0, must be made
            // VISIBLE again.
            holder.imageLine.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public int getItemCount() {
        return mFieldList.size();
    }

    class FieldVisitViewHolder extends RecyclerView.ViewHolder {


        private TextView vTvStartToDest;

        public FieldListData data;

        private ImageView imageLine;

        FieldVisitViewHolder(View view) {
            super(view);
            vTvStartToDest = view.findViewById(R.id.start_to_dest);


            imageLine = view.findViewById(R.id.img_line);
        }

        void bind(final String item, final int position, final IFieldListListener listener) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
        }
    }


}
