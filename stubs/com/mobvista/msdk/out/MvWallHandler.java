// Stands in for MobVista's ad wall: opening it is only logged.
package com.mobvista.msdk.out;

import android.app.Activity;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class MvWallHandler {
    private final Map<String, Object> properties;
    private final Activity activity;

    public static Map<String, Object> getWallProperties(String unitId) {
        Map<String, Object> properties = new HashMap<String, Object>();
        properties.put("unit_id", unitId);
        return properties;
    }

    public MvWallHandler(Map<String, Object> properties, Activity activity) {
        this.properties = properties;
        this.activity = activity;
    }

    public void startWall() {
        Log.d("MvWallHandler", "startWall from " + activity.getLocalClassName() + ": " + properties);
    }
}
