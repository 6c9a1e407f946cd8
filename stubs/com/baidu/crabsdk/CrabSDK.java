// Stands in for Baidu's crash report SDK: logs uncaught exceptions before the previous handler runs.
package com.baidu.crabsdk;

import android.content.Context;
import android.util.Log;

public class CrabSDK {
    private static boolean installed;

    public static synchronized void init(Context context, final String appKey) {
        if (installed) {
            return;
        }
        installed = true;
        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable e) {
                Log.e("CrabSDK", "crash in " + thread.getName() + " (" + appKey + ")", e);
                if (previous != null) {
                    previous.uncaughtException(thread, e);
                }
            }
        });
    }
}
