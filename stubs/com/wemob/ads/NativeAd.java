// Stands in for the Wemob ad SDK's native ad: fills a plain ad from the first ad source the ad-unit config gives its unit.
package com.wemob.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.Collections;
import java.util.List;

import unnamed.AdError;
import unnamed.AdListener2;
import unnamed.AdListenerHelper;
import unnamed.AdSource;
import unnamed.AdUnitConfigManager;
import unnamed.AppAd;

public class NativeAd {
    private final Context context;
    private final String placementId;
    private AdListener2 listener;
    private AppAd ad;
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (listener != null) {
                fill();
            }
        }
    };

    public NativeAd(Context context, String placementId, AdListener2 listener) {
        this.context = context;
        this.placementId = placementId;
        this.listener = listener;
    }

    public void loadAd() {
        handler.sendEmptyMessage(0);
    }

    private void fill() {
        AdUnitConfigManager manager = AdUnitConfigManager.getInstance();
        List<AdSource> sources = manager.getAdSources(placementId);
        if (manager.getAdUnit(placementId) != null && sources != null) {
            for (AdSource source : sources) {
                if (manager.isInNoFillSafeTime(placementId, source.id)) {
                    continue;
                }
                if (source.pids.isEmpty()) {
                    manager.markNoFill(placementId, source.id);
                    continue;
                }
                ad = new AppAd(source.name + " " + source.pids.get(0), null);
                AdListenerHelper.notifyAdLoaded(listener, context, Collections.singletonList(ad));
                return;
            }
        }
        AdListenerHelper.notifyAdFailed(listener, new AdError("No fill for " + placementId));
    }

    public void performClick() {
        if (ad != null && listener != null) {
            AdListenerHelper.notifyAdClicked(listener, ad);
        }
    }

    public void destroy() {
        handler.removeMessages(0);
        listener = null;
    }
}
