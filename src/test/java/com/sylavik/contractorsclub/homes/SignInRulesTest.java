/*
 * Checks the rules that signing in and out must keep, using the shared backend and SignInTest's
 * helpers. A signup with mismatched passwords must be refused before any user is stored. Each
 * account type must reach its own home both from a log in and from the stored user on the next
 * launch. Logging out of any home must clear both the stored preferences and the token. Maps built
 * in insertion order drive the per-user loops.
 */
package com.sylavik.contractorsclub.homes;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.design.widget.TextInputLayout;
import android.view.View;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.sylavik.contractorsclub.R;
import com.sylavik.contractorsclub.TestBackend;
import com.sylavik.contractorsclub.activities.AdminHomeActivity;
import com.sylavik.contractorsclub.activities.AreaManagerHomeActivity;
import com.sylavik.contractorsclub.activities.DealerHome;
import com.sylavik.contractorsclub.activities.ExecutiveHomeActivity;
import com.sylavik.contractorsclub.activities.LoginActivity;
import com.sylavik.contractorsclub.activities.LoginSignup;
import com.sylavik.contractorsclub.activities.PainterHomeActivity;
import com.sylavik.contractorsclub.activities.ResetPassword;
import com.sylavik.contractorsclub.activities.SignupActivity;
import com.sylavik.contractorsclub.activities.ZonalManagerHomeActivity;
import com.sylavik.contractorsclub.common.PreferenceManager;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.LinkedHashMap;
import java.util.Map;

import static com.sylavik.contractorsclub.homes.Screens.app;
import static com.sylavik.contractorsclub.homes.Screens.started;
import static com.sylavik.contractorsclub.homes.Screens.popupItem;
import static com.sylavik.contractorsclub.homes.Screens.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The rules signing in and out rest on: matching signup passwords, each type's home (from the log
 * in and on the next start, from the stored user), and logout forgetting the user.
 */
@RunWith(RobolectricTestRunner.class)
public class SignInRulesTest {

    @BeforeClass
    public static void backend() {
        TestBackend.start();
    }

    @Test
    public void mismatchedSignupPasswordsAreRefused() {
        // Starts signup directly with the "type" extra, so no type is chosen in the chooser's
        // dialog.
        SignupActivity signup = start(SignupActivity.class, new Intent(app(), SignupActivity.class).putExtra("type", "1"));
        ((EditText) signup.findViewById(R.id.input_empid)).setText("EX501");
        ((EditText) signup.findViewById(R.id.input_password1)).setText("secret1");
        ((EditText) signup.findViewById(R.id.input_password2)).setText("secret2");
        ((EditText) signup.findViewById(R.id.input_doj)).setText("04/05/1986");

        signup.findViewById(R.id.btn_signup_proceed).performClick();

        // The error appears on the second password's layout. String.valueOf turns a missing error
        // into "null", so the comparison fails instead of throwing.
        assertEquals("Both passwords do not match.",
                String.valueOf(((TextInputLayout) signup.findViewById(R.id.input_layout_password2)).getError()));
        // The refused signup must leave no user stored under the typed name.
        assertNull(TestBackend.store().userByName("EX501"));
    }

    @Test
    public void eachTypeLandsOnItsHomeAtLogInAndNextStart() {
        // The dealer and painter are made here and both given isLoggedIn "2". After the loop,
        // their routes are checked for firstTime "2".
        JsonObject dealer = SignInTest.newUser("DLR0901", "2");
        dealer.addProperty("isLoggedIn", "2");
        JsonObject painter = SignInTest.newUser("PNT0902", "3");
        painter.addProperty("isLoggedIn", "2");
        // LinkedHashMap keeps the order the users were added, so logins run in a fixed sequence.
        // Each log in replaces the stored user of the one before without signing out.
        Map<String, Class<? extends Activity>> homes = new LinkedHashMap<>();
        homes.put("DLR0901", DealerHome.class);
        homes.put("PNT0902", PainterHomeActivity.class);
        homes.put("AM002", AreaManagerHomeActivity.class);
        homes.put("ZM002", ZonalManagerHomeActivity.class);
        homes.put("ADMIN", AdminHomeActivity.class);
        Map<String, Intent> routes = new LinkedHashMap<>();
        Screens.signedOut();
        SignInTest.launch(); // the chooser, which a successful log in closes
        for (Map.Entry<String, Class<? extends Activity>> home : homes.entrySet()) {
            LoginActivity login = start(LoginActivity.class);
            SignInTest.logIn(login, home.getKey(), SignInTest.password(home.getKey()));
            // Each log in's intent is kept, both to read its extras and to replay the painter's
            // route afterwards.
            routes.put(home.getKey(), started(login, home.getValue()));
            // The next start signs the stored user in to the same home, the chooser hidden.
            LoginSignup chooser = SignInTest.launch();
            assertEquals(View.GONE, chooser.findViewById(R.id.activity_login_signup).getVisibility());
            started(chooser, home.getValue());
        }

        assertEquals("2", routes.get("DLR0901").getStringExtra("firstTime"));
        assertEquals("2", routes.get("PNT0902").getStringExtra("firstTime"));
        // A painter who has not changed the given password is sent to change it.
        started(start(PainterHomeActivity.class, routes.get("PNT0902")), ResetPassword.class);
    }

    @Test
    public void logoutForgetsTheUserInEveryHome() {
        Map<String, Class<? extends Activity>> homes = new LinkedHashMap<>();
        homes.put("EX004", ExecutiveHomeActivity.class);
        homes.put("AM003", AreaManagerHomeActivity.class);
        homes.put("ZM002", ZonalManagerHomeActivity.class);
        homes.put("ADMIN", AdminHomeActivity.class);
        for (Map.Entry<String, Class<? extends Activity>> home : homes.entrySet()) {
            // Signs in through the backend and starts the home directly, bypassing the login
            // screen.
            TestBackend.signIn(app(), home.getKey(), SignInTest.password(home.getKey()));
            Activity screen = start(home.getValue());
            // The settings image opens the popup whose "Log Out" item is picked next.
            screen.findViewById(R.id.image_setting).performClick();

            popupItem("Log Out");

            started(screen, LoginSignup.class);
            assertTrue(screen.isFinishing());
            // Every entry of userDetails must be gone, not just the user name, and
            // PreferenceManager's token must be empty too.
            assertTrue(app().getSharedPreferences("userDetails", Context.MODE_PRIVATE).getAll().isEmpty());
            assertEquals("", PreferenceManager.getInstance().getUserToken());
        }
    }
}
