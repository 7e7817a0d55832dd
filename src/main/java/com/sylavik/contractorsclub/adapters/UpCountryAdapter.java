/*
 * Shows a list of strings, one per row, as the row's title. A tap on a row passes its string and
 * position to the IUpCountryListListener given to the constructor.
 */
package com.sylavik.contractorsclub.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sylavik.contractorsclub.R;

import java.util.List;

public class UpCountryAdapter extends RecyclerView.Adapter<UpCountryAdapter.UpCountryViewHolder> {

    private List<String> mUpCountryList;
    private IUpCountryListListener iUpCountryListListener;

    /**
     * The list is kept by reference, so changes to it appear only after this adapter is notified
     * of them.
     */
    public UpCountryAdapter(List<String> upCountryList, IUpCountryListListener listener) {

        this.mUpCountryList = upCountryList;
        this.iUpCountryListListener = listener;
    }

    @Override
    public UpCountryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.inflater_home_list_item, parent, false);
        return new UpCountryViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(UpCountryViewHolder holder, final int position) {
        // The click listener is attached again on every bind, so a recycled row reports its
        // current string and position.
        holder.bind(mUpCountryList.get(position), position, iUpCountryListListener);
        holder.vTvTitle.setText(mUpCountryList.get(position));
    }

    @Override
    public int getItemCount() {
        // The list must be non-null.
        return mUpCountryList.size();
    }

    class UpCountryViewHolder extends RecyclerView.ViewHolder {

        TextView vTvTitle;

        UpCountryViewHolder(View itemView) {
            super(itemView);
            vTvTitle = itemView.findViewById(R.id.text_title);
        }

        /**
         * The item and position are captured when the row is bound and handed to the listener on
         * each tap.
         */
        void bind(final String item, final int position, final IUpCountryListListener listener) {
            itemView.setOnClickListener(view -> {
                listener.onItemClick(item, position);
            });
        }
    }
}
