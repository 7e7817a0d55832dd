package com.sylavik.contractorsclub.adapters;

import com.sylavik.contractorsclub.models.UpCountryClaimsData;

/**
 * Callback receiving a clicked UpCountryClaimsData entry and its list position.
 */
public interface IClaimHistoryListener {
    void onItemClick(UpCountryClaimsData item, int position);
}
