/*
 * Checks the Wemob native ad view two ways: placed on the speed test screen, and driven directly
 * through its listener. Ad results arrive through the main looper, so each test idles it before
 * reading views or events.
 */
package com.melnovio.netmaster.ads;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melnovio.netmaster.R;
import com.melnovio.netmaster.app.activities.SpeedTestActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class WemobNativeAdTest {

    @Test
    public void speedTestScreenShowsTheWemobAdForItsPlacement() {
        SpeedTestActivity activity = Robolectric.buildActivity(SpeedTestActivity.class).setup().get();
        // Lets the queued ad load finish before the containers are inspected.
        ShadowLooper.idleMainLooper();
        ViewGroup wemob = (ViewGroup) activity.findViewById(R.id.ad_container_wemob);
        assertEquals(View.VISIBLE, wemob.getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.ad_container_admob).getVisibility());
        WemobNativeAd ad = (WemobNativeAd) wemob.getChildAt(0);
        // The first child of the ad view is a TextView whose text is compared exactly as given.
        assertEquals("DU 135794", ((TextView) ad.getChildAt(0)).getText().toString());
        activity.finish();
    }

    @Test
    public void listenerHearsEachEventAndAnUnknownPlacementFails() {
        final StringBuilder events = new StringBuilder();
        WemobNativeAd.WemobAdListener listener = new WemobNativeAd.WemobAdListener() {
            public void onAdLoaded() { events.append("loaded "); }
            public void onAdFailed() { events.append("failed "); }
            public void onAdClicked() { events.append("clicked "); }
            public void onAdImpression() { events.append("impression "); }
            public void onAdClosed() { events.append("closed "); }
        };
        WemobNativeAd ad = new WemobNativeAd(RuntimeEnvironment.getApplication(), "native_signal");
        ad.setAdListener(listener);
        // This click comes before the looper has run, so no load has completed and the expected
        // string holds no "clicked" for it.
        ad.performClick();
        ShadowLooper.idleMainLooper();
        // After loading, a click reports clicked; destroy then reports closed and removes every
        // child.
        ad.performClick();
        ad.destroy();
        assertEquals("loaded impression clicked closed ", events.toString());
        assertEquals(0, ad.getChildCount());

        // Clears the builder so the second part sees only the unknown placement's events.
        events.setLength(0);
        new WemobNativeAd(RuntimeEnvironment.getApplication(), "no_such_placement").setAdListener(listener);
        ShadowLooper.idleMainLooper();
        assertEquals("failed ", events.toString());
    }
}
