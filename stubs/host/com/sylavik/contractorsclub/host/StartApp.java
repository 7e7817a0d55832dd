/*
 * Host stand-in (stubs/host): Robolectric is the app's host on this machine. This starts the
 * backend stand-in, opens the app's launcher (the manifest's MAIN/LAUNCHER activity), follows
 * it to the screen it opens, prints that screen's texts and saves it as target/start-screen.png;
 * given a user name and password, it then logs in there and shows the home the same way
 * (target/start-home.png). Not a test: it lives in a test source root only for the test class
 * path, and its name is not one the test run picks up.
 * Run: mvn -q test-compile exec:java -Dexec.classpathScope=test
 *          -Dexec.mainClass=com.sylavik.contractorsclub.host.StartApp
 *          [-Dstart.user=USER -Dstart.password=PASSWORD]
 */
package com.sylavik.contractorsclub.host;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.sylavik.contractorsclub.R;
import com.sylavik.contractorsclub.TestBackend;
import com.sylavik.contractorsclub.server.BackendServer;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    private static final String USER = "start.user";
    private static final String PASSWORD = "start.password";

    public static void main(String[] args) throws IOException {
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        BackendServer backend = BackendServer.start(0);
        System.setProperty("contractorsclub.api.url", backend.baseUrl());
        System.out.println("Backend stand-in at " + backend.baseUrl());
        Result result = new JUnitCore().run(StartApp.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        backend.stop();
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void openTheLauncher() throws IOException {
        Context app = RuntimeEnvironment.getApplication();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity splash = Robolectric.buildActivity(intentClass(launcher), launcher).setup().get();
        Activity screen = show(splash, "start-screen.png");
        String user = System.getProperty(USER);
        if (user == null) {
            return;
        }
        screen.findViewById(R.id.btn_login).performClick();
        Activity login = show(screen, null);
        ((EditText) login.findViewById(R.id.input_empid_login)).setText(user);
        ((EditText) login.findViewById(R.id.input_password_login)).setText(System.getProperty(PASSWORD));
        login.findViewById(R.id.btn_login_proceed).performClick();
        TestBackend.waitFor(() -> shadowOf(login).peekNextStartedActivity() != null
                || ShadowToast.getLatestToast() != null);
        if (shadowOf(login).peekNextStartedActivity() == null) {
            System.out.println("Not signed in: " + ShadowToast.getTextOfLatestToast());
            return;
        }
        show(login, "start-home.png");
    }

    /** Starts the screen the activity started, prints its texts and saves it as the PNG. */
    private static Activity show(Activity from, String png) throws IOException {
        Intent next = shadowOf(from).getNextStartedActivity();
        Activity screen = Robolectric.buildActivity(intentClass(next), next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        if (png == null) {
            return screen;
        }
        System.out.println("Screen: " + screen.getClass().getSimpleName());
        View decor = screen.getWindow().getDecorView();
        printTexts(decor);
        File file = new File(System.getProperty("user.dir"), "target/" + png);
        file.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + file);
        return screen;
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> intentClass(Intent intent) {
        try {
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void printTexts(View view) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0
                && view.getGlobalVisibleRect(new Rect())) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
