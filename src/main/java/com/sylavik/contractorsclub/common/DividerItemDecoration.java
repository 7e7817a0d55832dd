/*
 * Adds nothing to the support library's divider; the orientation takes that class's HORIZONTAL or
 * VERTICAL.
 */
package com.sylavik.contractorsclub.common;

import android.content.Context;

/**
 * The line drawn between the rows of the app's lists.
 */
public class DividerItemDecoration extends android.support.v7.widget.DividerItemDecoration {

    public DividerItemDecoration(Context context, int orientation) {
        super(context, orientation);
    }
}
