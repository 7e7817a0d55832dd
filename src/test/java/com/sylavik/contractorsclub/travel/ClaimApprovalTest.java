/*
 * Robolectric tests of travel claim approval. A pending claim row is inserted straight into the
 * backend store, and a user signs in by username and password. The approval menu then opens a list
 * screen for one claim kind, and its approve tab lists claims waiting on that user. Tapping the
 * first row opens the details screen, whose approve button sends the approval and closes the
 * screen. Reopening the list or details, or reading the stored row, then shows the new status and
 * approver. One test starts the details screen directly to tabulate when the approve button
 * appears.
 */
package com.sylavik.contractorsclub.travel;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sylavik.contractorsclub.R;
import com.sylavik.contractorsclub.Screens;
import com.sylavik.contractorsclub.TestBackend;
import com.sylavik.contractorsclub.activities.ApprovalActivity;
import com.sylavik.contractorsclub.activities.ClaimFoodLodgingSelfApproveActivity;
import com.sylavik.contractorsclub.activities.ClaimLocalConveyanceActivity;
import com.sylavik.contractorsclub.activities.ClaimNewTravelActivity;
import com.sylavik.contractorsclub.activities.ClaimNewTravelSelfApproveActivity;
import com.sylavik.contractorsclub.activities.FoodLodgingClaimDetailsActivity;
import com.sylavik.contractorsclub.activities.LocalClaimDetailsActivity;
import com.sylavik.contractorsclub.activities.NewClaimDetailsActivity;
import com.sylavik.contractorsclub.common.PreferenceManager;
import com.sylavik.contractorsclub.models.UpCountryClaimsData;
import com.sylavik.contractorsclub.server.Store;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/**
 * Claim lists by kind, for self and for approval, from the approval menu; a pending claim is
 * approved on its details screen by the roles the code shows the button to.
 */
@RunWith(RobolectricTestRunner.class)
public class ClaimApprovalTest {

    /**
     * Runs once, so all tests share one backend and its store.
     */
    @BeforeClass
    public static void startBackend() {
        TestBackend.start();
    }

    @Test
    public void areaManagerApprovesAnExecutivesTravelRequestFromTheApproveTab() {
        // An EX002 new-travel claim with origin and destination set; every other field keeps the
        // defaults that claim fills in.
        claim("upcountryClaims", "newTravel", "EX002", "destination", "Coimbatore", "travel_from", "Chennai");
        TestBackend.signIn(RuntimeEnvironment.getApplication(), "AM001", "pass123");
        // Menu row 0 opens the new-travel list; the approve tab lists the claims AM001 can act on,
        // including EX002's.
        Activity tabs = approveTab(openFromApprovalMenu(0, ClaimNewTravelSelfApproveActivity.class));
        assertEquals("pending", rowText(tabs, R.id.approve_claim_view, R.id.text_status_value_new));
        assertEquals("Coimbatore", rowText(tabs, R.id.approve_claim_view, R.id.text_to_new));
        Activity details = openRow(tabs, R.id.approve_claim_view, NewClaimDetailsActivity.class);
        approve(details);
        TestBackend.waitForToast("Claim approved successfully.");

        // A freshly started list loads from the backend again, so the row now reads approved, and
        // the details show who approved it with the approve button hidden.
        Activity again = approveTab(Screens.start(ClaimNewTravelSelfApproveActivity.class));
        assertEquals("approved", rowText(again, R.id.approve_claim_view, R.id.text_status_value_new));
        details = openRow(again, R.id.approve_claim_view, NewClaimDetailsActivity.class);
        assertEquals("Approved", text(details, R.id.claim_status));
        assertEquals("Rakesh Kumar", text(details, R.id.text_approved_by));
        assertEquals(View.GONE, details.findViewById(R.id.lay_approve_button).getVisibility());
    }

