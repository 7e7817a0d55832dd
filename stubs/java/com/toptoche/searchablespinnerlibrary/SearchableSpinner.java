/*
 * Stand-in for searchablespinnerlibrary (com.toptoche.searchablespinnerlibrary), written from
 * this app's callers, not from the library's code.
 */
package com.toptoche.searchablespinnerlibrary;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.widget.AppCompatSpinner;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SpinnerAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * A Spinner that, when tapped, opens a dialog listing the adapter's items (each as its text)
 * under a filter field: typing keeps the items containing the typed text (any case), picking one
 * selects it (setSelection, so the OnItemSelectedListener hears of it) and closes the dialog.
 * The dialog's title and its closing button's text are set with setTitle and setPositiveButton.
 * Otherwise it is a plain Spinner.
 */
public class SearchableSpinner extends AppCompatSpinner {

    private static final String DEFAULT_TITLE = "Select Item";
    private static final String DEFAULT_POSITIVE_BUTTON = "CLOSE";

    private String title = DEFAULT_TITLE;
    private String positiveButton = DEFAULT_POSITIVE_BUTTON;
    private AlertDialog dialog;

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
     * The title of the search dialog.
     */
    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * The text of the button that closes the search dialog without picking.
     */
    public void setPositiveButton(String positiveButton) {
        this.positiveButton = positiveButton;
    }

    /**
     * Opens the search dialog instead of the Spinner's own list.
     */
    @Override
    public boolean performClick() {
        // The library opens its search dialog from onTouchEvent; this stub opens it from
        // performClick, and a disabled spinner opens nothing.
        if (!isEnabled()) {
            return false;
        }
        showSearchDialog();
        return true;
    }

    private void showSearchDialog() {
        SpinnerAdapter adapter = getAdapter();
        final List<String> labels = new ArrayList<>();
        final List<Integer> positions = new ArrayList<>();
        if (adapter != null) {
            for (int i = 0; i < adapter.getCount(); i++) {
                Object item = adapter.getItem(i);
                labels.add(item == null ? "" : item.toString());
                positions.add(i);
            }
        }
        Context context = getContext();
        final List<Integer> shownPositions = new ArrayList<>(positions);
        final ArrayAdapter<String> listAdapter = new ArrayAdapter<>(context,
                android.R.layout.simple_list_item_1, new ArrayList<>(labels));

        final EditText filter = new EditText(context);
        filter.setSingleLine(true);
        filter.setInputType(InputType.TYPE_CLASS_TEXT);
        filter.setHint("Search");
        ListView list = new ListView(context);
        list.setAdapter(listAdapter);

        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        int padding = Math.round(16 * getResources().getDisplayMetrics().density);
        content.setPadding(padding, padding / 2, padding, 0);
        content.addView(filter, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        content.addView(list, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        filter.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String wanted = s.toString().trim().toLowerCase(Locale.getDefault());
                List<String> shown = new ArrayList<>();
                shownPositions.clear();
                for (int i = 0; i < labels.size(); i++) {
                    // Keeps a label when the typed text appears anywhere in it. The library
                    // filters through ArrayAdapter's filter, which keeps only labels or words that
                    // begin with the text, so typing "ban" finds "Urban" here but not there.
                    if (labels.get(i).toLowerCase(Locale.getDefault()).contains(wanted)) {
                        shown.add(labels.get(i));
                        shownPositions.add(positions.get(i));
                    }
                }
                listAdapter.clear();
                listAdapter.addAll(shown);
                listAdapter.notifyDataSetChanged();
            }
        });

        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Selects by the item's place in the adapter, so each of two equal labels selects
                // its own row.
                setSelection(shownPositions.get(position));
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        });

        dialog = new AlertDialog.Builder(context)
                .setTitle(title)
                .setView(content)
                .setPositiveButton(positiveButton, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        d.dismiss();
                    }
                })
                .create();
        dialog.show();
    }
}
