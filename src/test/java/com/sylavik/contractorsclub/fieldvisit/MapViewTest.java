/*
 * Covers the map view in two phases. First, registered dealers near the device appear as markers
 * coloured by signage. Then, after a valid employee code and date are chosen, the executive's
 * visits for that day appear with the position that CurrentLocationService last posted. The home
 * screen starts that service, and the test builds it from the recorded intent and re-sends fixes
 * until a live position reaches the backend. A second test checks that repeated starts keep a
 * single GPS request and that destroying the service removes it.
 */
package com.sylavik.contractorsclub.fieldvisit;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Marker;
import com.google.gson.JsonObject;
import com.sylavik.contractorsclub.R;
import com.sylavik.contractorsclub.TestBackend;
import com.sylavik.contractorsclub.activities.ExecutiveHomeActivity;
import com.sylavik.contractorsclub.activities.MapViewActivity;
import com.sylavik.contractorsclub.service.CurrentLocationService;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The map view: the registered dealers near the device by signage, then an executive's visits of a
 * day with the position last posted by the CurrentLocationService the home starts.
 */
@RunWith(RobolectricTestRunner.class)
public class MapViewTest {

    @BeforeClass
    public static void startBackend() {
        TestBackend.start();
    }

    @Test
    public void nearbyDealersThenTheDaysVisitsAndTheLastPostedPosition() {
        TestBackend.signIn(RuntimeEnvironment.getApplication(), "EX004", "pass123");
        // All three dealers belong to executive "10". The first two lie within a few kilometres of
        // the device, and the third is over a thousand kilometres away.
        FieldVisitScreens.dealer("10", "Delhi Colours", 28.62, 77.21, "Available Lit");
        String code = FieldVisitScreens.dealer("10", "Karol Bagh Paints", 28.65, 77.19, "Unavailable");
        FieldVisitScreens.dealer("10", "Far Away Traders", 19.07, 72.87, "Available Lit");
        // Today's trip to the second dealer, whose start and end times later become that marker's
        // snippet.
        JsonObject trip = new JsonObject();
        trip.addProperty("userName", "EX004");
        trip.addProperty("job_id", FieldVisitScreens.job("EX004", code, "Karol Bagh Paints", 28.65, 77.19));
        trip.addProperty("to", "Karol Bagh Paints");
        trip.addProperty("date", new SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH).format(new Date()));
        trip.addProperty("startTime", "10:00 AM");
        trip.addProperty("endTime", "10:40 AM");
        TestBackend.store().insert("fieldTrips", trip);

        // The device fix is set before the home screen opens, because the home screen starts the
        // location service.
        FieldVisitScreens.fix(28.61, 77.20);
        ExecutiveHomeActivity home = Robolectric.setupActivity(ExecutiveHomeActivity.class);
        Intent tracking = shadowOf(home).getNextStartedService();
        assertEquals(CurrentLocationService.class.getName(), tracking.getComponent().getClassName());
        Robolectric.buildService(CurrentLocationService.class, tracking).create().startCommand(0, 1);
        // The fix moves slightly and is re-sent on every poll until the service has posted a
        // livePositions entry for this user, so the last posted latitude is 28.613.
        TestBackend.waitFor(() -> FieldVisitScreens.fix(28.613, 77.203)
                && !TestBackend.store().find("livePositions", p -> p.get("userName").getAsString().equals("EX004")).isEmpty());

        // list_code holds name-dash-code entries, and this one ends with the signed-in user's
        // code.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MapViewActivity.class)
                .putStringArrayListExtra("list_code", new ArrayList<>(Arrays.asList("Deepa Pillai-EX004")));
        ActivityController<MapViewActivity> screen = Robolectric.buildActivity(MapViewActivity.class, intent).setup();
        MapViewActivity mapView = screen.get();
        GoogleMap map = FieldVisitScreens.map(mapView);
        // Only the two nearby dealers get markers; the distant one is left out.
        TestBackend.waitFor(() -> map.getMarkers().size() == 2);
        assertEquals("Delhi Colours", map.getMarkers().get(0).getTitle());
        // In creation order, the Available Lit dealer gets an orange marker and the Unavailable
        // one a blue marker.
        assertEquals(BitmapDescriptorFactory.HUE_ORANGE, map.getMarkers().get(0).getIcon().getHue(), 0);
        assertEquals(BitmapDescriptorFactory.HUE_BLUE, map.getMarkers().get(1).getIcon().getHue(), 0);
        // Going through stop and restart makes the screen reload; the test waits for its progress
        // dialog to close and checks that no failure toast appeared.
        screen.pause().stop().restart().start().resume();
        FieldVisitScreens.settle();
        Dialog reloading = ShadowDialog.getLatestDialog();
        TestBackend.waitFor(() -> !reloading.isShowing());
        assertFalse(ShadowToast.showedToast("Please try again later."));

        mapView.findViewById(R.id.edit_date).performClick();
        TestBackend.waitFor(() -> mapView.getFragmentManager().findFragmentByTag("startDatePicker") != null);
        // The picker is a fragment tagged startDatePicker, and the test calls its listener
        // directly with today's date.
        DatePickerDialog picker = (DatePickerDialog) mapView.getFragmentManager().findFragmentByTag("startDatePicker");
        Calendar today = Calendar.getInstance();
        // A code missing from list_code and a name with nothing after the dash are both rejected
        // with the same toast.
        for (String other : new String[]{"EX001", "Deepa Pillai-"}) {
            ((TextView) mapView.findViewById(R.id.name_code_employee)).setText(other);
            picker.getOnDateSetListener().onDateSet(picker, today.get(Calendar.YEAR), today.get(Calendar.MONTH),
                    today.get(Calendar.DAY_OF_MONTH));
            assertEquals("Enter valid Employee Code", ShadowToast.getTextOfLatestToast());
        }
        ((TextView) mapView.findViewById(R.id.name_code_employee)).setText("EX004");
        picker.getOnDateSetListener().onDateSet(picker, today.get(Calendar.YEAR), today.get(Calendar.MONTH),
                today.get(Calendar.DAY_OF_MONTH));
        // Once the code is accepted, the markers switch to today's visited dealer, with its
        // start-end times as the snippet, plus the executive.
        TestBackend.waitFor(() -> map.getMarkers().size() == 2 && "10:00 AM - 10:40 AM".equals(map.getMarkers().get(0).getSnippet()));
        assertEquals("Karol Bagh Paints", map.getMarkers().get(0).getTitle());
        Marker executive = map.getMarkers().get(1);
        // The executive marker uses a bitmap icon and sits at the last posted 28.613, not at the
        // first fix of 28.61.
        assertNotNull(executive.getIcon().getBitmap());
        assertEquals(28.613, executive.getPosition().latitude, 1e-9);
    }

    @Test
    public void liveTrackingKeepsOneRequestHoweverOftenStartedAndEndsWithTheService() {
        TestBackend.signIn(RuntimeEnvironment.getApplication(), "EX003", "pass123");
        FieldVisitScreens.fix(12.9, 77.5);
        // Two start commands on a single service instance must still leave exactly one GPS
        // request.
        ServiceController<CurrentLocationService> service = Robolectric.buildService(CurrentLocationService.class)
                .create().startCommand(0, 1).startCommand(0, 2);
        FieldVisitScreens.settle();
        LocationManager device = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        assertEquals(1, shadowOf(device).getLocationRequests(LocationManager.GPS_PROVIDER).size());
        service.destroy();
        // Destroying the service removes its request.
        assertTrue(shadowOf(device).getLocationRequests(LocationManager.GPS_PROVIDER).isEmpty());
    }
}
