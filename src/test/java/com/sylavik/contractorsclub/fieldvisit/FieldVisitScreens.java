/*
 * Static helpers that the field-visit tests build on. fix drives Robolectric's location manager
 * and permissions. photo and answer walk a screen's picture dialog through its picker and crop
 * results. map waits for a screen's map, and dealer and job seed the test backend's store with
 * records that the screens load. Tests seed with dealer and job first, call fix before the screen
 * that reads the location starts, and call photo only once that screen is showing. fix returns
 * true, so it can be repeated inside TestBackend.waitFor conditions until a screen has taken a
 * fix.
 */
package com.sylavik.contractorsclub.fieldvisit;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.content.ComponentName;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.gson.JsonObject;
import com.sylavik.contractorsclub.R;
import com.sylavik.contractorsclub.Screens;
import com.sylavik.contractorsclub.TestBackend;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import static org.robolectric.Shadows.shadowOf;

/**
 * What the field-visit screen tests share besides Screens: the device's fix, list rows, photos,
 * the map a screen draws on, and dealers with a registered location.
 */
final class FieldVisitScreens extends Screens {

    /**
     * Only static helpers live here, so the class is never instantiated.
     */
    private FieldVisitScreens() {
    }

    /** Location granted and on, the device at the point (the last known fix, and to listeners). */
    static boolean fix(double latitude, double longitude) {
        // Camera is granted along with fine location, so the camera path of photo needs no
        // separate grant in any test that has called fix.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.CAMERA);
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setLocationEnabled(true);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // The fix is stamped with the current wall clock and elapsed-realtime clock, so each
        // call's fix is newer than the one given before.
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        // simulateLocation makes this the last known GPS fix and also delivers it to listeners
        // already registered, so a screen or service that is listening gets it at once.
        shadowOf(manager).simulateLocation(location);
        // This always returns true, so callers can write fix(...) && condition inside waitFor and
        // re-send the fix on every poll until something has consumed it.
        return true;
    }

    /** Answers the picker the screen started last with the image file (as a gallery or a camera would). */
    static void answer(Activity screen, Intent data) {
        // Each call takes the oldest start-for-result not yet answered, so successive calls answer
        // the picker first and then the crop, in the order the screen started them.
        ShadowActivity.IntentForResult started = shadowOf(screen).getNextStartedActivityForResult();
        // The result is given against the same intent that was started, so the screen receives it
        // under its own request code.
        shadowOf(screen).receiveResult(started.intent, Activity.RESULT_OK, data);
    }

    /** A photo taken through the screen's camera/gallery dialog and cropped, as the screen shows it. */
    static void photo(Activity screen, boolean camera) throws IOException {
        freshFileProvider();
        if (camera) {
            // Registers an activity that answers ACTION_IMAGE_CAPTURE in the default category, so
            // the screen's camera intent resolves to an app; the gallery path needs no such entry.
            ComponentName app = new ComponentName("camera", "camera.Capture");
            IntentFilter filter = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            shadowOf(screen.getPackageManager()).addActivityIfNotPresent(app);
            shadowOf(screen.getPackageManager()).addIntentFilterForActivity(app, filter);
        }
        // The capture button opens the camera/gallery choice dialog, and the next line picks one
        // of its two entries from the latest dialog.
        screen.findViewById(R.id.button_capture).performClick();
        ShadowDialog.getLatestDialog().findViewById(camera ? R.id.txtCamera : R.id.txtGallery).performClick();
        // The picture is a copy of a drawable from the app's sources, written to a temp file; the
        // relative path only resolves when tests run from the module directory.
        File picked = File.createTempFile("picked", ".png");
        Files.copy(Paths.get("src/main/res/drawable/ic_map.png"), picked.toPath(), StandardCopyOption.REPLACE_EXISTING);
        // The first result answers the picker: the gallery returns the file's Uri as data, while
        // the camera returns an empty intent.
        answer(screen, camera ? new Intent() : new Intent().setData(Uri.fromFile(picked)));
        // The second result answers the crop step and names the same file as its output, which the
        // screen then shows as the photo.
        answer(screen, new Intent().putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(picked)));
    }

    static GoogleMap map(FragmentActivity activity) {
        // A one-element array lets the callback lambda store the map it is handed.
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> map[0] = m);
        // getMapAsync delivers the map later, so this polls until the callback has run and only
        // then returns a non-null map.
        TestBackend.waitFor(() -> map[0] != null);
        return map[0];
    }

    /** A dealer of the executive (id), its location registered with the signage. */
    static String dealer(String executiveId, String name, double latitude, double longitude, String signage) {
        // The dealer is stored as a record in "users", tied to its executive through employeeId.
        JsonObject dealer = new JsonObject();
        dealer.addProperty("type", "2");
        dealer.addProperty("name", name);
        dealer.addProperty("employeeId", executiveId);
        // insert gives the object an "id", which is read back on the next line; the dealer code is
        // that id with a DLR prefix, so id 14 would give DLR14.
        TestBackend.store().insert("users", dealer);
        String code = "DLR" + dealer.get("id").getAsString();
        dealer.addProperty("userName", code);
        JsonObject location = new JsonObject();
        location.addProperty("dealerCode", code);
        location.addProperty("name", name);
        location.addProperty("signage", signage);
        // Coordinates are stored as strings, in the same form as the job records below.
        location.addProperty("latitude", String.valueOf(latitude));
        location.addProperty("longitude", String.valueOf(longitude));
        location.addProperty("address", "1, Market Road");
        location.addProperty("pincode", "560001");
        location.addProperty("contact_number", "9876543210");
        // The location record carries the same dealer code, which is what ties the signage and
        // coordinates to the dealer created above.
        TestBackend.store().insert("dealerLocations", location);
        return code;
    }

    /** A task of today for the user at the dealer's place; its job id. */
    static String job(String userName, String dealerCode, String dealerName, double latitude, double longitude) {
        JsonObject job = new JsonObject();
        job.addProperty("userName", userName);
        job.addProperty("dealer_name", dealerName);
        job.addProperty("dealerCode", dealerCode);
        job.addProperty("dealer_type", "dealer");
        // Today's date in dd/MM/yyyy with an English locale, so the digits never depend on the
        // default locale; this is what makes it a task of today.
        job.addProperty("field_date", new SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH).format(new Date()));
        job.addProperty("status", "pending");
        job.addProperty("latitude", String.valueOf(latitude));
        job.addProperty("longitude", String.valueOf(longitude));
        job.addProperty("address", "1, Market Road");
        job.addProperty("pincode", "560001");
        job.addProperty("contact_number", "9876543210");
        // insert assigns the id, which is then copied to job_id on this object and returned; tests
        // pass it on as the job_id of trips.
        TestBackend.store().insert("fieldJobs", job);
        job.addProperty("job_id", job.get("id").getAsString());
        return job.get("id").getAsString();
    }

    /** The street address and pin code of any fix. */
    @Implements(Geocoder.class)
    public static class OneAddressGeocoder {
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            Address address = new Address(Locale.ENGLISH);
            address.setAddressLine(0, "12, MG Road, Bengaluru");
            address.setPostalCode("560001");
            return Collections.singletonList(address);
        }
    }
}
