/*
 * Collects per-app traffic and hands it out as AppTrafficInfo lists, largest first. Totals since
 * boot come from TrafficStats for each package's uid and get that package's label and icon;
 * getTrafficSince subtracts an earlier such list to give the traffic in between. getDailyTraffic
 * instead sums NetworkStatsManager's mobile buckets per uid for one calendar day. That needs the
 * grants that the static check and request helpers deal with. Callers share one instance built
 * from the application context.
 */
package com.melnovio.netmaster.app.traffic;

import android.Manifest;
import android.app.Activity;
import android.app.AppOpsManager;
import android.app.usage.NetworkStats;
import android.app.usage.NetworkStatsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.TrafficStats;
import android.os.Process;
import android.os.RemoteException;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.util.SparseLongArray;

import com.melnovio.netmaster.utils.Logger;
import com.melnovio.netmaster.utils.PackageQuery;
import com.melnovio.netmaster.utils.TaskRunner;
import com.melnovio.speedwifilibrary.api.SpeedWiFiManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Per-app traffic: totals since boot from TrafficStats, and one day's mobile data use from
 * NetworkStatsManager, which needs the phone-state permission (below Android 10) and usage access.
 */
public class TrafficManager {
    private static TrafficManager instance;
    private Context context;

    private TrafficManager(Context context) {
        // The application context lives as long as the process, so the static instance keeps no
        // activity alive.
        this.context = context.getApplicationContext();
    }

    /**
     * synchronized so that threads racing here still get one instance; only the first call's
     * context is used.
     */
    public static synchronized TrafficManager getInstance(Context context) {
        if (instance == null) {
            instance = new TrafficManager(context);
        }
        return instance;
    }

    /**
     * Apps with a uid of their own (10000 or more) and received plus sent bytes above zero. An
     * unsupported uid reports negative bytes and is left out.
     */
    public List<AppTrafficInfo> getAppTrafficList() {
        List<AppTrafficInfo> list = new ArrayList<AppTrafficInfo>();
        PackageManager pm = context.getPackageManager();
        for (PackageInfo info : PackageQuery.getInstalledPackages(context, 0)) {
            ApplicationInfo app = info.applicationInfo;
            // Each package reads its own uid, so packages that share a uid each get a row carrying
            // that uid's whole total.
            long bytes = TrafficStats.getUidRxBytes(app.uid) + TrafficStats.getUidTxBytes(app.uid);
            if (app.uid >= Process.FIRST_APPLICATION_UID && bytes > 0) {
                list.add(newInfo(pm, app, bytes));
            }
        }
        return list;
    }

    /**
     * The apps' traffic, largest first.
     */
    public List<AppTrafficInfo> getAppTrafficInfos() {
        return sortByTraffic(getAppTrafficList());
    }

    /**
     * Each app's bytes since the snapshot, largest first; apps that used nothing since are left
     * out. An app missing from the snapshot counts from zero.
     */
    public List<AppTrafficInfo> getTrafficSince(List<AppTrafficInfo> snapshot) {
        Map<String, Long> before = new HashMap<String, Long>();
        for (AppTrafficInfo app : snapshot) {
            // Keyed by package name; a package listed twice keeps its later value.
            before.put(app.getPackageName(), app.getTrafficBytes());
        }
        List<AppTrafficInfo> since = new ArrayList<AppTrafficInfo>();
        for (AppTrafficInfo app : getAppTrafficList()) {
            Long old = before.get(app.getPackageName());
            // An app at 5000 bytes now and 3000 in the snapshot gets 2000. A difference of zero or
            // less, as when a reboot resets the counters, is dropped below.
            long bytes = app.getTrafficBytes() - (old == null ? 0 : old);
            if (bytes > 0) {
                // A new object carries the difference, since AppTrafficInfo has no setter.
                since.add(new AppTrafficInfo(app.getName(), app.getPackageName(), app.getIcon(), bytes));
            }
        }
        return sortByTraffic(since);
    }

    /**
     * True when traffic goes over mobile data: the active network is a connected mobile one.
     */
    public boolean hasTrafficUsage() {
        return SpeedWiFiManager.isMobileConnected();
    }

    public TrafficStats2 getTrafficStats() {
        // Device totals since boot over all interfaces; the difference of two reads is the traffic
        // between them.
        return new TrafficStats2(TrafficStats.getTotalRxBytes(), TrafficStats.getTotalTxBytes());
    }

    /**
     * True while the mobile data link is up.
     */
    public boolean isMobileDataEnabled() {
        // Only DATA_CONNECTED counts; a connecting or suspended link reads as off.
        return ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDataState() == TelephonyManager.DATA_CONNECTED;
    }

