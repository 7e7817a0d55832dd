/*
 * Stand-in for datetimepicker-edittext (io.blackbox_vision.datetimepickeredittext), written from
 * this app's callers, not from the library's code.
 */
package io.blackbox_vision.datetimepickeredittext.view;

import android.app.DatePickerDialog;
import android.content.Context;
import android.support.design.widget.TextInputEditText;
import android.support.v4.app.FragmentManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.DatePicker;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * A text field holding a date, shown as dd/MM/yyyy. It takes no typing: a tap opens a
 * DatePickerDialog starting at the field's date (or today), and the picked day becomes the date.
 * setDate sets it from code; text set from code that reads as dd/MM/yyyy becomes the date too,
 * and empty text clears it. getDate is null until a date is set.
 */
public class DatePickerInputEditText extends TextInputEditText {

    private static final String DATE_FORMAT = "dd/MM/yyyy";

    private Calendar date;
    private FragmentManager manager;
    private boolean settingText;

    public DatePickerInputEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setFocusable(false);
        setClickable(true);
        setLongClickable(false);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!settingText) {
                    date = parse(s.toString());
                }
            }
        });
    }

    /**
     * The screen's fragment manager; kept for the picker's owner.
     */
    public void setManager(FragmentManager manager) {
        // Only stored. The picker below is a plain DatePickerDialog shown with the view's context,
        // where the library shows its picker as a dialog fragment through this manager.
        this.manager = manager;
    }

    /**
     * A copy of the date, or null when none is set.
     */
    public Calendar getDate() {
        return date == null ? null : (Calendar) date.clone();
    }

    /**
     * Sets the date (null clears it) and shows it as dd/MM/yyyy.
     */
    public void setDate(Calendar date) {
        this.date = date == null ? null : (Calendar) date.clone();
        settingText = true;
        try {
            setText(date == null ? "" : format().format(date.getTime()));
        } finally {
            settingText = false;
        }
    }

    /**
     * Opens the date picker.
     */
    @Override
    public boolean performClick() {
        super.performClick();
        if (isEnabled()) {
            showPicker();
        }
        return true;
    }

    private void showPicker() {
        Calendar start = date != null ? date : Calendar.getInstance();
        DatePickerDialog picker = new DatePickerDialog(getContext(),
                new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                        Calendar picked = Calendar.getInstance();
                        picked.clear();
                        picked.set(year, month, dayOfMonth);
                        setDate(picked);
                    }
                }, start.get(Calendar.YEAR), start.get(Calendar.MONTH),
                start.get(Calendar.DAY_OF_MONTH));
        picker.show();
    }

    private static SimpleDateFormat format() {
        SimpleDateFormat format = new SimpleDateFormat(DATE_FORMAT, Locale.ENGLISH);
        format.setLenient(false);
        return format;
    }

    private static Calendar parse(String text) {
        if (text == null || text.trim().isEmpty()) {
            return null;
        }
        try {
            Calendar parsed = Calendar.getInstance();
            parsed.setTime(format().parse(text.trim()));
            return parsed;
        } catch (ParseException e) {
            return null;
        }
    }
}
