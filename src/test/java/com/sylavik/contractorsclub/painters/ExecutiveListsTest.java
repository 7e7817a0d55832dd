/*
 * Runs the executive's four list tabs against the test backend and follows each list into its
 * details screen, checking the rows against seeded records and then the records against what the
 * screen sends. Each test seeds an executive, a painter, a dealer, a project and claims, then
 * signs in and reads rows through row(), which first checks the row count through rows and then
 * has the adapter build a fresh view. Details screens are reached either by clicking a row and
 * following the activity that starts, or by building them directly with an intent that carries the
 * record id. The last test takes the backend offline part way through, and backOnline brings it
 * back after every test.
 */
package com.sylavik.contractorsclub.painters;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.sylavik.contractorsclub.R;
import com.sylavik.contractorsclub.TestBackend;
import com.sylavik.contractorsclub.activities.AreaByZonal;
import com.sylavik.contractorsclub.activities.ClaimDetails;
import com.sylavik.contractorsclub.activities.DealerDetails;
import com.sylavik.contractorsclub.activities.DealerPainterDetails;
import com.sylavik.contractorsclub.activities.ExecutiveHomeActivity;
import com.sylavik.contractorsclub.activities.PainterClaimDetails;
import com.sylavik.contractorsclub.activities.PainterDetails;
import com.sylavik.contractorsclub.activities.PainterProjectDetails;
import com.sylavik.contractorsclub.activities.ProjectDetails;
import com.sylavik.contractorsclub.fragments.ClaimsFragment;
import com.sylavik.contractorsclub.fragments.DealersFragment;
import com.sylavik.contractorsclub.fragments.PaintersFragment;
import com.sylavik.contractorsclub.fragments.ProjectsFragment;
import com.sylavik.contractorsclub.server.Store;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static com.sylavik.contractorsclub.painters.PainterScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The executive's lists of painters, dealers, projects and claims, each opening its details
 * screen, and what those screens do: reset passwords, complete a project, decide a claim.
 */
@RunWith(RobolectricTestRunner.class)
public class ExecutiveListsTest {

    @BeforeClass
    public static void backend() {
        TestBackend.start();
    }

    /**
     * Runs after every test, including one that fails between offline and online, so no test
     * starts with the backend still offline.
     */
    @After
    public void backOnline() {
        online();
    }

    /**
     * Each call starts a new executive home, so a tab taken from it loads afresh; the claims test
     * relies on this to see the new decisions.
     */
    static ExecutiveHomeActivity home() {
        return start(ExecutiveHomeActivity.class);
    }

    /**
     * Gets the view for a position straight from the adapter with no convertView, so a freshly
     * bound row comes back even when the ListView has not laid out that position.
     */
    static View row(ListView list, int count, int position) {
        rows(list, count);
        return list.getAdapter().getView(position, null, list);
    }

    @Test
    public void painterOpensWithItsProjectsAndThePasswordGoesBackToTheMobile() {
        JsonObject executive = executive("4");
        JsonObject painter = member("3", executive, "Mohan Das");
        JsonObject dealer = member("2", executive, "Gupta Traders");
        claim(painter, project(executive, painter, "Green Towers"), dealer, "05/03/2024", "1", "2");
        // Changing the stored password first means the last assertion can only pass if the reset
        // wrote the mobile number back.
        painter.addProperty("password", "changed");
        signIn(executive);
        PaintersFragment painters = tab(home(), R.id.tab_painters, PaintersFragment.class);
        ListView list = painters.getView().findViewById(R.id.painter_recycler);
        View row = row(list, 1, 0);
        assertEquals("Mohan Das", text(row, R.id.painterName));
        assertEquals("REG", text(row, R.id.painterCategory));
        // The row shows the painter's category and one pending claim, the single claim seeded.
        assertEquals("1", text(row, R.id.painterPendingClaim));

        clickRow(list, 0);
        PainterDetails details = follow(painters.getActivity(), PainterDetails.class);
        assertEquals(Store.text(painter, "userName"), text(details, R.id.painterID));
        View project = row(list(details, R.id.painter_details_recycler), 1, 0);
        assertEquals("Green Towers", text(project, R.id.projectName));
        details.findViewById(R.id.resetPainterPassword).performClick();
        // The reset goes through a menu item and then a confirm dialog, and each is answered here
        // in turn.
        popupItem("Reset Password");
        press(DialogInterface.BUTTON_POSITIVE);
        TestBackend.waitForToast("Mobile number has been set as the password.");
        // The backend sets the password to the mobile number, replacing the changed value set
        // above.
        assertEquals(Store.text(painter, "mobile"), Store.text(painter, "password"));
    }

