/*
 * Uses the system properties "screen" and "seconds" to choose what to capture and for how long.
 * Some screens first get a device state, such as a data connection, permissions or usage access.
 * It launches WFActivity and reaches the screen through one matching ENTRIES row. It lets the
 * looper run, renders the decor view to a bitmap and prints the texts and flags.
 */
package com.melnovio.netmaster;

import android.Manifest;
import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Process;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melnovio.netmaster.app.activities.WFActivity;
import com.melnovio.netmaster.app.config.RemoteConfig;
import com.melnovio.netmaster.app.traffic.NetStatsService;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Iterator;

import local.LocalServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (see README): starts the app as the launcher does, optionally opens a screen through
 * its entry on the main screen, runs the main looper, then writes target/screen-NAME.png and prints the
 * visible texts. Not part of the plain test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class StartScreen {
    // screen name -> the view the user taps on the Tool page, or the tab index for the pages.
    private static final String[][] ENTRIES = {
            {"boost", "boost_container"}, {"check_score", "check_score_btn"},
            {"network_check", "check_container"}, {"security_check", "security_container"},
            {"speed_test", "speed_test"}, {"signal", "signal_container"}, {"devices", "device_container"},
            {"daily_traffic", "wfsdk_daily_traffic_list_header"}, {"wifi", "1"}, {"settings", "2"}};

    /** Runs before Robolectric creates the application, as the hosts are up before the app starts on a device. */
    @BeforeClass
    public static void startServer() throws Exception {
        LocalServer.start(18765);
    }

    @Test
    public void run() throws Exception {
        // "main" matches no ENTRIES row, so it captures the launcher screen itself.
        String screen = System.getProperty("screen", "main");
        // The default of 3 seconds becomes 30 looper steps below.
        long seconds = Long.parseLong(System.getProperty("seconds", "3"));
        Application app = RuntimeEnvironment.getApplication();
        if (screen.equals("signal")) {
            // Robolectric's default network is a connected mobile one; its telephony says so too.
            shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDataState(TelephonyManager.DATA_CONNECTED);
        } else if (screen.equals("daily_traffic")) {
            // The Tool page lists today's traffic once phone state and usage access are granted.
            shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
            // Usage access is given through AppOpsManager, the way a device records it.
            shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE)).setMode(
                    AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ALLOWED);
            // 3 << 20 = 3,145,728 and 1 << 20 = 1,048,576 bytes, that is 3 MiB and 1 MiB for this
            // app's uid.
            NetStatsService.publish(Process.myUid(), 3 << 20, 1 << 20);
        }
        // setup creates, starts and resumes the activity, as a launch from the launcher would.
        Activity activity = Robolectric.buildActivity(WFActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        // Runs work posted during setup, so the views below are in place before any click.
        ShadowLooper.idleMainLooper();
        for (String[] entry : ENTRIES) {
            // Screen names are unique, so at most one row acts.
            if (!entry[0].equals(screen)) continue;
            // A one-character value is a tab index, for example "1" for wifi; longer values are
            // view id names.
            if (entry[1].length() == 1) {
                ViewGroup tabs = (ViewGroup) activity.findViewById(R.id.category_tab_bar);
                while (tabs.getChildCount() == 1 && tabs.getChildAt(0) instanceof ViewGroup) tabs = (ViewGroup) tabs.getChildAt(0);
                // The tab click stays in the same activity, so no new one is built.
                tabs.getChildAt(Integer.parseInt(entry[1])).performClick();
            } else {
                // Looks up the id by its name at run time, since the rows hold names as strings.
                int id = activity.getResources().getIdentifier(entry[1], "id", activity.getPackageName());
                View view = activity.findViewById(id);
                // Some entries (the daily traffic list) take their click once a worker thread has answered.
                for (int i = 0; i < 40 && !view.hasOnClickListeners(); i++) {
                    // At most 40 × 50 ms, about 2 s, of waiting; after that it clicks anyway.
                    Thread.sleep(50);
                    ShadowLooper.idleMainLooper();
                }
                view.performClick();
                // The click's started intent is taken and launched by hand, because Robolectric
                // records the start but does not run it.
                Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
                // asSubclass makes a target that is not an Activity fail here with
                // ClassCastException.
                activity = Robolectric.buildActivity(
                        Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
            }
        }
        for (long i = 0; i < seconds * 10; i++) {
            // Each step runs 100 ms of looper time; the 20 ms real sleep gives other threads time
            // to post their answers.
            ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
        View root = activity.getWindow().getDecorView();
        // 1080 × 1920 px is the 360dp × 640dp screen at xxhdpi, where one dp is three pixels.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        // Layout must follow measure before draw, or the views have zero size.
        root.layout(0, 0, 1080, 1920);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/screen-" + screen + ".png");
        FileOutputStream out = new FileOutputStream(png);
        // PNG is lossless, so the quality value of 100 does not change the file.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("screen " + screen + ": " + activity.getClass().getSimpleName() + " -> " + png);
        // Prints the texts of the captured screen, not of the main screen it came from.
        printTexts(root);
        // The remote flags as the app has loaded them, for each flag that stubs/server/config.json serves.
        JSONObject served = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/server/config.json")), "UTF-8"));
        for (Iterator<String> keys = served.keys(); keys.hasNext(); ) {
            String key = keys.next();
            // The fallback is the opposite of the served value, so a flag the app has not loaded
            // prints the inverse of what config.json serves.
            System.out.println("flag " + key + ": " + RemoteConfig.getInstance().getBoolean(key, !served.getBoolean(key)));
        }
    }

    private static void printTexts(View view) {
        // A view that is invisible or gone is skipped with its whole subtree, since hidden texts
        // do not show in the PNG.
        if (view.getVisibility() != View.VISIBLE) return;
        // Empty texts are skipped, so only words a user could read are printed.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            // Walks children in child order, so texts print in depth-first order.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) printTexts(((ViewGroup) view).getChildAt(i));
        }
    }
}
