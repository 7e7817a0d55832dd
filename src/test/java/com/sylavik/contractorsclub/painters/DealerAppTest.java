/*
 * Drives the dealer's home screen and the painter's and dealer's account tabs against the test
 * backend, checking both what the screens show and the backend records afterwards. Before each
 * test, dealerWithClaims seeds an executive, a painter, a dealer and a project with two claims by
 * the painter that name the dealer, the later one already approved by the executive. The claim
 * records are kept in fields, and the tests read them back through Store.text after the app has
 * acted. List rows open DealerClaimDetails or DealerPainterDetails, and each approval or rejection
 * passes through a confirm dialog and a toast before the record is checked.
 */
package com.sylavik.contractorsclub.painters;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.sylavik.contractorsclub.R;
import com.sylavik.contractorsclub.TestBackend;
import com.sylavik.contractorsclub.activities.DealerClaimDetails;
import com.sylavik.contractorsclub.activities.DealerHome;
import com.sylavik.contractorsclub.activities.DealerPainterDetails;
import com.sylavik.contractorsclub.activities.LoginSignup;
import com.sylavik.contractorsclub.activities.PainterHomeActivity;
import com.sylavik.contractorsclub.activities.ResetPassword;
import com.sylavik.contractorsclub.common.PreferenceManager;
import com.sylavik.contractorsclub.fragments.DealerAccountFragment;
import com.sylavik.contractorsclub.fragments.DealerClaimsFragment;
import com.sylavik.contractorsclub.fragments.DealerPaintersFragment;
import com.sylavik.contractorsclub.fragments.PainterAccountFragment;
import com.sylavik.contractorsclub.server.Store;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static com.sylavik.contractorsclub.painters.PainterScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The dealer's app: its painters and their claims, its own claims, deciding a claim; and the
 * painter's and dealer's account tabs.
 */
@RunWith(RobolectricTestRunner.class)
public class DealerAppTest {

    JsonObject painter;
    JsonObject dealer;
    /**
     * The two claim records, earlier and later, held so the tests can read the decision fields the
     * backend writes into them.
     */
    JsonObject first;
    JsonObject second;

    @BeforeClass
    public static void backend() {
        TestBackend.start();
    }

    @Before
    public void dealerWithClaims() {
        JsonObject executive = executive("4");
        painter = member("3", executive, "Suresh Painter");
        dealer = member("2", executive, "Gupta Traders");
        JsonObject project = project(executive, painter, "Green Towers");
        first = claim(painter, project, dealer, "05/03/2024", "1", "2");
        second = claim(painter, project, dealer, "06/03/2024", "8", "1");
        // Marking only the later claim as approved by the executive gives one approved and one
        // pending claim, the split the dealer's lists count.
        second.addProperty("isApprovedByEmployee", "1");
    }

    @Test
    public void dealerSeesItsPaintersTheirClaimsAndItsOwnClaimsWithTotals() {
        signIn(dealer);
        DealerHome home = start(DealerHome.class);
        DealerPaintersFragment painters = tab(home, R.id.tab_painters_dealer, DealerPaintersFragment.class);
        ListView list = painters.getView().findViewById(R.id.painter_recycler_dealer);
        // The painter row reads as its fields joined by "|": the name, the user name, then total
        // 2, approved 1 and pending 1 from the two seeded claims.
        assertEquals("Suresh Painter|" + Store.text(painter, "userName") + "|Total claims|2|Approved|1|Pending|1",
                rows(list, 1).get(0));
        clickRow(list, 0);
        DealerPainterDetails details = follow(home, DealerPainterDetails.class);
        assertEquals(Store.text(painter, "mobile"), text(details, R.id.dealerPainterMobile));
        List<String> claims = rows(list(details, R.id.claims_details_recycler_dealer), 2);
        // The painter's claims list the later-dated claim first, with the executive's approval and
        // its points.
        assertTrue(claims.get(0), claims.get(0).endsWith("Green Towers|Date|06/03/2024|Executive|Approved|Points|55"));

        DealerClaimsFragment own = tab(home, R.id.tab_claims_dealer, DealerClaimsFragment.class);
        rows(own.getView().findViewById(R.id.claims_recycler_dealer), 2);
        View totals = own.getView();
        // The dealer's own totals read 2 claims, 1 approved and 1 pending, the same split as the
        // painter row.
        assertEquals("2|1|1", text(totals, R.id.totalClaim2) + "|" + text(totals, R.id.approvedClaim2) + "|"
                + text(totals, R.id.pendingClaim2));
    }

