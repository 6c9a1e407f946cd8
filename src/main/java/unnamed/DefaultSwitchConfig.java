/*
 * Fills maps with default on/off flags, all set to true. One set is keyed by the placement names
 * used in DefaultAdUnitConfig and the other by source names as returned by AdSource.sourceName;
 * both methods clear the map first.
 */
package unnamed;

import java.util.HashMap;

public class DefaultSwitchConfig {
    public void fillNativeSwitches(HashMap<String, Boolean> map) {
        map.clear();
        map.put("native_boost_success", true);
        map.put("native_check_score", true);
        map.put("native_fast_boost", true);
        map.put("native_network_check", true);
        map.put("native_signal", true);
        map.put("native_speed_test", true);
        map.put("native_connect_success", true);
    }

    public void fillAdSourceSwitches(HashMap<String,Boolean> map) {
        map.clear();
        map.put("AdMob", true);
        map.put("WeMob", true);
        map.put("Facebook", true);
        map.put("MobV", true);
        map.put("DU", true);
        map.put("AppN", true);

    }
}
