/*
 * A Robolectric shadow of TrafficStats that answers per-uid byte counts from a static map. It also
 * installs the apps owning those uids, and it resets AppTrafficManager's baseline the way a fresh
 * process would. drainWorker() waits for TaskRunner's one thread, so the baseline and the
 * computations have finished before a test reads them.
 */
package com.melnovio.netmaster.utils;

import android.Manifest;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.TrafficStats;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowTrafficStats;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

/**
 * Per-uid traffic for tests (Robolectric's TrafficStats shadow answers -1 for every uid), the apps
 * that own it, and the start baseline as a fresh process takes it.
 */
@Implements(TrafficStats.class)
public class ShadowUidTraffic extends ShadowTrafficStats {
    /**
     * Static and never cleared, so counts from one test stay for any later test that reads the
     * same uid.
     */
    private static final Map<Integer, Long> rx = new HashMap<>();

    @Implementation
    protected static long getUidRxBytes(int uid) {
        Long bytes = rx.get(uid);
        return bytes == null ? -1 : bytes;
    }

    @Implementation
    protected static long getUidTxBytes(int uid) {
        // Sent bytes are 0 for every known uid, so all traffic counted is received bytes.
        return rx.containsKey(uid) ? 0 : -1;
    }

    public static void setBytes(int uid, long bytes) {
        rx.put(uid, bytes);
    }

    /** Installs an app under uid that asks for the given permissions, with bytes of traffic so far. */
    public static void install(String packageName, int uid, long bytes, String... permissions) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.uid = uid;
        // The label is the part after the last dot, e.g. "com.example.video" gives "video".
        info.applicationInfo.nonLocalizedLabel = packageName.substring(packageName.lastIndexOf('.') + 1);
        // With no permissions given, the app asks for INTERNET.
        info.requestedPermissions = permissions.length > 0 ? permissions : new String[]{Manifest.permission.INTERNET};
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        setBytes(uid, bytes);
    }

    /** Takes the baseline as initWhitelist does at a process start (the previous test's one is static). */
    public static void takeBaseline() throws Exception {
        // Draining first stops a task still queued from earlier code from writing after the reset.
        drainWorker();
        Field previous = AppTrafficManager.class.getDeclaredField("previousSnapshot");
        previous.setAccessible(true);
        previous.set(null, null);
        AppTrafficManager.initWhitelist(RuntimeEnvironment.getApplication());
        // Draining again means the baseline has been taken when this method returns.
        drainWorker();
    }

    /** Waits until the tasks queued so far on TaskRunner's one thread have run. */
    public static void drainWorker() throws InterruptedException {
        final CountDownLatch done = new CountDownLatch(1);
        TaskRunner.execute(new Runnable() {
            @Override
            public void run() {
                done.countDown();
            }
        });
        // Waits at most 10 s, then returns without reporting whether the queue finished.
        done.await(10, TimeUnit.SECONDS);
    }
}