    @Test
    public void adminApprovesLocalConveyanceAndTheClaimantSeesItApproved() {
        // approvedTravel returns the id of an approved EX004 travel request, which the local
        // conveyance claim points to through travelRequestId.
        String travelId = TravelScreens.approvedTravel("EX004", "7", "Coimbatore");
        claim("upcountryClaims", "localConveyance", "EX004", "travelRequestId", travelId, "amount", "240",
                "travel_from", "Bus Stand", "travel_to", "Warehouse", "file", "");
        TestBackend.signIn(RuntimeEnvironment.getApplication(), "ADMIN", "admin123");
        // Menu row 1 opens the local conveyance list directly, without tabs.
        Activity list = openFromApprovalMenu(1, ClaimLocalConveyanceActivity.class);
        // The stored amount "240" is shown as "Rs. 240".
        assertEquals("Rs. 240", rowText(list, R.id.claimListView, R.id.text_amount_local));
        approve(openRow(list, R.id.claimListView, LocalClaimDetailsActivity.class));
        TestBackend.waitForToast("Claim approved successfully.");

        // Signed in as the claimant, the same claim reads approved, its request id shows with the
        // TRAID prefix, and the approver shows as Admin.
        TestBackend.signIn(RuntimeEnvironment.getApplication(), "EX004", "pass123");
        list = Screens.start(ClaimLocalConveyanceActivity.class);
        assertEquals("approved", rowText(list, R.id.claimListView, R.id.text_status_value_local));
        Activity details = openRow(list, R.id.claimListView, LocalClaimDetailsActivity.class);
        assertEquals("TRAID" + travelId, text(details, R.id.text_travel_id));
        assertEquals("Admin", text(details, R.id.text_approved_by));
        assertEquals(View.GONE, details.findViewById(R.id.lay_approve_button).getVisibility());
    }

    @Test
    public void zonalManagerApprovesFoodAndLodgingOfAnExecutiveBelow() {
        JsonObject claim = claim("foodLodgingClaims", "foodLodging", "EX004", "own_arrangement", "2",
                "lodging_name", "Hotel Blue Hills", "today_amount", "800", "expense_date", TravelScreens.day(1));
        TestBackend.signIn(RuntimeEnvironment.getApplication(), "ZM002", "pass123");
        // Menu row 2 opens the food and lodging screen.
        Activity tabs = openFromApprovalMenu(2, ClaimFoodLodgingSelfApproveActivity.class);
        // The screen first settles on its empty view; waiting for that lets its first load end
        // before the approve tab is chosen.
        TestBackend.waitFor(() -> tabs.findViewById(R.id.lay_no_data).getVisibility() == View.VISIBLE);
        approveTab(tabs);
        assertEquals("Hotel Blue Hills", rowText(tabs, R.id.approve_claim_view, R.id.text_hotel_food));
        Activity details = openRow(tabs, R.id.approve_claim_view, FoodLodgingClaimDetailsActivity.class);
        assertEquals("Rs. 800", text(details, R.id.text_total_amount));
        approve(details);
        TestBackend.waitForToast("Claim approved successfully.");
        // The row object returned by insert is read again, and it now carries the status and
        // approver the approval wrote.
        assertEquals("approved", Store.text(claim, "status"));
        assertEquals("Anita Desai", Store.text(claim, "approved_by"));
    }

