/*
 * Reads and writes longs and a default-needed flag in the private preferences file wemob_config.
 * Every instance opens the same file, so values are shared across instances. Writes use apply,
 * which stores them asynchronously.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

public class ConfigTimestampStore {
    private final SharedPreferences prefs;

    public ConfigTimestampStore(Context context) {
        prefs = context.getSharedPreferences("wemob_config", Context.MODE_PRIVATE);
    }

    public boolean isDefaultNeeded() {
        // Reads true until setDefaultNeeded has stored a value.
        return prefs.getBoolean("default_needed", true);
    }

    public void setDefaultNeeded(boolean needed) {
        prefs.edit().putBoolean("default_needed", needed).apply();
    }

    public long getLong(String key, long defaultValue) {
        return prefs.getLong(key, defaultValue);
    }

    public void putLong(String key, long value) {
        prefs.edit().putLong(key, value).apply();
    }
}
