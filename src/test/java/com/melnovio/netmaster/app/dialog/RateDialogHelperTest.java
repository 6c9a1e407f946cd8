package com.melnovio.netmaster.app.dialog;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;

import com.melnovio.netmaster.app.activities.WFActivity;
import com.melnovio.netmaster.utils.CommonHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RateDialogHelperTest {

    @Test
    public void mainScreenAsksForARatingAfterABoostUntilRated() {
        Application app = RuntimeEnvironment.getApplication();
        CommonHelper.markRatingPending(); // as a finished boost or network check does
        ActivityController<WFActivity> main = Robolectric.buildActivity(WFActivity.class).setup();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Enjoying NetMaster?", shadowOf(dialog).getTitle().toString());

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        Intent store = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=" + app.getPackageName(), store.getDataString());
        main.pause().resume();
        assertFalse(ShadowAlertDialog.getLatestDialog().isShowing());
    }
}
