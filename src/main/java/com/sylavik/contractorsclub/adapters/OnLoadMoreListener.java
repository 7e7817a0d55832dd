/*
 * Single callback method, taking no arguments, invoked through onLoadMore.
 */
package com.sylavik.contractorsclub.adapters;

public interface OnLoadMoreListener {
    void onLoadMore();
}
