/*
 * Drives the painter's screens against TestBackend. Seeded claims must show in the project details
 * and the claims tab with their totals. New claims are built in PainterAddClaim either by picking
 * group, item and pack or by a scan round trip through BarcodeScanner, and rewards are asked for
 * over two date ranges. Each test gets a fresh executive, painter, dealer and project, and waits
 * on points loading by clearing the form's spoints field and polling until the form fills it
 * again. offline() and retry() drop a request and recover from the snackbar, and spinnersAsBefore
 * always restores the network and the spinner property.
 */
package com.sylavik.contractorsclub.painters;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.google.gson.JsonObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.sylavik.contractorsclub.R;
import com.sylavik.contractorsclub.TestBackend;
import com.sylavik.contractorsclub.activities.BarcodeScanner;
import com.sylavik.contractorsclub.activities.PainterAddClaim;
import com.sylavik.contractorsclub.activities.PainterClaimDetails;
import com.sylavik.contractorsclub.activities.PainterHomeActivity;
import com.sylavik.contractorsclub.activities.PainterProjectDetails;
import com.sylavik.contractorsclub.activities.PainterRewards;
import com.sylavik.contractorsclub.fragments.PainterClaimsFragment;
import com.sylavik.contractorsclub.fragments.PainterProjectsFragment;
import com.sylavik.contractorsclub.server.Store;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

import static com.sylavik.contractorsclub.painters.PainterScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The painter's app: projects, adding claims by picking items or scanning QR codes, the claims
 * tab and rewards.
 */
@RunWith(RobolectricTestRunner.class)
public class PainterAppTest {

    /**
     * Fresh records for each test, set by painterWithAProject. executive("4") puts them under area
     * manager "4", and the project "Green Towers" belongs to the painter.
     */
    JsonObject executive;
    JsonObject painter;
    JsonObject dealer;
    JsonObject project;

    @BeforeClass
    public static void backend() {
        TestBackend.start();
    }

    /** Spinners tell their listener of a selection after layout, as on a device. */
    @Before
    public void spinnersAsOnADevice() {
        // Set for each test and cleared in spinnersAsBefore, so the property never outlives the
        // test that needs it.
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
    }

    @After
    public void spinnersAsBefore() {
        System.clearProperty("robolectric.useRealSpinnerSelection");
        // The default client is put back even when a test failed while offline, so a left-over
        // interceptor cannot refuse later requests.
        online();
    }

    @Before
    public void painterWithAProject() {
        executive = executive("4");
        painter = member("3", executive, "Suresh Painter");
        dealer = member("2", executive, "Gupta Traders");
        project = project(executive, painter, "Green Towers");
    }

    /**
     * Marks a claim approved by setting isApprovedByEmployee to "1". The tests call it on the
     * record claim() returns, before any screen loads that claim.
     */
    static JsonObject approved(JsonObject claim) {
        claim.addProperty("isApprovedByEmployee", "1");
        return claim;
    }

    PainterProjectDetails openProject(PainterHomeActivity home) {
        PainterProjectsFragment projects = tab(home, R.id.tab_projects_painter, PainterProjectsFragment.class);
        ListView list = projects.getView().findViewById(R.id.projects_recycler_painter);
        // The row starts with the name and area given in project(), which shows that the list
        // holds the painter's one project.
        assertTrue(rows(list, 1).get(0).startsWith("Green Towers|Area|Indiranagar|"));
        clickRow(list, 0);
        return follow(home, PainterProjectDetails.class);
    }

    PainterAddClaim addClaimForm(PainterHomeActivity home) {
        PainterProjectDetails details = openProject(home);
        details.findViewById(R.id.projectAddClaimButton).performClick();
        PainterAddClaim form = follow(details, PainterAddClaim.class);
        Spinner dealers = form.findViewById(R.id.claim_dealer_name_input);
        // Only one dealer exists under the executive, so the dealer spinner is ready once it holds
        // one entry. The purchase date set below is the 12/03/2024 the claims tab later shows.
        waitFor(() -> dealers.getCount() == 1);
        assertEquals("Gupta Traders", dealers.getSelectedItem());
        ((EditText) form.findViewById(R.id.purchase_input)).setText("12/03/2024");
        return form;
    }

