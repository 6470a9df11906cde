// Stand-in for the game's API, which is not in this repo: what the host answers to a being.
package quametix.bi;

import java.util.Collection;

public interface BeingInterface {
    int getId(Being b);

    Location getLocation(Being b);

    PointInfo getPointInfo(Being b);

    Collection<PointInfo> getNeighbourInfo(Being b);

    Collection<Location> getReachableLocations(Being b);

    float distance(Location a, Location b);

    int getTurnsCount();

    float getEnergy(Being b);

    float getMass(Being b, Integer id);

    String getOwner(Being b, Integer id);

    void log(Being b, String text);
}
