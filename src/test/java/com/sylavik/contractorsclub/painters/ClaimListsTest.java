/*
 * Runs the claim lists of each signed-in role against a test backend that is started once for the
 * class, and checks what they leave behind when a load is refused: no rows, no refresh spinner
 * still turning, and no failure when a reply reaches a screen that was made anew. The tests seed
 * members, a project and a claim through the PainterScreens helpers. Each then signs in as the
 * right user, opens that home's claims tab and makes the server refuse the token the screen holds.
 * A last test binds one UpCountryClaimAdapter row twice to check that the colour set for a pending
 * claim does not stay on the reused row.
 */
package com.sylavik.contractorsclub.painters;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sylavik.contractorsclub.R;
import com.sylavik.contractorsclub.TestBackend;
import com.sylavik.contractorsclub.activities.ClaimFoodLodgingSelfApproveActivity;
import com.sylavik.contractorsclub.activities.ClaimLocalConveyanceSelfApproveActivity;
import com.sylavik.contractorsclub.activities.ClaimNewTravelSelfApproveActivity;
import com.sylavik.contractorsclub.activities.DealerHome;
import com.sylavik.contractorsclub.activities.ExecutiveHomeActivity;
import com.sylavik.contractorsclub.activities.PainterHomeActivity;
import com.sylavik.contractorsclub.activities.ZonalAreaSalesHome;
import com.sylavik.contractorsclub.adapters.UpCountryClaimAdapter;
import com.sylavik.contractorsclub.common.PreferenceManager;
import com.sylavik.contractorsclub.fragments.ClaimsFragment;
import com.sylavik.contractorsclub.fragments.ClaimsFragment2;
import com.sylavik.contractorsclub.fragments.DealerClaimsFragment;
import com.sylavik.contractorsclub.fragments.PainterClaimsFragment;
import com.sylavik.contractorsclub.fragments.SelfClaimFragment;
import com.sylavik.contractorsclub.models.UpCountryClaimsData;
import com.sylavik.contractorsclub.server.Store;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

import static com.sylavik.contractorsclub.painters.PainterScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/**
 * The claim lists when the server refuses a load, when the screen is made anew during a load,
 * and a claim row used again for another claim.
 */
@RunWith(RobolectricTestRunner.class)
public class ClaimListsTest {

    /**
     * Runs once before any test, so every test of the class shares one backend and seeds its own
     * members and claims before signing in.
     */
    @BeforeClass
    public static void backend() {
        TestBackend.start();
    }

    @Test
    public void aRefusedReloadLeavesNoRowToTap() {
        // Builds the chain the four claims screens read from: an area manager, an executive made
        // with that manager's id, a painter and a dealer under the executive, and one claim by the
        // painter on a project that names the dealer.
        JsonObject manager = areaManager();
        JsonObject executive = executive(Store.text(manager, "id"));
        JsonObject painter = member("3", executive, "Suresh Painter");
        JsonObject dealer = member("2", executive, "Gupta Traders");
        claim(painter, project(executive, painter, "Green Towers"), dealer, "05/03/2024", "1", "2");

        // Each user signs in before their home is started, so that home's claims tab loads under
        // that user.
        signIn(painter);
        refusedReload(tab(start(PainterHomeActivity.class), R.id.tab_claims_painter, PainterClaimsFragment.class),
                R.id.claims_recycler_painter);
        signIn(dealer);
        refusedReload(tab(start(DealerHome.class), R.id.tab_claims_dealer, DealerClaimsFragment.class),
                R.id.claims_recycler_dealer);
        signIn(executive);
        refusedReload(tab(start(ExecutiveHomeActivity.class), R.id.tab_claims, ClaimsFragment.class),
                R.id.claims_recycler);
        signIn(manager);
        // The manager reaches the claims through ZonalAreaSalesHome, which is given the
        // executive's id as its employeeId extra.
        Intent sales = new Intent(app(), ZonalAreaSalesHome.class).putExtra("employeeId", Store.text(executive, "id"));
        refusedReload(tab(start(ZonalAreaSalesHome.class, sales), R.id.tab_claims, ClaimsFragment2.class),
                R.id.claims_recycler);
    }

    /**
     * The list shows the claim; then the server refuses the token the screen holds (as when it
     * has expired), so a pull-to-refresh fails, and the list has no row left to lay out or tap.
     */
    private static void refusedReload(Fragment fragment, int listId) {
        // The list id differs per role, so the caller passes it; a wrong id makes findViewById
        // return null and the next line fail.
        ListView list = fragment.getView().findViewById(listId);
        // The one seeded claim must be listed before the refusal, so an empty list at the end can
        // only come from the failed reload.
        rows(list, 1);
        // Overwrites only the fragment's own token field by reflection, so this reload is refused
        // while the stored sign-in is left as it was; the fragment must declare a field named
        // token, or setField throws.
        ReflectionHelpers.setField(fragment, "token", "expired");
        ((SwipeRefreshLayout.OnRefreshListener) fragment).onRefresh();
        // The progress dialog is taken right after the refresh starts, and its closing marks the
        // refused reply as handled.
        Dialog wait = dialog();
        waitFor(() -> !wait.isShowing());
        // A count of 0 means the adapter was emptied and not merely left showing the earlier row.
        assertEquals(0, list.getCount());
    }

