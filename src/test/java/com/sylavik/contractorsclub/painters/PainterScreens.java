/*
 * Seeds TestBackend's store for the painters tests and gives them screen helpers. Users are
 * inserted straight into the store. project() and claim() instead post through api() as the owning
 * user, with a freshly issued token, and return the record the store then holds, so callers can
 * read its id or set its properties. The screen helpers read views and the latest dialog, and
 * waitFor settles the main looper between looks. offline() and online() swap the networking
 * queue's client to drop chosen requests, counting each one in REFUSED.
 */
package com.sylavik.contractorsclub.painters;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.androidnetworking.internal.ANRequestQueue;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sylavik.contractorsclub.Screens;
import com.sylavik.contractorsclub.TestBackend;
import com.sylavik.contractorsclub.server.Store;

import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import static org.junit.Assert.assertEquals;

/**
 * What the painters tests set up on the stand-in and do on the screens.
 */
final class PainterScreens extends Screens {

    /**
     * Shared by every test in the run, so names such as "Executive 7" never repeat and each test's
     * lists stay its own.
     */
    private static final AtomicInteger NEXT = new AtomicInteger(1);

    private PainterScreens() {
    }

    static Store store() {
        return TestBackend.store();
    }

    // ------------------------------------------------------------------ what the server keeps

    /** A new sales executive under the area manager, so each test has lists of its own. */
    static JsonObject executive(String areaManagerId) {
        // Type "1" users are named as executives. The area manager id ties them to that area's
        // lists.
        JsonObject user = user("1", "Executive " + NEXT.getAndIncrement(), "pass123");
        user.addProperty("areaManagerId", areaManagerId);
        return user;
    }

    static JsonObject areaManager() {
        JsonObject user = user("4", "Area Manager " + NEXT.getAndIncrement(), "pass123");
        // Every area manager goes under zonal manager "2".
        user.addProperty("zonalManagerId", "2");
        return user;
    }

    /** A painter (type 3) or dealer (type 2) as register.php keeps them, signed in before. */
    static JsonObject member(String type, JsonObject executive, String name) {
        // The mobile number is also the password, so signIn() logs a member in with it.
        String mobile = mobile();
        JsonObject user = user(type, name, mobile);
        user.addProperty("mobile", mobile);
        user.addProperty("employeeId", Store.text(executive, "id"));
        user.addProperty("category", "1");
        user.addProperty("isLoggedIn", "1");
        return user;
    }

    private static JsonObject user(String type, String name, String password) {
        JsonObject user = new JsonObject();
        user.addProperty("type", type);
        user.addProperty("name", name);
        user.addProperty("password", password);
        // The user is inserted first so the store assigns an id, and the user name is then built
        // from that id.
        user = store().insert("users", user);
        // Painters get "PNT", dealers "DLR" and other types "USR". Id 7 for a painter gives
        // "PNT0007"; ids longer than four digits stay whole, so 12345 gives "PNT12345".
        String prefix = "3".equals(type) ? "PNT" : "2".equals(type) ? "DLR" : "USR";
        user.addProperty("userName", prefix + String.format("%04d", Integer.parseInt(Store.text(user, "id"))));
        return user;
    }

    static String mobile() {
        // Adds nanoTime modulo 900000000 to 9000000000. Even a negative remainder leaves ten
        // digits, between 8100000001 and 9899999999, and the number changes with the clock.
        return String.valueOf(9000000000L + System.nanoTime() % 900000000L);
    }

    static JsonObject project(JsonObject executive, JsonObject painter, String name) {
        JsonObject body = new JsonObject();
        body.addProperty("employeeId", Store.text(executive, "id"));
        body.addProperty("projectName", name);
        body.addProperty("address1", "12 MG Road");
        body.addProperty("address2", "Near Park");
        body.addProperty("area", "Indiranagar");
        body.addProperty("city", "Bengaluru");
        body.addProperty("pincode", "560038");
        body.addProperty("painterId", Store.text(painter, "id"));
        body.addProperty("projectDate", "01/02/2024");
        // Posted as the executive, so projects.php files the project under that user. The reply
        // holds only projectId, so the stored record is looked up by it.
        JsonObject reply = api(executive, "POST", "projects.php", body);
        return store().first("projects", p -> Store.text(p, "id").equals(Store.text(reply, "projectId")));
    }

