package com.sylavik.contractorsclub.adapters;

import com.sylavik.contractorsclub.models.OtherDealerData;

/**
 * Callback receiving a clicked OtherDealerData entry and its list position.
 */
public interface IDealerListListener {

    void onItemClick(OtherDealerData item, int position);
}
