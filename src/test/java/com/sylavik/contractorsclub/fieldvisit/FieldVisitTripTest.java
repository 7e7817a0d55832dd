/*
 * Exercises the trip screens and LocationService while fix moves the device. One test runs a full
 * trip from the home point to a seeded dealer. One uses an expired token so that the backend
 * refuses both the start and the end, and checks that the trip state stays as it was. One checks
 * that the service adds distance for each fix only while it runs. Robolectric records started
 * services but does not run them, so the tests build LocationService from the recorded intent or a
 * hand-made one. Distances are read from the LocationData row in the default Realm whose id the
 * service receives as data_id.
 */
package com.sylavik.contractorsclub.fieldvisit;

import android.app.ActivityManager;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.maps.GoogleMap;
import com.google.gson.JsonObject;
import com.sylavik.contractorsclub.R;
import com.sylavik.contractorsclub.TestBackend;
import com.sylavik.contractorsclub.activities.DestinationReachedAlertActivity;
import com.sylavik.contractorsclub.activities.DirectionActivity;
import com.sylavik.contractorsclub.activities.FieldVisitDestinationActivity;
import com.sylavik.contractorsclub.activities.FieldVisitStartActivity;
import com.sylavik.contractorsclub.common.PreferenceManager;
import com.sylavik.contractorsclub.realm.LocationData;
import com.sylavik.contractorsclub.service.LocationService;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Collections;

