/*
 * Screen actions shared by the travel tests: choosing spinner entries by their shown text,
 * answering date pickers by calling their listener, filing an already approved request straight
 * into the backend store, and standing in for the camera and the crop screen with small PNG files.
 * Dates are handled as dd/MM/yyyy text, the form the app sends. Every action settles or waits, so
 * a test can check the screen right after calling one.
 */
package com.sylavik.contractorsclub.travel;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.widget.Spinner;

import com.google.gson.JsonObject;
import com.sylavik.contractorsclub.Screens;
import com.sylavik.contractorsclub.TestBackend;
import com.sylavik.contractorsclub.common.CityData;
import com.sylavik.contractorsclub.common.NewTravelData;
import com.soundcloud.android.crop.Crop;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the travel tests do on the screens: pick spinner entries and dates, file an approved travel
 * request, answer the crop screen.
 */
final class TravelScreens {

    private TravelScreens() {
    }

    /** Selects the entry shown with the text and lets the screen hear of it. */
    static void select(Spinner spinner, String text) {
        for (int i = 0; i < spinner.getAdapter().getCount(); i++) {
            Object item = spinner.getAdapter().getItem(i);
            // Matches what a user would read: a CityData by its city name, a NewTravelData as
            // "TRAID" plus its id (id 12 gives "TRAID12"), anything else by its toString.
            String shown = item instanceof CityData ? ((CityData) item).getCityName()
                    : item instanceof NewTravelData ? "TRAID" + ((NewTravelData) item).getTravelRequestId()
                    : String.valueOf(item);
            if (shown.equals(text)) {
                // A spinner reports a new selection through a posted callback; settling runs it
                // before returning, so listeners such as the one that rebuilds the destination
                // list have fired.
                spinner.setSelection(i);
                Screens.settle();
                return;
            }
        }
        // An absent entry fails the test and names the text that was asked for.
        throw new AssertionError("no entry " + text);
    }

    /** Picks the day in the date picker the screen opened under the tag. */
    static void pickDate(Activity activity, String tag, Calendar day) {
        // The dialog is added as a platform fragment after the click, so it may not be there yet.
        TestBackend.waitFor(() -> activity.getFragmentManager().findFragmentByTag(tag) != null);
        DatePickerDialog dialog = (DatePickerDialog) activity.getFragmentManager().findFragmentByTag(tag);
        // Calling the listener stands in for a tap on a day; the month is passed zero-based,
        // straight from Calendar, as the listener expects.
        dialog.getOnDateSetListener().onDateSet(dialog, day.get(Calendar.YEAR), day.get(Calendar.MONTH),
                day.get(Calendar.DAY_OF_MONTH));
        // Closes the dialog as a real pick would, so it does not stay over the form.
        dialog.dismiss();
    }

    /** Days from today in the form the app sends, e.g. 07/03/2026. */
    static String day(int fromToday) {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, fromToday);
        // Locale.ENGLISH keeps the digits and format the same whatever the machine's default
        // locale is.
        return new SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH).format(day.getTime());
    }

    /** A travel request of the user's, already approved, from today for five days. */
    static String approvedTravel(String userName, String cityId, String destination) {
        // Built by hand and inserted straight into the store, so no approval has to pass through
        // the app.
        JsonObject travel = new JsonObject();
        travel.addProperty("claim_type", "newTravel");
        travel.addProperty("userName", userName);
        travel.addProperty("status", "approved");
        travel.addProperty("approved_by", "Rakesh Kumar");
        travel.addProperty("travel_from", "Mumbai");
        travel.addProperty("travel_to", cityId);
        travel.addProperty("destination", destination);
        travel.addProperty("travel_mode", "Train");
        // From today to five days ahead, in the same dd/MM/yyyy text as the app sends.
        travel.addProperty("from_date", day(0));
        travel.addProperty("to_date", day(5));
        travel.addProperty("purpose_of_visit", "Dealer visits");
        // Returns the id the store gave the new row, for tests that need to pick that request.
        return TestBackend.store().insert("upcountryClaims", travel).get("id").getAsString();
    }

    /** Writes a small picture to the file, as a camera or the cropper would. */
    static File picture(File file) {
        try (FileOutputStream out = new FileOutputStream(file)) {
            // An 8 by 8 PNG is enough for the app to get a real, decodable picture file.
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            throw new AssertionError(e);
        }
        return file;
    }

    /** Answers the crop screen the activity started: the cropped picture is written to its output. */
    static File answerCrop(Activity activity) {
        // Takes the next activity started for a result; it must be the crop screen, or the test
        // fails.
        Intent crop = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals("com.soundcloud.android.crop.CropImageActivity", crop.getComponent().getClassName());
        // The picture is written to the crop's output path before the result arrives, so the
        // activity finds a file there when it reads the result.
        File cropped = picture(new File(Crop.getOutput(crop).getPath()));
        // Delivers RESULT_OK with the same output URI, as the crop screen would report on success.
        shadowOf(activity).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra(MediaStore.EXTRA_OUTPUT, Crop.getOutput(crop)));
        return cropped;
    }
}
