// Stands in for the MarsDaemon keep-alive client: notes the configuration, starts nothing native.
package com.marswin89.marsdaemon;

import android.content.Context;
import android.util.Log;

public class DaemonClient {
    private final DaemonConfigurations configurations;

    public DaemonClient(DaemonConfigurations configurations) {
        this.configurations = configurations;
    }

    public void onAttachBaseContext(Context base) {
        Log.d("DaemonClient", "keep-alive pair: " + configurations.persistentConfig + " / " + configurations.assistantConfig);
    }
}