import io.realm.Realm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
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
        // Home coordinates are set on the stored user, so the start screen offers Home at
        // 12.9,77.5 as the starting point.
        JsonObject user = TestBackend.store().userByName("EX002");
        user.addProperty("homeLatitude", "12.9");
        user.addProperty("homeLongitude", "77.5");
        // The dealer belongs to executive id "8" and sits at 12.93,77.53, which is 0.03° north and
        // 0.03° east of home.
        String code = FieldVisitScreens.dealer("8", "Ganesh Hardware", 12.93, 77.53, "Available Lit");
        String jobId = FieldVisitScreens.job("EX002", code, "Ganesh Hardware", 12.93, 77.53);
        // The device is placed at home before the start screen opens.
        FieldVisitScreens.fix(12.9, 77.5);

        FieldVisitStartActivity start = Robolectric.setupActivity(FieldVisitStartActivity.class);
        Spinner modes = start.findViewById(R.id.spinner_transport_mode);
        Spinner destinations = start.findViewById(R.id.spinner_destination);
        // The destinations arrive from the backend after setup, so the test waits for the spinner
        // to hold a selection.
        TestBackend.waitFor(() -> destinations.getAdapter() != null && destinations.getSelectedItem() != null);
        assertEquals("Home", ((Spinner) start.findViewById(R.id.spinner_start)).getSelectedItem());
        assertEquals("Ganesh Hardware", destinations.getSelectedItem());
        // Position 5 of the mode spinner is chosen, and the wait confirms that it reads Bike.
        modes.setSelection(5);
        TestBackend.waitFor(() -> "Bike".equals(modes.getSelectedItem()));
        start.findViewById(R.id.button_start).performClick();

        DirectionActivity direction = FieldVisitScreens.follow(start, DirectionActivity.class);
        TextView distance = direction.findViewById(R.id.tvDistance);
        TestBackend.waitFor(() -> distance.getText().length() > 0);
        // 4.7 km is about the great-circle distance from home to the dealer: 0.03° of latitude is
        // about 3.34 km, 0.03° of longitude at 12.9° is about 3.25 km, and sqrt(3.34² + 3.25²) ≈
        // 4.66.
        assertEquals("4.7 km", distance.getText().toString());
        GoogleMap map = FieldVisitScreens.map(direction);
        // One marker each for the start and the destination, and one polyline for the route
        // between them.
        assertEquals(2, map.getMarkers().size());
        assertEquals(1, map.getPolylines().size());

        direction.findViewById(R.id.button_start_destination).performClick();
        // The start goes to the backend first, so the tracking service is started only after that
        // reply; the test waits for it.
        TestBackend.waitFor(() -> shadowOf(direction).peekNextStartedService() != null);
        Intent tracking = shadowOf(direction).getNextStartedService();
        // The service is built from the recorded intent, because Robolectric does not run started
        // services itself.
        Robolectric.buildService(LocationService.class, tracking).create().startCommand(0, 1);
        moveTo(12.91, 77.51);
        // The second 0.01° diagonal step lands on the destination, and the service's fence opens
        // the reached alert over the direction screen.
        moveTo(12.93, 77.53);
        DestinationReachedAlertActivity reached = FieldVisitScreens.follow(direction, DestinationReachedAlertActivity.class);
        assertEquals("You have reached your destination.", ((TextView) reached.findViewById(R.id.mMessage)).getText().toString());
        reached.findViewById(R.id.button_okay).performClick();
        assertTrue(reached.isFinishing());
        // One step back after the alert is dismissed; tracking still counts it.
        moveTo(12.92, 77.52);
        LocationData trip = Realm.getDefaultInstance().where(LocationData.class)
                .equalTo("id", tracking.getIntExtra("data_id", 0)).findFirst();
        // Four 0.01° diagonal legs of about 1.55 km each (1.11 km north, 1.08 km east) add up to
        // about 6.2 km; data_id in the service intent names the row that holds the total.
        assertEquals(6.20, trip.getDistance(), 0.01);

        // Ending shows a first dialog whose neutral button is pressed. Because the device is away
        // from the destination, a Force End dialog follows, and its neutral button forces the end.
        direction.findViewById(R.id.button_start_destination).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        TestBackend.waitFor(() -> "Force End".equals(shadowOf(ShadowDialog.getLatestDialog()).getTitle()));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        FieldVisitDestinationActivity end = FieldVisitScreens.follow(direction, FieldVisitDestinationActivity.class);
        // Both lines show the tracked 6.2 km.
        assertEquals("6.2 km", ((TextView) end.findViewById(R.id.text_travel)).getText().toString());
        assertEquals("6.2 km", ((TextView) end.findViewById(R.id.text_recommend)).getText().toString());
        JsonObject ended = TestBackend.store().first("fieldTrips", t -> t.get("job_id").getAsString().equals(jobId));
        // The stored trip is flagged as forced and keeps the route estimate of 4.7 km.
        assertEquals("true", ended.get("forced").getAsString());
        assertEquals("4.7", ended.get("dist_estimate").getAsString());
    }

    @Test
    public void aRefusedStartOrEndLeavesTheTripAsItWas() {
        TestBackend.signIn(RuntimeEnvironment.getApplication(), "EX001", "pass123");
        FieldVisitScreens.fix(12.9, 77.5);
        // The token stays expired for the whole test, so every backend call from both screens is
        // refused.
        PreferenceManager.getInstance().setUserToken("expired");
        // The track_values bundle carries the mode, the points and the ids that the start screen
        // would pass.
        Bundle trip = new Bundle();
        for (String[] value : new String[][]{{"mode", "Bike"}, {"Start", "12.9,77.5"}, {"start_id", "HOME"},
                {"Destination", "12.93,77.53"}, {"job_id", "1"}, {"dealer_code", "DLR1"}}) {
            trip.putString(value[0], value[1]);
        }
        DirectionActivity fresh = FieldVisitScreens.start(DirectionActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), DirectionActivity.class).putExtra("track_values", trip));
        Button start = fresh.findViewById(R.id.button_start_destination);
        start.performClick();
        TestBackend.waitForToast("Unauthorized");
        // The button keeps its Start label, so the trip never started.
        assertEquals("Start", start.getText().toString());
        start.performClick();
        // A second click still does not offer to end the trip.
        assertNotEquals("End Travel", String.valueOf(shadowOf(ShadowDialog.getLatestDialog()).getTitle()));

        Realm realm = Realm.getDefaultInstance();
        // An ongoing trip is set up by hand: Realm row 7, saved as the local job id, while the
        // activity manager reports LocationService as running.
        realm.executeTransaction(r -> r.createObject(LocationData.class, 7).setTransportMode("Bike"));
        realm.close();
        PreferenceManager.getInstance().setLocalJobId(7);
        ActivityManager.RunningServiceInfo tracking = new ActivityManager.RunningServiceInfo();
        tracking.service = new ComponentName(RuntimeEnvironment.getApplication(), LocationService.class);
        shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE))
                .setServices(Collections.singletonList(tracking));
        // Started without extras, the screen has only the ongoing trip state to go by.
        DirectionActivity ongoing = FieldVisitScreens.start(DirectionActivity.class);
        ongoing.findViewById(R.id.button_start_destination).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        // After the end is refused, the test waits for the progress dialog to close before trying
        // again.
        FieldVisitScreens.settle();
        Dialog ending = ShadowDialog.getLatestDialog();
        TestBackend.waitFor(() -> !ending.isShowing());
        ongoing.findViewById(R.id.button_start_destination).performClick();
        // The End Travel dialog comes up again, so the refused end left the trip ongoing.
        assertEquals("End Travel", String.valueOf(shadowOf(ShadowDialog.getLatestDialog()).getTitle()));
    }

    @Test
    public void trackingAddsUpEachFixUntilTheServiceStops() {
        TestBackend.signIn(RuntimeEnvironment.getApplication(), "EX001", "pass123");
        FieldVisitScreens.fix(12.9, 77.5);
        Realm realm = Realm.getDefaultInstance();
        // Row 3 starts at the same point as the device fix, so the first leg is measured from
        // 12.9,77.5.
        realm.executeTransaction(r -> {
            LocationData trip = r.createObject(LocationData.class, 3);
            trip.setCurrentLatitude(12.9);
            trip.setCurrentLongitude(77.5);
        });
        realm.close();
        // The fence at 13.5,78 with a 50 m radius is far from every fix, so it never fires and
        // only distance accumulates.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LocationService.class)
                .putExtra("data_id", 3).putExtra("job_id", "1").putExtra("request", new GeofencingRequest.Builder()
                        .addGeofence(new Geofence.Builder().setRequestId("end").setCircularRegion(13.5, 78, 50)
                                .setExpirationDuration(Geofence.NEVER_EXPIRE)
                                .setTransitionTypes(Geofence.GEOFENCE_TRANSITION_ENTER).build()).build());
        ServiceController<LocationService> service = Robolectric.buildService(LocationService.class, intent).create()
                .startCommand(0, 1);
        // A step of 0.01° north is about 1.11 km.
        moveTo(12.91, 77.5);
        service.destroy();
        // This step of 0.04° comes after destroy, so nothing is added and the total stays at 1.11
        // km.
        moveTo(12.95, 77.5);
        realm = Realm.getDefaultInstance();
        assertEquals(1.11, realm.where(LocationData.class).equalTo("id", 3).findFirst().getDistance(), 0.01);
        realm.close();
    }

    /** A minute later the device is at the point. */
    private static void moveTo(double latitude, double longitude) {
        // Running the main looper 61 seconds ahead makes the new fix arrive more than a minute
        // after the last one. The final idle then runs whatever the fix posted before the caller
        // asserts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        FieldVisitScreens.fix(latitude, longitude);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