    public void execute(Runnable task) {
        TaskRunner.execute(task);
    }

    /**
     * Mobile data each app used on the given day, largest first. Traffic of uids without a
     * package (removed apps, tethering) is left out.
     */
    public List<AppTrafficInfo> getDailyTraffic(Date date) {
        Calendar day = Calendar.getInstance();
        day.setTime(date);
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        long start = day.getTimeInMillis();
        // Adding a calendar day rather than 86400000 ms keeps the end at the next local midnight
        // on days when daylight saving shifts the clock.
        day.add(Calendar.DAY_OF_MONTH, 1);
        SparseLongArray uidBytes = new SparseLongArray();
        try {
            NetworkStatsManager manager = (NetworkStatsManager) context.getSystemService(Context.NETWORK_STATS_SERVICE);
            // Usage access must already be granted, since only RemoteException is handled here.
            NetworkStats stats = manager.querySummary(ConnectivityManager.TYPE_MOBILE, getSubscriberId(), start, day.getTimeInMillis());
            NetworkStats.Bucket bucket = new NetworkStats.Bucket();
            while (stats.hasNextBucket()) {
                stats.getNextBucket(bucket);
                // The summary can hold several buckets for one uid, split by state and the like.
                // get returns 0 for a uid not seen yet, so the sum starts there.
                uidBytes.put(bucket.getUid(), uidBytes.get(bucket.getUid()) + bucket.getRxBytes() + bucket.getTxBytes());
            }
            stats.close();
        } catch (RemoteException e) {
            Logger.error("TrafficManager", e.toString());
        }
        List<AppTrafficInfo> list = new ArrayList<AppTrafficInfo>();
        PackageManager pm = context.getPackageManager();
        for (int i = 0; i < uidBytes.size(); i++) {
            // null means no package owns the uid; when several packages share it, the first one's
            // label and icon stand for the whole total.
            String[] packages = pm.getPackagesForUid(uidBytes.keyAt(i));
            if (packages != null && uidBytes.valueAt(i) > 0) {
                try {
                    list.add(newInfo(pm, pm.getApplicationInfo(packages[0], 0), uidBytes.valueAt(i)));
                } catch (PackageManager.NameNotFoundException e) {
                    Logger.error("TrafficManager", e.toString());
                }
            }
        }
        return sortByTraffic(list);
    }

    /**
     * From Android 10 the subscriber id is withheld from ordinary apps; null then asks for all
     * mobile networks.
     */
    private String getSubscriberId() {
        try {
            return ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getSubscriberId();
        } catch (SecurityException e) {
            // A missing READ_PHONE_STATE grant also throws here and gives the same null.
            return null;
        }
    }

    /**
     * Gives 0 for an empty list; over getDailyTraffic's rows it gives the day's mobile bytes of
     * the listed apps.
     */
    public static long getTotal(List<AppTrafficInfo> list) {
        long total = 0;
        for (AppTrafficInfo app : list) {
            total += app.getTrafficBytes();
        }
        return total;
    }

    public static boolean hasRuntimePermission(Context context) {
        // READ_PHONE_STATE covers getSubscriberId only; usage access is a separate grant.
        return ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * The result comes to the fragment's onRequestPermissionsResult with request code 11.
     */
    public static void requestRuntimePermission(Fragment fragment) {
        fragment.requestPermissions(new String[]{Manifest.permission.READ_PHONE_STATE}, 11);
    }

    public static boolean hasUsageAccess(Context context) {
        AppOpsManager appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        // Usage access is an app op, not a runtime permission. Any mode other than MODE_ALLOWED
        // gives false, the default mode included.
        return appOps.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), context.getPackageName()) == AppOpsManager.MODE_ALLOWED;
    }

    public static void requestUsageAccess(Activity activity) {
        // No result comes back from the settings screen, so hasUsageAccess must be asked again
        // afterwards.
        activity.startActivity(new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS));
    }

    private static AppTrafficInfo newInfo(PackageManager pm, ApplicationInfo app, long bytes) {
        // Loading the label and icon reads each package's resources, so long lists are costly to
        // build.
        return new AppTrafficInfo(app.loadLabel(pm).toString(), app.packageName, app.loadIcon(pm), bytes);
    }

    private static List<AppTrafficInfo> sortByTraffic(List<AppTrafficInfo> list) {
        Collections.sort(list, new Comparator<AppTrafficInfo>() {
            public int compare(AppTrafficInfo a, AppTrafficInfo b) {
                // Putting b before a sorts in descending order, and Long.compare avoids the
                // overflow of a subtraction cast to int. The list is sorted in place and returned.
                return Long.compare(b.getTrafficBytes(), a.getTrafficBytes());
            }
        });
        return list;
    }
}
