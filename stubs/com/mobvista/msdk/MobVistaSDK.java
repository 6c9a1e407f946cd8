// Stands in for MobVista's SDK: preloading the ad wall is only logged.
package com.mobvista.msdk;

import android.util.Log;

import java.util.Map;

public class MobVistaSDK {
    public void preload(Map<String, Object> properties) {
        Log.d("MobVistaSDK", "preload " + properties);
    }
}
