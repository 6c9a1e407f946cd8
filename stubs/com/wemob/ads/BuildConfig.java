// Stands in for the Wemob ad SDK's BuildConfig: AD_HOST_BAK is the setting that points the backup ad host at this machine.
package com.wemob.ads;

public final class BuildConfig {
    public static final String[] AD_HOST_BAK = {"http://127.0.0.1:18765"};
}