    @Test
    public void approveButtonShowsByTypeAndSelfFlag() {
        TestBackend.signIn(RuntimeEnvironment.getApplication(), "EX001", "pass123");
        String key = RuntimeEnvironment.getApplication().getString(R.string.new_travel);
        String selfKey = RuntimeEnvironment.getApplication().getString(R.string.self_new_Claim);
        // Each case holds the user type, the self-claim extra (null leaves it out) and the
        // expected visibility as an int, where 0 is View.VISIBLE and 8 is View.GONE. So type "4"
        // hides the button without the extra but shows it with false, and type "5" shows it only
        // with false.
        String[][] cases = {{"1", null, "8"}, {"6", null, "0"}, {"4", null, "8"}, {"4", "false", "0"},
                {"5", "true", "8"}, {"5", "false", "0"}};
        for (String[] c : cases) {
            // Only the stored user type changes between cases; the session stays EX001's.
            PreferenceManager.getInstance().setUserType(c[0]);
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewClaimDetailsActivity.class)
                    .putExtra(key, claimData("pending"));
            if (c[1] != null) {
                intent.putExtra(selfKey, Boolean.parseBoolean(c[1]));
            }
            Activity details = Screens.start(NewClaimDetailsActivity.class, intent);
            // The message names the type and flag, so a failing case can be told apart.
            assertEquals("type " + c[0] + " self " + c[1], Integer.parseInt(c[2]),
                    details.findViewById(R.id.lay_approve_button).getVisibility());
        }
        // With the last case's user type still set, an approved claim hides the approve button and
        // shows the approved-by row instead.
        Activity approved = Screens.start(NewClaimDetailsActivity.class,
                new Intent().putExtra(key, claimData("approved")));
        assertEquals(View.GONE, approved.findViewById(R.id.lay_approve_button).getVisibility());
        assertEquals(View.VISIBLE, approved.findViewById(R.id.lay_approved_by).getVisibility());
    }

    @Test
    public void aRefusedTravelListStopsTheRefreshSpinner() {
        TestBackend.signIn(RuntimeEnvironment.getApplication(), "EX001", "pass123");
        // An expired token gets the list request refused; once the latest dialog has closed, the
        // swipe refresh spinner must have stopped too.
        PreferenceManager.getInstance().setUserToken("expired");
        Activity list = Screens.start(ClaimNewTravelActivity.class);
        SwipeRefreshLayout refresh = list.findViewById(R.id.swipe_refresh_painter);
        TestBackend.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertFalse(refresh.isRefreshing());
    }

    private static UpCountryClaimsData claimData(String status) {
        // Builds the claim model through Gson from a JSON literal in which only the status varies.
        return new Gson().fromJson("{\"id\":\"99\",\"claim_type\":\"newTravel\",\"status\":\"" + status
                + "\",\"travel_from\":\"Mumbai\",\"destination\":\"Pune\",\"approved_by\":\"Admin\"}", UpCountryClaimsData.class);
    }

    /** A claim as the app would have filed it, newest of all. */
    private static JsonObject claim(String table, String claimType, String userName, String... fields) {
        // Defaults: pending with no approver, bus travel from today to two days on, and a fixed
        // update time.
        JsonObject row = new JsonObject();
        row.addProperty("claim_type", claimType);
        row.addProperty("userName", userName);
        row.addProperty("status", "pending");
        row.addProperty("approved_by", "");
        row.addProperty("travel_mode", "Bus");
        row.addProperty("from_date", TravelScreens.day(0));
        row.addProperty("to_date", TravelScreens.day(2));
        row.addProperty("updated_on", "2026-03-07 10:00:00");
        // The extra fields come as name/value pairs; a name already set replaces its default, and
        // an odd count throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i < fields.length; i += 2) {
            row.addProperty(fields[i], fields[i + 1]);
        }
        // insert returns the stored row, which callers keep so they can read back what the backend
        // changes.
        return TestBackend.store().insert(table, row);
    }

    /** Taps the approval menu's row and opens the screen it starts. */
    private static Activity openFromApprovalMenu(int row, Class<? extends Activity> expected) {
        // A new menu is started on every call, so earlier screens don't matter.
        ApprovalActivity menu = Screens.start(ApprovalActivity.class);
        Screens.clickRow((RecyclerView) menu.findViewById(R.id.register_new_view), row);
        // Returns the screen of the expected class that the tap started.
        return Screens.follow(menu, expected);
    }

    /**
     * Returns the same activity so the call can wrap a screen being opened.
     */
    private static Activity approveTab(Activity tabs) {
        tabs.findViewById(R.id.tab_approve).performClick();
        return tabs;
    }

    /** Taps the first (newest) row and opens the details screen it starts. */
    private static Activity openRow(Activity list, int listId, Class<? extends Activity> details) {
        Screens.clickRow((RecyclerView) list.findViewById(listId), 0);
        return Screens.follow(list, details);
    }

    /** Taps Approve and confirms; the details screen closes on success. */
    private static void approve(Activity details) {
        // The approve layout must be visible, so a hidden button fails here and not at the click.
        assertEquals(View.VISIBLE, details.findViewById(R.id.lay_approve_button).getVisibility());
        details.findViewById(R.id.text_approve).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        // The screen finishing is the sign of success; callers then wait for the toast themselves.
        TestBackend.waitFor(details::isFinishing);
    }

    /** The text of a view in the first row of the list, once the list shows a row. */
    private static String rowText(Activity screen, int listId, int viewId) {
        RecyclerView list = screen.findViewById(listId);
        // Rows are only bound after the asynchronous load, so it polls until position 0 has a view
        // holder.
        TestBackend.waitFor(() -> list.findViewHolderForAdapterPosition(0) != null);
        return ((TextView) list.findViewHolderForAdapterPosition(0).itemView.findViewById(viewId)).getText().toString();
    }

    private static String text(Activity screen, int viewId) {
        // Reads the text of a TextView on the screen itself rather than in a list row.
        return ((TextView) screen.findViewById(viewId)).getText().toString();
    }
}
