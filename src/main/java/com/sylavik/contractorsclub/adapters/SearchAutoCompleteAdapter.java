/*
 * Shows a scrolling list of dealers by name and code, where a null element in the list is drawn as
 * a loading row with a progress bar. The scroll listener added in the constructor calls the
 * OnLoadMoreListener when the last visible row comes within visibleThreshold rows of the end. It
 * then makes no further requests until setLoaded clears isLoading. getFilter narrows the shown
 * list to dealers whose code or name contains the typed text and swaps it in for the rows to
 * display. Both list fields point to the list passed in until a filter result replaces the shown
 * one.
 */
package com.sylavik.contractorsclub.adapters;

import android.app.Activity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sylavik.contractorsclub.R;
import com.sylavik.contractorsclub.models.OtherDealerData;

import java.util.ArrayList;

public class SearchAutoCompleteAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Filterable{

    private Activity activity;
    /**
     * mOriginalArrayList is what the filter searches; mFilteredList is what row positions index
     * into and what getItemCount counts.
     */
    private ArrayList<OtherDealerData> mOriginalArrayList, mFilteredList;
    /**
     * Returned by getItemViewType and matched in onCreateViewHolder to choose the row layout.
     */
    private final int VIEW_TYPE_ITEM = 0, VIEW_TYPE_LOADING = 1;
    private OnLoadMoreListener onLoadMoreListener;
    /**
     * True from the moment a load is requested until setLoaded is called; while it is true,
     * scrolling requests nothing.
     */
    private boolean isLoading;
    /**
     * Number of rows before the end at which a load is requested.
     */
    private int visibleThreshold = 5;
    private int lastVisibleItem, totalItemCount;

    public SearchAutoCompleteAdapter(ArrayList<OtherDealerData> arrayList, RecyclerView recyclerView, Activity activity) {
        mOriginalArrayList = arrayList;
        mFilteredList = arrayList;
        this.activity = activity;

        // The RecyclerView must already have a LinearLayoutManager set, because it is cast here
        // and kept for the scroll listener.
        final LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                totalItemCount = linearLayoutManager.getItemCount();
                lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();
                // Example: with 20 rows and the last visible position at 15, 20 <= 15 + 5 holds
                // and a load is requested; at position 14, 20 <= 19 fails and nothing happens.
                if (!isLoading && totalItemCount <= (lastVisibleItem + visibleThreshold)) {
                    if (onLoadMoreListener != null) {
                        onLoadMoreListener.onLoadMore();
                    }
                    // Set after the request so that the next scroll events within the threshold do
                    // not ask again.
                    isLoading = true;
                }
            }
        });
    }

    public void setOnLoadMoreListener(OnLoadMoreListener mOnLoadMoreListener) {
        onLoadMoreListener = mOnLoadMoreListener;
    }

    @Override
    public int getItemViewType(int position) {
        // A null element is the loading row; any other element is a dealer row.
        return mFilteredList.get(position) == null ? VIEW_TYPE_LOADING : VIEW_TYPE_ITEM;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Stays null only for a view type other than the two that getItemViewType returns.
        RecyclerView.ViewHolder vh = null;
        if (viewType == VIEW_TYPE_ITEM) {
            View view = LayoutInflater.from(activity).inflate(R.layout.inflater_dealer_list, parent, false);
            vh = new DealerViewHolder(view);
        } else if (viewType == VIEW_TYPE_LOADING) {
            View view = LayoutInflater.from(activity).inflate(R.layout.item_loading, parent, false);
            vh = new LoadingViewHolder(view);
        }
        return vh;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewholder, int position) {
        // Branches on the holder's class, which onCreateViewHolder chose from this position's view
        // type.
        if (viewholder instanceof DealerViewHolder) {
            OtherDealerData dealer = mFilteredList.get(position);
            DealerViewHolder dealerViewHolder = (DealerViewHolder) viewholder;
            dealerViewHolder.tv_name.setText(dealer.getDealerName());
            dealerViewHolder.tv_code.setText(dealer.getDealerCode());
        } else if (viewholder instanceof LoadingViewHolder) {
            LoadingViewHolder loadingViewHolder = (LoadingViewHolder) viewholder;
            loadingViewHolder.progressBar.setIndeterminate(true);
        }
    }

    @Override
    public int getItemCount() {
        return mFilteredList == null ? 0 : mFilteredList.size();
    }

    /**
     * Must be called once a requested load has finished, or the scroll listener never requests
     * again.
     */
    public void setLoaded() {
        isLoading = false;
    }

    @Override
    public Filter getFilter() {
        // A new Filter is built on each call; Android runs performFiltering on a worker thread and
        // publishResults on the main thread.
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {

                String charString = charSequence.toString();
                ArrayList<OtherDealerData> results;

                // An empty query returns the original list object itself, including any null
                // loading row, not a copy.
                if (charString.isEmpty()) {
                    results = mOriginalArrayList;
                } else {

                    ArrayList<OtherDealerData> filteredList = new ArrayList<>();
                    // Case-insensitive match on dealer code or name
                    String query = charString.toLowerCase();

                    for (OtherDealerData otherDealerData : mOriginalArrayList) {

                        // The loading row (null) is skipped; a dealer's code and name must be
                        // non-null. The match ignores case and looks anywhere in either field.
                        if (otherDealerData != null && (otherDealerData.getDealerCode().toLowerCase().contains(query) || otherDealerData.getDealerName().toLowerCase().contains(query))) {
                            filteredList.add(otherDealerData);
                        }
                    }

                    // Example: the query "Ab" becomes "ab" and keeps a dealer coded "XAB1" but
                    // drops one named "Acme" with code "Z9".
                    results = filteredList;
                }

                // Only values is filled, because publishResults reads nothing else.
                FilterResults filterResults = new FilterResults();
                filterResults.values = results;
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                // The list is swapped and the change announced together, on the main thread.
                mFilteredList = (ArrayList<OtherDealerData>) filterResults.values;
                notifyDataSetChanged();
            }
        };
    }

    /**
     * Holds the name and code text views of a dealer row from inflater_dealer_list.
     */
    private class DealerViewHolder extends RecyclerView.ViewHolder {

        private TextView tv_name, tv_code;

        DealerViewHolder(View v) {
            super(v);
            tv_name = v.findViewById(R.id.tv_name);
            tv_code = v.findViewById(R.id.tv_code);
        }
    }

    /**
     * Holds the progress bar of the loading row from item_loading.
     */
    private class LoadingViewHolder extends RecyclerView.ViewHolder {
        ProgressBar progressBar;

        LoadingViewHolder(View view) {
            super(view);
            progressBar = view.findViewById(R.id.progressBar1);
        }
    }
}
