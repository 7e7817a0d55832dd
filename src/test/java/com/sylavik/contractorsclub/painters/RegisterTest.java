/*
 * Robolectric tests of an executive's registration screens: adding a painter, a dealer, and a
 * project for one of its painters. Each test signs an executive in, types into the form and clicks
 * its add button. Because the backend answers asynchronously, the test waits for the result, then
 * finds the new row in the store by a value it chose itself, the fresh mobile or the project name,
 * and checks what the form sent. The last test cuts the painters endpoint off, checks that a
 * project can't be added before the painter list loads, then checks that retry reloads it.
 */
package com.sylavik.contractorsclub.painters;

import android.app.Activity;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.Spinner;

import com.google.gson.JsonObject;
import com.sylavik.contractorsclub.R;
import com.sylavik.contractorsclub.TestBackend;
import com.sylavik.contractorsclub.activities.AddDealer;
import com.sylavik.contractorsclub.activities.AddPainter;
import com.sylavik.contractorsclub.activities.AddProject;
import com.sylavik.contractorsclub.server.Store;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static com.sylavik.contractorsclub.painters.PainterScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * An executive registers painters and dealers and adds projects for its painters.
 */
@RunWith(RobolectricTestRunner.class)
public class RegisterTest {

    /**
     * Runs once, so one backend serves every test of the class.
     */
    @BeforeClass
    public static void backend() {
        TestBackend.start();
    }

    /**
     * Runs after every test, so an endpoint that one test took offline does not stay refused for
     * later tests.
     */
    @After
    public void backOnline() {
        online();
    }

    /**
     * Sets the text directly on the view with that id; a view that is not an EditText throws
     * ClassCastException.
     */
    static void type(Activity form, int id, String text) {
        ((EditText) form.findViewById(id)).setText(text);
    }

    @Test
    public void executiveAddsAPainterAndSeesTheCredentials() {
        JsonObject executive = executive("4");
        signIn(executive);
        AddPainter form = start(AddPainter.class);
        // The number is used both to find the saved user and as the password the credentials
        // dialog must show.
        String mobile = mobile();
        type(form, R.id.painter_name_input, "Ravi Kumar");
        type(form, R.id.painter_mobile_input, mobile);
        type(form, R.id.painter_pan_input, "ABCDE1234F");
        type(form, R.id.painter_bank_input, "State Bank");
        type(form, R.id.painter_account_input, "1234567890");
        type(form, R.id.painter_ifsc_input, "SBIN0001234");
        type(form, R.id.painter_branch_input, "Indiranagar");
        type(form, R.id.painter_dob_input, "15/06/1990");
        type(form, R.id.painter_address1_input, "4 Temple Street");
        type(form, R.id.painter_address2_input, "Second Cross");
        type(form, R.id.painter_area_input, "Kothrud");
        type(form, R.id.painter_pincode_input, "411038");
        ((Spinner) form.findViewById(R.id.painter_category_input)).setSelection(1);
        Spinner city = form.findViewById(R.id.painter_city_input);
        // Picks Pune by its label, not its position; if no item matches, the spinner keeps its
        // default and the city assertion fails.
        for (int i = 0; i < city.getCount(); i++) {
            if ("Pune".equals(city.getItemAtPosition(i))) {
                city.setSelection(i);
            }
        }
        form.findViewById(R.id.add_painter_button).performClick();

        // The credentials dialog only appears after the backend replies, so the test polls until
        // the latest dialog is a support AlertDialog.
        waitFor(() -> dialog() instanceof android.support.v7.app.AlertDialog);
        JsonObject painter = store().first("users", u -> mobile.equals(Store.text(u, "mobile")));
        // The password shown equals the mobile number typed into the form.
        assertEquals("Painter's Username : " + Store.text(painter, "userName") + "\nPassword : " + mobile, message());
        assertEquals("3", Store.text(painter, "type"));
        assertEquals("2", Store.text(painter, "category"));
        assertEquals("Pune", Store.text(painter, "city"));
        // employeeId ties the new painter to the executive who added it.
        assertEquals(Store.text(executive, "id"), Store.text(painter, "employeeId"));
        // Confirming the credentials dialog finishes the form.
        press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(form.isFinishing());
    }

