/*
 * Marks a rating as pending and checks three things. The main screen shows the rating dialog
 * during setup. The positive button opens the store page for this app's package. Once the user has
 * rated, a later resume does not show the dialog again.
 */
package com.melnovio.netmaster.app.dialog;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;

import com.melnovio.netmaster.app.activities.WFActivity;
import com.melnovio.netmaster.utils.CommonHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RateDialogHelperTest {

    @Test
    public void mainScreenAsksForARatingAfterABoostUntilRated() {
        Application app = RuntimeEnvironment.getApplication();
        CommonHelper.markRatingPending(); // as a finished boost or network check does
        ActivityController<WFActivity> main = Robolectric.buildActivity(WFActivity.class).setup();
        // The latest dialog is the one shown while the main screen was being set up.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Enjoying NetMaster?", shadowOf(dialog).getTitle().toString());

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // The store link is built from the app's own package name.
        assertEquals("https://play.google.com/store/apps/details?id=" + app.getPackageName(),
                shadowOf(app).getNextStartedActivity().getDataString());
        // Pausing and resuming goes through the point where a pending rating would bring the
        // dialog back; after rating, it stays hidden.
        main.pause().resume();
        assertFalse(ShadowAlertDialog.getLatestDialog().isShowing());
    }
}
