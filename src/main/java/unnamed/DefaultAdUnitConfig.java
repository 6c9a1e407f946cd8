/*
 * Supplies the built-in config used when no cached or remote policy is available. It holds seven
 * placements, each with rule 1, simultaneousCount 2 and timeout 30, and each mapped to a single
 * source with id 3, priority 0 and its own placement id. The keys in both methods must match,
 * because AdUnitConfigManager looks up both maps by the same pid.
 */
package unnamed;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DefaultAdUnitConfig {
    public void fillAdUnits(HashMap<String, AdUnit> map) {
        // Clears the target first, so any earlier contents are replaced.
        map.clear();
        map.put("native_boost_success", new AdUnit("native_boost_success", 1, 2, 30));
        map.put("native_check_score", new AdUnit("native_check_score", 1, 2, 30));
        map.put("native_fast_boost", new AdUnit("native_fast_boost", 1, 2, 30));
        map.put("native_network_check", new AdUnit("native_network_check", 1, 2, 30));
        map.put("native_signal", new AdUnit("native_signal", 1, 2, 30));
        map.put("native_speed_test", new AdUnit("native_speed_test", 1, 2, 30));
        map.put("native_connect_success", new AdUnit("native_connect_success", 1, 2, 30));
    }

    public void fillAdSources(HashMap<String, List<AdSource>> map) {
        map.clear();

        // Each placement gets a fresh list, so no two keys share one list object.
        List<AdSource> list = new ArrayList<AdSource>();
        list.add( new AdSource("DU", 3, "135578", 0, 0));
        map.put("native_boost_success", list);

        list = new ArrayList<AdSource>();
        list.add( new AdSource("DU", 3, "135790", 0, 0));
        map.put("native_check_score", list);

        list = new ArrayList<AdSource>();
        list.add( new AdSource("DU", 3, "135791", 0, 0));
        map.put("native_fast_boost", list);

        list = new ArrayList<AdSource>();
        list.add( new AdSource("DU", 3, "135792", 0, 0));
        map.put("native_network_check", list);

        list = new ArrayList<AdSource>();
        list.add( new AdSource("DU", 3, "135793", 0, 0));
        map.put("native_signal", list);

        list = new ArrayList<AdSource>();
        list.add( new AdSource("DU", 3, "135794", 0, 0));
        map.put("native_speed_test", list);

        list = new ArrayList<AdSource>();
        list.add( new AdSource("DU", 3, "135795", 0, 0));
        map.put("native_connect_success", list);
    }
}
