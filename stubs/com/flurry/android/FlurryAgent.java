// Stands in for the Flurry analytics SDK: logs the events it is handed.
package com.flurry.android;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public class FlurryAgent {
    private static final String TAG = "FlurryAgent";
    private static boolean logEnabled;
    private static String apiKey;

    public static synchronized void logEvent(String event, Map<String, String> params) {
        // Events are dropped when logging is off; Flurry records them either way, and its log flag
        // only controls logcat output.
        if (logEnabled) {
            Log.d(TAG, "[" + apiKey + "] " + event + " " + params);
        }
    }

    public static class Builder {
        private boolean log;

        public Builder withLogEnabled(boolean logEnabled) {
            log = logEnabled;
            return this;
        }

        public void build(Context context, String key) {
            synchronized (FlurryAgent.class) {
                logEnabled = log;
                apiKey = key;
            }
            Log.d(TAG, "session started for " + context.getPackageName());
        }
    }
}
