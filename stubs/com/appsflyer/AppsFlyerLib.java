// Stands in for the AppsFlyer attribution SDK: logs the ids and keys the app hands it.
package com.appsflyer;

import android.content.Context;
import android.util.Log;

public class AppsFlyerLib {
    private static final String TAG = "AppsFlyerLib";
    private static final AppsFlyerLib instance = new AppsFlyerLib();
    private String userId;
    private String deviceName;

    public static AppsFlyerLib getInstance() {
        return instance;
    }

    public void b(String userId) {
        this.userId = userId;
    }

    public void c(String deviceName) {
        this.deviceName = deviceName;
    }

    public void b(Context context, String senderId) {
        Log.d(TAG, "uninstall tracking with sender " + senderId);
    }

    public void startTracking(Context context, String devKey) {
        // This only logs; the AppsFlyer SDK starts its attribution tracking here and sends events
        // to its servers.
        Log.d(TAG, "tracking " + context.getPackageName() + " key " + devKey + " user " + userId + " device " + deviceName);
    }
}
