/*
 * Static helpers shared by the screens: dates converted between the forms the app shows, sends and
 * receives, text input filters, phone checking, mock location checks, decimal rounding and
 * clearing restored fragments. Every date pattern uses the English locale, so the digits and the
 * AM/PM marker do not follow the device language.
 */
package com.sylavik.contractorsclub.common;

import android.content.Context;
import android.location.Location;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.InputFilter;
import android.text.Spanned;

import java.io.File;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class CodeSnippets {

    /**
     * The characters a phone number field accepts.
     */
    public static final String PHONE_NUMBER_DIGITS = "0123456789+";

    /**
     * Day, month and four-digit year. SERVER_DATE_TIME uses a 24-hour clock and DISPLAY_DATE_TIME
     * a 12-hour clock with a marker, so a server time of 14:05:00 shows as 02:05 PM.
     */
    private static final String ORDINARY_DATE = "dd/MM/yyyy";
    private static final String SERVER_DATE_TIME = "yyyy-MM-dd HH:mm:ss";
    private static final String DISPLAY_DATE_TIME = "dd/MM/yyyy hh:mm a";

    /**
     * A picked date as the app shows and sends it.
     */
    public static String getOrdinaryDate(Calendar calendar) {
        return new SimpleDateFormat(ORDINARY_DATE, Locale.ENGLISH).format(calendar.getTime());
    }

    /**
     * A date written by getOrdinaryDate read back; today when the text is not such a date.
     */
    public static Calendar getCalendarToStandard(String date) {
        Calendar calendar = Calendar.getInstance();
        if (date != null) {
            try {
                // Parsing is lenient by default, so a day past the month's end rolls into the next
                // month instead of failing. On a parse failure the calendar keeps the current
                // time.
                calendar.setTime(new SimpleDateFormat(ORDINARY_DATE, Locale.ENGLISH).parse(date));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return calendar;
    }

    /**
     * A server time stamp in the form shown to the user; the text as it came when it is not one.
     */
    public static String getDateFormat(String serverDate) {
        if (serverDate == null) {
            return "";
        }
        try {
            // parse reads from the start of the text and ignores anything after the seconds.
            return new SimpleDateFormat(DISPLAY_DATE_TIME, Locale.ENGLISH)
                    .format(new SimpleDateFormat(SERVER_DATE_TIME, Locale.ENGLISH).parse(serverDate));
        } catch (ParseException e) {
            return serverDate;
        }
    }

    public static Uri getUriFromFile(File file) {
        return Uri.fromFile(file);
    }

    /**
     * Letters and spaces only, for names and places.
     */
    public static InputFilter[] getAlphabetFilters() {
        return new InputFilter[]{new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                return keepOnly(source, start, end, false);
            }
        }};
    }

    /**
     * Letters and digits only, for bill numbers.
     */
    public static InputFilter[] getAlphaNumericFilters() {
        return new InputFilter[]{new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                return keepOnly(source, start, end, true);
            }
        }};
    }

    /**
     * Rebuilds the typed range, keeping letters plus either digits or spaces. For example, "ab1"
     * becomes "ab" under the alphabet filter and passes whole under the alphanumeric one.
     * Character.isLetter also accepts letters outside the Latin alphabet.
     */
    private static CharSequence keepOnly(CharSequence source, int start, int end, boolean digits) {
        StringBuilder kept = new StringBuilder();
        for (int i = start; i < end; i++) {
            char c = source.charAt(i);
            if (Character.isLetter(c) || (digits ? Character.isDigit(c) : c == ' ')) {
                kept.append(c);
            }
        }
        // null keeps the typed text as it is.
        return kept.length() == end - start ? null : kept.toString();
    }

    /**
     * An Indian mobile number: ten digits from 6 to 9 onwards, with an optional +91 or 0 before.
     */
    public static boolean filterPhone(String phone) {
        // Spaces around the number are trimmed but inner ones are not. So "+916123456789" and
        // "06123456789" pass, while "5123456789" and "61234 56789" fail. Null gives false.
        return phone != null && phone.trim().matches("(\\+91|0)?[6-9][0-9]{9}");
    }

    public static boolean isMockLocation(Location location) {
        // True only for a location the platform flags as coming from a mock provider; a null
        // location counts as real.
        return location != null && location.isFromMockProvider();
    }

    /**
     * Whether the developer setting that allows mock locations is on.
     */
    public static boolean isMockSettingsON(Context context) {
        // The setting is read as a string, and any value other than "1", a missing one included,
        // counts as off.
        return "1".equals(Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ALLOW_MOCK_LOCATION));
    }

    public static double round(double value, int places) {
        // BigDecimal.valueOf works from the double's shortest decimal text, so round(2.675, 2)
        // gives 2.68. HALF_UP moves ties away from zero, so round(-1.5, 0) gives -2.0.
        return BigDecimal.valueOf(value).setScale(places, RoundingMode.HALF_UP).doubleValue();
    }

    /**
     * Removes the fragments a saved state brought back, so a screen that adds its tab fragments
     * in onCreate holds each of them once when it is made anew.
     */
    public static void removeRestoredFragments(FragmentManager manager) {
        // Each removal is committed at once. Call this in onCreate after the state is restored and
        // before adding fragments, because commitNow throws once the state has been saved.
        for (Fragment restored : manager.getFragments()) {
            manager.beginTransaction().remove(restored).commitNow();
        }
    }
}
