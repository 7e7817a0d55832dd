/*
 * Drives FieldVisitListActivity against the test server, signed in as different users. Each test
 * seeds a dealer through FieldVisitScreens, opens the add-task dialog, picks the dealer through
 * the searchable spinner's dialog, and then checks the task list and the start button. The
 * server's store is shared by the tests in this class, so each test signs in as its own user and
 * reads only that user's jobs. The last test builds FieldAddOthers straight from an intent and
 * needs no sign-in.
 */
package com.sylavik.contractorsclub.fieldvisit;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.sylavik.contractorsclub.R;
import com.sylavik.contractorsclub.TestBackend;
import com.sylavik.contractorsclub.activities.FieldAddOthers;
import com.sylavik.contractorsclub.activities.FieldVisitListActivity;
import com.sylavik.contractorsclub.activities.FieldVisitStartActivity;
import com.sylavik.contractorsclub.models.OtherDealerData;
import com.toptoche.searchablespinnerlibrary.SearchableSpinner;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * The day's tasks: a dealer picked through the searchable spinner becomes a task and the tasks
 * are started from the start screen; the admin may not add one.
 */
@RunWith(RobolectricTestRunner.class)
public class FieldVisitListTest {

    /**
     * The server is started before any activity is built, so the app reads its URL.
     */
    @BeforeClass
    public static void startBackend() {
        TestBackend.start();
    }

    @Test
    public void dealerPickedFromTheSearchIsAddedToTheDaysTasks() {
        TestBackend.signIn(RuntimeEnvironment.getApplication(), "EX001", "pass123");
        FieldVisitScreens.dealer("7", "Sri Balaji Paints", 12.98, 77.60, "Available Lit");
        FieldVisitListActivity list = Robolectric.setupActivity(FieldVisitListActivity.class);
        list.findViewById(R.id.image_setting).performClick();
        TestBackend.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        AlertDialog choose = (AlertDialog) ShadowDialog.getLatestDialog();
        // The add button stays disabled until a dealer is picked, which relies on the spinner
        // reporting no selection at first.
        assertFalse(choose.getButton(DialogInterface.BUTTON_POSITIVE).isEnabled());

        choose.findViewById(R.id.spinner_dealer).performClick();
        // The spinner's search opens as the newest alert dialog, whose view holds the search field
        // at index 0 and the result list at index 1.
        ViewGroup search = (ViewGroup) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
        ((EditText) search.getChildAt(0)).setText("balaji");
        ((ListView) search.getChildAt(1)).performItemClick(null, 0, 0);
        // Typing filters the list down to the matching dealer, so the click at position 0 picks
        // it; the button is enabled later, on the looper.
        TestBackend.waitFor(() -> choose.getButton(DialogInterface.BUTTON_POSITIVE).isEnabled());
        choose.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The toast confirms that the server accepted the task before the list is read.
        TestBackend.waitForToast("Successfully added");
        RecyclerView tasks = list.findViewById(R.id.view_field_visit);
        // The list reloads after the add, so the test waits for an adapter with at least one row.
        TestBackend.waitFor(() -> tasks.getAdapter() != null && tasks.getAdapter().getItemCount() > 0);
        FieldVisitScreens.clickRow(tasks, 0);
        assertEquals("Sri Balaji Paints", ((TextView) tasks.findViewHolderForAdapterPosition(0)
                .itemView.findViewById(R.id.start_to_dest)).getText().toString());
        list.findViewById(R.id.button_start_task).performClick();
        // Once a task exists and is selected, the start button opens the start screen.
        assertEquals(FieldVisitStartActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());

        // Signing in again replaces the stored user, so the next screen sees the admin type and
        // refuses the add with a toast.
        TestBackend.signIn(RuntimeEnvironment.getApplication(), "ADMIN", "admin123");
        FieldVisitListActivity admin = Robolectric.setupActivity(FieldVisitListActivity.class);
        admin.findViewById(R.id.image_setting).performClick();
        assertEquals("Admin can't do the filed visit ", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aReopenedChoiceAddsTheDealerItShowsAndAnEmptyReloadLeavesNoTaskToStart() {
        TestBackend.signIn(RuntimeEnvironment.getApplication(), "AM003", "pass123");
        FieldVisitScreens.dealer("6", "Vinayaka Colours", 12.99, 77.61, "Unavailable");
        FieldVisitListActivity list = Robolectric.setupActivity(FieldVisitListActivity.class);
        list.findViewById(R.id.image_setting).performClick();
        TestBackend.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        AlertDialog first = (AlertDialog) ShadowDialog.getLatestDialog();
        // The first dialog is changed through button_other and then cancelled; the test then
        // checks that a dialog opened afresh still adds the dealer picked from its spinner.
        first.findViewById(R.id.button_other).performClick();
        first.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        list.findViewById(R.id.image_setting).performClick();
        // Waiting for a dialog other than first avoids reading the cancelled one.
        TestBackend.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog() != first);
        AlertDialog choose = (AlertDialog) ShadowDialog.getLatestDialog();
        choose.findViewById(R.id.spinner_dealer).performClick();
        ViewGroup search = (ViewGroup) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
        ((EditText) search.getChildAt(0)).setText("vinayaka");
        ((ListView) search.getChildAt(1)).performItemClick(null, 0, 0);
        TestBackend.waitFor(() -> choose.getButton(DialogInterface.BUTTON_POSITIVE).isEnabled());
        choose.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestBackend.waitForToast("Successfully added");
        TestBackend.waitFor(() -> list.findViewById(R.id.view_field_visit).getVisibility() == View.VISIBLE);

        // This user's jobs are marked completed directly in the store, so the reload has no
        // pending task to show.
        TestBackend.store().find("fieldJobs", j -> j.get("userName").getAsString().equals("AM003"))
                .forEach(j -> j.addProperty("status", "completed"));
        list.onRefresh();
        // After onRefresh the list shows its no-data text, and pressing start then opens no
        // screen.
        TestBackend.waitFor(() -> list.findViewById(R.id.txt_no_data).getVisibility() == View.VISIBLE);
        list.findViewById(R.id.button_start_task).performClick();
        assertNull(shadowOf(list).getNextStartedActivity());
    }

    @Test
    public void otherDealersPassedInAreOffered() {
        // One dealer is passed under "list_code". The cast is to the library type, but getAdapter
        // dispatches to the view's own override, so the count shows what the screen offers before
        // any pick.
        ArrayList<OtherDealerData> dealers = new ArrayList<>(Arrays.asList(new OtherDealerData("OTH1", "City Hospital")));
        FieldAddOthers screen = Robolectric.buildActivity(FieldAddOthers.class, new Intent(RuntimeEnvironment.getApplication(),
                FieldAddOthers.class).putParcelableArrayListExtra("list_code", dealers)).setup().get();
        assertEquals(1, ((SearchableSpinner) screen.findViewById(R.id.spinner)).getAdapter().getCount());
    }
}
