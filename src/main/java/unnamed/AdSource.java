/*
 * Describes one ad source for a placement: a name, a numeric id, one or more placement ids, a
 * priority and limits. Instances come from a compact JSON object through fromJson or from the
 * constructors directly. compareTo sorts them by ascending priority, which is how
 * AdUnitConfigManager orders each placement's source list. sourceName maps a numeric source id to
 * a display name.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Raw Comparable: compareTo casts its argument, so comparing against anything other than an
 * AdSource throws ClassCastException.
 */
public class AdSource implements Comparable {
    public final String name;
    public final int id;
    public final List<String> pids;
    public final int priority;
    public final int size;
    public final int maxCount;
    public final int noFillSafeInterval;

    /**
     * Single-id form: wraps the pid in a new list and uses maxCount -1 and noFillSafeInterval 0,
     * the same values fromJson uses when "max" and "nfsi" are absent.
     */
    public AdSource(String name, int id, String pid, int priority, int size) {
        this.name = name;
        this.id = id;
        this.pids = new ArrayList<String>();
        this.pids.add(pid);
        this.priority = priority;
        this.size = size;
        this.maxCount = -1;
        this.noFillSafeInterval = 0;
    }

    public AdSource(String name, int id, List<String> pids, int priority, int size, int maxCount, int noFillSafeInterval) {
        this.name = name;
        this.id = id;
        // The caller's list is stored as given, so later changes to it show through here.
        this.pids = pids;
        this.priority = priority;
        this.size = size;
        this.maxCount = maxCount;
        this.noFillSafeInterval = noFillSafeInterval;
    }

    /**
     * Absent keys fall back to the opt defaults: id, priority and size become 0, and a missing
     * "pid" array gives an empty pid list. The opt calls do not throw on missing keys, so the null
     * return is reached for a null json.
     */
    static public AdSource fromJson(JSONObject json) {
        try {
            String name = json.optString("sn");
            List<String> pids = new ArrayList<String>();

            JSONArray arr = json.optJSONArray("pid");
            if (arr != null) {
                for (int i = 0; i < arr.length(); i++) {
                    // optString converts non-string elements, e.g. the number 135 becomes "135".
                    pids.add(arr.optString(i));
                }
            }
            int id = json.optInt("sid");
            int priority = json.optInt("pri");
            int size = json.optInt("sz", 0);
            int maxCount = json.optInt("max", -1); // without limitation
            int nfsi = json.optInt("nfsi", 0); // no no-fill safe interval
            return new AdSource(name, id, pids, priority, size, maxCount, nfsi);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Any id outside 0 to 10 gives "unknown".
     */
    public static String sourceName(int sourceId) {
        String sourceName = "unknown";
        if (sourceId == 1) {
            sourceName = "AdMob";
        } else if (sourceId == 2) {
            sourceName = "AltaMob";
        } else if (sourceId == 0) {
            sourceName = "Facebook";
        } else if (sourceId == 3) {
            sourceName = "DU";
        } else if (sourceId == 4) {
            sourceName = "WeMob";
        } else if (sourceId == 5) {
            sourceName = "Bat";
        } else if (sourceId == 6) {
            sourceName = "Alta3";
        } else if (sourceId == 7) {
            sourceName = "MobV";
        } else if (sourceId == 8) {
            sourceName = "Koa";
        } else if (sourceId == 9) {
            sourceName = "Tur";
        } else if (sourceId == 10) {
            sourceName = "AppN";
        }

        return sourceName;
    }

    /**
     * A lower priority value sorts first. For example, priorities 2, 0, 1 sort to 0, 1, 2. Equal
     * priorities compare as 0, and Collections.sort is stable, so ties keep their config order.
     */
    public int comparePriority(AdSource source) {
        if (this.priority < source.priority) {
            return -1;
        } else if (this.priority > source.priority) {
            return 1;
        } else {
            return 0;
        }
    }

    @Override
    public int compareTo(Object o) {
        AdSource source = (AdSource)o;
        return comparePriority(source);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < pids.size(); ++i) {
            // Every pid is followed by a tab, including the last one.
            sb.append(pids.get(i)).append("\t");
        }
        StringBuilder b = new StringBuilder();
        b.append("Ad Source Name:").append(name).append("\n")
                .append("pid:").append(sb).append("\n")
                .append("Ad source Id:").append(id).append("\n")
                .append("pri:").append(priority).append("\n");
        return b.toString();
    }
}
