package com.melnovio.netmaster.app.traffic;

import android.net.INetworkStatsService;
import android.net.INetworkStatsSession;
import android.net.NetworkStats;

import org.robolectric.shadows.ShadowServiceManager;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

/**
 * The system's netstats service for tests and the start command (Robolectric publishes none): every
 * summary it is asked for holds the given uid's received and sent bytes.
 */
public class NetStatsService {
    public static void publish(final int uid, final long rxBytes, final long txBytes) {
        InvocationHandler handler = new InvocationHandler() {
            @Override
            public Object invoke(Object proxy, Method method, Object[] args) {
                if (method.getName().equals("openSessionForUsageStats")) {
                    return Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[]{INetworkStatsSession.class}, this);
                }
                if (method.getName().equals("getSummaryForAllUid")) {
                    return new NetworkStats(0, 1).insertEntry(null, uid, NetworkStats.SET_DEFAULT, NetworkStats.TAG_NONE,
                            rxBytes, 1, txBytes, 1, 0);
                }
                return null;
            }
        };
        ShadowServiceManager.addBinderService("netstats", INetworkStatsService.class, (INetworkStatsService)
                Proxy.newProxyInstance(NetStatsService.class.getClassLoader(), new Class<?>[]{INetworkStatsService.class}, handler));
    }
}
