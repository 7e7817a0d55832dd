/*
 * Drives signing in, signing up, recovering and changing passwords through the app's own screens,
 * starting from the launcher intent. The helpers are also used by SignInRulesTest: password and
 * newUser supply credentials and fresh users, launch opens the app and lands on the chooser, and
 * logIn fills and submits the login form. Tests that change a password or sign up create their own
 * users, so the seed users keep working for the other tests. Results are checked in the
 * userDetails preferences, the backend's store and PreferenceManager's token.
 */
package com.sylavik.contractorsclub.homes;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.androidnetworking.AndroidNetworking;
import com.google.gson.JsonObject;
import com.sylavik.contractorsclub.R;
import com.sylavik.contractorsclub.TestBackend;
import com.sylavik.contractorsclub.activities.AreaManagerHomeActivity;
import com.sylavik.contractorsclub.activities.ExecutiveHomeActivity;
import com.sylavik.contractorsclub.activities.ForgotPassword;
import com.sylavik.contractorsclub.activities.LoginActivity;
import com.sylavik.contractorsclub.activities.LoginSignup;
import com.sylavik.contractorsclub.activities.ResetPassword;
import com.sylavik.contractorsclub.activities.SignupActivity;
import com.sylavik.contractorsclub.activities.SplashScreen;
import com.sylavik.contractorsclub.activities.ZonalManagerHomeActivity;
import com.sylavik.contractorsclub.common.PreferenceManager;
import com.sylavik.contractorsclub.server.Store;
import com.sylavik.contractorsclub.utils.Utility;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;

