/*
 * Robolectric tests of expense claims filed against an approved travel request. Each test makes
 * the request through TravelScreens and signs the claimant in with camera permission. It then
 * opens a form from the claim submission menu, picks the request in the form's spinner and fills
 * the form. Bill photos come from a gallery pick or a camera capture whose result the test returns
 * itself, then go through the crop step that TravelScreens.answerCrop answers. Saving finishes the
 * form once the backend accepts it, and the stored claim row is then checked field by field.
 */
package com.sylavik.contractorsclub.travel;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.sylavik.contractorsclub.R;
import com.sylavik.contractorsclub.Screens;
import com.sylavik.contractorsclub.TestBackend;
import com.sylavik.contractorsclub.activities.ClaimSubmissionActivity;
import com.sylavik.contractorsclub.activities.FoodAndLodgingActivity;
import com.sylavik.contractorsclub.activities.FoodExpenseActivity;
import com.sylavik.contractorsclub.activities.LocalConveyanceActivity;
import com.sylavik.contractorsclub.activities.LodgingActivity;
import com.sylavik.contractorsclub.server.Store;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Claims against an approved travel request, from the claim submission menu: local conveyance with
 * a bill photo, and food & lodging itemised or as own arrangement.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ExpenseClaimTest {

    /**
     * Runs once, so all tests share one backend and its store.
     */
    @BeforeClass
    public static void startBackend() {
        TestBackend.start();
    }

    @Test
    public void localConveyanceIsClaimedWithACroppedBillFromTheGallery() {
        // The returned request id is what the spinner shows after the TRAID prefix.
        String travelId = TravelScreens.approvedTravel("EX002", "6", "Nagpur");
        LocalConveyanceActivity form = openFromSubmission("EX002", 0, LocalConveyanceActivity.class);
        Spinner requests = form.findViewById(R.id.spinner_travel_request);
        // The spinner only gets an adapter once the requests have loaded, so selection waits for
        // it.
        TestBackend.waitFor(() -> requests.getAdapter() != null);
        TravelScreens.select(requests, "TRAID" + travelId);
        ((EditText) form.findViewById(R.id.edit_start)).setText("Railway Station");
        ((EditText) form.findViewById(R.id.edit_destination)).setText("Depot");
        ((EditText) form.findViewById(R.id.edit_amount)).setText("180");

        // The capture button opens a chooser dialog, and its gallery entry must start an
        // ACTION_PICK for a result.
        form.findViewById(R.id.button_capture).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.txtGallery).performClick();
        Intent gallery = shadowOf(form).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, gallery.getAction());
        // A real image file is written to the cache dir and handed back as a file Uri, the way a
        // gallery answers a pick.
        File picked = TravelScreens.picture(new File(form.getCacheDir(), "picked.png"));
        shadowOf(form).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        // The pick then goes through the crop step, after which the bill preview must hold a
        // drawable.
        TravelScreens.answerCrop(form);
        assertNotNull(((ImageView) form.findViewById(R.id.bill_image)).getDrawable());
        form.findViewById(R.id.text_save).performClick();

        TestBackend.waitFor(form::isFinishing);
        JsonObject claim = TestBackend.store().first("upcountryClaims",
                c -> "localConveyance".equals(Store.text(c, "claim_type")) && travelId.equals(Store.text(c, "travelRequestId")));
        assertEquals("EX002", Store.text(claim, "userName"));
        assertEquals("Railway Station", Store.text(claim, "travel_from"));
        assertEquals("Depot", Store.text(claim, "travel_to"));
        // travel_mode is never typed in this test, yet the stored value must be "Bus".
        assertEquals("Bus", Store.text(claim, "travel_mode"));
        assertEquals("180", Store.text(claim, "amount"));
        // The bill is stored as a path containing /files/, showing the image was uploaded with the
        // claim.
        assertTrue(Store.text(claim, "file").contains("/files/"));
    }

    @Test
    public void foodAndLodgingIsClaimedItemisedWithACameraBill() {
        String travelId = TravelScreens.approvedTravel("EX003", "5", "Pune");
        FoodAndLodgingActivity form = openFoodAndLodging("EX003", travelId);
        ((EditText) form.findViewById(R.id.edit_hotel_name)).setText("Hotel Sagar");
        ((EditText) form.findViewById(R.id.edit_hotel_amount)).setText("1200");
        ((EditText) form.findViewById(R.id.edit_hotel_bill)).setText("H12");
        ((EditText) form.findViewById(R.id.edit_lunch_amount)).setText("150");
        // The total follows the typed amounts: hotel 1200 plus lunch 150 gives 1350; the bill
        // number "H12" is not an amount.
        assertEquals("1350", ((TextView) form.findViewById(R.id.text_total_amount)).getText().toString());

        // Done before the capture, so the file provider can hand the camera a Uri for a file under
        // the external pictures dir.
        cameraFilesUnderExternalStorage(form);
        form.findViewById(R.id.button_capture_hotel).performClick();
        AlertDialog chooser = (AlertDialog) ShadowDialog.getLatestDialog();
        // Chooser item 0 is the camera, as the action checked next confirms.
        chooser.getListView().performItemClick(null, 0, 0);
        Intent camera = shadowOf(form).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The form has already created the output file; an image is written into the last file
        // listed, and RESULT_OK comes back with no data because the photo is in that file.
        File[] taken = form.getExternalFilesDir(Environment.DIRECTORY_PICTURES).listFiles();
        TravelScreens.picture(taken[taken.length - 1]);
        shadowOf(form).receiveResult(camera, Activity.RESULT_OK, null);
        TravelScreens.answerCrop(form);
        assertNotNull(((ImageView) form.findViewById(R.id.image_stay)).getDrawable());
        form.findViewById(R.id.text_save).performClick();

        TestBackend.waitFor(form::isFinishing);
        JsonObject claim = TestBackend.store().first("foodLodgingClaims",
                c -> travelId.equals(Store.text(c, "travelRequestId")));
        // An itemised claim is stored with own_arrangement "2"; the lunch bill stays empty because
        // only the hotel got a photo.
        assertEquals("2", Store.text(claim, "own_arrangement"));
        assertEquals("Hotel Sagar", Store.text(claim, "lodging_name"));
        assertEquals(TravelScreens.day(1), Store.text(claim, "expense_date"));
        assertEquals("1350", Store.text(claim, "today_amount"));
        assertEquals("150", Store.text(claim, "lunch_amount"));
        assertEquals("H12", Store.text(claim, "lodging_bill_no"));
        assertTrue(Store.text(claim, "lodging_bill").contains("/files/"));
        assertEquals("", Store.text(claim, "lunch_bill"));
    }

    @Test
    public void aGalleryPickWithoutAFilePathIsIgnored() {
        FoodAndLodgingActivity form = openFromSubmission("EX003", 1, FoodAndLodgingActivity.class);
        form.findViewById(R.id.button_capture_lunch).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        Intent gallery = shadowOf(form).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, gallery.getAction());
        // Rebuilds the file provider before a cache file is shared through it.
        Screens.freshFileProvider();
        // The pick answers with a content Uri from the FileProvider instead of a file Uri; the
        // form is expected to ignore it and leave the lunch image empty.
        Uri shared = FileProvider.getUriForFile(form, form.getPackageName(),
                TravelScreens.picture(new File(form.getCacheDir(), "shared.png")));
        shadowOf(form).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(shared));
        Screens.settle();
        assertNull(((ImageView) form.findViewById(R.id.image_lunch)).getDrawable());
    }

    @Test
    public void ownArrangementClaimsTheFlatRateOfTheCityClass() {
        String travelId = TravelScreens.approvedTravel("EX003", "2", "Delhi");
        FoodAndLodgingActivity form = openFoodAndLodging("EX003", travelId);
        // Own arrangement hides the itemised fields and sets the total to 1200 for this request;
        // it is stored with own_arrangement "1".
        form.findViewById(R.id.btn_own).performClick();
        assertEquals(View.GONE, form.findViewById(R.id.layout_edit).getVisibility());
        assertEquals("1200", ((TextView) form.findViewById(R.id.text_total_amount)).getText().toString());
        form.findViewById(R.id.text_save).performClick();

        TestBackend.waitFor(form::isFinishing);
        JsonObject claim = TestBackend.store().first("foodLodgingClaims",
                c -> travelId.equals(Store.text(c, "travelRequestId")));
        assertEquals("1", Store.text(claim, "own_arrangement"));
        assertEquals("1200", Store.text(claim, "today_amount"));
        assertEquals(TravelScreens.day(1), Store.text(claim, "expense_date"));
    }

    @Test
    public void itemisedTotalMustBeSomeAndWithinTheAllowedCost() {
        String travelId = TravelScreens.approvedTravel("EX003", "8", "Nashik");
        FoodAndLodgingActivity form = openFoodAndLodging("EX003", travelId);
        ((EditText) form.findViewById(R.id.edit_hotel_name)).setText("Hotel Panchavati");
        ((EditText) form.findViewById(R.id.edit_hotel_amount)).setText("0");
        // A hotel amount of 0 makes the total 0, which is refused with "Enter any bill amount".
        form.findViewById(R.id.text_save).performClick();
        assertEquals("Enter any bill amount", ShadowToast.getTextOfLatestToast());

        ((EditText) form.findViewById(R.id.edit_hotel_amount)).setText("1400");
        ((EditText) form.findViewById(R.id.edit_dinner_amount)).setText("101");
        // 1400 plus 101 is 1501, one above the allowed 1500 quoted in the toast, so saving is
        // refused again.
        form.findViewById(R.id.text_save).performClick();
        assertEquals("Please enter amount below of your allowed cost  1500", ShadowToast.getTextOfLatestToast());
        // After queued work runs, the form is still open and no claim exists for this request.
        Screens.settle();
        assertFalse(form.isFinishing());
        assertNull(TestBackend.store().first("foodLodgingClaims", c -> travelId.equals(Store.text(c, "travelRequestId"))));
    }

    @Test
    public void aCancelledCameraLeavesTheBillCroppedBefore() {
        String travelId = TravelScreens.approvedTravel("EX002", "6", "Nagpur");
        LocalConveyanceActivity local = openFromSubmission("EX002", 0, LocalConveyanceActivity.class);
        Spinner requests = local.findViewById(R.id.spinner_travel_request);
        TestBackend.waitFor(() -> requests.getAdapter() != null);
        TravelScreens.select(requests, "TRAID" + travelId);
        // The local conveyance form is filled against the request; the lodging and food forms are
        // started directly in the same EX002 session.
        fill(local, R.id.edit_start, "Bus Depot", R.id.edit_destination, "Mill", R.id.edit_amount, "60");
        LodgingActivity lodging = Screens.start(LodgingActivity.class);
        fill(lodging, R.id.edit_hotel_name, "Hotel Kamal", R.id.edit_hotel_address, "Station Road", R.id.edit_amount, "900",
                R.id.edit_from_dateTime, TravelScreens.day(0), R.id.edit_to_dateTime, TravelScreens.day(1));
        FoodExpenseActivity food = Screens.start(FoodExpenseActivity.class);
        fill(food, R.id.edit_hotel_name, "Hotel Kamal", R.id.edit_date, TravelScreens.day(0), R.id.edit_amount, "250");
        cameraFilesUnderExternalStorage(local);
        // An activity is registered for ACTION_IMAGE_CAPTURE, so the camera intent resolves in
        // Robolectric's package manager.
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "camera";
        camera.activityInfo.name = "camera.Camera";
        shadowOf(local.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);

        // Each form gets a cropped gallery bill and then a camera capture that is cancelled; after
        // saving, every stored file must still end with cropped.png, so the cancel left the
        // earlier bill in place.
        for (Activity form : new Activity[] {local, lodging, food}) {
            form.findViewById(R.id.button_capture).performClick();
            ShadowDialog.getLatestDialog().findViewById(R.id.txtGallery).performClick();
            File picked = TravelScreens.picture(new File(form.getCacheDir(), "picked.png"));
            shadowOf(form).receiveResult(shadowOf(form).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                    new Intent().setData(Uri.fromFile(picked)));
            TravelScreens.answerCrop(form);
            form.findViewById(R.id.button_capture).performClick();
            ShadowDialog.getLatestDialog().findViewById(R.id.txtCamera).performClick();
            Intent taking = shadowOf(form).getNextStartedActivityForResult().intent;
            assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, taking.getAction());
            shadowOf(form).receiveResult(taking, Activity.RESULT_CANCELED, null);
            form.findViewById(R.id.text_save).performClick();
            TestBackend.waitFor(form::isFinishing);
        }
        // The local conveyance claim is found by its request id, the lodging and food claims by
        // the hotel name; all three are in upcountryClaims.
        List<JsonObject> claims = TestBackend.store().find("upcountryClaims",
                c -> travelId.equals(Store.text(c, "travelRequestId")) || "Hotel Kamal".equals(Store.text(c, "hotel_name")));
        assertEquals(3, claims.size());
        for (JsonObject claim : claims) {
            // The file path is used as the failure message, so a wrong file is shown.
            assertTrue(Store.text(claim, "file"), Store.text(claim, "file").endsWith("cropped.png"));
        }
    }

    /**
     * Arguments alternate an Integer view id and the String to type; a wrong type throws
     * ClassCastException, and an odd count throws ArrayIndexOutOfBoundsException.
     */
    private static void fill(Activity form, Object... idsAndTexts) {
        for (int i = 0; i < idsAndTexts.length; i += 2) {
            ((EditText) form.findViewById((Integer) idsAndTexts[i])).setText((String) idsAndTexts[i + 1]);
        }
    }

    private static <T extends Activity> T openFromSubmission(String userName, int row, Class<T> form) {
        TestBackend.signIn(RuntimeEnvironment.getApplication(), userName, "pass123");
        // Grants CAMERA to the app before the menu opens, so the capture paths run without a
        // permission prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        ClaimSubmissionActivity menu = Screens.start(ClaimSubmissionActivity.class);
        // Row 0 opens the local conveyance form and row 1 the food and lodging form.
        Screens.clickRow((RecyclerView) menu.findViewById(R.id.claim_submission_view), row);
        return Screens.follow(menu, form);
    }

    /** The food & lodging form with the travel request picked and its second day as the date. */
    private static FoodAndLodgingActivity openFoodAndLodging(String userName, String travelId) {
        FoodAndLodgingActivity form = openFromSubmission(userName, 1, FoodAndLodgingActivity.class);
        Spinner requests = form.findViewById(R.id.spinner_travel_request);
        TestBackend.waitFor(() -> requests.getAdapter() != null);
        TravelScreens.select(requests, "TRAID" + travelId);
        // Clicking the date field shows a picker fragment tagged startDatePicker, whose bounds
        // must run from day(0) to day(5).
        form.findViewById(R.id.edit_date).performClick();
        TestBackend.waitFor(() -> form.getFragmentManager().findFragmentByTag("startDatePicker") != null);
        DatePickerDialog picker = (DatePickerDialog) form.getFragmentManager().findFragmentByTag("startDatePicker");
        assertEquals(TravelScreens.day(0), new SimpleDateFormat("dd/MM/yyyy").format(picker.getMinDate().getTime()));
        assertEquals(TravelScreens.day(5), new SimpleDateFormat("dd/MM/yyyy").format(picker.getMaxDate().getTime()));
        // Tomorrow is picked, which is day(1), the expense date the callers assert.
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, 1);
        TravelScreens.pickDate(form, "startDatePicker", day);
        return form;
    }

    /**
     * On a device the app's external files are under external storage, which the app's file
     * provider shares; Robolectric keeps them apart and the provider keeps the roots it first saw.
     */
    private static void cameraFilesUnderExternalStorage(Activity activity) {
        File dir = activity.getExternalFilesDir(null);
        // Walks up from the app's external files dir to the ancestor named external-files; if
        // there were none, getParentFile would reach null and getName would throw.
        while (!dir.getName().equals("external-files")) {
            dir = dir.getParentFile();
        }
        // Makes that ancestor the external storage root, then rebuilds the file provider so it
        // reads the roots again.
        ShadowEnvironment.setExternalStorageDirectory(dir.toPath());
        Screens.freshFileProvider();
    }
}
