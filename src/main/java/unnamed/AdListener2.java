/*
 * Callbacks for an ad load: the loaded ads, a click, or an error.
 */
package unnamed;

import java.util.List;

public interface AdListener2 {
    void onAdLoaded(List<AppAd> ads);

    void onAdClicked(AppAd ad);

    void onError(AdError error);
}
