package com.sylavik.contractorsclub.fieldvisit;

import android.widget.EditText;

import com.google.gson.JsonObject;
import com.sylavik.contractorsclub.R;
import com.sylavik.contractorsclub.TestBackend;
import com.sylavik.contractorsclub.activities.RegisterHomeLocationActivity;
import com.sylavik.contractorsclub.common.PreferenceManager;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Registering the home, a dealer's and an other place's location from the device's fix.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = FieldVisitScreens.OneAddressGeocoder.class)
public class RegisterLocationTest {

    @BeforeClass
    public static void startBackend() {
        TestBackend.start();
    }

    @Test
    public void homeIsSavedAtTheFixWithItsAddress() {
        TestBackend.signIn(RuntimeEnvironment.getApplication(), "AM002", "pass123");
        FieldVisitScreens.fix(12.9352, 77.6245);
        RegisterHomeLocationActivity home = Robolectric.setupActivity(RegisterHomeLocationActivity.class);
        EditText address = home.findViewById(R.id.text_address);
        TestBackend.waitFor(() -> address.getText().length() > 0);
        assertEquals("560001", ((EditText) home.findViewById(R.id.edit_pin_code)).getText().toString());

        home.findViewById(R.id.text_save).performClick();
        TestBackend.waitForToast("Home location saved successfully.");
        assertTrue(home.isFinishing());
        JsonObject user = TestBackend.store().userByName("AM002");
        assertEquals("12.9352", user.get("homeLatitude").getAsString());
        assertEquals("12, MG Road, Bengaluru", user.get("homeAddress").getAsString());
        assertEquals("77.6245", PreferenceManager.getInstance().getHomeLong());
    }
}
