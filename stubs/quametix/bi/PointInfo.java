// Stand-in for the game's API, which is not in this repo: one map cell as the host shows it.
package quametix.bi;

import java.util.function.Predicate;

public interface PointInfo {
    Location getLocation();

    float getCount(Being b);

    float getGrowthRate(Being b);

    float getMaxCount(Being b);

    /** The ids of the beings on this cell that pass the filter; a null filter passes all. */
    Integer[] getEntities(Being b, Predicate<Integer> filter);
}
