/*
 * Checks that AdListenerHelper.notifyAdLoaded passes on only ads for packages that are not
 * installed: the app's own package is filtered out, while an absent package and a null one both
 * reach the listener.
 */
package unnamed;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AdListenerHelperTest {

    @Test
    public void loadedAdsLeaveOutAppsAlreadyInstalled() {
        Application app = RuntimeEnvironment.getApplication();
        final StringBuilder loaded = new StringBuilder();
        AdListenerHelper.notifyAdLoaded(new AdListener2() {
            public void onAdLoaded(List<AppAd> ads) {
                for (AppAd ad : ads) loaded.append(ad.getTitle()).append(' ');
            }
            public void onAdClicked(AppAd ad) { }
            public void onError(AdError error) { }
        }, app, Arrays.asList(new AppAd("installed", app.getPackageName()), new AppAd("new", "com.example.absent"),
                new AppAd("plain", null)));
        // The trailing space comes from the listener's append after each title; "new plain " also
        // shows that the kept ads stay in input order.
        assertEquals("new plain ", loaded.toString());
    }
}
