/*
 * Holds a group of placement ids with tuning fields; pickPid returns one of them, chosen uniformly
 * at random.
 */
package unnamed;

import java.util.List;
import java.util.Random;

public class AdPidPool {
    public List<String> pids;
    public int interval;
    public int limit;
    public int weight;
    public int index = 0;

    public String pickPid() {
        // nextInt needs a positive bound, so an empty pids list throws here.
        int r = new Random().nextInt(pids.size());
        return pids.get(r);
    }
}
