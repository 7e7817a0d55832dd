/*
 * Keeps the caller's items aside and gives the base spinner an empty adapter until the first
 * setSelection, which swaps the real items in. getAdapter always answers with the kept items, so
 * the library's search dialog lists them while the spinner itself shows nothing. mPicked gates
 * getSelectedItemPosition until that swap.
 */
package com.sylavik.contractorsclub.spinnerSearch;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ArrayAdapter;
import android.widget.SpinnerAdapter;

import java.util.ArrayList;

/**
 * The library's searchable Spinner (items picked from a dialog with a search field), except that
 * nothing is selected, and no selection is reported, until the user picks an item:
 * getSelectedItemPosition() is -1 till then.
 */
public class SearchableSpinner extends com.toptoche.searchablespinnerlibrary.SearchableSpinner {

    /**
     * The adapter the caller set; getAdapter returns it, and the first pick installs it into the
     * base spinner.
     */
    private SpinnerAdapter mItems;
    /**
     * Whether setSelection has run since the last setAdapter; it is reset there, so a new item
     * list starts unpicked.
     */
    private boolean mPicked;

    public SearchableSpinner(Context context) {
        super(context);
    }

    public SearchableSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SearchableSpinner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Keeps the items for the search dialog; the spinner shows none of them until one is picked.
     */
    @Override
    public void setAdapter(SpinnerAdapter adapter) {
        mItems = adapter;
        mPicked = false;
        // With an empty list the base spinner has nothing to show or select, so item 0 is not
        // preselected before the user picks.
        super.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_item, new ArrayList<String>()));
    }

    /** The items the search dialog lists. */
    @Override
    public SpinnerAdapter getAdapter() {
        return mItems;
    }

    @Override
    public int getSelectedItemPosition() {
        return mPicked ? super.getSelectedItemPosition() : INVALID_POSITION;
    }

    /** The pick: the spinner takes its items and shows the one picked. */
    @Override
    public void setSelection(int position) {
        // Only the first pick swaps adapters; a setSelection before any setAdapter just passes
        // through to the base spinner.
        if (!mPicked && mItems != null) {
            mPicked = true;
            super.setAdapter(mItems);
        }
        super.setSelection(position);
    }
}
