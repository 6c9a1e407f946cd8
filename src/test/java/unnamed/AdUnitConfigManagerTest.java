/*
 * Exercises the shared AdUnitConfigManager with LocalServer on port 18765: a real SDK start that
 * fetches the ad-unit config and later gets a 304, the parsing of sources and no-fill hold times,
 * and the cache file with its fallback to the default config. The tests preset and read the
 * manager's timestamps through ConfigTimestampStore, and they feed JSON built by config and source
 * straight to onRequestSucceed.
 */
package unnamed;

import android.app.Application;

import com.wemob.ads.BuildConfig;
import com.wemob.ads.NativeAd;
import com.wemob.ads.Sdk;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;

import local.LocalServer;

import static org.junit.Assert.*;

// The plain Application: each test starts the ad SDK itself, so no start-up request races it.
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AdUnitConfigManagerTest {
    private final AdUnitConfigManager manager = AdUnitConfigManager.getInstance();
    private Application app;
    private ConfigTimestampStore store;

    @Before
    public void setUp() throws Exception {
        LocalServer.start(18765);
        app = RuntimeEnvironment.getApplication();
        store = new ConfigTimestampStore(app);
    }

    @Test
    public void sdkInitFetchesTheConfigFromTheBackupHostAndSendsThePrefetch() throws Exception {
        Sdk.instance().init(app);
        // Polls for at most 100 rounds of 50 ms, about 5 s in all: each round runs the tasks
        // posted to the main looper, then sleeps so work on other threads can progress.
        for (int i = 0; i < 100 && !(remoteLoaded() && logged("PrefetchUploader", "upload response:200")); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        assertTrue(remoteLoaded());
        assertTrue(logged("PrefetchUploader", "upload response:200"));
        // The main host does not answer here: the config came after a failure, from the backup host.
        assertTrue(manager.getRequestUrl().startsWith(BuildConfig.AD_HOST_BAK[0]));
        // The default config has native_fast_boost, as the cache test shows, so its absence here
        // proves that the remote config replaced the default.
        assertNull(manager.getAdUnit("native_fast_boost"));
        assertFalse(store.isDefaultNeeded());
        assertTrue(store.getLong("AD_UNIT_LM", 0) > 0);

        // A later check sends If-Modified-Since: the 304 keeps the config in use.
        manager.onRequestSucceed(config(source("DU", 3, 0, "x", 0)));
        // Zero makes the next checkUpdate due; the loop repeats the check every 50 ms until a
        // finished request writes AD_UNIT_LR again.
        store.putLong("AD_UNIT_LR", 0);
        for (int i = 0; i < 100 && store.getLong("AD_UNIT_LR", 0) == 0; i++) {
            manager.checkUpdate();
            Thread.sleep(50);
        }
        assertTrue(logged("RemoteConfigManager", "adunitconfig not modified"));
        assertNotNull(manager.getAdUnit("p"));
    }

    @Test
    public void parsesSourcesByPriorityAndHonoursNoFillSafeTimes() throws Exception {
        startWithoutUpdate();
        // Ordered by pri, the sources are WeMob (id 4, pri 1), Alta (id 2, pri 2) and DU (id 3,
        // pri 3), which gives the expected [4, 2, 3]; only WeMob has no ad id.
        manager.onRequestSucceed(config(source("DU", 3, 3, "x", 0), source("Alta", 2, 2, "a", 30),
                source("WeMob", 4, 1, null, 30)));
        assertEquals(30, manager.getAdUnit("p").timeout);
        assertEquals(2, manager.getAdUnit("p").simultaneousCount);
        List<AdSource> sources = manager.getAdSources("p");
        assertEquals("[4, 2, 3]", "[" + sources.get(0).id + ", " + sources.get(1).id + ", " + sources.get(2).id + "]");

        // The load skips the source in its no-fill safe time, records the no-fill of the one without
        // an ad id and fills from the next.
        manager.markNoFill("p", 2);
        final List<String> titles = new ArrayList<String>();
        new NativeAd(app, "p", new AdListener2() {
            public void onAdLoaded(List<AppAd> ads) { titles.add(ads.get(0).getTitle()); }
            public void onAdClicked(AppAd ad) { }
            public void onError(AdError error) { titles.add(error.getMessage()); }
        }).loadAd();
        ShadowLooper.idleMainLooper();
        // Traced through the load: WeMob is tried first and fails for want of an ad id, Alta is
        // held back by its mark, and DU fills with ad id x.
        assertEquals("[DU x]", titles.toString());
        // WeMob had an nfsi of 30, so the no-fill just recorded now holds it back.
        assertTrue(manager.isInNoFillSafeTime("p", 4));
        // A source without a no-fill interval is never held back.
        manager.markNoFill("p", 3);
        assertFalse(manager.isInNoFillSafeTime("p", 3));
        assertFalse(manager.isInNoFillSafeTime("p", 1));

        // A policy without p ends its hold; a malformed one (no ids) leaves the config in use.
        manager.onRequestSucceed(new JSONObject().put("pids", new JSONArray().put(new JSONObject().put("pid", "q")
                .put("ids", new JSONArray()))));
        assertFalse(manager.isInNoFillSafeTime("p", 4));
        manager.onRequestSucceed(new JSONObject().put("pids", new JSONArray().put(new JSONObject().put("pid", "r"))));
        // q's ids array is empty, yet q keeps a non-null source list, so an empty array is
        // accepted where a missing one is not.
        assertNotNull(manager.getAdSources("q"));
    }

    @Test
    public void cacheRoundTripsAndABadCacheFallsBackToTheDefault() throws Exception {
        startWithoutUpdate();
        assertNotNull(manager.getAdUnit("native_fast_boost"));
        JSONObject json = config(source("DU", 3, 0, "x", 0));
        manager.onRequestSucceed(json);
        File cache = new File(app.getCacheDir(), "wemob/auconf");
        // With the \\A delimiter, Scanner returns the whole file as one token.
        String content = new Scanner(cache).useDelimiter("\\A").next();
        assertFalse(content.contains("pids"));
        // The file is not plain JSON, since the key pids does not appear, but ConfigCodec decodes
        // it back to the exact string that was received.
        assertEquals(json.toString(), ConfigCodec.decode(content));

        manager.init(app);
        assertEquals("x", manager.getAdSources("p").get(0).pids.get(0));
        assertNull(manager.getAdUnit("native_fast_boost"));

        // This value is non-zero, so the final assert shows that the unreadable cache resets
        // AD_UNIT_LM to 0.
        store.putLong("AD_UNIT_LM", 5);
        FileWriter out = new FileWriter(cache);
        out.write("{not base64}");
        out.close();
        manager.init(app);
        assertNotNull(manager.getAdUnit("native_fast_boost"));
        assertNull(manager.getAdUnit("p"));
        assertEquals(0, store.getLong("AD_UNIT_LM", -1));
    }

    private void startWithoutUpdate() {
        // A request time of now makes the stored config count as fresh, so init starts no fetch of
        // its own.
        store.putLong("AD_UNIT_LR", System.currentTimeMillis());
        manager.init(app);
    }

    private boolean remoteLoaded() {
        List<AdSource> sources = manager.getAdSources("native_signal");
        // The helper tells the remote config apart from the default by checking for 30 as the
        // noFillSafeInterval of the first native_signal source.
        return sources != null && sources.get(0).noFillSafeInterval == 30;
    }

    /**
     * Compares whole messages, not substrings, among the log items Robolectric captured for the
     * tag.
     */
    private static boolean logged(String tag, String msg) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.msg.equals(msg)) return true;
        }
        return false;
    }

    private static JSONObject config(JSONObject... sources) throws Exception {
        return new JSONObject().put("pids", new JSONArray().put(new JSONObject().put("pid", "p").put("r", 1)
                .put("ids", new JSONArray(Arrays.asList(sources)))));
    }

    /**
     * A null adId leaves the pid array empty, which gives a source with no ad id to load.
     */
    private static JSONObject source(String name, int id, int priority, String adId, int nfsi) throws Exception {
        JSONArray ids = new JSONArray();
        if (adId != null) ids.put(adId);
        return new JSONObject().put("sn", name).put("sid", id).put("pri", priority).put("pid", ids).put("nfsi", nfsi);
    }
}
