/*
 * Robolectric tests that the painter and dealer screens refuse bad input and leave the backend
 * untouched. Each test starts from the shared TestBackend and builds users, projects and claims
 * through the PainterScreens helpers. It signs one of them in and drives a screen by clicks and
 * typed text. A refusal is checked first by its field error, toast or dialog, and then, after
 * settle lets queued work run, by the store holding no new row.
 */
package com.sylavik.contractorsclub.painters;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.sylavik.contractorsclub.R;
import com.sylavik.contractorsclub.TestBackend;
import com.sylavik.contractorsclub.activities.AddDealer;
import com.sylavik.contractorsclub.activities.AddPainter;
import com.sylavik.contractorsclub.activities.BarcodeScanner;
import com.sylavik.contractorsclub.activities.PainterAddClaim;
import com.sylavik.contractorsclub.activities.PainterRewards;
import com.sylavik.contractorsclub.activities.ProjectDetails;
import com.sylavik.contractorsclub.server.Store;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;

import static com.sylavik.contractorsclub.painters.PainterScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The refusals the painters' and dealers' jobs rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class PaintersRulesTest {

    /**
     * Runs once before any test of the class, so every test shares one backend and its store.
     */
    @BeforeClass
    public static void backend() {
        TestBackend.start();
    }

    /**
     * Returns the error text set on the EditText with that id, or null when the field has no
     * error, so tests can pass it straight to assertEquals or assertNull.
     */
    static String error(android.app.Activity form, int id) {
        CharSequence error = ((EditText) form.findViewById(id)).getError();
        return error == null ? null : error.toString();
    }

    @Test
    public void formsRefuseABadPinAMissingIdAndAnUnderageBirthDate() {
        signIn(executive("4"));
        AddPainter form = start(AddPainter.class);
        String mobile = mobile();
        // Every field except mobile, PAN, Aadhar and pincode gets the same date-shaped text, which
        // also suits the birth-date field, so the assertions below single out the ID and pincode
        // checks.
        int[] fields = {R.id.painter_name_input, R.id.painter_bank_input, R.id.painter_account_input,
                R.id.painter_ifsc_input, R.id.painter_branch_input, R.id.painter_dob_input, R.id.painter_address1_input,
                R.id.painter_address2_input, R.id.painter_area_input};
        for (int id : fields) {
            ((EditText) form.findViewById(id)).setText("01/01/1990");
        }
        ((EditText) form.findViewById(R.id.painter_mobile_input)).setText(mobile);
        ((EditText) form.findViewById(R.id.painter_pincode_input)).setText("012345");
        // With neither PAN nor Aadhar typed, the first click reports the missing ID on the PAN
        // field.
        form.findViewById(R.id.add_painter_button).performClick();
        assertEquals("Enter the PAN or Aadhar number.", error(form, R.id.painter_pan_input));
        ((EditText) form.findViewById(R.id.painter_aadhar_input)).setText("123412341234");
        form.findViewById(R.id.add_painter_button).performClick();
        assertEquals("Enter a valid pincode.", error(form, R.id.painter_pincode_input));
        // settle lets queued work finish; with no user stored under this mobile, neither refusal
        // reached the backend.
        settle();
        assertNull(store().first("users", u -> mobile.equals(Store.text(u, "mobile"))));

        // The latest birth date allowed is today minus 18 years, computed here as the reference.
        Calendar adult = Calendar.getInstance();
        adult.add(Calendar.YEAR, -18);
        // The same limit is checked on this painter form and on a freshly started dealer form,
        // each with its own date field id.
        for (android.app.Activity screen : Arrays.asList(form, start(AddDealer.class))) {
            int dob = screen instanceof AddPainter ? R.id.painter_dob_input : R.id.dealer_dob_input;
            long now = SystemClock.uptimeMillis();
            // A single touch-down at (1,1) on the date field is what opens the picker dialog read
            // on the next line.
            screen.findViewById(dob).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
            long max = ((DatePickerDialog) dialog()).getDatePicker().getMaxDate();
            // A one-minute tolerance absorbs the time between building adult and the screen
            // computing its own maximum date.
            assertTrue(Math.abs(max - adult.getTimeInMillis()) < 60_000);
        }
    }

    @Test
    public void aProjectWithoutClaimsIsNotCompleted() {
        JsonObject executive = executive("4");
        JsonObject project = project(executive, member("3", executive, "Nikhil"), "Empty Site");
        signIn(executive);
        // The project has no claims in the store and the extra gives a total of 0; confirming
        // completion must show a toast, leave isCompleted at "0" and keep the details screen open.
        ProjectDetails details = start(ProjectDetails.class, new Intent(app(), ProjectDetails.class)
                .putExtra("projectId", Store.text(project, "id")).putExtra("totalClaim", "0"));
        details.findViewById(R.id.projectCompletedButton).performClick();
        // The positive button confirms the completion dialog the button opened.
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("No claims in this project!", ShadowToast.getTextOfLatestToast());
        settle();
        assertEquals("0", Store.text(project, "isCompleted"));
        assertFalse(details.isFinishing());
    }

    @Test
    public void aQrCodeOnTheClaimAlreadyClaimedOrUnknownIsRefused() {
        JsonObject executive = executive("4");
        JsonObject painter = member("3", executive, "Vinod");
        JsonObject dealer = member("2", executive, "Vinod's Dealer");
        JsonObject project = project(executive, painter, "Scan Site");
        JsonObject scanned = claim(painter, project, dealer, "05/03/2024", "5", "1");
        // The existing claim's item gets a QR code, so scanning that same code later counts as
        // already claimed.
        store().first("pointClaimItems", i -> Store.text(i, "claimId").equals(Store.text(scanned, "id")))
                .addProperty("qrCode", "QR-MEL1-B2304-0001");
        signIn(painter);
        // Each case holds the single entry of the barCodes list the scanner starts with, the code
        // scanned, and the toast expected.
        String[][] cases = {
                {"QR-PRM10-B2307-0001", "QR-PRM10-B2307-0001", "This QR code has already been added."},
                {"", "QR-MEL1-B2304-0001", "This QR code has already been claimed."},
                {"", "NOT-A-CODE", "This QR code is not valid."},
        };
        for (String[] c : cases) {
            BarcodeScanner scanner = start(BarcodeScanner.class, new Intent(app(), BarcodeScanner.class)
                    .putStringArrayListExtra("barCodes", new ArrayList<>(Arrays.asList(c[0]))));
            // The scanner's result handler is called directly with the case's text as a QR_CODE
            // result.
            scanner.handleResult(new Result(c[1], null, null, BarcodeFormat.QR_CODE));
            TestBackend.waitForToast(c[2]);
            // After each refusal the scanner stays open for another scan.
            assertFalse(scanner.isFinishing());
        }
    }

    @Test
    public void anEmptyOrReversedRewardRangeIsAskedAgain() {
        JsonObject painter = member("3", executive("4"), "Ramesh");
        signIn(painter);
        PainterRewards rewards = start(PainterRewards.class);
        // Each range holds the from date, the to date and the expected toast: the first leaves the
        // from date empty, the second puts 01/03 after 31/03.
        String[][] ranges = {{"", "31/03/2024", "Please enter both dates"}, {"31/03/2024", "01/03/2024", "To date cannot be lesser"}};
        for (String[] range : ranges) {
            // Read before typing, so asked is the dialog showing right now.
            android.app.Dialog asked = dialog();
            ((EditText) asked.findViewById(R.id.input_from_date)).setText(range[0]);
            ((EditText) asked.findViewById(R.id.input_to_date)).setText(range[1]);
            press(DialogInterface.BUTTON_POSITIVE);
            assertEquals(range[2], ShadowToast.getTextOfLatestToast());
            // A refusal shows a new dialog in place of the old one, so the user is asked again.
            assertNotSame(asked, dialog());
            assertTrue(dialog().isShowing());
        }
        // The negative button on the last dialog closes the rewards screen.
        press(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(rewards.isFinishing());
    }

    @Test
    public void aClaimWithoutADateOrItemsIsRefused() {
        JsonObject executive = executive("4");
        JsonObject painter = member("3", executive, "Prakash");
        member("2", executive, "Prakash's Dealer");
        JsonObject project = project(executive, painter, "Bare Site");
        signIn(painter);
        PainterAddClaim form = start(PainterAddClaim.class, new Intent(app(), PainterAddClaim.class)
                .putExtra("projectId", Store.text(project, "id")));
        // With nothing filled, the purchase date is refused first; only once a date is typed does
        // the missing-item check show, as a toast.
        form.findViewById(R.id.painterAddClaimButton).performClick();
        assertEquals("Enter a valid date.", error(form, R.id.purchase_input));
        ((EditText) form.findViewById(R.id.purchase_input)).setText("05/03/2024");
        form.findViewById(R.id.painterAddClaimButton).performClick();
        assertEquals("Please add an item.", ShadowToast.getTextOfLatestToast());
        // After queued work runs, no point claim exists for this project, so neither refusal sent
        // anything.
        settle();
        assertNull(store().first("pointClaims", c -> Store.text(c, "projectId").equals(Store.text(project, "id"))));
    }
}
