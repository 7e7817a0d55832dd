/*
 * Robolectric tests that drive the new-travel form against the test backend and then check what
 * reached the backend store. Each test signs in, opens the form (from the up-country menu or
 * directly), fills it through TravelScreens and taps save. A filed request is then found in the
 * store's "upcountryClaims" collection by its purpose text, so each test uses its own purpose and
 * never picks up another test's row. The start spinner is always waited on first, because its city
 * list arrives only after the screen opens.
 */
package com.sylavik.contractorsclub.travel;

import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.Spinner;

import com.google.gson.JsonObject;
import com.sylavik.contractorsclub.R;
import com.sylavik.contractorsclub.Screens;
import com.sylavik.contractorsclub.TestBackend;
import com.sylavik.contractorsclub.activities.NewTravelActivity;
import com.sylavik.contractorsclub.activities.UpCountryVisitActivity;
import com.sylavik.contractorsclub.common.CityData;
import com.sylavik.contractorsclub.server.Store;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

/**
 * New travel requests: the up-country menu opens the form, which files a request from the city
 * list.
 */
@RunWith(RobolectricTestRunner.class)
public class TravelRequestTest {

    /**
     * Runs once before all tests, so every test shares one backend and signs in for itself.
     */
    @BeforeClass
    public static void startBackend() {
        TestBackend.start();
    }

    @Test
    public void executiveFilesANewTravelRequest() {
        TestBackend.signIn(RuntimeEnvironment.getApplication(), "EX001", "pass123");
        UpCountryVisitActivity menu = Screens.start(UpCountryVisitActivity.class);
        // Clicking the first row of the register-new list is what launches the form;
        // Screens.follow then starts the activity the menu asked for.
        Screens.clickRow((RecyclerView) menu.findViewById(R.id.register_new_view), 0);
        NewTravelActivity form = Screens.follow(menu, NewTravelActivity.class);
        Spinner start = form.findViewById(R.id.spinner_start);
        // Selecting before the city list has arrived would fail in TravelScreens.select with "no
        // entry Mumbai".
        TestBackend.waitFor(() -> start.getAdapter() != null && start.getAdapter().getCount() > 0);
        TravelScreens.select(start, "Mumbai");
        // The destination is chosen after the start because its list is rebuilt from the start
        // choice, as the next test shows.
        Spinner destination = form.findViewById(R.id.spinner_destination);
        TravelScreens.select(destination, "Pune");
        TravelScreens.select(form.findViewById(R.id.spinner_transport_mode), "Train");

        fillDatesAndPurpose(form, "Dealer meet Pune");
        form.findViewById(R.id.text_save).performClick();

        // Saving goes through the backend asynchronously; the form finishing is the sign that the
        // request was accepted.
        TestBackend.waitFor(form::isFinishing);
        JsonObject request = TestBackend.store().first("upcountryClaims",
                c -> "Dealer meet Pune".equals(Store.text(c, "purpose_of_visit")));
        assertNotNull(request);
        assertEquals("Mumbai", request.get("travel_from").getAsString());
        assertEquals("Pune", request.get("destination").getAsString());
        // travel_to holds a fixed value, not the city name, which is stored in destination.
        assertEquals("5", request.get("travel_to").getAsString());
        assertEquals("Train", request.get("travel_mode").getAsString());
        // Compared with the field's own text, so the test need not know how the form formats the
        // date.
        assertEquals(((EditText) form.findViewById(R.id.edit_to_date)).getText().toString(),
                request.get("to_date").getAsString());
        // A newly filed request is always pending until someone approves it.
        assertEquals("pending", request.get("status").getAsString());
    }

    @Test
    public void destinationIsNeverTheStart() {
        TestBackend.signIn(RuntimeEnvironment.getApplication(), "EX001", "pass123");
        NewTravelActivity form = openForm();
        Spinner start = form.findViewById(R.id.spinner_start);
        Spinner destination = form.findViewById(R.id.spinner_destination);
        TravelScreens.select(start, "Pune");
        // The destination list is the start list minus exactly one entry; with six start cities it
        // holds five.
        assertEquals(start.getAdapter().getCount() - 1, destination.getAdapter().getCount());
        for (int i = 0; i < destination.getAdapter().getCount(); i++) {
            assertNotEquals("Pune", ((CityData) destination.getAdapter().getItem(i)).getCityName());
        }
    }

    @Test
    public void adminIsRefusedANewTravelRequest() {
        TestBackend.signIn(RuntimeEnvironment.getApplication(), "ADMIN", "admin123");
        NewTravelActivity form = openForm();
        // Only the start city is chosen; the refusal is checked before the other fields matter.
        TravelScreens.select(form.findViewById(R.id.spinner_start), "Chennai");
        fillDatesAndPurpose(form, "Admin trip");
        form.findViewById(R.id.text_save).performClick();
        assertEquals("Admin no need to claim", ShadowToast.getTextOfLatestToast());
        // Lets any pending work run, so the two checks below cannot pass just because a save had
        // not yet landed.
        Screens.settle();
        assertFalse(form.isFinishing());
        assertNull(TestBackend.store().first("upcountryClaims",
                c -> "Admin trip".equals(Store.text(c, "purpose_of_visit"))));
    }

    /**
     * Opens the form directly, skipping the menu, and returns only once the start spinner has
     * cities.
     */
    private static NewTravelActivity openForm() {
        NewTravelActivity form = Screens.start(NewTravelActivity.class);
        Spinner start = form.findViewById(R.id.spinner_start);
        TestBackend.waitFor(() -> start.getAdapter() != null && start.getAdapter().getCount() > 0);
        return form;
    }

    /** From three days ahead to two days later, and the purpose. */
    private static void fillDatesAndPurpose(NewTravelActivity form, String purpose) {
        // The same Calendar is moved on after the first pick, so the end date is always two days
        // after the start: today plus three, then today plus five.
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, 3);
        // The click opens the picker under its tag; pickDate waits for that dialog, so the click
        // must come first.
        form.findViewById(R.id.edit_from_date).performClick();
        TravelScreens.pickDate(form, "startDatePicker", day);
        day.add(Calendar.DAY_OF_MONTH, 2);
        form.findViewById(R.id.edit_to_date).performClick();
        TravelScreens.pickDate(form, "endDatePicker", day);
        ((EditText) form.findViewById(R.id.edit_purpose_visit)).setText(purpose);
    }
}