    @Test
    public void dealerOpensWithItsClaimsAndThePasswordGoesBackToTheMobile() {
        JsonObject executive = executive("4");
        JsonObject painter = member("3", executive, "Mohan Das");
        JsonObject dealer = member("2", executive, "Gupta Traders");
        claim(painter, project(executive, painter, "Green Towers"), dealer, "05/03/2024", "7", "3");
        dealer.addProperty("password", "changed");
        signIn(executive);
        DealersFragment dealers = tab(home(), R.id.tab_dealers, DealersFragment.class);
        ListView list = dealers.getView().findViewById(R.id.dealer_recycler);
        View row = row(list, 1, 0);
        assertEquals("Gupta Traders", text(row, R.id.dealerName));
        assertEquals("1", text(row, R.id.dealerPainterCount));
        // The dealer row counts one painter and one claim, matching the single seeded claim.
        assertEquals("1", text(row, R.id.dealerTotalClaim));

        clickRow(list, 0);
        DealerDetails details = follow(dealers.getActivity(), DealerDetails.class);
        View claim = row(list(details, R.id.dealer_details_recycler), 1, 0);
        assertEquals("Mohan Das", text(claim, R.id.claimPainterName));
        assertEquals("60", text(claim, R.id.claimTotalPoints));
        details.findViewById(R.id.resetDealerPassword).performClick();
        popupItem("Reset Password");
        press(DialogInterface.BUTTON_POSITIVE);
        TestBackend.waitForToast("Mobile number has been set as the password.");
        assertEquals(Store.text(dealer, "mobile"), Store.text(dealer, "password"));
    }

    @Test
    public void projectOpensWithItsClaimsAndIsMarkedCompleted() {
        JsonObject executive = executive("4");
        JsonObject painter = member("3", executive, "Mohan Das");
        JsonObject project = project(executive, painter, "Green Towers");
        claim(painter, project, member("2", executive, "Gupta Traders"), "05/03/2024", "2", "1");
        signIn(executive);
        ProjectsFragment projects = tab(home(), R.id.tab_projects, ProjectsFragment.class);
        ListView list = projects.getView().findViewById(R.id.projects_recycler);
        assertEquals("Mohan Das", text(row(list, 1, 0), R.id.projectPainterName));

        clickRow(list, 0);
        ProjectDetails details = follow(projects.getActivity(), ProjectDetails.class);
        // The project's address lines are joined with newlines in one text view.
        assertEquals("12 MG Road\nNear Park\nIndiranagar\nBengaluru\n560038", text(details, R.id.projectAddress));
        assertEquals("45", text(row(list(details, R.id.project_details_recycler), 1, 0), R.id.claimTotalPoints));
        details.findViewById(R.id.projectCompletedButton).performClick();
        press(DialogInterface.BUTTON_POSITIVE);
        TestBackend.waitForToast("Project completed.");
        assertEquals("1", Store.text(project, "isCompleted"));
        // Completing the project stores "1" in its record and closes the details screen.
        assertTrue(details.isFinishing());
    }

    @Test
    public void claimItemsReloadedAfterTheClaimIsGoneListNothing() {
        JsonObject executive = executive("4");
        JsonObject painter = member("3", executive, "Ravi Shetty");
        JsonObject claim = claim(painter, project(executive, painter, "Lake View"), member("2", executive, "Shetty Paints"),
                "07/03/2024", "1", "2");
        signIn(executive);
        // ClaimDetails is built directly, not through a row click, with the claim id and an
        // isApprovedByEmployee extra of No.
        ActivityController<ClaimDetails> details = Robolectric.buildActivity(ClaimDetails.class, new Intent(app(), ClaimDetails.class)
                .putExtra("claimId", Store.text(claim, "id")).putExtra("isApprovedByEmployee", "No")).setup();
        ListView items = list(details.get(), R.id.claim_item_recycler);
        rows(items, 1);
        // getChildCount counts the rows actually laid out, unlike getCount, so the final check
        // sees what the screen shows.
        assertEquals(1, items.getChildCount());
        store().table("pointClaims").remove(claim);
        // Removes the claim and every item carrying its claimId from the backend tables, so the
        // next load finds neither.
        store().table("pointClaimItems").removeIf(item -> Store.text(item, "claimId").equals(Store.text(claim, "id")));
        // pause and then resume make the screen load the claim again, and the reply comes back
        // with the No such claim toast.
        details.pause().resume();
        TestBackend.waitForToast("No such claim.");
        // settle lets the screen act on that reply before the laid-out rows are counted.
        settle();
        assertEquals(0, items.getChildCount());
    }

