// Stands in for the Wemob ad SDK's entry point.
package com.wemob.ads;

import android.content.Context;

import unnamed.AdLog;
import unnamed.AdSdkInitializer;
import unnamed.AdUnitConfigManager;
import unnamed.PrefetchHelper;

public class Sdk {
    private static Sdk instance;
    private String appKey;
    private String channelId;

    public static synchronized Sdk instance() {
        if (instance == null) {
            instance = new Sdk();
        }
        return instance;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public void init(Context context) {
        AdLog.d("Sdk", "init appKey:" + appKey + ", channel:" + channelId);
        AdUnitConfigManager.getInstance().init(context);
        AdSdkInitializer.getInstance().init2(context);
        PrefetchHelper.init(context);
    }
}