    @Test
    public void executiveAddsADealerAndSeesTheCredentials() {
        JsonObject executive = executive("4");
        signIn(executive);
        AddDealer form = start(AddDealer.class);
        String mobile = mobile();
        // fields and values are parallel arrays: values[i] goes into fields[i], so both must keep
        // the same length and order.
        int[] fields = {R.id.dealer_name_input, R.id.dealer_pan_input, R.id.dealer_bank_input, R.id.dealer_account_input,
                R.id.dealer_ifsc_input, R.id.dealer_branch_input, R.id.dealer_address1_input, R.id.dealer_address2_input,
                R.id.dealer_area_input};
        String[] values = {"Sharma Paints", "ABCDE1234F", "HDFC Bank", "5550001", "HDFC0000123", "Camp", "Shop 3",
                "Main Road", "Camp"};
        for (int i = 0; i < fields.length; i++) {
            type(form, fields[i], values[i]);
        }
        type(form, R.id.dealer_mobile_input, mobile);
        type(form, R.id.dealer_dob_input, "01/01/1980");
        type(form, R.id.dealer_pincode_input, "411001");
        form.findViewById(R.id.add_dealer_button).performClick();

        // As with the painter, the dialog is awaited before the stored dealer is looked up by its
        // mobile.
        waitFor(() -> dialog() instanceof android.support.v7.app.AlertDialog);
        JsonObject dealer = store().first("users", u -> mobile.equals(Store.text(u, "mobile")));
        assertEquals("Dealer's Username : " + Store.text(dealer, "userName") + "\nPassword : " + mobile, message());
        assertEquals("2", Store.text(dealer, "type"));
        assertEquals("Sharma Paints", Store.text(dealer, "name"));
        assertEquals(Store.text(executive, "id"), Store.text(dealer, "employeeId"));
    }

    @Test
    public void executiveAddsAProjectForOneOfItsPainters() {
        JsonObject executive = executive("4");
        JsonObject painter = member("3", executive, "Asha Patil");
        signIn(executive);
        AddProject form = start(AddProject.class);
        // The painter spinner is filled from the backend; waiting for exactly one entry means the
        // executive's only painter has loaded.
        Spinner painters = form.findViewById(R.id.project_painter_input);
        waitFor(() -> painters.getCount() == 1);
        // Each entry reads the painter's name, " - ", then the username, and the single entry is
        // selected by default.
        assertEquals("Asha Patil - " + Store.text(painter, "userName"), painters.getSelectedItem());
        type(form, R.id.date_project_input, "10/03/2024");
        type(form, R.id.project_name_input, "Lake View Villa");
        type(form, R.id.project_address1_input, "Plot 7");
        type(form, R.id.project_address2_input, "Lake Road");
        type(form, R.id.project_area_input, "Baner");
        type(form, R.id.project_pincode_input, "411045");
        form.findViewById(R.id.add_project_button).performClick();

        // Success is seen through the toast; the stored project must then carry the painter, the
        // executive and the date exactly as typed.
        TestBackend.waitForToast("Project successfully added.");
        JsonObject project = store().first("projects", p -> "Lake View Villa".equals(Store.text(p, "projectName")));
        assertEquals(Store.text(painter, "id"), Store.text(project, "painterId"));
        assertEquals(Store.text(executive, "id"), Store.text(project, "employeeId"));
        assertEquals("10/03/2024", Store.text(project, "projectDate"));
        assertTrue(form.isFinishing());
    }

    @Test
    public void aProjectWaitsForThePainterListThatRetryReloads() {
        JsonObject executive = executive("4");
        JsonObject painter = member("3", executive, "Kavya Rao");
        signIn(executive);
        // Snapshot of the counter, so the wait below only sees refusals that happen from here on.
        int refused = REFUSED.get();
        // Requests to the painters controller are refused from now until online() is called.
        offline("painters/controller.php");
        AddProject form = start(AddProject.class);
        // Waiting for the counter to grow makes sure the painter load has already failed before
        // the form is filled.
        waitFor(() -> REFUSED.get() > refused);
        type(form, R.id.date_project_input, "10/03/2024");
        type(form, R.id.project_name_input, "Hill Crest");
        type(form, R.id.project_address1_input, "Plot 9");
        type(form, R.id.project_address2_input, "Hill Road");
        type(form, R.id.project_area_input, "Aundh");
        type(form, R.id.project_pincode_input, "411007");
        // With the painter list empty, adding is refused with a toast, and after settle no Hill
        // Crest project is stored.
        form.findViewById(R.id.add_project_button).performClick();
        assertEquals("Please select a painter.", ShadowToast.getTextOfLatestToast());
        settle();
        assertNull(store().first("projects", p -> "Hill Crest".equals(Store.text(p, "projectName"))));

        // Once back online, retry asks for the painter list again; the typed fields are kept, so
        // one more click adds the project with the newly loaded painter selected.
        online();
        retry(form);
        Spinner painters = form.findViewById(R.id.project_painter_input);
        waitFor(() -> painters.getCount() == 1);
        form.findViewById(R.id.add_project_button).performClick();
        TestBackend.waitForToast("Project successfully added.");
        JsonObject project = store().first("projects", p -> "Hill Crest".equals(Store.text(p, "projectName")));
        assertEquals(Store.text(painter, "id"), Store.text(project, "painterId"));
    }
}
