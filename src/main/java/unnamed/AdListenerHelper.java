/*
 * Forwards ad results to an AdListener2 callback after logging them. On a load, the delivered ads
 * are first narrowed to those whose package is not on the device. That narrowed list is then both
 * added to AdCacheManager and passed to the listener, so the cache and the listener always see the
 * same set. Click and failure notifications are logged and forwarded unchanged.
 */
package unnamed;

import android.content.Context;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.List;

public class AdListenerHelper {
    /**
     * Keeps the input order; an empty list yields an empty list.
     */
    private static List<AppAd> filterNotInstalled(Context context ,List<AppAd> ads) {
        List<AppAd> notInstalled = new ArrayList<AppAd>();

        for (AppAd ad : ads) {
            if (!isPackageInstalled(context, ad.getPackageName())) {
                notInstalled.add(ad);
            }
        }

        return notInstalled;
    }

    public static void notifyAdLoaded(AdListener2 listener, Context context, List<AppAd> ads) {
        List<AppAd> notInstalled = filterNotInstalled(context, ads);
        TurboLog.d("AppTurbo.AdListenerHelper", "performAdLoaded notInstalled: " + notInstalled.size());
        AdCacheManager.getInstance().addAds(notInstalled);
        listener.onAdLoaded(notInstalled);
    }

    public static void notifyAdClicked(AdListener2 listener, AppAd ad) {
        TurboLog.d("AppTurbo.AdListenerHelper", "performAdClicked :" + ad.getTitle());
        listener.onAdClicked(ad);
    }

    public static void notifyAdFailed(AdListener2 listener, AdError error) {
        TurboLog.d("AppTurbo.AdListenerHelper", "performAdFailedToLoad :" + error.getMessage());
        listener.onError(error);
    }

    private static boolean isPackageInstalled(Context context ,
                                              String dstPackageName) {
        // Null or empty package names count as not installed, so ads without a package are always
        // kept by filterNotInstalled.
        if (dstPackageName == null || dstPackageName.length() == 0) {
            return false;
        }
        boolean installed = false;
        PackageManager pm = context.getPackageManager();

        try {
            // GET_UNINSTALLED_PACKAGES makes the lookup also match a package that was removed but
            // kept its data, which then counts as installed.
            pm.getApplicationInfo(dstPackageName,
                    PackageManager.GET_UNINSTALLED_PACKAGES);
            installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            installed = false;
        }
        return installed;
    }
}
