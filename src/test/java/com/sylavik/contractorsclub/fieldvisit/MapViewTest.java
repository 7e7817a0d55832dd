package com.sylavik.contractorsclub.fieldvisit;

import android.content.Intent;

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

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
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
        FieldVisitScreens.dealer("10", "Delhi Colours", 28.62, 77.21, "Available Lit");
        String code = FieldVisitScreens.dealer("10", "Karol Bagh Paints", 28.65, 77.19, "Unavailable");
        FieldVisitScreens.dealer("10", "Far Away Traders", 19.07, 72.87, "Available Lit");
        JsonObject trip = new JsonObject();
        trip.addProperty("userName", "EX004");
        trip.addProperty("job_id", FieldVisitScreens.job("EX004", code, "Karol Bagh Paints", 28.65, 77.19));
        trip.addProperty("to", "Karol Bagh Paints");
        trip.addProperty("date", new SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH).format(new Date()));
        trip.addProperty("startTime", "10:00 AM");
        trip.addProperty("endTime", "10:40 AM");
        TestBackend.store().insert("fieldTrips", trip);

        FieldVisitScreens.fix(28.61, 77.20);
        ExecutiveHomeActivity home = Robolectric.setupActivity(ExecutiveHomeActivity.class);
        Intent tracking = shadowOf(home).getNextStartedService();
        assertEquals(CurrentLocationService.class.getName(), tracking.getComponent().getClassName());
        Robolectric.buildService(CurrentLocationService.class, tracking).create().startCommand(0, 1);
        TestBackend.waitFor(() -> FieldVisitScreens.fix(28.613, 77.203)
                && !TestBackend.store().find("livePositions", p -> p.get("userName").getAsString().equals("EX004")).isEmpty());

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MapViewActivity.class)
                .putStringArrayListExtra("list_code", new ArrayList<>(Arrays.asList("Deepa Pillai-EX004")));
        MapViewActivity mapView = Robolectric.buildActivity(MapViewActivity.class, intent).setup().get();
        GoogleMap map = FieldVisitScreens.map(mapView);
        TestBackend.waitFor(() -> map.getMarkers().size() == 2);
        assertEquals("Delhi Colours", map.getMarkers().get(0).getTitle());
        assertEquals(BitmapDescriptorFactory.HUE_ORANGE, map.getMarkers().get(0).getIcon().getHue(), 0);
        assertEquals(BitmapDescriptorFactory.HUE_BLUE, map.getMarkers().get(1).getIcon().getHue(), 0);

        mapView.findViewById(R.id.edit_date).performClick();
        TestBackend.waitFor(() -> mapView.getFragmentManager().findFragmentByTag("startDatePicker") != null);
        DatePickerDialog picker = (DatePickerDialog) mapView.getFragmentManager().findFragmentByTag("startDatePicker");
        Calendar today = Calendar.getInstance();
        picker.getOnDateSetListener().onDateSet(picker, today.get(Calendar.YEAR), today.get(Calendar.MONTH),
                today.get(Calendar.DAY_OF_MONTH));
        TestBackend.waitFor(() -> map.getMarkers().size() == 2 && "10:00 AM - 10:40 AM".equals(map.getMarkers().get(0).getSnippet()));
        assertEquals("Karol Bagh Paints", map.getMarkers().get(0).getTitle());
        Marker executive = map.getMarkers().get(1);
        assertNotNull(executive.getIcon().getBitmap());
        assertEquals(28.613, executive.getPosition().latitude, 1e-9);
    }
}
