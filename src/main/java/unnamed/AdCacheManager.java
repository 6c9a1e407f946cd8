/*
 * A lazily created, process-wide singleton that gathers AppAd lists into one list, with access
 * guarded by its own lock.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

public class AdCacheManager {
    private static AdCacheManager instance;
    private final List<AppAd> ads = new ArrayList<AppAd>();

    /**
     * Synchronized on the class, so two threads racing on the first call still share one instance.
     */
    public static synchronized AdCacheManager getInstance() {
        if (instance == null) {
            instance = new AdCacheManager();
        }
        return instance;
    }

    /**
     * Appends the whole list in order and keeps any duplicates; a null list throws.
     */
    public synchronized void addAds(List<AppAd> list) {
        ads.addAll(list);
    }
}
