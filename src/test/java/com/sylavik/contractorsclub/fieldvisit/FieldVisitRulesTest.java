/*
 * Checks two screens. FieldVisitStartActivity must refuse a destination at the start point.
 * FieldVisitDestinationActivity must derive the right values, and the destination helper builds it
 * straight from a trip passed as the "travel_end" extra. Each case builds a fresh screen with its
 * own estimated km, travelled km and mode, so the cases share no screen state.
 */
package com.sylavik.contractorsclub.fieldvisit;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.sylavik.contractorsclub.R;
import com.sylavik.contractorsclub.TestBackend;
import com.sylavik.contractorsclub.activities.FieldVisitDestinationActivity;
import com.sylavik.contractorsclub.activities.FieldVisitStartActivity;
import com.sylavik.contractorsclub.common.PreferenceManager;
import com.sylavik.contractorsclub.models.FieldVisitCompletedData;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * The rules the trips rest on: a trip needs a destination other than its start; the approved
 * distance is the travelled one capped at the estimate plus 2 km; the amount follows the mode.
 */
@RunWith(RobolectricTestRunner.class)
public class FieldVisitRulesTest {

    @BeforeClass
    public static void startBackend() {
        TestBackend.start();
    }

    @Test
    public void destinationAtTheStartIsRefused() {
        TestBackend.signIn(RuntimeEnvironment.getApplication(), "ZM001", "pass123");
        // The user's home is set in the store to the very point where the job's dealer sits, so
        // the start and the destination coincide.
        JsonObject user = TestBackend.store().userByName("ZM001");
        user.addProperty("homeLatitude", "12.95");
        user.addProperty("homeLongitude", "77.55");
        FieldVisitScreens.job("ZM001", "DLR9999", "Next Door Paints", 12.95, 77.55);
        FieldVisitStartActivity start = Robolectric.setupActivity(FieldVisitStartActivity.class);
        // It waits until the destination spinner has loaded and selected the job before pressing
        // start.
        TestBackend.waitFor(() -> "Next Door Paints".equals(
                ((android.widget.Spinner) start.findViewById(R.id.spinner_destination)).getSelectedItem()));
        start.findViewById(R.id.button_start).performClick();
        // The refusal is a toast, and no next screen is started.
        assertEquals("Please select destination", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(start).getNextStartedActivity());
    }

    @Test
    public void approvedKmIsCappedAtTheEstimatePlusTwoAndTheAmountFollowsTheMode() {
        TestBackend.signIn(RuntimeEnvironment.getApplication(), "ZM002", "pass123");
        // Estimated 10 km and travelled 15 km cap the distance at 10 + 2 = 12 km; the asserted
        // 75.0 is consistent with 6.25 per approved km for a diesel car (12 × 6.25).
        FieldVisitDestinationActivity diesel = destination(10, 15, "Diesel Car");
        assertEquals("12.0 km", text(diesel, R.id.text_recommend));
        assertEquals("75.0", text(diesel, R.id.edit_amount));
        assertFalse(diesel.findViewById(R.id.edit_amount).isFocusable());
        assertEquals(View.GONE, diesel.findViewById(R.id.vf).getVisibility());

        // Travelled 11 km is under the 12 km cap, so it stands; 33.0 is consistent with 3 per km
        // for a bike (11 × 3).
        FieldVisitDestinationActivity bike = destination(10, 11, "Bike");
        assertEquals("11.0 km", text(bike, R.id.text_recommend));
        assertEquals("33.0", text(bike, R.id.edit_amount));
        // 6 km travelled of an estimated 10 is below the cap, so the approved distance is 6.0 km.
        assertEquals("6.0 km", text(destination(10, 6, "Petrol Car"), R.id.text_recommend));

        // A cab gets no computed amount, so the field is left empty.
        FieldVisitDestinationActivity cab = destination(10, 12, "Cab");
        assertEquals("", text(cab, R.id.edit_amount));
        assertEquals(View.VISIBLE, cab.findViewById(R.id.vf).getVisibility());
        // Walking hides the bill upload.
        assertEquals(View.GONE, destination(10, 12, "Walk").findViewById(R.id.lay_upload_bill).getVisibility());
    }

    @Test
    public void aRefusedSummaryShowsTheReasonAndFreesTheScreen() {
        TestBackend.signIn(RuntimeEnvironment.getApplication(), "ZM002", "pass123");
        // The server refuses this token, so the summary request fails with its Unauthorized
        // message.
        PreferenceManager.getInstance().setUserToken("expired");
        FieldVisitDestinationActivity bike = destination(10, 11, "Bike");
        bike.findViewById(R.id.button_visit_summary).performClick();
        TestBackend.waitForToast("Unauthorized");
        // The latest dialog, opened for the request, must no longer be showing after the failure.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    /**
     * Builds a destination screen from a trip with a fixed time and job id, varying only the km
     * and the mode under test.
     */
    private static FieldVisitDestinationActivity destination(double estimated, double travelled, String mode) {
        FieldVisitCompletedData trip = new FieldVisitCompletedData();
        trip.setmEstimatedKm(estimated);
        trip.setmTravelledKm(travelled);
        trip.setmTakenTime("30 mins");
        trip.setmJobId("1");
        trip.setmMode(mode);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FieldVisitDestinationActivity.class)
                .putExtra("travel_end", trip);
        return Robolectric.buildActivity(FieldVisitDestinationActivity.class, intent).setup().get();
    }

    private static String text(FieldVisitDestinationActivity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }
}