    @Test
    public void claimsAreApprovedOrRejectedAndTheListsShowTheNewState() {
        JsonObject executive = executive("4");
        JsonObject painter = member("3", executive, "Mohan Das");
        JsonObject dealer = member("2", executive, "Gupta Traders");
        JsonObject project = project(executive, painter, "Green Towers");
        // The earlier claim gets two items and the later claim one.
        JsonObject first = claim(painter, project, dealer, "05/03/2024", "1", "2", "7", "1");
        JsonObject second = claim(painter, project, dealer, "06/03/2024", "3", "1");
        signIn(executive);
        ClaimsFragment claims = tab(home(), R.id.tab_claims, ClaimsFragment.class);
        ListView list = claims.getView().findViewById(R.id.claims_recycler);
        // Row 0 holds the later claim, so the list runs newest first; row 1, the earlier claim, is
        // still pending and reads No.
        assertEquals(Store.text(second, "id"), text(row(list, 2, 0), R.id.claim2Id));
        assertEquals("No", text(row(list, 2, 1), R.id.claim2SalesApproved));

        clickRow(list, 1);
        ClaimDetails details = follow(claims.getActivity(), ClaimDetails.class);
        // The earlier claim's total quantity reads 6 across its two items.
        assertEquals("6", text(details, R.id.claimTotalQuantityValue));
        ListView items = list(details, R.id.claim_item_recycler);
        View item = row(items, 2, 0);
        assertEquals("PU Sealer", text(item, R.id.itemName));
        assertEquals("2.0L", text(item, R.id.itemTotalQty));
        // Its first item: a pack of 1 times a quantity of 2 gives 2.0L, and at 10 points a pack
        // gives 20.0 points.
        assertEquals("20.0", text(item, R.id.itemTotal));
        details.findViewById(R.id.approveClaimButton).performClick();
        press(DialogInterface.BUTTON_POSITIVE);
        TestBackend.waitForToast("Claim approved.");
        // Approving finishes the details screen, so the next click starts a fresh one from the
        // same list.
        assertTrue(details.isFinishing());

        // Row 0, the later claim, is rejected next.
        clickRow(list, 0);
        details = follow(claims.getActivity(), ClaimDetails.class);
        details.findViewById(R.id.rejectClaimButton).performClick();
        press(DialogInterface.BUTTON_POSITIVE);
        TestBackend.waitForToast("Claim rejected.");
        assertEquals("1", Store.text(first, "isApprovedByEmployee"));
        // The executive's decision is stored as "1" for approved and "2" for rejected.
        assertEquals("2", Store.text(second, "isApprovedByEmployee"));

        PaintersFragment painters = tab(home(), R.id.tab_painters, PaintersFragment.class);
        View row = row(painters.getView().findViewById(R.id.painter_recycler), 1, 0);
        // The painter row now counts 2 claims, 1 approved and 0 pending, so the rejected claim is
        // counted in neither of the last two.
        assertEquals("2|1|0", text(row, R.id.painterTotalClaim) + "|" + text(row, R.id.painterApprovedClaim)
                + "|" + text(row, R.id.painterPendingClaim));
        ClaimsFragment again = tab(home(), R.id.tab_claims, ClaimsFragment.class);
        ListView refreshed = again.getView().findViewById(R.id.claims_recycler);
        // A new home reloads the claims: row 0, the later claim, reads Rejected, and row 1 reads
        // Approved.
        assertEquals("Rejected", text(row(refreshed, 2, 0), R.id.claim2SalesApproved));
        assertEquals("Approved", text(row(refreshed, 2, 1), R.id.claim2SalesApproved));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void detailsScreensShowNoRowsOnceAReloadFails() {
        JsonObject executive = executive("4");
        JsonObject painter = member("3", executive, "Mohan Das");
        JsonObject dealer = member("2", executive, "Gupta Traders");
        JsonObject project = project(executive, painter, "Green Towers");
        JsonObject claim = claim(painter, project, dealer, "05/03/2024", "1", "2");
        // Each row gives who signs in, the screen, the extra the id is put in, the record whose id
        // is sent, and the list to watch.
        Object[][] screens = {
                {executive, ProjectDetails.class, "projectId", project, R.id.project_details_recycler},
                {executive, PainterDetails.class, "painterId", painter, R.id.painter_details_recycler},
                {painter, PainterProjectDetails.class, "projectId", project, R.id.project_details_recycler_painter},
                {painter, PainterClaimDetails.class, "claimId", claim, R.id.claim_item_recycler_painter},
                {dealer, DealerPainterDetails.class, "painterId", painter, R.id.claims_details_recycler_dealer},
                {store().user("1"), AreaByZonal.class, "zonalManagerId", store().user("3"), R.id.zonal_sales_recycler},
        };
        for (Object[] s : screens) {
            signIn((JsonObject) s[0]);
            Intent intent = new Intent(app(), (Class<? extends Activity>) s[1])
                    .putExtra((String) s[2], Store.text((JsonObject) s[3], "id")).putExtra("zonalManagerName", "Anita Desai");
            ActivityController<? extends Activity> screen = Robolectric.buildActivity((Class<? extends Activity>) s[1], intent).setup();
            ListView list = list(screen.get(), (Integer) s[4]);
            // Waits for the first load to fill the list, so an empty list at the end can only come
            // from the failed reload.
            waitFor(() -> list.getCount() > 0);
            // The REFUSED count is read before going offline, so the wait below needs a refusal
            // that came after this point.
            int refused = REFUSED.get();
            offline("");
            // pause and then resume make the screen load its list again, this time while the
            // backend is offline.
            screen.pause().resume();
            // Waits for both the refusal and the closing of the progress dialog, so the list is
            // read only after the screen has handled the failure.
            waitFor(() -> REFUSED.get() > refused && !dialog().isShowing());
            // The backend goes back online before the next screen in the loop signs in.
            online();
            // The screen class is the failure message, naming the screen that kept its rows.
            assertEquals(s[1].toString(), 0, list.getCount());
        }
    }
}
