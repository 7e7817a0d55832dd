package com.sylavik.contractorsclub.spinnerSearch;

import android.app.AlertDialog;
import android.content.Context;
import android.support.v7.widget.AppCompatSpinner;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SpinnerAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * A Spinner whose items are picked from a dialog with a search field. Nothing is selected, and no
 * selection is reported, until the user picks an item: getSelectedItemPosition() is -1 till then.
 */
public class SearchableSpinner extends AppCompatSpinner {

    private SpinnerAdapter mItems;
    private boolean mPicked;
    private AlertDialog mDialog;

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
        super.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_item, new ArrayList<String>()));
    }

    @Override
    public int getSelectedItemPosition() {
        return mPicked ? super.getSelectedItemPosition() : INVALID_POSITION;
    }

    @Override
    public boolean performClick() {
        if (mItems == null || !isEnabled()) {
            return false;
        }
        final List<String> labels = new ArrayList<>();
        final List<Integer> shown = new ArrayList<>();
        for (int i = 0; i < mItems.getCount(); i++) {
            labels.add(String.valueOf(mItems.getItem(i)));
            shown.add(i);
        }
        final ArrayAdapter<String> listAdapter = new ArrayAdapter<>(getContext(),
                android.R.layout.simple_list_item_1, new ArrayList<>(labels));
        EditText search = new EditText(getContext());
        search.setHint("Search");
        search.setSingleLine(true);
        ListView list = new ListView(getContext());
        list.setAdapter(listAdapter);
        LinearLayout content = new LinearLayout(getContext());
        content.setOrientation(LinearLayout.VERTICAL);
        content.addView(search);
        content.addView(list);

        search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String wanted = s.toString().trim().toLowerCase(Locale.getDefault());
                listAdapter.clear();
                shown.clear();
                for (int i = 0; i < labels.size(); i++) {
                    if (labels.get(i).toLowerCase(Locale.getDefault()).contains(wanted)) {
                        listAdapter.add(labels.get(i));
                        shown.add(i);
                    }
                }
            }
        });
        list.setOnItemClickListener((parent, view, position, id) -> {
            int picked = shown.get(position);
            if (!mPicked) {
                mPicked = true;
                super.setAdapter(mItems);
            }
            setSelection(picked);
            mDialog.dismiss();
        });
        mDialog = new AlertDialog.Builder(getContext())
                .setTitle("Select Item")
                .setView(content)
                .setPositiveButton("Close", null)
                .create();
        mDialog.show();
        return true;
    }
}
