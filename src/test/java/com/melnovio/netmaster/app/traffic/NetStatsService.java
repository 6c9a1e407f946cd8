/*
 * Puts a fake netstats binder service into Robolectric's service manager. A dynamic proxy answers
 * the service's calls, and the same handler also serves the session it opens. A summary query
 * returns the given uids' bytes only when its time span contains the current moment. remove()
 * deletes the entry again, because the registry is static.
 */
package com.melnovio.netmaster.app.traffic;

import android.net.INetworkStatsService;
import android.net.INetworkStatsSession;
import android.net.NetworkStats;

import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Map;

/**
 * The system's netstats service for tests and the start command (Robolectric publishes none): a
 * summary of a time span that holds the present moment holds the given uids' received and sent bytes.
 */
public class NetStatsService {
    /**
     * uidRxTx: a uid, its received bytes and its sent bytes, for each entry; read at each query.
     */
    public static void publish(final long... uidRxTx) {
        InvocationHandler handler = new InvocationHandler() {
            @Override
            public Object invoke(Object proxy, Method method, Object[] args) {
                if (method.getName().equals("openSessionForUsageStats")) {
                    // The session is a proxy backed by this same handler, so calls on the session
                    // come back here.
                    return Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[]{INetworkStatsSession.class}, this);
                }
                if (method.getName().equals("getSummaryForAllUid")) {
                    // Each entry takes three slots, so the capacity is the array length divided by
                    // 3.
                    NetworkStats stats = new NetworkStats(0, uidRxTx.length / 3);
                    long now = System.currentTimeMillis();
                    // args[1] and args[2] are the span's start and end. The span must hold now;
                    // otherwise the stats come back empty. Each entry records one packet in each
                    // direction.
                    for (int i = 0; (Long) args[1] <= now && now < (Long) args[2] && i < uidRxTx.length; i += 3) {
                        stats.insertEntry(null, (int) uidRxTx[i], NetworkStats.SET_DEFAULT, NetworkStats.TAG_NONE,
                                uidRxTx[i + 1], 1, uidRxTx[i + 2], 1, 0);
                    }
                    return stats;
                }
                return null;
            }
        };
        ShadowServiceManager.addBinderService("netstats", INetworkStatsService.class, (INetworkStatsService)
                Proxy.newProxyInstance(NetStatsService.class.getClassLoader(), new Class<?>[]{INetworkStatsService.class}, handler));
    }

    /**
     * Takes the service away again, so later tests find none, as Robolectric has it.
     */
    public static void remove() {
        // Robolectric keeps services in a static map, so the entry would otherwise reach later
        // tests.
        ReflectionHelpers.<Map<String, ?>>getStaticField(ShadowServiceManager.class, "binderServices").remove("netstats");
    }
}
