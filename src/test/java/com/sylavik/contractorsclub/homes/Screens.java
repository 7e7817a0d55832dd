package com.sylavik.contractorsclub.homes;

import android.app.Dialog;
import android.content.Context;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.widget.ListView;

import com.sylavik.contractorsclub.TestBackend;

import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the homes tests do on the screens: follow the screen an activity starts, pick in its
 * dialogs and popup menus, read lists.
 */
final class Screens extends com.sylavik.contractorsclub.Screens {

    /** Forgets the signed-in user, as a fresh install. */
    static void signedOut() {
        app().getSharedPreferences("userDetails", Context.MODE_PRIVATE).edit().clear().commit();
    }

    /** The one fragment the screen shows. */
    static Fragment shown(FragmentActivity screen) {
        Fragment visible = null;
        for (Fragment fragment : screen.getSupportFragmentManager().getFragments()) {
            if (fragment.isVisible()) {
                assertEquals(null, visible);
                visible = fragment;
            }
        }
        return visible;
    }

    /** Clicks the tab and waits until the screen shows the fragment. */
    static void tab(FragmentActivity screen, int tab, Class<? extends Fragment> fragment) {
        screen.findViewById(tab).performClick();
        TestBackend.waitFor(() -> fragment.isInstance(shown(screen)));
    }

    /** Picks the row of the dialog's single-choice list and presses its positive button. */
    static void choose(int position) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        ListView list = dialog.getListView();
        list.performItemClick(null, position, position);
        dialog.getButton(Dialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The texts of each row the list shows, as "text|text". */
    static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            rows.add(texts(list.getAdapter().getView(i, null, list)));
        }
        return rows;
    }

}