    @Test
    public void dealerApprovesOneClaimAndRejectsAnother() {
        signIn(dealer);
        DealerHome home = start(DealerHome.class);
        DealerClaimsFragment claims = tab(home, R.id.tab_claims_dealer, DealerClaimsFragment.class);
        ListView list = claims.getView().findViewById(R.id.claims_recycler_dealer);
        rows(list, 2);
        // Row 1 is the earlier claim, because the later one is listed first; the dealer has not
        // decided it yet, so it reads No.
        clickRow(list, 1);
        DealerClaimDetails details = follow(home, DealerClaimDetails.class);
        assertEquals("Green Towers|No", text(details, R.id.dealerClaimProjectNameValue) + "|"
                + text(details, R.id.dealerClaimDealerApprovedValue));
        // The earlier claim's one item: a pack size of 1 times a quantity of 2 gives 2.0L, and 2
        // packs at 10 points each give 20.0 points.
        assertEquals("PU Sealer|Pack size (L)|1|Quantity|2|Total (L)|2.0L|Points per pack|10|Points|20.0",
                rows(list(details, R.id.dealer_claim_item_recycler), 1).get(0));
        details.findViewById(R.id.approveDealerClaimButton).performClick();
        // press answers the confirm dialog with its positive button; the toast then shows the
        // server accepted the approval, and the details screen finishes.
        press(DialogInterface.BUTTON_POSITIVE);
        TestBackend.waitForToast("Claim approved.");
        assertTrue(details.isFinishing());
        // The backend stores a dealer approval as "1" in the claim record.
        assertEquals("1", Store.text(first, "isApprovedByDealer"));

        DealerPaintersFragment painters = tab(home, R.id.tab_painters_dealer, DealerPaintersFragment.class);
        ListView painterList = painters.getView().findViewById(R.id.painter_recycler_dealer);
        rows(painterList, 1);
        clickRow(painterList, 0);
        DealerPainterDetails painterClaims = follow(home, DealerPainterDetails.class);
        ListView rows = list(painterClaims, R.id.claims_details_recycler_dealer);
        rows(rows, 2);
        // The second decision goes through the painter's claims instead, where row 0 is the later
        // claim.
        clickRow(rows, 0);
        details = follow(painterClaims, DealerClaimDetails.class);
        assertEquals("Green Towers", text(details, R.id.dealerClaimProjectNameValue));
        details.findViewById(R.id.rejectDealerClaimButton).performClick();
        press(DialogInterface.BUTTON_POSITIVE);
        TestBackend.waitForToast("Claim rejected.");
        // A dealer rejection is stored as "2".
        assertEquals("2", Store.text(second, "isApprovedByDealer"));

        // A new home is started so that the claims list loads again and shows the decisions just
        // made.
        home = start(DealerHome.class);
        list = tab(home, R.id.tab_claims_dealer, DealerClaimsFragment.class).getView().findViewById(R.id.claims_recycler_dealer);
        rows(list, 2);
        clickRow(list, 1);
        details = follow(home, DealerClaimDetails.class);
        assertEquals("Approved", text(details, R.id.dealerClaimDealerApprovedValue));
        // The approved claim now reads Approved, and its approve button is hidden.
        assertEquals(View.GONE, details.findViewById(R.id.approveDealerClaimButton).getVisibility());
    }

    @Test
    public void accountTabsResetThePasswordAndLogOut() {
        // Each row gives the user, their home, the account tab id and the fragment class, so the
        // same steps run for the painter and for the dealer.
        Object[][] apps = {
                {painter, PainterHomeActivity.class, R.id.tab_account_painter, PainterAccountFragment.class},
                {dealer, DealerHome.class, R.id.tab_account_dealer, DealerAccountFragment.class},
        };
        for (Object[] app : apps) {
            signIn((JsonObject) app[0]);
            @SuppressWarnings("unchecked")
            AppCompatActivity home = start((Class<AppCompatActivity>) app[1]);
            @SuppressWarnings("unchecked")
            View account = tab(home, (Integer) app[2], (Class<android.support.v4.app.Fragment>) app[3]).getView();
            account.findViewById(R.id.btn_reset_zonal).performClick();
            // started returns the intent the home started, and here it only has to be
            // ResetPassword.
            started(home, ResetPassword.class);
            account.findViewById(R.id.btn_logout_zonal).performClick();
            Intent login = started(home, LoginSignup.class);
            // Logging out opens LoginSignup in a new task that clears the old one, so the back
            // button cannot return to the signed-in home; the flags must match exactly.
            assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK, login.getFlags());
            assertTrue(home.isFinishing());
            // After logout the userDetails preferences are empty and the token is an empty string,
            // so the next loop pass signs its user in from nothing.
            assertTrue(app().getSharedPreferences("userDetails", Context.MODE_PRIVATE).getAll().isEmpty());
            assertEquals("", PreferenceManager.getInstance().getUserToken());
        }
    }
}
