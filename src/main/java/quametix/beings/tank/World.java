/*
 * Holds the shared map: one Point per cell, indexed [row][column], plus location sets the units
 * consult. At construction every cell starts in unknown and wanted, while withFood, withGrow and
 * gold start empty.
 */
package quametix.beings.tank;

import java.util.HashSet;
import java.util.Set;

import quametix.bi.Constants;
import quametix.bi.Location;
import quametix.bi.UserGameInfo;

public class World {

    UserGameInfo gameInfo;
    Point[][] points;
    Set<Location> withGrow;
    Set<Location> withFood;
    Set<Location> unknown;
    Set<Location> wanted;
    Set<Location> gold;

    public World(UserGameInfo gameInfo) {
        this.gameInfo = gameInfo;
        init();
    }

    private void init() {
        points = new Point[Constants.getHeight()][Constants.getWidth()];
        withFood = new HashSet<>();
        withGrow = new HashSet<>();
        unknown = new HashSet<>();
        wanted = new HashSet<>();
        gold = new HashSet<>();
        for (int i = 0; i < Constants.getHeight(); i++) {
            for (int j = 0; j < Constants.getWidth(); j++) {
                // Location takes the column first, (j, i), while points is indexed [i][j].
                Location newLoc = new Location(j, i);
                unknown.add(newLoc);
                wanted.add(newLoc);
                points[i][j] = new Point(newLoc);
            }
        }
    }

}
