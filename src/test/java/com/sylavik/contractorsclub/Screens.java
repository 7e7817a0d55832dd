/*
 * Static helpers for the screen tests, which run on the main looper that Robolectric keeps paused.
 * Every action is followed by settle or a TestBackend.waitFor loop, so that posted work and server
 * replies land before the test reads the views. start builds an activity, and started and follow
 * pick up the intent an activity fired. tab waits for a fragment to become visible. rows, texts
 * and find read the view tree, and popupItem searches every window root for the menu.
 */
package com.sylavik.contractorsclub;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

/**
 * What the screen tests do on any screen: start it, follow the screen it starts, open tabs, click
 * rows and popup menu items, read rows and texts.
 */
public class Screens {

    protected Screens() {
    }

    public static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Runs what is due on the main looper, letting a little time pass for layout and posts. */
    public static void settle() {
        // idleFor moves the paused clock on by 50 ms and runs whatever falls due in that time,
        // delayed posts included.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    public static <T extends Activity> T start(Class<T> screen, Intent intent) {
        // setup drives the activity through create, start, resume and visible, so its views exist
        // and are attached before the test touches them.
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        settle();
        return activity;
    }

    public static <T extends Activity> T start(Class<T> screen) {
        return start(screen, new Intent(app(), screen));
    }

    /**
     * Waits until the screen the activity started last is the expected one and gives its intent;
     * the screens it started before (a picker, a crop) may still be queued behind it.
     */
    public static Intent started(Activity from, Class<? extends Activity> expected) {
        // peek does not consume the intent, so an intent that is not yet the expected screen stays
        // queued while the loop keeps checking.
        TestBackend.waitFor(() -> {
            Intent last = shadowOf(from).peekNextStartedActivity();
            return last != null && last.getComponent() != null
                    && expected.getName().equals(last.getComponent().getClassName());
        });
        // This consumes the matched intent, so a later started call sees the one queued behind it.
        return shadowOf(from).getNextStartedActivity();
    }

    /** Starts the screen the activity started, with the intent it used; fails on another. */
    public static <T extends Activity> T follow(Activity from, Class<T> expected) {
        // The expected class both selects the intent and builds the activity, so when another
        // screen was started the test fails on waitFor's 15-second timeout and nothing opens.
        return start(expected, started(from, expected));
    }

    /**
     * The app's file provider keeps the folders it first saw for good, and Robolectric gives each
     * test new app folders: a test that shares a photo through it starts it afresh.
     */
    public static void freshFileProvider() {
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
    }

    /** Clicks the list's row at the position. */
    public static void clickRow(ListView list, int position) {
        // The row view is built fresh from the adapter rather than taken from the screen, and the
        // position is also passed as the row id.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        settle();
    }

    /** Clicks the recycler list's row at the position once the list shows it. */
    public static void clickRow(RecyclerView list, int position) {
        // A recycler binds only the rows it has laid out, so the holder is null until a layout
        // pass reaches the position.
        TestBackend.waitFor(() -> list.findViewHolderForAdapterPosition(position) != null);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        settle();
    }

    /** Clicks the home's tab and gives the fragment it shows once it is visible. */
    public static <T extends Fragment> T tab(FragmentActivity home, int tabId, Class<T> type) {
        home.findViewById(tabId).performClick();
        // The match is captured in a list because the lambda cannot assign a local variable.
        List<T> shown = new ArrayList<>();
        TestBackend.waitFor(() -> {
            // Settling inside the loop lets fragment transactions and their layout run between
            // checks.
            settle();
            for (Fragment fragment : home.getSupportFragmentManager().getFragments()) {
                if (type.isInstance(fragment) && fragment.isVisible()) {
                    shown.add(type.cast(fragment));
                    return true;
                }
            }
            return false;
        });
        // waitFor returns only once a visible fragment was added, so index 0 is always present
        // here.
        return shown.get(0);
    }

    /** Waits until the list shows the number of rows and gives their texts as "text|text". */
    public static List<String> rows(ListView list, int count) {
        TestBackend.waitFor(() -> {
            settle();
            // It waits on the adapter's count, not on rows drawn on screen, and then builds each
            // row's view from the adapter to read it.
            return list.getAdapter().getCount() == count;
        });
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            rows.add(texts(list.getAdapter().getView(i, null, list)));
        }
        return rows;
    }

    /** Clicks the item of the popup menu that is showing. */
    public static void popupItem(String title) {
        // A popup sits in its own window, so every root view WindowManagerGlobal tracks is
        // searched, from the end of its list back, trying the last added window first.
        List<View> roots = ReflectionHelpers.getField(WindowManagerGlobal.getInstance(), "mViews");
        for (int r = roots.size() - 1; r >= 0; r--) {
            ListView list = find(roots.get(r), ListView.class);
            if (list == null) {
                continue;
            }
            ListAdapter adapter = list.getAdapter();
            for (int i = 0; i < adapter.getCount(); i++) {
                // Items are compared by their String.valueOf text, so a menu item matches on the
                // text it prints as.
                if (title.equals(String.valueOf(adapter.getItem(i)))) {
                    list.performItemClick(adapter.getView(i, null, list), i, adapter.getItemId(i));
                    settle();
                    return;
                }
            }
        }
        throw new AssertionError("no popup item " + title);
    }

    /** The texts the view shows, as "text|text" (hidden views left out). */
    public static String texts(View view) {
        // A hidden view drops its whole subtree; the parent also skips empty texts, so a row reads
        // e.g. "Name|City" with no empty segments.
        if (view.getVisibility() != View.VISIBLE) {
            return "";
        }
        // Buttons and edit fields are TextViews too, so they are read the same way, by their
        // current text.
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        }
        StringBuilder all = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                String text = texts(((ViewGroup) view).getChildAt(i));
                if (!text.isEmpty()) {
                    all.append(all.length() > 0 ? "|" : "").append(text);
                }
            }
        }
        return all.toString();
    }

    /** The first view of the type in the tree, or null. */
    @SuppressWarnings("unchecked")
    public static <T extends View> T find(View root, Class<T> type) {
        // The search is depth-first with the root before its children, so the first match in
        // layout order wins.
        if (type.isInstance(root)) {
            return (T) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