    /**
     * Adds an item in the add-item dialog: group, item and pack by their texts. Each choice loads
     * the next list and, at its end, the points of the pack the dialog then shows.
     */
    static void addItem(PainterAddClaim form, String group, String item, String pack, String quantity) {
        // Clearing spoints before the click lets the wait below tell when the dialog's first
        // points load has arrived. Without it, a value left from an earlier item would end the
        // wait at once.
        ReflectionHelpers.setField(form, "spoints", "");
        form.findViewById(R.id.painterAddItemButton).performClick();
        android.app.Dialog itemDialog = dialog();
        View prompt = itemDialog.findViewById(R.id.itemQtyInput).getRootView();
        waitFor(() -> !"".equals(ReflectionHelpers.getField(form, "spoints")));
        choose(form, prompt.findViewById(R.id.groupNameInput), group);
        choose(form, prompt.findViewById(R.id.itemNameInput), item);
        // The choices go in this order because each selection loads the list below it. The last
        // one loads the pack's points, which the positive button uses.
        choose(form, prompt.findViewById(R.id.packSizeInput), pack);
        ((EditText) prompt.findViewById(R.id.itemQtyInput)).setText(quantity);
        ((android.support.v7.app.AlertDialog) itemDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
    }

    /** Selects the spinner's text, as a user does, and waits for the points that follow. */
    static void choose(PainterAddClaim form, Spinner spinner, String text) {
        // Selecting the text a spinner already shows loads nothing, so waiting for points would
        // never end; the early return avoids that.
        if (text.equals(spinner.getSelectedItem())) {
            return;
        }
        ReflectionHelpers.setField(form, "spoints", "");
        // Every position holding the text is selected, so the last match wins. If nothing matches,
        // no selection is made and the wait sees no points.
        for (int i = 0; i < spinner.getCount(); i++) {
            if (text.equals(spinner.getItemAtPosition(i))) {
                spinner.setSelection(i);
            }
        }
        waitFor(() -> !"".equals(ReflectionHelpers.getField(form, "spoints")));
    }

    /**
     * Gives the item rows' texts joined by "|", such as "Interior Emulsion\nPoints =
     * 110.00|Delete".
     */
    static String itemRows(PainterAddClaim form) {
        return texts(form.findViewById(R.id.claimItemLinear));
    }

    @Test
    public void painterOpensAProjectWithItsClaimsAndTotals() {
        // Two claims, one of them approved, give 2 total, 1 approved and 1 pending. The list shows
        // the newer 06/03 claim first.
        approved(claim(painter, project, dealer, "05/03/2024", "1", "2"));
        claim(painter, project, dealer, "06/03/2024", "7", "1");
        signIn(painter);
        PainterProjectDetails details = openProject(start(PainterHomeActivity.class));
        // The totals arrive after the screen opens, so the total is polled before approved and
        // pending are read.
        waitFor(() -> "2".equals(text(details, R.id.painterProjectTotalClaimValue)));
        assertEquals("1|1", text(details, R.id.painterProjectApprovedClaimValue) + "|"
                + text(details, R.id.painterProjectPendingClaimValue));
        List<String> claims = rows(list(details, R.id.project_details_recycler_painter), 2);
        assertTrue(claims.get(0), claims.get(0).contains("06/03/2024|Executive|No|Points|20"));
        assertTrue(claims.get(1), claims.get(1).contains("05/03/2024|Executive|Approved|Points|20"));
    }

    @Test
    public void painterAddsAClaimByPickingItemsAndTheClaimsTabShowsIt() {
        signIn(painter);
        PainterHomeActivity home = start(PainterHomeActivity.class);
        PainterAddClaim form = addClaimForm(home);
        addItem(form, "Wall Finishes", "Interior Emulsion", "10", "2");
        addItem(form, "Wood Coatings", "PU Gloss", "1", "3");
        assertEquals("Interior Emulsion\nPoints = 110.00|Delete|PU Gloss\nPoints = 36.00|Delete", itemRows(form));
        ViewGroup rows = form.findViewById(R.id.claimItemLinear);
        ((ViewGroup) rows.getChildAt(1)).getChildAt(3).performClick();
        assertEquals("Interior Emulsion\nPoints = 110.00|Delete", itemRows(form));
        form.findViewById(R.id.painterAddClaimButton).performClick();

        TestBackend.waitForToast("Claim successfully added.");
        assertTrue(form.isFinishing());
        // Finds the painter's claim first, then that claim's item. A picked item is stored with
        // qrCode "null" and with total equal to quantity times pack litres, here 2 × 10 = "20.0L".
        JsonObject item = store().first("pointClaimItems", i -> Store.text(i, "claimId").equals(
                Store.text(store().first("pointClaims", c -> Store.text(c, "painterId").equals(Store.text(painter, "id"))), "id")));
        assertEquals("8|3|2|20.0L|null", Store.text(item, "itemId") + "|" + Store.text(item, "packSizeId") + "|"
                + Store.text(item, "quantity") + "|" + Store.text(item, "total") + "|" + Store.text(item, "qrCode"));
        PainterClaimsFragment claims = tab(home, R.id.tab_claims_painter, PainterClaimsFragment.class);
        List<String> shown = rows(claims.getView().findViewById(R.id.claims_recycler_painter), 1);
        // The row ends with the project name, the purchase date from addClaimForm, a "No" status
        // and the 110 points of the one remaining item.
        assertTrue(shown.get(0), shown.get(0).endsWith("Green Towers|Date|12/03/2024|Executive|No|Points|110"));
    }

    @Test
    public void painterScansAQrCodeIntoTheClaim() {
        signIn(painter);
        PainterAddClaim form = addClaimForm(start(PainterHomeActivity.class));
        form.findViewById(R.id.scanItem).performClick();
        Intent scan = started(form, BarcodeScanner.class);
        // Nothing has been scanned yet, so the scanner starts with an empty barCodes list.
        assertEquals(0, scan.getStringArrayListExtra("barCodes").size());
        BarcodeScanner scanner = start(BarcodeScanner.class, scan);
        scanner.handleResult(new Result("QR-PUS4-B2302-0001", null, null, BarcodeFormat.QR_CODE));
        waitFor(scanner::isFinishing);
        // The scanner finishes with result code 2, and receiveResult hands its result intent back
        // to the form, which adds the scanned item.
        assertEquals(2, shadowOf(scanner).getResultCode());
        shadowOf(form).receiveResult(scan, 2, shadowOf(scanner).getResultIntent());
        assertEquals("PU Sealer\nPoints = 45.00|Delete", itemRows(form));

        form.findViewById(R.id.scanItem).performClick();
        // A second scan press passes the code already scanned, so the scanner is told what the
        // claim holds.
        assertEquals("[QR-PUS4-B2302-0001]", started(form, BarcodeScanner.class).getStringArrayListExtra("barCodes").toString());
        form.findViewById(R.id.painterAddClaimButton).performClick();
        TestBackend.waitForToast("Claim successfully added.");
        // A scanned item is stored with its code in qrCode, and is found here by that code.
        JsonObject item = store().first("pointClaimItems", i -> "QR-PUS4-B2302-0001".equals(Store.text(i, "qrCode")));
        assertEquals("2|2|1|4.0L", Store.text(item, "itemId") + "|" + Store.text(item, "packSizeId") + "|"
                + Store.text(item, "quantity") + "|" + Store.text(item, "total"));
    }

    @Test
    public void anItemWaitsForItsPointsAndAClaimForADealer() {
        // A fresh executive has no dealers, so this painter's dealer spinner stays empty.
        JsonObject noDealers = executive("4");
        JsonObject alone = member("3", noDealers, "Painter Without Dealers");
        signIn(alone);
        // The form is started directly with the project id, skipping the home and project screens.
        PainterAddClaim form = start(PainterAddClaim.class, new Intent(app(), PainterAddClaim.class)
                .putExtra("projectId", Store.text(project(noDealers, alone, "Lone Site"), "id")));
        ((EditText) form.findViewById(R.id.purchase_input)).setText("12/03/2024");
        // The first pass drops the pack's points request, retries from the snackbar and adds the
        // item. The second pass drops it without retrying, so pressing OK gives the "Points not
        // loaded yet" toast and adds nothing.
        for (boolean retried : new boolean[]{true, false}) {
            ReflectionHelpers.setField(form, "spoints", "");
            form.findViewById(R.id.painterAddItemButton).performClick();
            android.app.Dialog itemDialog = dialog();
            View prompt = itemDialog.findViewById(R.id.itemQtyInput).getRootView();
            waitFor(() -> !"".equals(ReflectionHelpers.getField(form, "spoints")));
            // REFUSED is never reset, so it is compared with its value from before this pass.
            int refused = REFUSED.get();
            // Only requests whose URL holds this text are refused, and the pack selection below
            // sends one.
            offline("type=2&itemNameId=");
            ((Spinner) prompt.findViewById(R.id.packSizeInput)).setSelection(1);
            waitFor(() -> REFUSED.get() > refused);
            online();
            if (retried) {
                retry(form);
                waitFor(() -> !"".equals(ReflectionHelpers.getField(form, "spoints")));
            }
            ((EditText) prompt.findViewById(R.id.itemQtyInput)).setText("2");
            ((android.support.v7.app.AlertDialog) itemDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            settle();
        }
        // Only the item from the first pass remains, worth 90 points.
        assertEquals("Points not loaded yet. Please try again.", ShadowToast.getTextOfLatestToast());
        assertEquals("PU Sealer\nPoints = 90.00|Delete", itemRows(form));
        form.findViewById(R.id.painterAddClaimButton).performClick();
        // Submitting without a dealer shows a toast, and the store ends up with no claim for this
        // painter.
        assertEquals("Please select a dealer.", ShadowToast.getTextOfLatestToast());
        settle();
        assertNull(store().first("pointClaims", c -> Store.text(c, "painterId").equals(Store.text(alone, "id"))));
    }

    @Test
    public void claimsTabShowsTotalsAndAClaimsItems() {
        // The first claim holds two items. The third gets isApprovedByDealer "2", and since the
        // expected counts are 3 total, 1 approved and 1 pending, it counts as neither.
        approved(claim(painter, project, dealer, "05/03/2024", "1", "2", "9", "1"));
        claim(painter, project, dealer, "06/03/2024", "7", "1");
        claim(painter, project, dealer, "07/03/2024", "3", "1").addProperty("isApprovedByDealer", "2");
        signIn(painter);
        PainterHomeActivity home = start(PainterHomeActivity.class);
        PainterClaimsFragment claims = tab(home, R.id.tab_claims_painter, PainterClaimsFragment.class);
        assertEquals(View.VISIBLE, home.findViewById(R.id.painterClaimRewards).getVisibility());
        ListView list = claims.getView().findViewById(R.id.claims_recycler_painter);
        rows(list, 3);
        assertEquals("Total: 3|Approved: 1|Pending: 1", text(claims.getView(), R.id.totalClaim1) + "|"
                + text(claims.getView(), R.id.approvedClaim1) + "|" + text(claims.getView(), R.id.pendingClaim1));

        // Row 2 is the oldest claim, 05/03, because the list shows the newest first.
        clickRow(list, 2);
        PainterClaimDetails details = follow(home, PainterClaimDetails.class);
        // The total quantity sums litres: 2 × 1 L + 1 × 20 L = 22. Each item's points are quantity
        // times points per pack: 2 × 10 = 20.0 and 1 × 120 = 120.0.
        assertEquals("22", text(details, R.id.painterClaimTotalQuantityValue));
        assertEquals("Approved", text(details, R.id.painterClaimSalesApprovedValue));
        List<String> items = rows(list(details, R.id.claim_item_recycler_painter), 2);
        assertEquals("PU Sealer|Pack size (L)|1|Quantity|2|Total (L)|2.0L|Points per pack|10|Points|20.0", items.get(0));
        assertEquals("Interior Emulsion|Pack size (L)|20|Quantity|1|Total (L)|20.0L|Points per pack|120|Points|120.0", items.get(1));
    }

    @Test
    public void rewardsForADateRangeAreAskedAgainForAnother() {
        // Two approved claims, dated 05/03 and 20/04, and a pending one dated 06/03. The expected
        // totals leave out the pending claim, so only approved claims inside the range count.
        approved(claim(painter, project, dealer, "05/03/2024", "8", "2", "1", "3"));
        approved(claim(painter, project, dealer, "20/04/2024", "11", "1"));
        claim(painter, project, dealer, "06/03/2024", "9", "1");
        signIn(painter);
        PainterHomeActivity home = start(PainterHomeActivity.class);
        tab(home, R.id.tab_claims_painter, PainterClaimsFragment.class);
        home.findViewById(R.id.painterClaimRewards).performClick();
        PainterRewards rewards = follow(home, PainterRewards.class);

        // range() fills the latest dialog, which is the range dialog PainterRewards shows after
        // opening.
        range("01/03/2024", "31/03/2024");
        waitFor(() -> rewards.findViewById(R.id.reportsData).getVisibility() == View.VISIBLE);
        assertEquals("Wood Coatings|PU Sealer|3 L|30|Wall Finishes|Interior Emulsion|20 L|110",
                texts(rewards.findViewById(R.id.dataLinear)));
        // March gives 30 + 110 = 140 points, the Silver slab and ₹70.00.
        assertEquals("Total Points : 140|Category Slab : Silver|\u20b9 70.00", texts(rewards.findViewById(R.id.reportsData)));

        rewards.findViewById(R.id.datePicker).performClick();
        settle();
        // Reopening the picker keeps the from-date of the previous range.
        assertEquals("01/03/2024", ((EditText) dialog().findViewById(R.id.input_from_date)).getText().toString());
        range("01/03/2024", "30/04/2024");
        // Widening to April adds the 20/04 claim's 150 points, so 140 + 150 = 290, and the amount
        // becomes ₹145.00.
        waitFor(() -> text(rewards, R.id.totalPoints).equals("Total Points : 290"));
        assertEquals("Wood Coatings|PU Sealer|3 L|30|Wall Finishes|Interior Emulsion|20 L|110|Exterior Emulsion|20 L|150",
                texts(rewards.findViewById(R.id.dataLinear)));
        assertEquals("\u20b9 145.00", text(rewards, R.id.amountEarned));
    }

    /** Fills the range dialog that is showing and presses Done. */
    static void range(String from, String to) {
        ((EditText) dialog().findViewById(R.id.input_from_date)).setText(from);
        ((EditText) dialog().findViewById(R.id.input_to_date)).setText(to);
        // press() clicks Done on whichever AlertDialog type is showing, then settles the main
        // looper.
        press(DialogInterface.BUTTON_POSITIVE);
    }
}
