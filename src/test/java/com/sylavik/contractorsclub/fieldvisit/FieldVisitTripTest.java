package com.sylavik.contractorsclub.fieldvisit;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.gson.JsonObject;
import com.sylavik.contractorsclub.R;
import com.sylavik.contractorsclub.TestBackend;
import com.sylavik.contractorsclub.activities.DestinationReachedAlertActivity;
import com.sylavik.contractorsclub.activities.DirectionActivity;
import com.sylavik.contractorsclub.activities.FieldVisitDestinationActivity;
import com.sylavik.contractorsclub.activities.FieldVisitStartActivity;
import com.sylavik.contractorsclub.realm.LocationData;
import com.sylavik.contractorsclub.service.LocationService;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import io.realm.Realm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A task from start to end: the route from home drawn, the trip started and tracked by
 * LocationService, whose fence tells of the destination reached; ended away from it (forced) into
 * the destination screen.
 */
@RunWith(RobolectricTestRunner.class)
public class FieldVisitTripTest {

    @BeforeClass
    public static void startBackend() {
        TestBackend.start();
    }

    @Test
    public void tripFromHomeIsDrawnTrackedAndForcedToAnEnd() {
        TestBackend.signIn(RuntimeEnvironment.getApplication(), "EX002", "pass123");
        JsonObject user = TestBackend.store().userByName("EX002");
        user.addProperty("homeLatitude", "12.9");
        user.addProperty("homeLongitude", "77.5");
        String code = FieldVisitScreens.dealer("8", "Ganesh Hardware", 12.93, 77.53, "Available Lit");
        String jobId = FieldVisitScreens.job("EX002", code, "Ganesh Hardware", 12.93, 77.53);
        FieldVisitScreens.fix(12.9, 77.5);

        FieldVisitStartActivity start = Robolectric.setupActivity(FieldVisitStartActivity.class);
        Spinner modes = start.findViewById(R.id.spinner_transport_mode);
        Spinner destinations = start.findViewById(R.id.spinner_destination);
        TestBackend.waitFor(() -> destinations.getAdapter() != null && destinations.getSelectedItem() != null);
        assertEquals("Home", ((Spinner) start.findViewById(R.id.spinner_start)).getSelectedItem());
        assertEquals("Ganesh Hardware", destinations.getSelectedItem());
        modes.setSelection(5);
        TestBackend.waitFor(() -> "Bike".equals(modes.getSelectedItem()));
        start.findViewById(R.id.button_start).performClick();

        DirectionActivity direction = FieldVisitScreens.follow(start, DirectionActivity.class);
        TextView distance = direction.findViewById(R.id.tvDistance);
        TestBackend.waitFor(() -> distance.getText().length() > 0);
        assertEquals("4.7 km", distance.getText().toString());
        GoogleMap map = FieldVisitScreens.map(direction);
        assertEquals(2, map.getMarkers().size());
        assertEquals(1, map.getPolylines().size());

        direction.findViewById(R.id.button_start_destination).performClick();
        TestBackend.waitFor(() -> shadowOf(direction).peekNextStartedService() != null);
        Intent tracking = shadowOf(direction).getNextStartedService();
        Robolectric.buildService(LocationService.class, tracking).create().startCommand(0, 1);
        moveTo(12.91, 77.51);
        moveTo(12.93, 77.53);
        DestinationReachedAlertActivity reached = FieldVisitScreens.follow(direction, DestinationReachedAlertActivity.class);
        assertEquals("You have reached your destination.", ((TextView) reached.findViewById(R.id.mMessage)).getText().toString());
        reached.findViewById(R.id.button_okay).performClick();
        assertTrue(reached.isFinishing());
        moveTo(12.92, 77.52);
        LocationData trip = Realm.getDefaultInstance().where(LocationData.class)
                .equalTo("id", tracking.getIntExtra("data_id", 0)).findFirst();
        assertEquals(6.20, trip.getDistance(), 0.01);

        direction.findViewById(R.id.button_start_destination).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        TestBackend.waitFor(() -> "Force End".equals(shadowOf(ShadowDialog.getLatestDialog()).getTitle()));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        FieldVisitDestinationActivity end = FieldVisitScreens.follow(direction, FieldVisitDestinationActivity.class);
        assertEquals("6.2 km", ((TextView) end.findViewById(R.id.text_travel)).getText().toString());
        assertEquals("6.2 km", ((TextView) end.findViewById(R.id.text_recommend)).getText().toString());
        JsonObject ended = TestBackend.store().first("fieldTrips", t -> t.get("job_id").getAsString().equals(jobId));
        assertEquals("true", ended.get("forced").getAsString());
        assertEquals("4.7", ended.get("dist_estimate").getAsString());
    }

    /** A minute later the device is at the point. */
    private static void moveTo(double latitude, double longitude) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        FieldVisitScreens.fix(latitude, longitude);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
