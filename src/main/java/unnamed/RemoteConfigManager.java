/*
 * Base class that fetches a JSON config on a background thread, at most once per interval.
 * Subclasses name the preference keys, the request URL and the handler for a parsed result. init
 * must run first: it keeps the application context and loads the stored Last-Modified time, which
 * makes each fetch conditional. checkUpdate starts a request only when none is running and the
 * interval has passed. request saves the timestamps on success and moves hostMode on failure.
 */
package unnamed;

import android.content.Context;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

import org.json.JSONObject;

public abstract class RemoteConfigManager {
    /**
     * Six hours: 6 × 60 × 60 × 1000 = 21,600,000 ms. Used when the store holds no interval.
     */
    private static final long DEFAULT_UPDATE_INTERVAL = 6 * 60 * 60 * 1000L;
    protected Context context;
    protected long lastModifiedTime;
    /**
     * Wraps 0, 1, 2, 3 and back to 0 after each failed request.
     */
    private int hostMode = 0;
    /**
     * Guarded by this object's lock; it keeps a second request from starting while one is in
     * flight.
     */
    private boolean requesting = false;

    protected abstract String getLastModifiedKey();

    protected abstract String getLastRequestKey();

    protected abstract String getUpdateIntervalKey();

    protected abstract String getConfigName();

    protected abstract String getRequestUrl();

    protected abstract void onRequestSucceed(JSONObject json);

    public void init(Context context) {
        // Keeping the application context instead of the caller's context avoids holding an
        // Activity after it ends.
        this.context = context.getApplicationContext();
        lastModifiedTime = new ConfigTimestampStore(this.context).getLong(getLastModifiedKey(), 0L);
    }

    // 0 and 2 use the main host, 1 and 3 the backup hosts; each failed request moves to the next mode.
    protected int getHostMode() {
        return hostMode;
    }

    public synchronized void checkUpdate() {
        // Before init, context is null and every call does nothing.
        if (context == null || requesting) {
            return;
        }
        final ConfigTimestampStore store = new ConfigTimestampStore(context);
        long interval = store.getLong(getUpdateIntervalKey(), DEFAULT_UPDATE_INTERVAL);
        // Example: a last request at T and a call at T + 5 h with the default interval returns
        // here. Only success or 304 store the request time, so after a failure the next call
        // retries at once.
        if (System.currentTimeMillis() - store.getLong(getLastRequestKey(), 0L) < interval) {
            return;
        }
        // Set under the same lock as the check above, before the thread starts, so a call in
        // between sees the flag and returns.
        requesting = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                request(store);
                // Cleared under the lock after request returns, whether the request succeeded or
                // failed.
                synchronized (RemoteConfigManager.this) {
                    requesting = false;
                }
            }
        }, getConfigName()).start();
    }

    private void request(ConfigTimestampStore store) {
        String url = getRequestUrl();
        AdLog.d("RemoteConfigManager", getConfigName() + " request:" + url);
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            // 0 means no time is stored yet, so the first request goes out without a condition.
            if (lastModifiedTime > 0) {
                conn.setIfModifiedSince(lastModifiedTime);
            }
            int code = conn.getResponseCode();
            if (code == HttpURLConnection.HTTP_OK) {
                // The \A delimiter makes the whole stream one token; an empty body throws
                // NoSuchElementException and takes the failure path.
                String body = new Scanner(conn.getInputStream(), "UTF-8").useDelimiter("\\A").next();
                JSONObject json = new JSONObject(body);
                // getLastModified gives 0 when the header is missing, which makes the next request
                // unconditional again.
                lastModifiedTime = conn.getLastModified();
                store.putLong(getLastModifiedKey(), lastModifiedTime);
                store.putLong(getLastRequestKey(), System.currentTimeMillis());
                // Runs on the worker thread after both timestamps are saved; anything it throws is
                // caught below and still advances hostMode.
                onRequestSucceed(json);
            } else if (code == HttpURLConnection.HTTP_NOT_MODIFIED) {
                AdLog.d("RemoteConfigManager", getConfigName() + " not modified");
                // A 304 counts as a fresh check, so the interval restarts without any new config.
                store.putLong(getLastRequestKey(), System.currentTimeMillis());
            } else {
                // Any other status shares the failure path and advances hostMode.
                throw new IOException("HTTP " + code);
            }
            conn.disconnect();
        } catch (Exception e) {
            AdLog.w("RemoteConfigManager", getConfigName() + " request failed: " + e);
            hostMode = (hostMode + 1) % 4;
        }
    }
}
