/*
 * Keeps each placement's AdUnit and its priority-sorted AdSource list in memory. These are fed
 * from a built-in default, an encoded cache file, or a remote policy fetched through
 * RemoteConfigManager. init loads the default or the cache, notifies listeners and then calls
 * checkUpdate; a successful fetch arrives in onRequestSucceed, which parses, caches and notifies.
 * Reads and replacements lock on the two maps themselves. No-fill timestamps keyed by pid and
 * source id let callers skip a source for its configured interval after it returned nothing.
 */
package unnamed;

import android.content.Context;

import com.wemob.ads.BuildConfig;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdUnitConfigManager extends RemoteConfigManager {
    private static AdUnitConfigManager instance;
    /**
     * Keyed by placement id; lists that come from parseConfig are sorted by ascending priority.
     */
    private HashMap<String, List<AdSource>> sourcesByPid = new HashMap<String, List<AdSource>>();
    private HashMap<String, AdUnit> adUnitsByPid = new HashMap<String, AdUnit>();
    /**
     * Keys are "pid@sourceId" and values are the millisecond time of the last markNoFill.
     */
    private HashMap<String, Long> noFillTimes = new HashMap();
    /**
     * addListener rejects duplicates, so each listener is notified once per change.
     */
    private List<AdUnitConfigListener> listeners = new ArrayList<AdUnitConfigListener>();

    private AdUnitConfigManager() {

    }

    @Override
    protected String getLastModifiedKey() {
        return "AD_UNIT_LM";
    }

    @Override
    protected String getLastRequestKey() {
        return "AD_UNIT_LR";
    }

    @Override
    protected String getUpdateIntervalKey() {
        return "AD_UNIT_UI";
    }

    @Override
    protected String getConfigName() {
        return "adunitconfig";
    }

    @Override
    protected String getRequestUrl() {
        String u = "http://config.example:443" + "/V1/fetchpolicy/?api_key=YOUR_API_KEY";
        // Uses the default host unless getHostMode returns 1 or 3. In that case one entry of
        // BuildConfig.AD_HOST_BAK is picked at random on every call, so consecutive requests can
        // go to different hosts. An empty array makes nextInt throw.
        if (getHostMode() == 1 || getHostMode() == 3) {
            Random random = new Random();
            int i = random.nextInt(BuildConfig.AD_HOST_BAK.length);
            u = BuildConfig.AD_HOST_BAK[i] + "/V1/fetchpolicy/?api_key=YOUR_API_KEY";
        }

        return u;
    }

    public static AdUnitConfigManager getInstance() {
        if (instance == null) {
            instance = new AdUnitConfigManager();
        }
        return instance;
    }

    /**
     * Content goes through ConfigCodec.encode before writing, and loadFromCache reverses it with
     * decode, so the two and the file path must stay paired.
     */
    private boolean saveToCache(String content) {
        AdLog.d("AdUnitConfigManager", "saveToCache: content:" + content);

        content = ConfigCodec.encode(content);
        String path = context.getCacheDir().getPath() + File.separator +  "wemob"
                + File.separator + "auconf";
        File file = new File(path);
        if (!file.exists()) {
            // Creates the directory on first write; the mkdirs result is not checked, so a failure
            // surfaces as an IOException from FileOutputStream.
            file.getParentFile().mkdirs();
        }

        try {
            OutputStreamWriter out = new OutputStreamWriter(new FileOutputStream(file));
            out.write(content);
            out.close();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Expects a "pids" array whose entries hold pid, r, sc, to and an "ids" array of source
     * objects. Only JSONException is caught here, so a missing "pids" gives false. A null entry or
     * a missing "ids" throws NullPointerException out to the caller; both loadFromCache and
     * onRequestSucceed catch Exception.
     */
    private boolean parseConfig(JSONObject json) {
        // Parsed aside, so a malformed policy leaves the config in use as it was.
        HashMap<String, List<AdSource>> parsedSources = new HashMap<String, List<AdSource>>();
        HashMap<String, AdUnit> parsedAdUnits = new HashMap<String, AdUnit>();

        try {
            JSONArray arr = json.getJSONArray("pids");
            int asLen = arr.length();
            for (int i = 0; i < asLen; ++i) {
                JSONObject adUnitConfig = arr.optJSONObject(i);
                String pid = adUnitConfig.optString("pid");
                AdUnit adUnit = AdUnit.fromJson(adUnitConfig);
                parsedAdUnits.put(pid, adUnit);
                AdLog.d("AdUnitConfigManager", "parseContent() adUnit:" + adUnit);

                JSONArray idsArray = adUnitConfig.optJSONArray("ids");
                int len = idsArray.length();
                List<AdSource> sources = new ArrayList<AdSource>();
                for (int j = 0; j < len; ++j) {
                    AdSource source = AdSource.fromJson(idsArray.optJSONObject(j));
                    sources.add(source);
                    AdLog.d("AdUnitConfigManager", "Mapping AdSource:" + source);
                }

                // sort ad sources by priority
                Collections.sort(sources);
                parsedSources.put(pid, sources);
            }

        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }
        // Each live map is replaced under its own lock, one after the other, and only after the
        // whole policy parsed.
        synchronized (sourcesByPid) {
            sourcesByPid.clear();
            sourcesByPid.putAll(parsedSources);
        }
        synchronized (adUnitsByPid) {
            adUnitsByPid.clear();
            adUnitsByPid.putAll(parsedAdUnits);
        }
        // After any successful parse, later loadConfig calls read the cache instead of the
        // default.
        new ConfigTimestampStore(context).setDefaultNeeded(false);

        return true;
    }

    /**
     * Loads the default when the timestamp store asks for it. Otherwise it tries the cache, and if
     * that fails it falls back to the default and zeroes the last-modified time. Listeners are
     * notified in every case.
     */
    private void loadConfig() {
        if (new ConfigTimestampStore(context).isDefaultNeeded()) {
            AdLog.d("AdUnitConfigManager", "loadConfig() load default!");
            loadDefault();
        }  else if (!loadFromCache()) {
            AdLog.d("AdUnitConfigManager", "load cache failed.");
            loadDefault();
            resetLastModifyTime();
        }

        notifyListeners();
    }

    private void loadDefault() {
        AdLog.d("AdUnitConfigManager", "loadDefault()");
        DefaultAdUnitConfig defaultConfig = new DefaultAdUnitConfig();

        synchronized (adUnitsByPid) {
            // fillAdUnits and fillAdSources clear the map first, so the default replaces the
            // current entries rather than merging with them.
            defaultConfig.fillAdUnits(adUnitsByPid);
        }

        synchronized (sourcesByPid) {
            defaultConfig.fillAdSources(sourcesByPid);
        }
    }

    private boolean loadFromCache() {
        AdLog.d("AdUnitConfigManager", "loadFromCache()");

        try {
            String path = context.getCacheDir().getPath() + File.separator +  "wemob" + File.separator + "auconf";
            File file = new File(path);

            InputStreamReader reader = new InputStreamReader(new FileInputStream(file));
            BufferedReader in = new BufferedReader(reader);

            String line = "";
            StringBuilder builder = new StringBuilder();
            // readLine drops line breaks, so decode receives the lines joined with nothing between
            // them.
            while((line = in.readLine()) != null) {
                builder.append(line);
            }
            in.close();
            String content = builder.toString();
            content = ConfigCodec.decode(content);
            AdLog.d("AdUnitConfigManager", "loadFromCache() content:" + content);
            // A missing cache file throws FileNotFoundException, which ends up as a false return
            // below.
            return parseConfig(new JSONObject(content));
        } catch (Exception e) {
            AdLog.w("AdUnitConfigManager", e.getMessage());
            e.printStackTrace();
            return false;
        }
    }

    private void notifyListeners() {
        for (AdUnitConfigListener listener : listeners) {
            // Listeners get the live maps themselves, handed over without holding their locks.
            listener.OnAdUnitConfigModified(adUnitsByPid, sourcesByPid);
        }
    }

    /**
     * Zeroes both the in-memory field and the persisted value under getLastModifiedKey; the
     * persisted write is skipped while context is null.
     */
    private void resetLastModifyTime() {
        AdLog.d("AdUnitConfigManager", "reset last modify time");
        lastModifiedTime = 0L;
        if (context != null) {
            new ConfigTimestampStore(context).putLong(getLastModifiedKey(), 0L);
        }
    }


    public AdUnit getAdUnit(String pid) {
        synchronized (adUnitsByPid) {
            return adUnitsByPid.get(pid);
        }
    }

    @Override
    public void init(Context context) {
        super.init(context);
        // A config is loaded before checkUpdate, so lookups and listeners have data even if the
        // fetch never completes.
        loadConfig();
        checkUpdate();
    }

    public void addListener(AdUnitConfigListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void markNoFill(String pid, int adSourceId) {
        synchronized (noFillTimes) {
            // A second mark for the same pair overwrites the time and restarts its interval.
            String key = pid + "@" + adSourceId;
            AdLog.d("AdUnitConfigManager", "Set " + key + " in no fill safe");
            noFillTimes.put(key, System.currentTimeMillis());
        }
    }

    @Override
    protected void onRequestSucceed(JSONObject json) {
        AdLog.d("AdUnitConfigManager", "response:" + json + ", Thread:" + Thread.currentThread().getName());

        boolean isSuccess = false;
        try {
            // Success needs both the parse and the cache write. If the parse succeeds but the
            // write fails, the new maps are already live, yet listeners are not notified and the
            // last-modified time is reset.
            if (parseConfig(json) && saveToCache(json.toString())) {
                AdLog.d("AdUnitConfigManager", "onRequestSucceed. parse and save adunit config succeed.");
                isSuccess = true;
                notifyListeners();
            }
        } catch (Exception e) {
            AdLog.e("AdUnitConfigManager", "onRequestSucceed" + e.toString());
            e.printStackTrace();
        }
        if (!isSuccess) {
            AdLog.d("AdUnitConfigManager", "onRequestSucceed. parse and save adunit config failed.");
            resetLastModifyTime();
        }
    }

    public List<AdSource> getAdSources(String pid) {
        // Every lookup calls checkUpdate; any throttling is up to the base class. An unknown pid
        // returns null.
        checkUpdate();

        synchronized (sourcesByPid) {
            return sourcesByPid.get(pid);
        }
    }

    public void removeListener(AdUnitConfigListener listener) {
        listeners.remove(listener);
    }

    /**
     * Locks noFillTimes and then sourcesByPid. The interval comes from the source with a matching
     * id, and if several match, the last one wins.
     */
    public boolean isInNoFillSafeTime(String pid, int adSourceId) {
        synchronized (noFillTimes) {
            String key = pid + "@" + adSourceId;
            if (!noFillTimes.containsKey(key)) {
                return false;
            }

            int nfsi;
            synchronized (sourcesByPid) {
                nfsi = 0;
                // A pid that a refresh dropped has no sources, and so no interval.
                List<AdSource> sources = sourcesByPid.get(pid);
                for (AdSource source : sources != null ? sources : Collections.<AdSource>emptyList()) {
                    if (source.id == adSourceId) {
                        nfsi = source.noFillSafeInterval;
                    }
                }
            }

            // Invalid no fill safe interval. Ignored.
            if (nfsi <= 0) {
                AdLog.d("AdUnitConfigManager", "No fill safe intvl is " + nfsi + ". Safe intvl is invaild.");
                return false;
            }

            // The interval is in minutes. With nfsi 5 the window is 300000 ms: a check 120000 ms
            // after marking returns true, and one 300000 ms after returns false and removes the
            // entry.
            long noFillSafeTime = nfsi * 60L * 1000L;
            long currentTime = System.currentTimeMillis();
            long diff = currentTime - noFillTimes.get(key);

            if (diff < noFillSafeTime) {
                AdLog.d("AdUnitConfigManager", key + " is in no-fill safe time. No fill safe intvl:" + noFillSafeTime + ". Curr intvl: " + diff);
                return true;
            } else  {
                // Removing expired entries makes later checks return false at the containsKey
                // test.
                noFillTimes.remove(key);
                return false;
            }
        }

    }

    public interface AdUnitConfigListener {
        void OnAdUnitConfigModified(HashMap<String, AdUnit> adUnitHashMap,
                                    HashMap<String, List<AdSource>> sourcesHashMap);
    }
}
