/*
 * Immutable value pairing an ad's title with a package name; AdListener2 and AdCacheManager pass
 * it around.
 */
package unnamed;

public class AppAd {
    private final String title;
    private final String packageName;

    public AppAd(String title, String packageName) {
        this.title = title;
        this.packageName = packageName;
    }

    public String getTitle() {
        return title;
    }

    public String getPackageName() {
        return packageName;
    }
}
