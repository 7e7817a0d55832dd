/*
 * Holds one server per loaded copy of this class, started lazily by start and published to the app
 * through two system properties. waitFor is the loop the screen helpers build on: it idles the
 * paused main looper, tests a condition, and sleeps briefly between tries so that a reply arriving
 * on another thread can post back. signIn fetches a token over plain HTTP and writes it where a
 * successful sign-in would, both into the userDetails preferences and into PreferenceManager.
 */
package com.sylavik.contractorsclub;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;

import com.sylavik.contractorsclub.common.PreferenceManager;
import com.sylavik.contractorsclub.server.BackendServer;
import com.sylavik.contractorsclub.server.Store;

import org.json.JSONObject;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.util.function.BooleanSupplier;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import static org.robolectric.Shadows.shadowOf;

/**
 * The backend stand-in, started before any app class reads ApiUtil: once per Robolectric sandbox,
 * since each sandbox (one per graphics mode or shadow set) loads the app's classes, ApiUtil and
 * this class anew, so a test talks to the server its ApiUtil points at through start(). Also the
 * waits a screen test needs: Android's main looper is paused, so a test waits for the reply and
 * idles the looper until the screen shows what it waits for.
 */
public final class TestBackend {

    /**
     * Null until the first start; being static, it gives every test in this class loader the one
     * server and its store.
     */
    private static BackendServer server;

    private TestBackend() {
    }

    /** Starts the stand-in (once) and points the app at it; call from @BeforeClass. */
    public static synchronized BackendServer start() {
        // Together with synchronized, this check makes the server start only once even if two
        // threads call start at the same moment.
        if (server == null) {
            try {
                // Port 0 is passed, and both URLs below come from baseUrl rather than a fixed
                // address, so they follow whatever port the server reports.
                server = BackendServer.start(0);
            } catch (IOException e) {
                // A failed start is rethrown unchecked so @BeforeClass fails the whole class;
                // server stays null, so a later call tries again.
                throw new IllegalStateException(e);
            }
            // The directions URL is the same base with directions/json appended, so route requests
            // reach this server too.
            System.setProperty("contractorsclub.api.url", server.baseUrl());
            System.setProperty("contractorsclub.directions.url", server.baseUrl() + "directions/json");
        }
        return server;
    }

    public static Store store() {
        // It goes through start, so a caller still gets the store when no @BeforeClass started the
        // server.
        return start().store();
    }

    /** Idles the main looper until the condition holds, waiting for replies; fails after 15 s. */
    public static void waitFor(BooleanSupplier condition) {
        // The deadline is 15000 ms from now; the condition is tested before the timeout, so a
        // condition that holds just after the deadline still passes.
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            // idle runs only what is already due and does not move the clock on.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for the screen");
            }
            try {
                // The 20 ms pause gives network threads time to finish and post their result
                // before the next idle.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Waits until the latest toast reads the text. */
    public static void waitForToast(String text) {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * Signs the user in against the stand-in and stores what LoginActivity stores on success,
     * for tests of screens that start behind the sign-in.
     */
    public static JSONObject signIn(Context context, String userName, String password) {
        start();
        try {
            // Posts userName and password as JSON to login.php; a reply code other than "10" fails
            // the test with the whole reply.
            JSONObject body = new JSONObject().put("userName", userName).put("password", password);
            Request request = new Request.Builder().url(server.baseUrl() + "login.php")
                    .post(RequestBody.create(MediaType.parse("application/json"), body.toString())).build();
            try (Response response = new OkHttpClient().newCall(request).execute()) {
                JSONObject reply = new JSONObject(response.body().string());
                if (!"10".equals(reply.getString("code"))) {
                    throw new AssertionError(reply.toString());
                }
                SharedPreferences.Editor editor = context.getSharedPreferences("userDetails", Context.MODE_PRIVATE).edit();
                // Cleared first so values from an earlier signIn, such as another user's id, do
                // not linger.
                editor.clear();
                editor.putString("token", reply.getString("token"));
                editor.putString("userName", userName);
                editor.putString("password", password);
                editor.putString("type", reply.getString("type"));
                editor.putString("id", reply.getString("id"));
                // commit, not apply, so the values are written before the call returns and before
                // the screen under test reads them.
                editor.commit();
                // initInstance runs ahead of getInstance, and the same token, id, name and type
                // are set there too.
                PreferenceManager.initInstance(context);
                PreferenceManager.getInstance().setUserToken(reply.getString("token"));
                PreferenceManager.getInstance().setUserId(reply.getString("id"));
                PreferenceManager.getInstance().setUserName(userName);
                PreferenceManager.getInstance().setUserType(reply.getString("type"));
                return reply;
            }
        } catch (Exception e) {
            // Any failure, including network and JSON errors, becomes an AssertionError so the
            // calling test fails at once.
            throw new AssertionError(e);
        }
    }
}