    @Test
    public void refusedClaimListsStopTheirSpinners() {
        // Signs in as a seeded executive and then overwrites the stored token, so every tab of
        // each self-approve screen starts its load with a token the server refuses.
        TestBackend.signIn(app(), "EX001", "pass123");
        PreferenceManager.getInstance().setUserToken("expired");
        for (Class<? extends FragmentActivity> screen : Arrays.asList(ClaimFoodLodgingSelfApproveActivity.class,
                ClaimLocalConveyanceSelfApproveActivity.class, ClaimNewTravelSelfApproveActivity.class)) {
            FragmentActivity tabs = start(screen);
            // Waits until no dialog shown so far is still up before any tab's spinner is read.
            waitFor(() -> ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));
            for (Fragment fragment : tabs.getSupportFragmentManager().getFragments()) {
                // Each tab's first SwipeRefreshLayout must have stopped refreshing; the fragment's
                // toString is the failure message, so a failure names the tab.
                assertFalse(fragment.toString(), find(fragment.getView(), SwipeRefreshLayout.class).isRefreshing());
            }
        }
    }

    /**
     * No screen of the app shows this list, so a bare activity holds it. Its first load is
     * answered after the screen has been made anew (as on turning the device), when the first
     * fragment's views are gone.
     */
    @Test
    public void selfClaimsAnsweredAfterTheScreenIsMadeAnewLeaveTheOldScreenAlone() {
        TestBackend.signIn(app(), "EX001", "pass123");
        PreferenceManager.getInstance().setUserToken("expired");
        // A bare FragmentActivity is set up, and the fragment is added with commitNow so that its
        // first load has started before the recreate below.
        ActivityController<FragmentActivity> host = Robolectric.buildActivity(FragmentActivity.class).setup();
        host.get().getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, new SelfClaimFragment()).commitNow();
        // recreate destroys the first activity, along with its fragment's views, and builds a new
        // one, so the reply to the first load arrives for a fragment whose views are gone.
        host.recreate();
        Dialog wait = dialog();
        // There is no assertion: the test passes when the late reply is handled without an
        // exception while the test waits for the dialog to close.
        waitFor(() -> !wait.isShowing());
    }

    @Test
    @SuppressWarnings({"rawtypes", "unchecked"})
    public void aClaimRowUsedAgainShowsTheNewStatusInTheNormalColour() {
        // statusIds and types are read with the same index, so each claim type's status view must
        // stay at the same position in both arrays.
        int[] statusIds = {R.id.text_status_value_new, R.id.text_status_value_local, R.id.text_status_value_food,
                R.id.text_status_value_lodging};
        String[] types = {"newTravel", "localConveyance", "foodExpense", "lodging"};
        for (int i = 0; i < types.length; i++) {
            // Position 0 holds a pending claim and position 1 an approved claim of the same type;
            // the click callback is left empty.
            RecyclerView.Adapter adapter = new UpCountryClaimAdapter(Arrays.asList(upCountry(types[i], "pending"),
                    upCountry(types[i], "approved")), (claim, position) -> { });
            // One holder is made with a plain FrameLayout parent and view type 0, then bound
            // twice, the way a RecyclerView reuses a row for another claim.
            RecyclerView.ViewHolder row = adapter.onCreateViewHolder(new FrameLayout(app()), 0);
            TextView status = row.itemView.findViewById(statusIds[i]);
            // The colour before any bind comes from the layout, and it is the value an approved
            // row must return to.
            int normal = status.getCurrentTextColor();
            adapter.bindViewHolder(row, 0);
            // A pending claim's status is drawn in colorPrimary.
            assertEquals(app().getResources().getColor(R.color.colorPrimary), status.getCurrentTextColor());
            adapter.bindViewHolder(row, 1);
            // Rebinding the same holder with the approved claim must put the normal colour back;
            // the type is the failure message, so a failure names the claim type.
            assertEquals(types[i], normal, status.getCurrentTextColor());
        }
    }

    private static UpCountryClaimsData upCountry(String type, String status) {
        // Builds the model through Gson from a JSON object with claim_type, status and updated_on
        // keys, so the test relies on those keys mapping onto UpCountryClaimsData.
        return new Gson().fromJson("{\"claim_type\":\"" + type + "\",\"status\":\"" + status
                + "\",\"updated_on\":\"2026-03-07 10:00:00\"}", UpCountryClaimsData.class);
    }
}
