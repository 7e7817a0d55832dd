/*
 * RecyclerView adapter for food and lodging expense claims. onCreateViewHolder inflates
 * inflater_food_lodging_claim, the holder caches its text views, and onBindViewHolder fills them
 * from the FoodLodgingData at that position, choosing the hotel text, the status colour and a
 * rupee-prefixed amount. Each bind also attaches a click listener that hands the item and its
 * position to the IFoodLodgingListener given to the constructor.
 */
package com.sylavik.contractorsclub.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sylavik.contractorsclub.R;
import com.sylavik.contractorsclub.models.FoodLodgingData;

import java.util.List;

public class FoodLodgingAdapter extends RecyclerView.Adapter<FoodLodgingAdapter.FoodLodgingClaimViewHolder> {

    public List<FoodLodgingData> mClaimList;
    public IFoodLodgingListener foodLodgingListener;
    /**
     * Holds the row most recently inflated; onBindViewHolder uses its Context to resolve the
     * status colours.
     */
    private View itemView;

    public FoodLodgingAdapter(List<FoodLodgingData> list, IFoodLodgingListener listener) {
        this.mClaimList = list;
        this.foodLodgingListener = listener;
    }

    @Override
    public FoodLodgingClaimViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.inflater_food_lodging_claim, parent, false);
        return new FoodLodgingClaimViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(FoodLodgingClaimViewHolder holder, int position) {
        FoodLodgingData mClaimListObj = mClaimList.get(position);

        holder.bind(mClaimListObj, position, foodLodgingListener);

        // Only the "foodLodging" claim type fills the row; any other type leaves the holder's
        // views as they were.
        switch (mClaimListObj.getClaim_type()) {
            case "foodLodging":
                // An own_arrangement of "1" shows the own_arrangement string resource in place of
                // a lodging name; any other value shows the lodging name.
                if (mClaimListObj.getOwn_arrangement().equals("1")) {
                    holder.vTvHotelFood.setText(R.string.own_arrangement);
                } else {
                    holder.vTvHotelFood.setText(mClaimListObj.getLodging_name());
                }
                holder.vTvDateFood.setText(mClaimListObj.getExpense_date());
                // Only the exact status "pending" gets colorPrimary; every other status, such as
                // "approved", is shown in green.
                if (mClaimListObj.getStatus().equals("pending")) {
                    holder.vTvStatusValueFood.setText(mClaimListObj.getStatus());
                    holder.vTvStatusValueFood.setTextColor(itemView.getContext().getResources().getColor(R.color.colorPrimary));
                } else {
                    holder.vTvStatusValueFood.setText(mClaimListObj.getStatus());
                    holder.vTvStatusValueFood.setTextColor(itemView.getContext().getResources().getColor(R.color.green));
                }
                // For example, a today_amount of 250 is shown as "Rs. 250".
                holder.vTvAmountFood.setText("Rs. " + mClaimListObj.getToday_amount());
                break;
            default:
                break;
        }
    }

    @Override
    public int getItemCount() {
        return mClaimList.size();
    }

    class FoodLodgingClaimViewHolder extends RecyclerView.ViewHolder {

        TextView
                vTvTypeFood,
                vTvMealFood,
                vTvHotelFood,
                vTvDateFood,
                vTvStatusValueFood,
                vTvAmountFood;

        public FoodLodgingClaimViewHolder(View itemView) {
            super(itemView);
            initView(itemView);
        }

        /**
         * The listener captures the position at bind time, so a click reports the index the row
         * had when it was last bound.
         */
        void bind(final FoodLodgingData item, final int position, final IFoodLodgingListener listener) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onItemClick(item, position);
                }
            });
        }

        private void initView(View itemView) {
            vTvTypeFood = itemView.findViewById(R.id.text_type_food);
            vTvMealFood = itemView.findViewById(R.id.text_mode_food);
            vTvHotelFood = itemView.findViewById(R.id.text_hotel_food);
            vTvDateFood = itemView.findViewById(R.id.text_date_food);
            vTvStatusValueFood = itemView.findViewById(R.id.text_status_value_food);
            vTvAmountFood = itemView.findViewById(R.id.text_amount_food);


        }


    }


}
