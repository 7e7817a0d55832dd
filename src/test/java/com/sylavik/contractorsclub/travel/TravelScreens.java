package com.sylavik.contractorsclub.travel;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.widget.Spinner;

import com.sylavik.contractorsclub.TestBackend;
import com.sylavik.contractorsclub.common.CityData;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import java.util.Calendar;

/**
 * What the travel tests do on the screens: pick spinner entries and dates, tap list rows.
 */
final class TravelScreens {

    private TravelScreens() {
    }

    /** Selects the entry shown with the text and lets the screen hear of it. */
    static void select(Spinner spinner, String text) {
        for (int i = 0; i < spinner.getAdapter().getCount(); i++) {
            Object item = spinner.getAdapter().getItem(i);
            String shown = item instanceof CityData ? ((CityData) item).getCityName() : String.valueOf(item);
            if (shown.equals(text)) {
                spinner.setSelection(i);
                TestBackend.waitFor(() -> true);
                return;
            }
        }
        throw new AssertionError("no entry " + text);
    }

    /** Picks the day in the date picker the screen opened under the tag. */
    static void pickDate(Activity activity, String tag, Calendar day) {
        TestBackend.waitFor(() -> activity.getFragmentManager().findFragmentByTag(tag) != null);
        DatePickerDialog dialog = (DatePickerDialog) activity.getFragmentManager().findFragmentByTag(tag);
        dialog.getOnDateSetListener().onDateSet(dialog, day.get(Calendar.YEAR), day.get(Calendar.MONTH),
                day.get(Calendar.DAY_OF_MONTH));
        dialog.dismiss();
    }

    /** Taps the list row at the position once the list shows it. */
    static void clickRow(Activity activity, int listId, int position) {
        RecyclerView list = activity.findViewById(listId);
        TestBackend.waitFor(() -> list.findViewHolderForAdapterPosition(position) != null);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
    }
}
