/*
 * Callback that receives a clicked item's string and its list position.
 */
package com.sylavik.contractorsclub.adapters;

public interface IUpCountryListListener {

    void onItemClick(String mItem, int position);

}
