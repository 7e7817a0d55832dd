/*
 * Stand-in for BottomBar (com.roughike.bottombar), written from this app's callers, not from the
 * library's code.
 */
package com.roughike.bottombar;

import android.support.annotation.IdRes;

/**
 * Told the id of the tab that became selected (the tab's id from the tab XML).
 */
public interface OnTabSelectListener {

    void onTabSelected(@IdRes int tabId);
}
