/*
 * A FrameLayout that wraps a Wemob NativeAd for one placement and starts loading it at
 * construction. SDK callbacks are turned into calls on a WemobAdListener, and a click anywhere on
 * the frame is forwarded to the SDK. A loaded ad adds one TextView with the first ad's title,
 * reports load and impression together, and sets the shown flag. destroy() then releases the SDK
 * ad and reports a close only if an ad was shown.
 */
package com.melnovio.netmaster.ads;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.wemob.ads.NativeAd;

import java.util.List;

import unnamed.AdError;
import unnamed.AdListener2;
import unnamed.AppAd;

/**
 * Native ad view: loads an ad for its placement from the Wemob SDK and shows its title.
 */
public class WemobNativeAd extends FrameLayout {
    private final NativeAd nativeAd;
    /**
     * Starts as a no-op listener, so callbacks that arrive before setAdListener never hit null.
     */
    private WemobAdListener adListener = new WemobAdListener() {
    };
    /**
     * Set once the title view has been added; destroy() reads it so onAdClosed fires at most once
     * per shown ad.
     */
    private boolean shown;

    public WemobNativeAd(Context context, String placementId) {
        super(context);
        nativeAd = new NativeAd(context, placementId, new AdListener2() {
            @Override
            public void onAdLoaded(List<AppAd> ads) {
                TextView title = new TextView(getContext());
                // Only the first ad of the delivered list is shown.
                title.setText(ads.get(0).getTitle());
                addView(title);
                shown = true;
                adListener.onAdLoaded();
                // The impression is reported right after the load, because the title view has just
                // been added.
                adListener.onAdImpression();
            }

            @Override
            public void onAdClicked(AppAd ad) {
                adListener.onAdClicked();
            }

            @Override
            public void onError(AdError error) {
                adListener.onAdFailed();
            }
        });
        // The whole frame is the click target; the SDK then reports the click back through
        // onAdClicked.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                nativeAd.performClick();
            }
        });
        // Runs last, after the SDK listener and the click handler are in place.
        nativeAd.loadAd();
    }

    public void setAdListener(WemobAdListener listener) {
        adListener = listener;
    }

    public void destroy() {
        nativeAd.destroy();
        removeAllViews();
        // Clearing the flag first means a second destroy() does not report another close.
        if (shown) {
            shown = false;
            adListener.onAdClosed();
        }
    }

    public static abstract class WemobAdListener {
        public void onAdLoaded() {
        }

        public void onAdFailed() {
        }

        public void onAdClicked() {
        }

        public void onAdImpression() {
        }

        public void onAdClosed() {
        }
    }
}
