/*
 * Settings for one ad placement: its pid, a dispatch rule, a count used by rule 1, and a timeout.
 * fromJson builds an instance from the policy JSON; toString spells out rules 0 and 1 and prints
 * any other value as unknown.
 */
package unnamed;

import org.json.JSONObject;

public class AdUnit {
    public final String pid;
    public final int rule;
    public final int simultaneousCount;
    public final int timeout;

    public AdUnit(String pid, int rule, int simultaneousCount, int timeout) {
        this.pid = pid;
        this.rule = rule;
        this.simultaneousCount = simultaneousCount;
        this.timeout = timeout;
    }

    /**
     * Absent keys give rule 0, simultaneousCount 2 and timeout 30. The catch is reached for a null
     * json, and the null it returns is what parseConfig would store.
     */
    static public AdUnit fromJson(JSONObject json) {
        try {
            String pid = json.optString("pid");
            int rule = json.optInt("r", 0);
            int simultaneousCount = json.optInt("sc", 2);
            int timeout = json.optInt("to", 30);
            return new AdUnit(pid, rule, simultaneousCount, timeout);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public String toString() {
        StringBuilder b = new StringBuilder();
        b.append("AdUnit ").append("pid:").append(pid).append("\n")
                .append("timeout:").append(timeout).append("\n")
                .append("rule:");
        // simultaneousCount is printed only for rule 1, since the other rules do not use it.
        if (rule == 0) {
            b.append("callbackId\n");
        } else if (rule == 1) {
            b.append("simultaneous with count:").append(simultaneousCount).append("\n");
        } else {
            b.append("unknown rule:").append(rule).append("\n");
        }
        return b.toString();
    }
}
