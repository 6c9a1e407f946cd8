/*
 * A process-wide holder of boolean flags. init() fetches a JSON document on a background thread
 * and swaps it in whole, and getBoolean reads the current object, answering the caller's default
 * for any key it lacks. Until a fetch succeeds the object is empty, so every lookup returns its
 * default.
 */
package com.melnovio.netmaster.app.config;

import android.content.Context;

import com.melnovio.netmaster.R;
import com.melnovio.netmaster.utils.Logger;

import org.json.JSONObject;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

/**
 * Remote flags: a JSON object fetched from the config URL at start; a flag not fetched answers its default.
 */
public class RemoteConfig {
    private static RemoteConfig instance;
    /**
     * volatile so that readers on other threads see the object assigned by the fetch thread.
     */
    private volatile JSONObject flags = new JSONObject();

    public static synchronized RemoteConfig getInstance() {
        if (instance == null) {
            instance = new RemoteConfig();
        }
        return instance;
    }

    /**
     * Each call starts a new thread and fetch.
     */
    public void init(Context context) {
        final String url = context.getString(R.string.setting_config_url);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                    // 15 s each for connecting and reading.
                    conn.setConnectTimeout(15000);
                    conn.setReadTimeout(15000);
                    // The "\A" delimiter makes next() return the whole stream as one token.
                    String body = new Scanner(conn.getInputStream(), "UTF-8").useDelimiter("\\A").next();
                    conn.disconnect();
                    // Replaced only after the body parses; a failed fetch keeps the previous
                    // flags.
                    flags = new JSONObject(body);
                } catch (Exception e) {
                    Logger.error("RemoteConfig", e.toString());
                }
            }
        }, "RemoteConfig").start();
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return flags.optBoolean(key, defaultValue);
    }
}
