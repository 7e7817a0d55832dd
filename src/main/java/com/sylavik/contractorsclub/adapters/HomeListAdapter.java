/*
 * Adds nothing beyond its constructor; the rows, the layout and the click handling are
 * UpCountryAdapter's.
 */
package com.sylavik.contractorsclub.adapters;

import java.util.List;

/**
 * Shows the home menu's rows and reports each tap with the tapped string and its position: the
 * up-country list's adapter, with the home menu's listener.
 */
public class HomeListAdapter extends UpCountryAdapter {

    public HomeListAdapter(List<String> homeList, IHomeListListener listener) {
        // A null listener throws NullPointerException here, because the bound method reference is
        // evaluated when the adapter is built.
        super(homeList, listener::onItemClick);
    }
}
