package com.sylavik.contractorsclub.adapters;

import com.sylavik.contractorsclub.models.FoodLodgingData;

/**
 * Callback that FoodLodgingAdapter rows invoke with the clicked claim and its position.
 */
public interface IFoodLodgingListener {
    void onItemClick(FoodLodgingData item, int position);
}
