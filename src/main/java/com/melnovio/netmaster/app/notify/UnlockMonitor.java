/*
 * Watches screen-off and user-unlock broadcasts and, after the device has been locked for at least
 * ten minutes, may open a full-screen prompt. Screen-off records the time and a per-app traffic
 * snapshot. Unlock goes on only if the screen went off first, prompts are not suppressed, and the
 * remote "unlock-event" flag and the data-usage setting are on. Then it opens the signal-strength
 * screen when Wi-Fi is connected, or the boost screen when traffic since the snapshot exceeds 500
 * KB. register stores the context and must be called to receive anything.
 */
package com.melnovio.netmaster.app.notify;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.melnovio.netmaster.app.activities.UnlockBoostActivity;
import com.melnovio.netmaster.app.activities.UnlockSignalStrengthActivity;
import com.melnovio.netmaster.app.config.RemoteConfig;
import com.melnovio.netmaster.app.traffic.AppTrafficInfo;
import com.melnovio.netmaster.app.traffic.TrafficManager;
import com.melnovio.netmaster.stats.EventTracker;
import com.melnovio.netmaster.utils.CommonHelper;
import com.melnovio.speedwifilibrary.api.SpeedWiFiManager;

import java.util.List;

public class UnlockMonitor {
    private static UnlockMonitor instance;
    private Context context;
    private long screenOffTime, unlockTime;
    private List<AppTrafficInfo> appTrafficList;
    /**
     * True between a screen-off and the next unlock; it makes unlock handling depend on a
     * preceding screen-off.
     */
    private boolean screenOff = false;

    private UnlockMonitor() {
    }

    public static UnlockMonitor getInstance() {
        if (instance == null) {
            instance = new UnlockMonitor();
        }
        return instance;
    }

    /**
     * trafficSize is already in KB and is scaled with truncation. For example, 3,500,000 KB
     * becomes 3417 MB, then 3 GB. Exactly 1024 stays in the lower unit.
     */
    private void launchUnlockBoost(List<AppTrafficInfo> appTrafficList, long trafficSize) {
        // The unit label chosen below travels with the scaled number so the receiving screen can
        // show both.
        String trafficByteSizeSuffix;
        CommonHelper.setTrafficItems(appTrafficList);
        //将流量的应用列表存入全局变量
        if (trafficSize > 1024) {
            //MB
            trafficSize = trafficSize / 1024;
            trafficByteSizeSuffix = "MB";
            if (trafficSize > 1024) {
                //GB
                trafficSize = trafficSize / 1024;
                trafficByteSizeSuffix = "GB";
            }
        } else {
            trafficByteSizeSuffix = "KB";
        }
        // trafficSize is stored as a long extra, so the value arrives already truncated, e.g. 3
        // rather than 3.3 GB.
        Intent intent = new Intent(context, UnlockBoostActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("dataUsage", trafficSize);
        intent.putExtra("byteType", trafficByteSizeSuffix);
        context.startActivity(intent);
    }

    /**
     * Kept in a field so register always registers the same receiver object.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts without an action are ignored before any string comparison.
            if (null != intent.getAction()) {
                if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
                    //熄屏
                    if (!screenOff) {
                        // Only the first screen-off before an unlock records time and snapshot;
                        // later ones are ignored, so the lock span is measured from the earliest.
                        screenOffTime = System.currentTimeMillis();
                        appTrafficList = TrafficManager.getInstance(context).getAppTrafficList();
                        screenOff = true;
                    }
                } else if (intent.getAction().equals(Intent.ACTION_USER_PRESENT)) {
                    //解锁
                    //前提是熄屏过
                    boolean wasOff = screenOff;
                    screenOff = false;
                    if (wasOff && !CommonHelper.isPromptSuppressed() && RemoteConfig.getInstance().getBoolean("unlock-event", false)) {
                        unlockTime = System.currentTimeMillis();
                        // Elapsed lock time in milliseconds; e.g. 9 minutes is 540,000 ms, below
                        // the 600,000 ms limit, so nothing is shown.
                        long span = unlockTime - screenOffTime;
                        //解锁间隔十分钟，全屏通知
                        if (span < 10 * 60 * 1000) {
                            return;
                        }
                        // When the data-usage notification setting is off, the unlock produces no
                        // prompt at all.
                        if (CommonHelper.isShowDataUsageNotification()) {
                            // Wi-Fi connected leads to the signal-strength screen, started from
                            // the stored context rather than the receiver's.
                            if (SpeedWiFiManager.isWifiConnected()) {
                                EventTracker.getInstance().logSignalCheckShow("unlock");
                                //wifi连着全屏检测
                                Intent scanIntent = new Intent(UnlockMonitor.this.context, UnlockSignalStrengthActivity.class);
                                scanIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                UnlockMonitor.this.context.startActivity(scanIntent);
                            } else {
                                if (TrafficManager.getInstance(context).hasTrafficUsage()) {
                                    // Replaces the screen-off snapshot with traffic since that
                                    // snapshot; the same list is then summed and handed on.
                                    appTrafficList = TrafficManager.getInstance(context).getTrafficSince(appTrafficList);
                                    long trafficSum = 0;
                                    for (AppTrafficInfo app : appTrafficList
                                            ) {
                                        trafficSum += app.getTrafficBytes();
                                    }
                                    //所有应用消耗KB不超过500跳过
                                    if (trafficSum <= 1024 * 500) {
                                        // The sum is in bytes, so the limit is 512,000 bytes; e.g.
                                        // 600,000 bytes passes and is handed on as 585 KB.
                                        return;
                                    }
                                    // Integer division turns the byte sum into whole kilobytes,
                                    // the unit launchUnlockBoost expects.
                                    launchUnlockBoost(appTrafficList, trafficSum / 1024);
                                    EventTracker.getInstance().logBoostShow("unlock");
                                }
                            }
                        }

                    }
                }
            }
        }
    };

    /**
     * Stores the context that both prompt paths start activities from and registers for unlock and
     * screen-off broadcasts.
     */
    public void register(Context context) {
        this.context = context;
        IntentFilter filter = new IntentFilter(Intent.ACTION_USER_PRESENT);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        this.context.registerReceiver(receiver, filter);
    }
}
