// Stands in for the MarsDaemon keep-alive client: starts the assistant's service, no native watcher.
package com.marswin89.marsdaemon;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class DaemonClient {
    private final DaemonConfigurations configurations;

    public DaemonClient(DaemonConfigurations configurations) {
        this.configurations = configurations;
    }

    public void onAttachBaseContext(Context base) {
        base.startService(new Intent().setClassName(base, configurations.assistantConfig.serviceName));
        Log.d("DaemonClient", "keep-alive pair: " + configurations.persistentConfig + " / " + configurations.assistantConfig);
    }
}
