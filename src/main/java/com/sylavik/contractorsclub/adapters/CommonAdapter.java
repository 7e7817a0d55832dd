/*
 * Callbacks a list adapter uses to report item, share and explore clicks, plus the hosting
 * Activity.
 */
package com.sylavik.contractorsclub.adapters;

import android.app.Activity;

public interface CommonAdapter<T> {

    void onClickItem(T data);


    void onClickShare(T data);

    void onClickExplore(String type);

    Activity getActivity();
}
