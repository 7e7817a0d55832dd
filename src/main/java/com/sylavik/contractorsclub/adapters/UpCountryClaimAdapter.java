/*
 * Shows a list of claims using one row layout that holds four sections: new travel, local
 * conveyance, food expense and lodging. onBindViewHolder picks the section from the claim's type
 * string, shows only that one and fills its fields. A status of "pending" is drawn in the primary
 * colour. Any other status is drawn in the colours the holder captured when it was created. A tap
 * on a row passes the claim and its position to the IClaimHistoryListener.
 */
package com.sylavik.contractorsclub.adapters;

import android.content.res.ColorStateList;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sylavik.contractorsclub.R;
import com.sylavik.contractorsclub.common.CodeSnippets;
import com.sylavik.contractorsclub.models.UpCountryClaimsData;

import java.util.List;

public class UpCountryClaimAdapter extends RecyclerView.Adapter<UpCountryClaimAdapter.UpCountryClaimViewHolder> {

    /**
     * Holds the last row inflated and is reassigned on every onCreateViewHolder. Binding uses it
     * only to reach a Context for the colour lookup, and every row is inflated from the same
     * parent's context.
     */
    private View itemView;
    private List<UpCountryClaimsData> mClaimList;
    private IClaimHistoryListener iClaimHistoryListener;

    /**
     * The list is kept by reference; its size and elements are read on each bind and count.
     */
    public UpCountryClaimAdapter(List<UpCountryClaimsData> list, IClaimHistoryListener claimHistoryListener) {

        this.mClaimList = list;
        this.iClaimHistoryListener = claimHistoryListener;
    }