import static com.sylavik.contractorsclub.homes.Screens.app;
import static com.sylavik.contractorsclub.homes.Screens.started;
import static com.sylavik.contractorsclub.homes.Screens.choose;
import static com.sylavik.contractorsclub.homes.Screens.follow;
import static com.sylavik.contractorsclub.homes.Screens.popupItem;
import static com.sylavik.contractorsclub.homes.Screens.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Signing in, up and out of the app, from the launcher as the app joins its screens.
 */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    @BeforeClass
    public static void backend() {
        TestBackend.start();
    }

    private static SharedPreferences user() {
        // This is the same file Screens.signedOut clears; the checks read the signed-in user's
        // name, type, id and token from it.
        return app().getSharedPreferences("userDetails", Context.MODE_PRIVATE);
    }

    /** The seed users' passwords, and that of the users made here. */
    static String password(String userName) {
        // Every name except "ADMIN", unknown ones included, gets "pass123", the password newUser
        // stores.
        return "ADMIN".equals(userName) ? "admin123" : "pass123";
    }

    /** A user of the type (seed users stay as they are for the other tests). */
    static JsonObject newUser(String userName, String type) {
        // The fixed password and date of birth let tests log in through password() and answer the
        // forgot-password form with "02/02/1990".
        JsonObject user = new JsonObject();
        user.addProperty("userName", userName);
        user.addProperty("name", userName);
        user.addProperty("password", "pass123");
        user.addProperty("dateOfBirth", "02/02/1990");
        user.addProperty("type", type);
        // Returns what the store's insert returns; callers add further properties to that object.
        return TestBackend.store().insert("users", user);
    }

    /** Opens the app as the device's launcher does. */
    static LoginSignup launch() {
        Intent launcher = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        // Fails unless the launcher entry is SplashScreen, so the tests start the app the way a
        // device does.
        assertEquals(SplashScreen.class.getName(), launcher.getComponent().getClassName());
        // The splash screen must go on to the chooser, and follow returns that screen.
        return follow(start(SplashScreen.class, launcher), LoginSignup.class);
    }

    static LoginActivity loginScreen() {
        LoginSignup chooser = launch();
        chooser.findViewById(R.id.btn_login).performClick();
        return follow(chooser, LoginActivity.class);
    }

    static void logIn(LoginActivity login, String userName, String password) {
        ((EditText) login.findViewById(R.id.input_empid_login)).setText(userName);
        ((EditText) login.findViewById(R.id.input_password_login)).setText(password);
        login.findViewById(R.id.btn_login_proceed).performClick();
    }

    @Test
    public void logInFromTheLauncher() {
        Screens.signedOut();
        LoginSignup chooser = launch();
        // With no stored user, the chooser's layout is visible.
        assertEquals(View.VISIBLE, chooser.findViewById(R.id.activity_login_signup).getVisibility());
        assertEquals("v2.6.0", ((TextView) chooser.findViewById(R.id.tv_version)).getText().toString());
        chooser.findViewById(R.id.btn_login).performClick();
        LoginActivity login = follow(chooser, LoginActivity.class);
        // The proceed button is disabled while both fields are still empty.
        assertTrue(!login.findViewById(R.id.btn_login_proceed).isEnabled());

        logIn(login, "EX001", "pass123");

        started(login, ExecutiveHomeActivity.class);
        // The log in stores the user's name, type and id. "1" and "7" are the values the seed
        // gives EX001.
        assertEquals("EX001", user().getString("userName", ""));
        assertEquals("1", user().getString("type", ""));
        assertEquals("7", user().getString("id", ""));
    }

    @Test
    public void signUpLandsOnTheChosenHome() {
        Screens.signedOut();
        LoginSignup chooser = launch();
        chooser.findViewById(R.id.btn_signup).performClick();
        // Signing up first asks for the account type in a dialog; position 1 picks its second row.
        choose(1); // Area Manager
        SignupActivity signup = follow(chooser, SignupActivity.class);

        ((EditText) signup.findViewById(R.id.input_empid)).setText("am101");
        ((EditText) signup.findViewById(R.id.input_password1)).setText("secret1");
        ((EditText) signup.findViewById(R.id.input_password2)).setText("secret1");
        ((EditText) signup.findViewById(R.id.input_doj)).setText("04/05/1986");
        signup.findViewById(R.id.btn_signup_proceed).performClick();

        started(signup, AreaManagerHomeActivity.class);
        JsonObject stored = TestBackend.store().userByName("AM101");
        assertEquals("4", Store.text(stored, "type"));
        assertEquals("04/05/1986", Store.text(stored, "dateOfBirth"));
        // The preferences hold the backend record's id, and the token they hold is the one
        // requests use.
        assertEquals(Store.text(stored, "id"), user().getString("id", ""));
        // The home's requests go out as the new user.
        assertEquals(user().getString("token", ""), PreferenceManager.getInstance().getUserToken());
    }

    @Test
    public void retryAfterALostLogInLogsTheNewUserIn() {
        Screens.signedOut();
        LoginSignup chooser = launch();
        chooser.findViewById(R.id.btn_signup).performClick();
        choose(2); // Sales Executive
        SignupActivity signup = follow(chooser, SignupActivity.class);
        // A one-element array serves as a flag the lambda can change, because captured locals must
        // be effectively final.
        boolean[] dropped = {false};
        // The connection drops on the log in that follows the signup.
        AndroidNetworking.initialize(app(), Utility.okhttp().newBuilder().addInterceptor(chain -> {
            // Only the first request to login.php fails. The signup request and every later one
            // pass, so the account exists and only the log in after it is lost.
            if (!dropped[0] && chain.request().url().encodedPath().endsWith("login.php")) {
                dropped[0] = true;
                throw new IOException("connection lost");
            }
            return chain.proceed(chain.request());
        }).build());
        ((EditText) signup.findViewById(R.id.input_empid)).setText("ex502");
        ((EditText) signup.findViewById(R.id.input_password1)).setText("secret1");
        ((EditText) signup.findViewById(R.id.input_password2)).setText("secret1");
        ((EditText) signup.findViewById(R.id.input_doj)).setText("04/05/1986");
        signup.findViewById(R.id.btn_signup_proceed).performClick();
        // The failure surfaces as a snackbar with an action; waiting for the action's view avoids
        // tapping before it exists.
        TestBackend.waitFor(() -> signup.findViewById(R.id.snackbar_action) != null);

        // Tapping the action retries the log in, which the interceptor now lets through.
        signup.findViewById(R.id.snackbar_action).performClick();

        started(signup, ExecutiveHomeActivity.class);
        assertEquals("EX502", user().getString("userName", ""));
    }

    @Test
    public void wrongPasswordIsRefusedWithTheServersMessage() {
        Screens.signedOut();
        LoginActivity login = loginScreen();

        logIn(login, "EX002", "wrong");

        TestBackend.waitForToast("Invalid username or password.");
        // getNextStartedActivity returns null when nothing was started, so the refused log in
        // leaves the user on the login screen.
        assertEquals(null, shadowOf(login).getNextStartedActivity());
        assertEquals("", user().getString("token", ""));
    }

    @Test
    public void forgotPasswordSetsTheUsernameAsThePassword() {
        // A fresh area manager is made because this test changes its password.
        newUser("AM201", "4");
        Screens.signedOut();
        LoginActivity login = loginScreen();
        login.findViewById(R.id.forgot_password).performClick();
        choose(1); // Area Manager
        ForgotPassword forgot = follow(login, ForgotPassword.class);

        // For this account type the form shows a date-of-birth field; its value must match the one
        // newUser stored.
        assertEquals(View.VISIBLE, forgot.findViewById(R.id.forgotDob).getVisibility());
        ((EditText) forgot.findViewById(R.id.forgotUserId)).setText("AM201");
        ((EditText) forgot.findViewById(R.id.forgotDob)).setText("02/02/1990");
        forgot.findViewById(R.id.forgot_submit).performClick();

        TestBackend.waitForToast("Your username has been set as your password");
        assertTrue(forgot.isFinishing());
        // The store now holds the user name as the password.
        assertEquals("AM201", Store.text(TestBackend.store().userByName("AM201"), "password"));
    }

    @Test
    public void changePasswordSignsOut() {
        // A fresh zonal manager is made because the password is changed below.
        newUser("ZM301", "5");
        TestBackend.signIn(app(), "ZM301", "pass123");
        ZonalManagerHomeActivity home = start(ZonalManagerHomeActivity.class);
        home.findViewById(R.id.image_setting).performClick();
        popupItem("Reset Password");
        ResetPassword reset = follow(home, ResetPassword.class);

        ((EditText) reset.findViewById(R.id.currentPass)).setText("pass123");
        ((EditText) reset.findViewById(R.id.newPass)).setText("new456");
        ((EditText) reset.findViewById(R.id.confirmPass)).setText("new456");
        reset.findViewById(R.id.changePassword).performClick();

        TestBackend.waitForToast("Password changed.");
        // After the change, the app returns to the chooser with the stored user name cleared, so
        // the new password is needed at the next log in.
        started(reset, LoginSignup.class);
        assertEquals("", user().getString("userName", ""));
        assertEquals("new456", Store.text(TestBackend.store().userByName("ZM301"), "password"));
    }
}