    /** A claim the painter sends; items are product id and quantity pairs. */
    static JsonObject claim(JsonObject painter, JsonObject project, JsonObject dealer, String date, String... items) {
        JsonObject body = new JsonObject();
        body.addProperty("projectId", Store.text(project, "id"));
        body.addProperty("painterId", Store.text(painter, "id"));
        body.addProperty("dealerId", Store.text(dealer, "id"));
        body.addProperty("date", date);
        com.google.gson.JsonArray list = new com.google.gson.JsonArray();
        // The items alternate product id and quantity; an odd count throws on items[i + 1].
        for (int i = 0; i < items.length; i += 2) {
            JsonObject item = new JsonObject();
            item.addProperty("itemId", items[i]);
            item.addProperty("quantity", items[i + 1]);
            String productId = items[i];
            JsonObject product = store().first("products", r -> Store.text(r, "id").equals(productId));
            // The pack comes from the product's packSizeId, and total is quantity times pack
            // quantity in litres, so quantity "2" with a pack of 10 gives "20.0L".
            JsonObject pack = store().first("packSizes", r -> Store.text(r, "id").equals(Store.text(product, "packSizeId")));
            item.addProperty("packSizeId", Store.text(pack, "id"));
            item.addProperty("total", Float.parseFloat(items[i + 1]) * Float.parseFloat(Store.text(pack, "quantity")) + "L");
            item.addProperty("qrCode", "null");
            list.add(item);
        }
        body.add("items", list);
        JsonObject reply = api(painter, "POST", "claims.php", body);
        // Any reply code other than "10" fails the test, with the reply as the message.
        assertEquals(reply.toString(), "10", Store.text(reply, "code"));
        return store().first("pointClaims", c -> Store.text(c, "id").equals(Store.text(reply, "claimId")));
    }

    /** A request to the stand-in as the user. */
    static JsonObject api(JsonObject user, String method, String path, JsonObject body) {
        // A token is issued for every call, so any user can act without signing in through the
        // app.
        String token = store().issueToken(user);
        Request.Builder request = new Request.Builder()
                .url(TestBackend.start().baseUrl() + path)
                .header("Authorization", "Bearer " + token);
        // A null body sends the method with no content.
        RequestBody content = body == null ? null
                : RequestBody.create(MediaType.parse("application/json"), body.toString());
        request.method(method, content);
        try (Response response = new OkHttpClient().newCall(request.build()).execute()) {
            // Any failure, whether a connection error, a missing body or JSON that is not an
            // object, becomes an AssertionError. The calling test therefore fails at the seeding
            // step.
            return JsonParser.parseString(response.body().string()).getAsJsonObject();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    static void signIn(JsonObject user) {
        TestBackend.signIn(app(), Store.text(user, "userName"), Store.text(user, "password"));
    }

    // ----------------------------------------------------------------------------- screens

    /** Like TestBackend.waitFor, with time passing on the main looper between looks. */
    static void waitFor(BooleanSupplier condition) {
        // settle() runs before each check, so tasks posted to the main looper run between looks.
        TestBackend.waitFor(() -> {
            settle();
            return condition.getAsBoolean();
        });
    }

    static ListView list(Activity activity, int id) {
        return activity.findViewById(id);
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** The message of the latest alert dialog. */
    static String message() {
        return ((TextView) dialog().findViewById(android.R.id.message)).getText().toString();
    }

    /** Presses the latest alert dialog's button (Dialog.BUTTON_POSITIVE, ...). */
    static void press(int button) {
        Dialog dialog = dialog();
        // Support and framework AlertDialogs declare getButton on different classes. Any other
        // dialog type throws ClassCastException.
        View view = dialog instanceof android.support.v7.app.AlertDialog
                ? ((android.support.v7.app.AlertDialog) dialog).getButton(button)
                : ((android.app.AlertDialog) dialog).getButton(button);
        view.performClick();
        settle();
    }

    /** Requests refused, as with no connection, while offline. */
    static final AtomicInteger REFUSED = new AtomicInteger();

    /** Requests whose URL holds the text fail as with no connection, until online(). */
    static void offline(String url) {
        // Installed on ANRequestQueue, so it only affects requests sent through that queue. api()
        // uses its own OkHttpClient and is never refused.
        ANRequestQueue.setClient(new OkHttpClient.Builder().addInterceptor(chain -> {
            if (chain.request().url().toString().contains(url)) {
                REFUSED.incrementAndGet();
                throw new IOException("offline");
            }
            return chain.proceed(chain.request());
        }).build());
    }

    static void online() {
        // Clears the client offline() set; PainterAppTest calls this after every test.
        ANRequestQueue.setClient(null);
    }

    /** Presses Retry on the snackbar the screen shows. */
    static void retry(Activity screen) {
        // The snackbar and its action appear only once the failure reaches the screen, so the
        // helper waits for the view before clicking it.
        waitFor(() -> screen.findViewById(android.support.design.R.id.snackbar_action) != null);
        screen.findViewById(android.support.design.R.id.snackbar_action).performClick();
        settle();
    }
}
