/*
 * Displays a list of strings in a RecyclerView, one inflater_home_list_item row per string, and
 * reports taps through IRegisterLocationListener. onCreateViewHolder inflates the row and caches
 * its title view in the holder; onBindViewHolder then sets the title and has the holder attach a
 * click listener that forwards the string and position. The list is held by reference, so
 * getItemCount reflects its current size.
 */
package com.sylavik.contractorsclub.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sylavik.contractorsclub.R;

import java.util.List;

public class RegisterLocationAdapter extends RecyclerView.Adapter<RegisterLocationAdapter.RegisterLocationViewHolder> {
    private List<String> mRegisterList;
    private IRegisterLocationListener registerLocationListener;

    public RegisterLocationAdapter(List<String> registerList, IRegisterLocationListener listener) {
        mRegisterList = registerList;
        registerLocationListener = listener;
    }

    @Override
    public RegisterLocationAdapter.RegisterLocationViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.inflater_home_list_item, parent, false);
        return new RegisterLocationAdapter.RegisterLocationViewHolder(itemView);
    }


    class RegisterLocationViewHolder extends RecyclerView.ViewHolder {
        TextView vTvTitle;

        RegisterLocationViewHolder(View view) {
            super(view);
            vTvTitle = view.findViewById(R.id.text_title);
        }

        void bind(final String item, final int position, final IRegisterLocationListener listener) {
            // The click listener is replaced on every bind, so a recycled holder reports the item
            // it currently shows, with the position captured at bind time.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    listener.onItemClick(item, position);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return mRegisterList.size();
    }

    @Override
    public void onBindViewHolder(RegisterLocationViewHolder holder, int position) {
        holder.bind(mRegisterList.get(position), position, registerLocationListener);
        holder.vTvTitle.setText(mRegisterList.get(position));
    }
}
