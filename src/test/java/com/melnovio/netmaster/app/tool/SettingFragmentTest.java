/*
 * Drives the settings page inside the main screen. Five toggles start selected, stop and restart
 * their services, and keep their state when the activity is rebuilt. The other entries open the
 * device-admin hint, the rating dialog, a mail chooser, a share intent and the agreement screen.
 * setUp clears CommonHelper's ratingPending flag so that no rating dialog appears during setup.
 * start() builds a fresh WFActivity into controller and activity, which view() reads from, so it
 * must run before any view() call.
 */
package com.melnovio.netmaster.app.tool;

import android.app.AlertDialog;
import android.app.Application;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melnovio.netmaster.R;
import com.melnovio.netmaster.app.activities.WFActivity;
import com.melnovio.netmaster.app.dialog.DeviceAdminHintDialog;
import com.melnovio.netmaster.app.service.DataReportNotificationService;
import com.melnovio.netmaster.app.service.WifiFreeAPNotificationService;
import com.melnovio.netmaster.app.service.WifiNotificationService;
import com.melnovio.netmaster.app.service.deviceAdminReceiver;
import com.melnovio.netmaster.startUp.AgreementActivity;
import com.melnovio.netmaster.utils.CommonHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingFragmentTest {
    private Application app;
    private ShadowApplication shadowApp;
    /**
     * Both fields are replaced by each start(), so they always refer to the latest build.
     */
    private ActivityController<WFActivity> controller;
    private WFActivity activity;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        shadowApp = shadowOf(app);
        // Sets the static flag to false by reflection, so the rating prompt at start-up does not
        // cover the settings page.
        ReflectionHelpers.setStaticField(CommonHelper.class, "ratingPending", false);
    }

    @Test
    public void togglesKeepTheirStateAndStartOrStopTheirServices() {
        start();
        // Clears the services started during setup, so the next started and stopped services
        // reflect only the clicks that follow.
        shadowApp.clearStartedServices();
        int[] toggles = {R.id.wfsdk_notification, R.id.wfsdk_floating, R.id.wfsdk_connect, R.id.wfsdk_datareport,
                R.id.wfsdk_usage};
        for (int id : toggles) {
            assertTrue(view(id).isSelected());
        }
        // Read together with serviceToggles: services[i] belongs to the toggle at
        // serviceToggles[i].
        Class<?>[] services = {WifiNotificationService.class, WifiFreeAPNotificationService.class,
                DataReportNotificationService.class};
        int[] serviceToggles = {R.id.wfsdk_notification, R.id.wfsdk_connect, R.id.wfsdk_datareport};
        for (int i = 0; i < services.length; i++) {
            // The first click turns a toggle off and stops its service; the second turns it back
            // on and starts it again.
            view(serviceToggles[i]).performClick();
            assertEquals(services[i].getName(), shadowApp.getNextStoppedService().getComponent().getClassName());
            if (i != 1) { // free Wi-Fi alerts stay off
                view(serviceToggles[i]).performClick();
                assertEquals(services[i].getName(), shadowApp.getNextStartedService().getComponent().getClassName());
            }
        }
        // The usage and floating toggles are turned off without checking any service. The helper
        // flags then record notification on, free AP off, data report on, usage off and floating
        // off.
        view(R.id.wfsdk_usage).performClick();
        view(R.id.wfsdk_floating).performClick();
        assertTrue(CommonHelper.isShowNotification() && !CommonHelper.isShowFreeApNotification()
                && CommonHelper.isShowDataReportNotification() && !CommonHelper.isShowDataUsageNotification()
                && !CommonHelper.isShowFloating());

        controller.pause().stop().destroy();
        start();
        for (int i = 0; i < toggles.length; i++) {
            // After the rebuild only indexes 0 and 3, the notification and data-report toggles,
            // are still selected. This matches the order of the toggles array.
            assertEquals(i == 0 || i == 3, view(toggles[i]).isSelected());
        }
    }

    @Test
    public void settingsEntriesOpenTheirDialogsAndScreens() {
        start();
        // The version row shows the app version as plain text.
        assertEquals("2.0.0", ((TextView) view(R.id.version)).getText().toString());

        view(R.id.wfsdk_deviceadmin).performClick();
        ShadowLooper.idleMainLooper();
        DeviceAdminHintDialog hint = null;
        // Finds the hint among the support fragments. If it was never added, hint stays null and
        // getDialog throws.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof DeviceAdminHintDialog) hint = (DeviceAdminHintDialog) f;
        }
        AlertDialog dialog = (AlertDialog) hint.getDialog();
        assertEquals(app.getString(R.string.wfsdk_device_admin_hint), shadowOf(dialog).getMessage());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        Intent admin = shadowOf(activity).getNextStartedActivity();
        // The positive button asks the system to add a device admin, naming deviceAdminReceiver as
        // the component.
        assertEquals(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN, admin.getAction());
        assertEquals(new ComponentName(app, deviceAdminReceiver.class),
                admin.getParcelableExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN));

        // Rate us shows the dialog even when the start-up rule would not.
        view(R.id.wfsdk_rateus).performClick();
        AlertDialog rate = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(rate.isShowing());
        assertEquals("Enjoying NetMaster?", shadowOf(rate).getTitle());
        rate.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("https://play.google.com/store/apps/details?id=com.melnovio.netmaster",
                shadowOf(activity).getNextStartedActivity().getDataString());
        // Rating from settings also stores setting_rated as true in preferences named after the
        // package.
        assertTrue(app.getSharedPreferences(app.getPackageName(), 0).getBoolean("setting_rated", false));

        view(R.id.wfsdk_feedback).performClick();
        // Feedback starts a chooser; the wrapped intent is a mailto send to one fixed address,
        // with the app version in its body.
        Intent mail = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:", mail.getDataString());
        assertEquals("feedback@mailbox.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("Version: 2.0.0"));

        view(R.id.wfsdk_invite).performClick();
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The invite text ends with this app's store id and a share referrer parameter.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("id=com.melnovio.netmaster&referrer=utm_source%3Dshare"));

        view(R.id.wfsdk_agreement).performClick();
        Intent agreement = shadowOf(activity).getNextStartedActivity();
        // The intent from the agreement entry is used to build AgreementActivity; the first text
        // inside its scroll view starts with the agreement title.
        AgreementActivity shown = Robolectric.buildActivity(AgreementActivity.class, agreement).setup().get();
        ViewGroup scroll = (ViewGroup) ((ViewGroup) shown.findViewById(android.R.id.content)).getChildAt(0);
        assertTrue(((TextView) scroll.getChildAt(0)).getText().toString().startsWith("User agreement"));
    }

    private void start() {
        controller = Robolectric.buildActivity(WFActivity.class).setup();
        activity = controller.get();
        // Idling lets posted page setup finish before the tests read any views.
        ShadowLooper.idleMainLooper();
    }

    private View view(int id) {
        return activity.findViewById(id);
    }
}
