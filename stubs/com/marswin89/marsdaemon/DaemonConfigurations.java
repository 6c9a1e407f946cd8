// Stands in for the MarsDaemon keep-alive library: the two processes' service/receiver pairs.
package com.marswin89.marsdaemon;

import android.content.Context;

public class DaemonConfigurations {
    public final DaemonConfiguration persistentConfig;
    public final DaemonConfiguration assistantConfig;

    /**
     * The listener is dropped, so its callbacks never run, while MarsDaemon keeps it and calls it
     * as its processes start.
     */
    public DaemonConfigurations(DaemonConfiguration persistentConfig, DaemonConfiguration assistantConfig, DaemonListener listener) {
        this.persistentConfig = persistentConfig;
        this.assistantConfig = assistantConfig;
    }

    public static class DaemonConfiguration {
        public final String processName;
        public final String serviceName;
        public final String receiverName;

        public DaemonConfiguration(String processName, String serviceName, String receiverName) {
            this.processName = processName;
            this.serviceName = serviceName;
            this.receiverName = receiverName;
        }

        @Override
        public String toString() {
            return processName + " " + serviceName + " " + receiverName;
        }
    }

    public interface DaemonListener {
        void onWatchDaemonDaed();

        void onPersistentStart(Context context);

        void onDaemonAssistantStart(Context context);
    }
}
