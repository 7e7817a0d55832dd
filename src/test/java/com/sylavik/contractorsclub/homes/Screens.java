/*
 * Adds homes-specific helpers to the shared screen helpers. It clears the stored user, finds the
 * single visible fragment, and picks a row in the latest single-choice dialog and confirms it.
 */
package com.sylavik.contractorsclub.homes;

import android.app.Dialog;
import android.content.Context;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.widget.ListView;

import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the homes tests do on the screens besides the shared ones: sign out, tell the fragment
 * shown, pick in a dialog.
 */
final class Screens extends com.sylavik.contractorsclub.Screens {

    /** Forgets the signed-in user, as a fresh install. */
    static void signedOut() {
        // commit() writes synchronously, so a screen started right after this already reads empty
        // preferences.
        app().getSharedPreferences("userDetails", Context.MODE_PRIVATE).edit().clear().commit();
    }

    /** The one fragment the screen shows. */
    static Fragment shown(FragmentActivity screen) {
        Fragment visible = null;
        for (Fragment fragment : screen.getSupportFragmentManager().getFragments()) {
            if (fragment.isVisible()) {
                // Fails as soon as a second visible fragment is found. The method returns null
                // when no fragment is visible.
                assertEquals(null, visible);
                visible = fragment;
            }
        }
        return visible;
    }

    /** Picks the row of the dialog's single-choice list and presses its positive button. */
    static void choose(int position) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        ListView list = dialog.getListView();
        // No row view is passed, and the position also serves as the item id.
        list.performItemClick(null, position, position);
        dialog.getButton(Dialog.BUTTON_POSITIVE).performClick();
        // Runs the tasks queued on the main looper, so work posted by the button's handler is done
        // before the caller checks its effects.
        shadowOf(Looper.getMainLooper()).idle();
    }

}
