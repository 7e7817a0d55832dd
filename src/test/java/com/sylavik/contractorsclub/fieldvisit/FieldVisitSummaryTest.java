/*
 * Drives one claim end to end against the test backend. It seeds a completed task, an ended trip
 * record and an approved travel request that covers today, then opens the destination screen with
 * the trip's end data. The claim needs both an amount and a bill photo; once both are given, the
 * screen leads to the summary. The summary is checked against the trip figures, and the stored
 * claim against the travel request id and the uploaded file. Closing the day from the summary
 * returns to the task list.
 */
package com.sylavik.contractorsclub.fieldvisit;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.sylavik.contractorsclub.R;
import com.sylavik.contractorsclub.TestBackend;
import com.sylavik.contractorsclub.activities.FieldVisitDestinationActivity;
import com.sylavik.contractorsclub.activities.FieldVisitListActivity;
import com.sylavik.contractorsclub.activities.FieldVisitSummaryActivity;
import com.sylavik.contractorsclub.models.FieldVisitCompletedData;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * After a trip: the destination screen's claim (a bill for an auto, filed under the travel request
 * the day falls in), the day's summary and the day closed.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FieldVisitSummaryTest {

    /**
     * The backend is started once for the class, and each test signs in on its own.
     */
    @BeforeClass
    public static void startBackend() {
        TestBackend.start();
    }

    @Test
    public void autoTripIsClaimedWithItsBillSummedUpAndTheDayClosed() throws Exception {
        TestBackend.signIn(RuntimeEnvironment.getApplication(), "AM001", "pass123");
        String jobId = FieldVisitScreens.job("AM001", "DLR9998", "Ravi Paints", 12.97, 77.59);
        // The task is marked completed directly in the store, so the day's work looks finished
        // when the summary loads.
        TestBackend.store().first("fieldJobs", j -> j.get("id").getAsString().equals(jobId)).addProperty("status", "completed");
        // The trip began 40 minutes ago and ended 30 minutes after that, ten minutes ago, which
        // matches the "30 mins" strings and the 09:00 to 09:30 times below.
        long started = System.currentTimeMillis() - 40 * 60000;
        String today = new SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH).format(new Date());
        JsonObject trip = new JsonObject();
        for (String[] field : new String[][]{{"userName", "AM001"}, {"job_id", jobId}, {"from", "Home"},
                {"to", "Ravi Paints"}, {"date", today},
                {"startMillis", String.valueOf(started)}, {"endMillis", String.valueOf(started + 30 * 60000)},
                {"startTime", "09:00 AM"}, {"endTime", "09:30 AM"}, {"timeTaken", "30 mins"},
                {"distanceTravelled", "5.2"}, {"status", "ended"}}) {
            trip.addProperty(field[0], field[1]);
        }
        TestBackend.store().insert("fieldTrips", trip);
        JsonObject travel = new JsonObject();
        for (String[] field : new String[][]{{"claim_type", "newTravel"}, {"userName", "AM001"}, {"status", "approved"},
                {"from_date", today}, {"to_date", today}}) {
            travel.addProperty(field[0], field[1]);
        }
        // The travel request is approved, and its from and to dates are both today, so the day
        // falls inside it; its id is what the new claim must cite as travelRequestId.
        String travelId = TestBackend.store().insert("upcountryClaims", travel).get("id").getAsString();
        // The end data is passed the way the trip screen would pass it, under "travel_end"; the
        // estimate is 5 km and the distance travelled is 5.2 km.
        FieldVisitCompletedData ended = new FieldVisitCompletedData();
        ended.setmEstimatedKm(5);
        ended.setmTravelledKm(5.2);
        ended.setmTakenTime("30 mins");
        ended.setmJobId(jobId);
        ended.setmMode("Auto");
        FieldVisitDestinationActivity destination = Robolectric.buildActivity(FieldVisitDestinationActivity.class,
                new Intent().putExtra("travel_end", ended)).setup().get();
        // The device fix is given only after the screen is set up.
        FieldVisitScreens.fix(12.97, 77.59);

        ((EditText) destination.findViewById(R.id.edit_amount)).setText("120");
        // With an amount but no bill yet, the screen refuses to go on and shows this toast.
        destination.findViewById(R.id.button_visit_summary).performClick();
        TestBackend.waitForToast("Please enter the amount and upload the bill.");
        // The bill is picked from the gallery, which answers both the picker and the crop.
        FieldVisitScreens.photo(destination, false);
        destination.findViewById(R.id.button_visit_summary).performClick();
        FieldVisitSummaryActivity summary = FieldVisitScreens.follow(destination, FieldVisitSummaryActivity.class);
        // Both distance lines read 5.2 km, even though the end data passed an estimate of 5.
        assertEquals("5.2 km", ((TextView) summary.findViewById(R.id.text_km)).getText().toString());
        assertEquals("5.2 km", ((TextView) summary.findViewById(R.id.text_estimate_km)).getText().toString());
        assertEquals("30 mins", ((TextView) summary.findViewById(R.id.text_time)).getText().toString());
        RecyclerView trips = summary.findViewById(R.id.view_field_visit);
        // The first trip row is clicked, and its claimed amount is then read from that row's view
        // holder.
        FieldVisitScreens.clickRow(trips, 0);
        assertEquals("120", ((TextView) trips.findViewHolderForAdapterPosition(0).itemView
                .findViewById(R.id.text_amount)).getText().toString());
        // The travel request record has no job_id, so the has() check keeps it from failing the
        // lookup; only the claim carrying this job matches.
        JsonObject claim = TestBackend.store().first("upcountryClaims", c -> jobId.equals(c.has("job_id") ? c.get("job_id").getAsString() : ""));
        assertEquals("localConveyance", claim.get("claim_type").getAsString());
        assertEquals(travelId, claim.get("travelRequestId").getAsString());
        // The stored file path contains /files/, which shows the bill was uploaded through the
        // backend.
        assertTrue(claim.get("file").getAsString().contains("/files/"));

        // Close asks for confirmation in an alert, and its positive button confirms.
        summary.findViewById(R.id.button_close).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestBackend.waitForToast("Your day closed successfully");
        // follow checks that the next screen started is the task list.
        FieldVisitScreens.follow(summary, FieldVisitListActivity.class);
    }
}
