package com.sylavik.contractorsclub.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sylavik.contractorsclub.R;

import java.util.List;

/**
 * Shows the home menu's rows and reports each tap with the tapped string and its position.
 */
public class HomeListAdapter extends RecyclerView.Adapter<HomeListAdapter.HomeViewHolder> {

    private List<String> mHomeList;
    private IHomeListListener iHomeListListener;

    public HomeListAdapter(List<String> homeList, IHomeListListener listener) {
        this.mHomeList = homeList;
        this.iHomeListListener = listener;
    }

    @Override
    public HomeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.inflater_home_list_item, parent, false);
        return new HomeViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(HomeViewHolder holder, final int position) {
        holder.bind(mHomeList.get(position), position, iHomeListListener);
        holder.vTvTitle.setText(mHomeList.get(position));
    }

    @Override
    public int getItemCount() {
        return mHomeList.size();
    }

    class HomeViewHolder extends RecyclerView.ViewHolder {

        TextView vTvTitle;

        HomeViewHolder(View itemView) {
            super(itemView);
            vTvTitle = itemView.findViewById(R.id.text_title);
        }

        void bind(final String item, final int position, final IHomeListListener listener) {
            itemView.setOnClickListener(view -> {
                listener.onItemClick(item, position);
            });
        }
    }
}
