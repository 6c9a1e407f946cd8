/*
 * Holds app-wide static state and helpers. init sets the application context and channel id. The
 * class also caches a typeface and a device id, keeps in-memory flags for prompts, rating and
 * boost, and stores the last score, issue count and traffic list. Settings go through
 * SharedPreferences named after the package. The setters skip writing while no context is set, and
 * the isShow getters then return true. Other helpers read signal strength with a five-minute
 * cache, the country code, the ARP device count, storage use and package state, and open or
 * preload an ad wall. Methods that use appContext need init to have run first.
 */
package com.melnovio.netmaster.utils;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Environment;
import android.os.StatFs;
import android.telephony.TelephonyManager;

import com.mobvista.msdk.MobVistaSDK;
import com.mobvista.msdk.out.MobVistaSDKFactory;
import com.mobvista.msdk.out.MvWallHandler;
import com.melnovio.netmaster.R;
import com.melnovio.netmaster.app.traffic.AppTrafficInfo;
import com.melnovio.speedwifilibrary.api.SpeedWiFiAccessPointManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class CommonHelper {
    private static String TAG = "CommonUtils";
    /**
     * Set by init. Methods here that read preferences or system services without a context
     * argument use it.
     */
    private static Context appContext;
    /**
     * Compared in shouldSkipRating, so it must be non-null there once appContext is set.
     */
    private static String channelId;
    private static Typeface dinTypeface;
    /**
     * Epoch milliseconds of the last saveSignalLevel call. It is 0 until then, so isSignalFresh is
     * false when the app starts.
     */
    private static long signalTimestamp;
    /**
     * Filled lazily by getDeviceId. An empty value is fetched again on the next call.
     */
    private static String deviceId;
    private static List<AppTrafficInfo> trafficItems;
    private static boolean promptSuppressed = false;
    /**
     * Set only by markRatingPending and never cleared here. shouldSkipRating skips the prompt
     * until it is true.
     */
    private static boolean ratingPending = false;
    private static boolean boostDone = false;
    /**
     * Holds -1 until setLastScore is called. lastIssueCount below works the same way.
     */
    private static int lastScore = -1;
    private static int lastIssueCount = -1;

    public static void init(Context context, String cId) {
        appContext = context;
        channelId = cId;
    }

    /**
     * While the saved level is fresh (saved within five minutes), returns it. Otherwise returns
     * the connected access point's level, lowered by 20 above 90 and by 10 above 80. Example: a
     * stale level of 85 becomes 75, and 95 also becomes 75. With no connected point the base is
     * 100, which gives 80.
     */
    public static int getSignalStrength() {
        int connectedLevel = 100;
        if (SpeedWiFiAccessPointManager.getInstance().getConnectedAccessPoint() != null) {
            connectedLevel = SpeedWiFiAccessPointManager.getInstance().getConnectedAccessPoint().getLevel();
        }
        // Read before the freshness check even though it is used only when fresh. 62 is returned
        // if no level was ever saved.
        int cachedLevel = appContext.getSharedPreferences(appContext.getPackageName(), Context.MODE_PRIVATE).getInt("SignalLevel", 62);
        boolean fresh = isSignalFresh();
        int signal = fresh ? cachedLevel : connectedLevel;
        if (!fresh) {
            if (signal > 90) {
                signal -= 20;
            } else if (signal > 80) {
                signal -= 10;
            }
        }
        return signal;
    }

    /**
     * Loads the font from assets on the first call and reuses it afterwards. The context matters
     * only on that first call.
     */
    public static Typeface getDinTypeface(Context context) {
        if (dinTypeface == null) {
            dinTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/DINPro-Regular.otf");
        }
        return dinTypeface;
    }

    /**
     * True within 300,000 ms (five minutes) of the last saveSignalLevel call.
     */
    public static boolean isSignalFresh() {
        return System.currentTimeMillis() - signalTimestamp < 5 * 60 * 1000;
    }

    /**
     * The timestamp is kept only in memory while the level goes to preferences. After a restart
     * the saved level therefore counts as stale until the next save.
     */
    public static void saveSignalLevel(int signalLevel) {
        signalTimestamp = System.currentTimeMillis();
        appContext.getSharedPreferences(appContext.getPackageName(), Context.MODE_PRIVATE).edit().putInt("SignalLevel", signalLevel).apply();
    }

    /**
     * Maps a level to 1 below 5, 2 from 5 to 29, and 3 from 30 up. Example: 4 gives 1, 29 gives 2,
     * 30 gives 3.
     */
    public static int bucketSignal(int signal) {
        if (signal < 5) {
            return 1;
        } else if (signal < 30) {
            return 2;
        }
        return 3;
    }

    public static void setLastIssueCount(int issueCount) {
        lastIssueCount = issueCount;
    }

    public static int getLastIssueCount() {
        return lastIssueCount;
    }

    public static void setShowNotification(boolean show) {
        if (appContext != null) {
            // commit writes synchronously, unlike the apply used in saveSignalLevel. The other
            // setters below do the same.
            appContext.getSharedPreferences(appContext.getPackageName(), Context.MODE_PRIVATE).edit().putBoolean("setting_show_notification", show).commit();
        }
    }

    public static void setLastScore(int score) {
        lastScore = score;
    }

    public static int getLastScore() {
        return lastScore;
    }

    public static void setShowFloating(boolean show) {
        if (appContext != null) {
            appContext.getSharedPreferences(appContext.getPackageName(), Context.MODE_PRIVATE).edit().putBoolean("setting_show_floating", show).commit();
        }
    }

    public static void setShowFreeApNotification(boolean show) {
        if (appContext != null) {
            appContext.getSharedPreferences(appContext.getPackageName(), Context.MODE_PRIVATE).edit().putBoolean("setting_show_free_ap_notification", show).commit();
        }
    }

    public static void setShowDataReportNotification(boolean show) {
        if (appContext != null) {
            appContext.getSharedPreferences(appContext.getPackageName(), Context.MODE_PRIVATE).edit().putBoolean("setting_show_data_report_notification", show).commit();
        }
    }

    public static void setShowDataUsageNotification(boolean show) {
        if (appContext != null) {
            appContext.getSharedPreferences(appContext.getPackageName(), Context.MODE_PRIVATE).edit().putBoolean("setting_show_data_usage_notification", show).commit();
        }
    }

    /**
     * Defaults to true both when no context is set and when the preference was never written. The
     * other isShow getters follow the same rule.
     */
    public static boolean isShowNotification() {
        return appContext != null ? appContext.getSharedPreferences(appContext.getPackageName(), Context.MODE_PRIVATE).getBoolean("setting_show_notification", true) : true;
    }

    public static boolean isShowFloating() {
        return appContext != null ? appContext.getSharedPreferences(appContext.getPackageName(), Context.MODE_PRIVATE).getBoolean("setting_show_floating", true) : true;
    }

    public static boolean isShowFreeApNotification() {
        return appContext != null ? appContext.getSharedPreferences(appContext.getPackageName(), Context.MODE_PRIVATE).getBoolean("setting_show_free_ap_notification", true) : true;
    }

    public static boolean isShowDataReportNotification() {
        return appContext != null ? appContext.getSharedPreferences(appContext.getPackageName(), Context.MODE_PRIVATE).getBoolean("setting_show_data_report_notification", true) : true;
    }

    public static boolean isShowDataUsageNotification() {
        return appContext != null ? appContext.getSharedPreferences(appContext.getPackageName(), Context.MODE_PRIVATE).getBoolean("setting_show_data_usage_notification", true) : true;
    }

    /**
     * Returns the part before '@' of the first account of type com.google. Returns null if there
     * is no such account or the query throws a SecurityException.
     */
    public static String getGoogleAccountName(Context context) {
        String googleAccount;
        try {
            AccountManager manager = AccountManager.get(context);
            Account[] accounts = manager.getAccountsByType("com.google");
            Account account = accounts.length > 0 ? accounts[0] : null;
            if (account != null && account.name != null) {
                googleAccount = account.name.substring(0, account.name.indexOf("@"));
            } else {
                googleAccount = null;
            }
        } catch (SecurityException ex) {
            googleAccount = null;
        }
        return googleAccount;
    }

    public static Uri getResourceUri(Context context, int resourceId) {
        return Uri.parse("android.resource://" + context.getPackageName() + "/" + resourceId);
    }

    /**
     * Caches the id after the first non-empty lookup. A null or empty result is looked up again on
     * the next call.
     */
    public static String getDeviceId() {
        if (deviceId == null || deviceId.isEmpty()) {
            deviceId = DeviceUtils.getDeviceId(appContext);
        }
        return deviceId;
    }

    public static String getDeviceInfo() {
        return DeviceUtils.getDeviceInfo(appContext);
    }

    /**
     * True when the app carries the debuggable flag. Any exception, such as from an unset context,
     * gives false.
     */
    public static boolean isDeveloperMode() {
        boolean devMode;
        try {
            if ((appContext.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
                devMode = true;
            } else {
                devMode = false;
            }
        } catch (Exception ex) {
            devMode = false;
        }
        return devMode;
    }

    /**
     * Tries the SIM country first, then the network country, then the configured locale's country.
     * The result is upper-cased in the US locale. Only two-letter codes count from the first two
     * sources. Any exception returns the empty string.
     */
    public static String getSimCountry() {
        String countryCode = "";
        try {
            TelephonyManager manager = (TelephonyManager) appContext.getSystemService(Context.TELEPHONY_SERVICE);
            String simCountry = manager.getSimCountryIso();
            if (simCountry != null && simCountry.length() == 2) { // SIM country code is available
                countryCode = simCountry.toUpperCase(Locale.US);
            } else if (manager.getPhoneType() != TelephonyManager.PHONE_TYPE_CDMA) {
                // Reached only on non-CDMA phones. On CDMA the locale country is used directly.
                String networkCountry = manager.getNetworkCountryIso();
                if (networkCountry != null && networkCountry.length() == 2) { // network country code is available
                    countryCode = networkCountry.toUpperCase(Locale.US);
                } else {
                    countryCode = appContext.getResources().getConfiguration().locale.getCountry().toUpperCase(Locale.US);
                }
            } else {
                countryCode = appContext.getResources().getConfiguration().locale.getCountry().toUpperCase(Locale.US);
            }
        } catch (Exception ignored) {
        }
        return countryCode;
    }

    /**
     * Converts dp to pixels, rounding half up. Example: 10 dp at density 2.75 gives 27.5 + 0.5,
     * truncated to 28. Without display metrics, a density of 3 is assumed without rounding, so 10
     * dp gives 30.
     */
    public static int dpToPx(Context context, float dp) {
        if (context != null && context.getResources() != null && context.getResources().getDisplayMetrics() != null) {
            float displayDensity = context.getResources().getDisplayMetrics().density;
            return (int) (dp * displayDensity + 0.5f);
        } else {
            return (int) (dp * 3.0f);
        }
    }

    public static void openAdWall(Activity activity) {
        if (activity != null) {
            try {
                // Colors are passed as resource ids and the title size in pixels. Any exception is
                // logged, and the wall is then not started.
                Map<String, Object> propertiesmap = MvWallHandler.getWallProperties("YOUR_MOBVISTA_UNIT_ID");
                MvWallHandler wallHandler = new MvWallHandler(propertiesmap, activity);
                propertiesmap.put("wall_main_background_id", R.color.wfsdk_white);
                propertiesmap.put("wall_status_color", R.color.wfsdk_colorPrimaryDark);
                propertiesmap.put("wall_navigation_color", R.color.wfsdk_colorPrimaryDark);
                propertiesmap.put("wall_title_background_color", R.color.wfsdk_colorPrimaryDark);
                propertiesmap.put("wall_tab_background_id", R.color.wfsdk_colorPrimaryDark);
                propertiesmap.put("wall_tab_line_background_id", R.color.wfsdk_category_tab_line);
                propertiesmap.put("wall_title_logo_text", activity.getString(R.string.mvappwall_title));
                propertiesmap.put("wall_title_logo_text_size", CommonHelper.dpToPx(activity, 22));
                wallHandler.startWall();
            } catch (Exception e) {
                Logger.error("MVActivity", e.toString());
            }
        }
    }

    /**
     * Preloads the ad wall with layout type 3 for the same unit id that openAdWall uses.
     */
    public static void preloadAdWall() {
        MobVistaSDK sdk = MobVistaSDKFactory.getMobVistaSDK();
        Map<String, Object> preloadMap = new HashMap<>();
        preloadMap.put("layout_type", 3);
        preloadMap.put("unit_id", "YOUR_MOBVISTA_UNIT_ID");
        sdk.preload(preloadMap);
    }

    public static void setPromptSuppressed(boolean suppressed) {
        promptSuppressed = suppressed;
    }

    public static boolean isPromptSuppressed() {
        return promptSuppressed;
    }

    /**
     * Returns true, meaning skip, in four cases: the channel id differs from one fixed value, the
     * app was first installed under 24 hours ago, no rating is pending, or the user has already
     * rated. Returns false only when no context is set or all those checks pass.
     */
    public static boolean shouldSkipRating() {
        if (appContext != null) {
            if (channelId.compareTo("11017_6001_001") == 0) {
                try {
                    PackageManager manager = appContext.getPackageManager();
                    PackageInfo info = manager.getPackageInfo(appContext.getPackageName(), 0);
                    // An install time later than now minus one day means the app is under 24 hours
                    // old. If the package lookup fails, this check is skipped and the remaining
                    // checks still apply.
                    if (System.currentTimeMillis() - 24 * 60 * 60 * 1000 < info.firstInstallTime) {
                        Logger.debug("no 24 hour, do nothing...");
                        return true;
                    }
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
                if (!ratingPending) {
                    return true;
                }
                return appContext.getSharedPreferences(appContext.getPackageName(), Context.MODE_PRIVATE).getBoolean("setting_rated", false);
            } else {
                return true;
            }
        }
        return false;
    }

    /**
     * Stored in preferences so the rated state survives restarts, unlike ratingPending.
     */
    public static void markRated() {
        if (appContext != null) {
            appContext.getSharedPreferences(appContext.getPackageName(), Context.MODE_PRIVATE).edit().putBoolean("setting_rated", true).commit();
        }
    }

    public static void markRatingPending() {
        ratingPending = true;
    }

    /**
     * Counts the entries in /proc/net/arp that pass the filter below, starting from 1 rather than
     * 0. If reading fails, the count reached so far is returned.
     */
    public static int countArpDevices() {
        int count = 1;
        try {
            FileReader fr = new FileReader("/proc/net/arp");
            BufferedReader br = new BufferedReader(fr);

            String line = null;
            while ((line = br.readLine()) != null) {
                // Splitting on runs of spaces gives the IP address first and the flags third. The
                // header line drops out because its first field has no dot.
                String[] items = line.split(" +");
                if (items != null && items.length >= 4
                        && items[0].contains(".") && items[2].compareTo("0x2") == 0) {
                    count++;
                }
            }

            br.close();
            fr.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return count;
    }

    public static boolean isBoostDone() {
        return boostDone;
    }

    public static void setBoostDone(boolean done) {
        boostDone = done;
    }

    /**
     * Percentage of blocks not available to the app, as a whole number. Example: 1000 blocks with
     * 250 available gives 75. Returns 0 when external storage is not mounted.
     */
    public static int getExternalStorageUsedPercent() {
        int percent = 0;
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            File sdcardDir = Environment.getExternalStorageDirectory();
            StatFs sf = new StatFs(sdcardDir.getPath());
            long blockCount = sf.getBlockCount();
            long availCount = sf.getAvailableBlocks();
            percent = (int) ((blockCount - availCount) * 100 / blockCount);
        }
        return percent;
    }

    /**
     * An app counts as installed unless it is missing or explicitly disabled, by itself or by the
     * user. The default and enabled states both count.
     */
    public static boolean isPackageInstalled(Context context, String pkgName) {
        if (context == null) {
            return false;
        }
        final PackageManager packageManager = context.getPackageManager();
        PackageInfo packageInfo = null;
        try {
            // A package that does not exist throws NameNotFoundException, which leaves packageInfo
            // null.
            packageInfo = packageManager.getPackageInfo(pkgName, 0);
        } catch (PackageManager.NameNotFoundException e) {
        }

        if (packageInfo == null) {
            return false;
        }
        int state = packageManager.getApplicationEnabledSetting(pkgName);
        if (state == PackageManager.COMPONENT_ENABLED_STATE_DISABLED
                || state == PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER) {
            return false;
        }

        return true;
    }

    /**
     * Keeps the caller's list reference as-is and hands the same list to getTrafficItems callers.
     */
    public static void setTrafficItems(List<AppTrafficInfo> items) {
        trafficItems = items;
    }

    public static List<AppTrafficInfo> getTrafficItems() {
        return trafficItems;
    }
}