    @Override
    public UpCountryClaimViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView adds the row to the parent itself.
        itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.inflater_alltype_claim, parent, false);
        return new UpCountryClaimViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(UpCountryClaimViewHolder holder, final int position) {

        UpCountryClaimsData mClaimListObj = mClaimList.get(position);
        // The click listener is attached again on every bind, so a recycled row reports the claim
        // now shown in it.
        holder.bind(mClaimListObj, position, iClaimHistoryListener);

        // Switching on a String needs getClaim_type to be non-null, or a NullPointerException is
        // thrown. Matching is exact and case-sensitive against the four labels below.
        switch(mClaimListObj.getClaim_type()){

            case "newTravel": {

                // Every case sets all four sections, because a recycled row may still show the
                // section of the claim it held before.
                holder.layNewTravel.setVisibility(View.VISIBLE);
                holder.layLocalConveyance.setVisibility(View.GONE);
                holder.layFoodExpense.setVisibility(View.GONE);
                holder.layLodging.setVisibility(View.GONE);

                holder.vTvTypeNew.setText("New Travel");
                holder.vTvModeNew.setText(mClaimListObj.getTravel_mode());
                holder.vTvFromNew.setText(mClaimListObj.getTravel_from());
                // The new-travel destination comes from getDestination, while the local-conveyance
                // case uses getTravel_to.
                holder.vTvToNew.setText(mClaimListObj.getDestination());
                holder.vTvStartDateNew.setText(mClaimListObj.getFrom_date());
                holder.vTvEndDateNew.setText(mClaimListObj.getTo_date());

                // Only the exact, case-sensitive status "pending" is recoloured with the primary
                // colour, and getStatus must be non-null. Other statuses get the row's normal
                // colour back, which a recycled row may have lost.
                if (mClaimListObj.getStatus().equals("pending")) {

                    holder.vTvStatusValueNew.setText(mClaimListObj.getStatus());
                    holder.vTvStatusValueNew.setTextColor(itemView.getContext().getResources().getColor(R.color.colorPrimary));
                } else {

                    holder.vTvStatusValueNew.setText(mClaimListObj.getStatus());
                    holder.vTvStatusValueNew.setTextColor(holder.statusColors);
                }
                break;
            }
            case "localConveyance": {

                holder.layNewTravel.setVisibility(View.GONE);
                holder.layLocalConveyance.setVisibility(View.VISIBLE);
                holder.layFoodExpense.setVisibility(View.GONE);
                holder.layLodging.setVisibility(View.GONE);

                holder.vTvTypeLocal.setText("Local Conveyance");
                holder.vTvModeLocal.setText(mClaimListObj.getTravel_mode());
                holder.vTvFromLocal.setText(mClaimListObj.getTravel_from());
                holder.vTvToLocal.setText(mClaimListObj.getTravel_to());
                // Only this case passes its date through CodeSnippets.getDateFormat, and it uses
                // getUpdated_on. The other cases show getFrom_date and getTo_date as they arrive.
                holder.vTvDateLocal.setText(CodeSnippets.getDateFormat(mClaimListObj.getUpdated_on()));

                if (mClaimListObj.getStatus().equals("pending")) {

                    holder.vTvStatusValueLocal.setText(mClaimListObj.getStatus());
                    holder.vTvStatusValueLocal.setTextColor(itemView.getContext().getResources().getColor(R.color.colorPrimary));
                } else {

                    holder.vTvStatusValueLocal.setText(mClaimListObj.getStatus());
                    holder.vTvStatusValueLocal.setTextColor(holder.statusColors);
                }

                // Whatever getAmount returns is appended to the prefix as text; for example, 250
                // is shown as "Rs. 250".
                holder.vTvAmountLocal.setText("Rs. " + mClaimListObj.getAmount());
                break;
            }
            case "foodExpense": {

                holder.layNewTravel.setVisibility(View.GONE);
                holder.layLocalConveyance.setVisibility(View.GONE);
                holder.layFoodExpense.setVisibility(View.VISIBLE);
                holder.layLodging.setVisibility(View.GONE);

                holder.vTvTypeFood.setText("Food Expense");
                // Meals are shown in the view found under text_mode_food.
                holder.vTvMealFood.setText(mClaimListObj.getMeals());
                holder.vTvHotelFood.setText(mClaimListObj.getHotel_name());
                holder.vTvDateFood.setText(mClaimListObj.getFrom_date());

                if (mClaimListObj.getStatus().equals("pending")) {

                    holder.vTvStatusValueFood.setText(mClaimListObj.getStatus());
                    holder.vTvStatusValueFood.setTextColor(itemView.getContext().getResources().getColor(R.color.colorPrimary));
                } else {

                    holder.vTvStatusValueFood.setText(mClaimListObj.getStatus());
                    holder.vTvStatusValueFood.setTextColor(holder.statusColors);
                }

                holder.vTvAmountFood.setText("Rs. " + mClaimListObj.getAmount());
                break;
            }
            // Lodging shows the hotel name and a date range, with its dates in the views found
            // under the *_hotel ids.
            case "lodging": {

                holder.layNewTravel.setVisibility(View.GONE);
                holder.layLocalConveyance.setVisibility(View.GONE);
                holder.layFoodExpense.setVisibility(View.GONE);
                holder.layLodging.setVisibility(View.VISIBLE);

                holder.vTvTypeLodging.setText("Lodging");
                holder.vTvHotelLodging.setText(mClaimListObj.getHotel_name());
                holder.vTvStartDateLodging.setText(mClaimListObj.getFrom_date());
                holder.vTvEndDateLodging.setText(mClaimListObj.getTo_date());

                if (mClaimListObj.getStatus().equals("pending")) {

                    holder.vTvStatusValueLodging.setText(mClaimListObj.getStatus());
                    holder.vTvStatusValueLodging.setTextColor(itemView.getContext().getResources().getColor(R.color.colorPrimary));
                } else {

                    holder.vTvStatusValueLodging.setText(mClaimListObj.getStatus());
                    holder.vTvStatusValueLodging.setTextColor(holder.statusColors);
                }

                holder.vTvAmountLodging.setText("Rs. " + mClaimListObj.getAmount());
                break;
            }
            // An unknown type changes nothing in the row. A recycled row keeps the section and
            // texts of its previous claim, and a new row shows the layout's defaults.
            default:
                break;
        }
    }

    @Override
    public int getItemCount() {
        // The list must be non-null.
        return mClaimList.size();
    }

    class UpCountryClaimViewHolder extends RecyclerView.ViewHolder {

        /**
         * Each section has its own set of views; the suffix New, Local, Food or Lodging names the
         * section a view belongs to.
         */
        TextView vTvTypeNew, vTvTypeLocal, vTvTypeFood, vTvTypeLodging,
                vTvModeNew, vTvModeLocal, vTvMealFood,
                vTvFromNew, vTvFromLocal,
                vTvToNew, vTvToLocal,
                vTvStartDateNew, vTvEndDateNew, vTvStartDateLodging, vTvEndDateLodging,
                vTvDateLocal, vTvDateFood,
                vTvHotelFood, vTvHotelLodging,
                vTvStatusNew, vTvStatusValueNew,
                vTvStatusValueLocal, vTvStatusValueFood, vTvStatusValueLodging,
                vTvAmountNew, vTvAmountLocal, vTvAmountFood, vTvAmountLodging;

        /**
         * One container per claim type; after a bind with a known type exactly one of them is
         * visible.
         */
        LinearLayout layNewTravel, layLocalConveyance, layFoodExpense, layLodging;

        /**
         * The status values' colour as the layout gives it, before any is shown as pending.
         */
        ColorStateList statusColors;

        UpCountryClaimViewHolder(View itemView) {
            super(itemView);

            // All views are looked up once here, so binding does no findViewById calls.
            initView(itemView);
        }

        private void initView(View itemView) {

            layNewTravel = itemView.findViewById(R.id.lay_new_travel);
            layLocalConveyance = itemView.findViewById(R.id.lay_local_conveyance);
            layFoodExpense = itemView.findViewById(R.id.lay_food_expense);
            layLodging = itemView.findViewById(R.id.lay_lodging);

            vTvTypeNew = itemView.findViewById(R.id.text_type_new);
            vTvModeNew = itemView.findViewById(R.id.text_mode_new);
            vTvFromNew = itemView.findViewById(R.id.text_from_new);
            vTvToNew = itemView.findViewById(R.id.text_to_new);
            vTvStartDateNew = itemView.findViewById(R.id.text_start_date_new);
            vTvEndDateNew = itemView.findViewById(R.id.text_end_date_new);
            vTvStatusNew = itemView.findViewById(R.id.text_status_new);
            vTvStatusValueNew = itemView.findViewById(R.id.text_status_value_new);
            vTvAmountNew = itemView.findViewById(R.id.text_amount_new);

            vTvTypeLocal = itemView.findViewById(R.id.text_type_local);
            vTvModeLocal = itemView.findViewById(R.id.text_mode_local);
            vTvFromLocal = itemView.findViewById(R.id.text_from_local);
            vTvToLocal = itemView.findViewById(R.id.text_to_local);
            vTvDateLocal = itemView.findViewById(R.id.text_date_local);
            vTvStatusValueLocal = itemView.findViewById(R.id.text_status_value_local);
            vTvAmountLocal = itemView.findViewById(R.id.text_amount_local);

            vTvTypeFood = itemView.findViewById(R.id.text_type_food);
            // The meal text is looked up under text_mode_food, the id next to the mode ids of the
            // other sections.
            vTvMealFood = itemView.findViewById(R.id.text_mode_food);
            vTvHotelFood = itemView.findViewById(R.id.text_hotel_food);
            vTvDateFood = itemView.findViewById(R.id.text_date_food);
            vTvStatusValueFood = itemView.findViewById(R.id.text_status_value_food);
            vTvAmountFood = itemView.findViewById(R.id.text_amount_food);

            vTvTypeLodging = itemView.findViewById(R.id.text_type_lodging);
            vTvHotelLodging = itemView.findViewById(R.id.text_hotel_lodging);
            // The lodging start and end dates use the text_*_date_hotel ids, not ids ending in
            // _lodging.
            vTvStartDateLodging = itemView.findViewById(R.id.text_start_date_hotel);
            vTvEndDateLodging = itemView.findViewById(R.id.text_end_date_hotel);
            vTvStatusValueLodging = itemView.findViewById(R.id.text_status_value_lodging);
            vTvAmountLodging = itemView.findViewById(R.id.text_amount_lodging);
            // This is read here, before any bind can set the primary colour. It is taken from the
            // new-travel status view and restored on all four sections' status views.
            statusColors = vTvStatusValueNew.getTextColors();
        }

        /**
         * Each tap passes the claim and position captured at this bind to the listener.
         */
        void bind(final UpCountryClaimsData item, final int position, final IClaimHistoryListener listener) {
            itemView.setOnClickListener(view -> {
                listener.onItemClick(item, position);
            });
        }
    }
}
