/*
 * Checks the three location registration screens against the test backend, with the Geocoder
 * shadowed so that any fix yields one known address. Each screen waits for a fix, fills its
 * address fields from it, checks its own fields in a fixed order with a toast for each failure,
 * and saves the location to the store. Tests that need a fix while a screen is already open
 * re-send it inside waitFor until the address field fills. Photos go through the screen's gallery
 * or camera dialog via FieldVisitScreens.photo.
 */
package com.sylavik.contractorsclub.fieldvisit;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.sylavik.contractorsclub.R;
import com.sylavik.contractorsclub.TestBackend;
import com.sylavik.contractorsclub.activities.ExecutiveHomeActivity;
import com.sylavik.contractorsclub.activities.RegisterDealerLocationActivity;
import com.sylavik.contractorsclub.activities.RegisterHomeLocationActivity;
import com.sylavik.contractorsclub.activities.RegisterNewLocationActivity;
import com.sylavik.contractorsclub.activities.RegisterOtherLocationActivity;
import com.sylavik.contractorsclub.common.PreferenceManager;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Registering the home, a dealer's and an other place's location from the device's fix.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = FieldVisitScreens.OneAddressGeocoder.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RegisterLocationTest {

    @BeforeClass
    public static void startBackend() {
        TestBackend.start();
    }

    @Test
    public void homeIsSavedAtTheFixAndComesBackToTheHomeScreen() {
        TestBackend.signIn(RuntimeEnvironment.getApplication(), "EX003", "pass123");
        // The fix comes before the screen opens, so the address can be looked up from it.
        FieldVisitScreens.fix(12.9352, 77.6245);
        RegisterHomeLocationActivity home = Robolectric.setupActivity(RegisterHomeLocationActivity.class);
        EditText address = home.findViewById(R.id.text_address);
        // The address field fills asynchronously from the geocoder shadow; the pin code then
        // matches the shadow's postal code.
        TestBackend.waitFor(() -> address.getText().length() > 0);
        assertEquals("560001", ((EditText) home.findViewById(R.id.edit_pin_code)).getText().toString());

        home.findViewById(R.id.text_save).performClick();
        TestBackend.waitForToast("Home location saved successfully.");
        // A successful save closes the screen.
        assertTrue(home.isFinishing());
        JsonObject user = TestBackend.store().userByName("EX003");
        // The stored home latitude is the fix, not anything typed, and the address is the
        // geocoder's line.
        assertEquals("12.9352", user.get("homeLatitude").getAsString());
        assertEquals("12, MG Road, Bengaluru", user.get("homeAddress").getAsString());

        // Clearing the saved home makes the next line's result come only from the home screen
        // reloading it from the backend.
        PreferenceManager.getInstance().setHomeLat("");
        PreferenceManager.getInstance().setHomeLong("");
        Robolectric.setupActivity(ExecutiveHomeActivity.class);
        TestBackend.waitFor(() -> "12.9352".equals(PreferenceManager.getInstance().getHomeLat()));
        assertEquals("77.6245", PreferenceManager.getInstance().getHomeLong());
    }

    @Test
    public void homeIsNotSavedBeforeAFixHasCome() {
        TestBackend.signIn(RuntimeEnvironment.getApplication(), "EX003", "pass123");
        // No fix is simulated in this test, so the screen never has a location.
        RegisterHomeLocationActivity home = Robolectric.setupActivity(RegisterHomeLocationActivity.class);
        ((EditText) home.findViewById(R.id.text_address)).setText("4, Lake View Road");
        ((EditText) home.findViewById(R.id.edit_pin_code)).setText("560002");
        home.findViewById(R.id.text_save).performClick();
        // Typed address fields are not enough; the save is refused until a fix arrives.
        assertEquals("Location not available yet. Please wait", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void dealerLocationIsSavedWithItsPhotoAfterTheCodeChecksTheFields() throws Exception {
        TestBackend.signIn(RuntimeEnvironment.getApplication(), "EX003", "pass123");
        // The dealer is seeded for executive "9" with signage Unavailable, so the saved record
        // below shows that registering changes the signage.
        String code = FieldVisitScreens.dealer("9", "Lakshmi Traders", 13.01, 77.55, "Unavailable");
        FieldVisitScreens.fix(13.0102, 77.5501);
        RegisterNewLocationActivity menu = Robolectric.setupActivity(RegisterNewLocationActivity.class);
        // Row 1 of the registration menu opens the dealer screen.
        FieldVisitScreens.clickRow((RecyclerView) menu.findViewById(R.id.register_new_view), 1);
        RegisterDealerLocationActivity dealer = FieldVisitScreens.follow(menu, RegisterDealerLocationActivity.class);
        // The fix is re-sent on every poll until the freshly opened screen has filled its address.
        TestBackend.waitFor(() -> FieldVisitScreens.fix(13.0102, 77.5501) && text(dealer, R.id.text_address).length() > 0);

        dealer.findViewById(R.id.text_save).performClick();
        // The checks run in order: name and code, then a 10-digit number, then the photo, and only
        // after that whether the code is on the dealer list.
        assertEquals("Enter Name and Code of Dealer", ShadowToast.getTextOfLatestToast());
        ((EditText) dealer.findViewById(R.id.name_code_auto)).setText("Lakshmi Traders-" + code);
        ((EditText) dealer.findViewById(R.id.edit_number)).setText("98765");
        dealer.findViewById(R.id.text_save).performClick();
        assertEquals("Enter 10 digit Contact Number", ShadowToast.getTextOfLatestToast());
        ((EditText) dealer.findViewById(R.id.edit_number)).setText("9876543210");
        dealer.findViewById(R.id.text_save).performClick();
        assertEquals("Please upload the picture", ShadowToast.getTextOfLatestToast());

        FieldVisitScreens.photo(dealer, false);
        ((EditText) dealer.findViewById(R.id.name_code_auto)).setText("Lakshmi Traders-");
        dealer.findViewById(R.id.text_save).performClick();
        assertEquals("Select Dealer from List", ShadowToast.getTextOfLatestToast());
        ((EditText) dealer.findViewById(R.id.name_code_auto)).setText("Lakshmi Traders-" + code);
        dealer.findViewById(R.id.text_save).performClick();
        TestBackend.waitForToast("Dealer location saved successfully.");
        assertTrue(dealer.isFinishing());
        // The seeded location for this code has no image, so requiring "image" picks out the
        // record this save created.
        JsonObject saved = TestBackend.store().first("dealerLocations", d -> d.get("dealerCode").getAsString().equals(code)
                && d.has("image"));
        assertEquals("Available Lit", saved.get("signage").getAsString());
        // The saved latitude is the device fix rather than the seeded 13.01.
        assertEquals("13.0102", saved.get("latitude").getAsString());
        assertTrue(saved.get("image").getAsString().contains("/files/"));
    }

    @Test
    public void otherPlaceTakesTheTypedCategoryAndACameraPhoto() throws Exception {
        TestBackend.signIn(RuntimeEnvironment.getApplication(), "EX003", "pass123");
        FieldVisitScreens.fix(13.02, 77.56);
        RegisterOtherLocationActivity other = Robolectric.setupActivity(RegisterOtherLocationActivity.class);
        TestBackend.waitFor(() -> FieldVisitScreens.fix(13.02, 77.56) && text(other, R.id.text_address).length() > 0);
        ((Spinner) other.findViewById(R.id.spinner_category)).setSelection(3);
        TestBackend.waitFor(() -> other.findViewById(R.id.edit_cat_other).getVisibility() == View.VISIBLE);
        other.findViewById(R.id.text_save).performClick();
        // An empty free-text category is refused; the expected toast text includes its trailing
        // space.
        assertEquals("Enter Other Category ", ShadowToast.getTextOfLatestToast());

        ((EditText) other.findViewById(R.id.edit_cat_other)).setText("Hospital");
        ((EditText) other.findViewById(R.id.edit_name)).setText("Meena");
        ((EditText) other.findViewById(R.id.edit_company_name)).setText("City Hospital");
        ((EditText) other.findViewById(R.id.edit_number)).setText("9876501234");
        // The photo is taken through the camera path, which registers a capture app first.
        FieldVisitScreens.photo(other, true);
        other.findViewById(R.id.text_save).performClick();
        TestBackend.waitForToast("Location saved successfully.");
        JsonObject saved = TestBackend.store().first("otherLocations", o -> o.get("company").getAsString().equals("City Hospital"));
        assertEquals("Hospital", saved.get("category").getAsString());
        // No email was typed, so it is stored as an empty string.
        assertEquals("", saved.get("email").getAsString());
        assertTrue(saved.get("image").getAsString().contains("/files/"));
    }

    /**
     * Reads a TextView's current text, so it can be polled inside waitFor conditions.
     */
    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }
}
