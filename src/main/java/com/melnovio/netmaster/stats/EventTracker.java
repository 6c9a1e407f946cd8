/*
 * Collects app-wide user properties such as channel, version, feature switches and SDK state, and
 * attaches a copy of them to every analytics event with optional action and label parameters.
 * Every public log and track method goes through send, which also stamps the time of the last
 * event. startSession compares against that stamp to decide when a new session begins. init should
 * run before startSession for a configured timeout to apply; otherwise 300 seconds is used. start
 * and onInitFinished together report how long initialisation took.
 */
package com.melnovio.netmaster.stats;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.os.SystemClock;
import android.util.Log;

import com.flurry.android.FlurryAgent;

import org.xmlpull.v1.XmlPullParser;

import java.util.HashMap;
import java.util.Map;

/**
 * Singleton analytics front. User properties ride along with every event; each event is logged
 * and handed to FlurryAgent.
 */
public class EventTracker {
    private static final String TAG = "EventTracker";
    private static EventTracker instance;
    private final Map<String, String> properties = new HashMap<>();
    /**
     * In milliseconds, compared with elapsedRealtime differences, so changes to the wall clock do
     * not affect it.
     */
    private long sessionTimeout = 300 * 1000;
    /**
     * Both hold elapsedRealtime stamps: startTime is set only by start, and lastEventTime is set
     * by every send.
     */
    private long startTime, lastEventTime;
    /**
     * Sessions begun in this process. While it is zero, the next startSession always begins a
     * session.
     */
    private int sessionCount;

    private EventTracker() {
    }

    /**
     * Synchronized so that two threads calling at once cannot create two trackers.
     */
    public static synchronized EventTracker getInstance() {
        if (instance == null) {
            instance = new EventTracker();
        }
        return instance;
    }

    private synchronized void send(String event, String action, String label) {
        // Synchronized with set, so a property change cannot land while the map is copied. Working
        // on a copy keeps action and label out of the shared properties, and a property with
        // either name is overwritten for this event only.
        Map<String, String> params = new HashMap<>(properties);
        if (action != null) params.put("action", action);
        if (label != null) params.put("label", label);
        lastEventTime = SystemClock.elapsedRealtime();
        Log.d(TAG, event + " " + params);
        FlurryAgent.logEvent(event, params);
    }

    private synchronized void set(String key, Object value) {
        // Every value is stored as text: a boolean becomes "true" or "false", and a null channel
        // becomes "null".
        properties.put(key, String.valueOf(value));
    }

    /**
     * Reads the session timeout (seconds) from the tracker configuration.
     */
    public void init(Context context, int configRes) {
        // Any tag whose name attribute is ga_sessionTimeout supplies the timeout as its text
        // content.
        XmlResourceParser parser = context.getResources().getXml(configRes);
        try {
            for (int type = parser.getEventType(); type != XmlPullParser.END_DOCUMENT; type = parser.next()) {
                if (type == XmlPullParser.START_TAG && "ga_sessionTimeout".equals(parser.getAttributeValue(null, "name"))) {
                    // Example: the text " 600 " is trimmed and parsed to 600, giving 600000 ms. A
                    // later matching tag overrides an earlier one.
                    sessionTimeout = Long.parseLong(parser.nextText().trim()) * 1000;
                }
            }
        } catch (Exception e) {
            // Bad XML or a non-numeric value is only logged, and the timeout keeps the default or
            // the last value already parsed.
            Log.w(TAG, "tracker config", e);
        } finally {
            // Closed in every case so that the parser's resource is released.
            parser.close();
        }
    }

    public void setChannel(String channel) {
        set("channel", channel);
    }

    public void setVersion(String version) {
        set("version", version);
    }

    public void start() {
        // Must come before onInitFinished, which measures from this stamp; without it, startTime
        // stays 0 and the whole elapsedRealtime is reported.
        startTime = SystemClock.elapsedRealtime();
        send("start", null, null);
    }

    public void onInitFinished() {
        // The action carries the elapsed milliseconds as text, e.g. start at 10000 and finish at
        // 10750 report "750".
        send("init", String.valueOf(SystemClock.elapsedRealtime() - startTime), null);
    }

    /**
     * A new session starts on the first call and after sessionTimeout without events.
     */
    public void startSession() {
        // Example with the default 300000 ms: a last event at 1000000 and a call at 1400000 give
        // 400000 > 300000, so a session starts; a call at 1200000 does not. Any event moves
        // lastEventTime forward, not only session events.
        if (sessionCount == 0 || SystemClock.elapsedRealtime() - lastEventTime > sessionTimeout) {
            set("session", ++sessionCount);
            send("session", null, null);
        }
    }

    public void setDataUsageEnabled(boolean enabled) {
        set("data_usage", enabled);
    }

    public void setFloatingEnabled(boolean enabled) {
        set("floating", enabled);
    }

    public void setFreeApNotificationEnabled(boolean enabled) {
        set("free_ap_notification", enabled);
    }

    public void setNotificationEnabled(boolean enabled) {
        set("notification", enabled);
    }

    public void setSdkStatus(String status) {
        set("sdk_status", status);
    }

    public void setSdkConfig(String config) {
        set("sdk_config", config);
    }

    public void logEvent(String event, String action) {
        send(event, action, null);
    }

    public void logDebug(String tag, String message) {
        // Debug events carry the tag as action and the message as label.
        send("Debug", tag, message);
    }

    public void logFeature(String feature) {
        send("Feature", feature, null);
    }

    public void logBoost(String from) {
        send("Boost", from, null);
    }

    public void logBoostEntry(String from) {
        send("BoostEntry", from, null);
    }

    public void logBoostShow(String from) {
        send("BoostShow", from, null);
    }

    public void logDeviceAdminEntry(String from) {
        send("DeviceAdminEntry", from, null);
    }

    public void logNetworkCheckShow(String from, String label) {
        send("NetworkCheckShow", from, label);
    }

    public void logSignal(String action) {
        send("Signal", action, null);
    }

    public void logSignalCheckShow(String from) {
        send("SignalCheckShow", from, null);
    }

    public void logSignalEntry(String from) {
        send("SignalEntry", from, null);
    }

    public void logWifiNotification(String action) {
        send("WifiNotification", action, null);
    }

    public void trackNetworkCheck(String action, String label) {
        send("NetworkCheck", action, label);
    }

    public void trackSignalStrength(String action) {
        send("SignalStrength", action, null);
    }

    public void trackSpeedTest(String action, String label) {
        send("SpeedTest", action, label);
    }

    public void trackUnlockBoost(String action) {
        send("UnlockBoost", action, null);
    }
}
