// Stand-in for the game's host, which is not in this repo: it keeps the map and the beings, asks each
// being for its turn and carries out the event that comes back.
package quametix.host;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TreeMap;
import java.util.function.Predicate;

import quametix.beings.tank.TankBeing;
import quametix.bi.Being;
import quametix.bi.BeingInterface;
import quametix.bi.BeingParams;
import quametix.bi.Constants;
import quametix.bi.Event;
import quametix.bi.EventKind;
import quametix.bi.Location;
import quametix.bi.PointInfo;
import quametix.bi.UserGameInfo;

public class Game implements BeingInterface {

    public class Cell implements PointInfo {
        final Location location;
        public float food;
        public float rate;
        public float max;

        Cell(Location location) {
            this.location = location;
        }

        @Override
        public Location getLocation() {
            return location;
        }

        @Override
        public float getCount(Being b) {
            return food;
        }

        @Override
        public float getGrowthRate(Being b) {
            return rate;
        }

        @Override
        public float getMaxCount(Being b) {
            return max;
        }

        @Override
        public Integer[] getEntities(Being b, Predicate<Integer> filter) {
            return creatures.values().stream().filter(c -> c.location.equals(location)).map(c -> c.id)
                    .filter(filter == null ? id -> true : filter).toArray(Integer[]::new);
        }
    }

    /** A being in the game, with what the host keeps of it. */
    public static class Creature {
        public final int id;
        public final Being being;
        public final String owner;
        public final BeingParams params;
        public Location location;
        public float energy;
        public Event last; // The event it returned on its last turn

        Creature(int id, Being being, String owner, BeingParams params, Location location, float energy) {
            this.id = id;
            this.being = being;
            this.owner = owner;
            this.params = params;
            this.location = location;
            this.energy = energy;
        }
    }

    final Cell[][] cells;
    public final Map<Being, Creature> creatures = new LinkedHashMap<>();
    final Map<EventKind, Integer> counts = new EnumMap<>(EventKind.class);
    int turn;
    int nextId = 1;
    boolean verbose;

    /** An empty map: no cell holds food or grows. */
    public Game(int width, int height) {
        Constants.setSize(width, height);
        cells = new Cell[height][width];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                cells[y][x] = new Cell(new Location(x, y));
            }
        }
    }

    public Cell cell(Location l) {
        return cells[l.getY()][l.getX()];
    }

    /** A new player: a new TankBeing, reinit, and its first being, sent BEING_BORN with its params. */
    public Creature addPlayer(String owner, Location location, float energy) {
        TankBeing being = new TankBeing();
        being.reinit(new UserGameInfo());
        // The host keeps its own copy of the params: the being hands out one shared object.
        return add(being, owner, (BeingParams) being.getParams().clone(), location, energy);
    }

    public Creature add(Being being, String owner, BeingParams params, Location location, float energy) {
        Creature c = new Creature(nextId++, being, owner, params, location, energy);
        creatures.put(being, c);
        being.processEvent(this, new Event(EventKind.BEING_BORN, params));
        return c;
    }

    public void turn() {
        turn++;
        for (Creature c : new ArrayList<>(creatures.values())) {
            if (creatures.containsKey(c.being)) {
                c.last = c.being.makeTurn(this);
                carryOut(c, c.last);
            }
        }
        for (Creature c : new ArrayList<>(creatures.values())) {
            c.energy -= (float) (Math.sqrt(c.params.M) * 0.001);
            if (c.energy <= 0) {
                kill(c);
            }
        }
        for (Cell[] row : cells) {
            for (Cell cell : row) {
                cell.food = Math.min(cell.max, cell.food + cell.rate);
            }
        }
    }

    private void carryOut(Creature c, Event e) {
        if (e == null) {
            return;
        }
        counts.merge(e.kind(), 1, Integer::sum);
        switch (e.kind()) {
            case ACTION_MOVE_TO:
                if (getReachableLocations(c.being).contains(e.param())) {
                    c.location = (Location) e.param();
                }
                break;
            case ACTION_EAT:
                Cell cell = cell(c.location);
                float eaten = Math.min(((Number) e.param()).floatValue(), Math.min(cell.food, c.params.M - c.energy));
                cell.food -= eaten;
                c.energy += eaten;
                break;
            case ACTION_GIVE:
                Creature target = byId((Integer) e.param());
                if (target == null) {
                    break; // It died earlier in this turn
                }
                float amount = Math.min(((Number) e.param2()).floatValue(), c.energy);
                c.energy -= amount;
                target.energy += amount;
                break;
            case ACTION_ATTACK:
                target = byId((Integer) e.param());
                c.energy -= c.params.M * 0.01f + target.params.M * 0.05f;
                kill(target);
                c.energy = Math.min(c.params.M, c.energy + target.energy);
                break;
            case ACTION_BORN:
                Being child;
                try {
                    child = c.being.getClass().getDeclaredConstructor().newInstance();
                } catch (ReflectiveOperationException ex) {
                    throw new IllegalStateException(ex);
                }
                c.energy /= 2;
                add(child, c.owner, (BeingParams) e.param(), c.location, c.energy);
                break;
        }
    }

    private void kill(Creature c) {
        c.being.processEvent(this, new Event(EventKind.BEING_DEAD));
        creatures.remove(c.being);
        counts.merge(EventKind.BEING_DEAD, 1, Integer::sum);
    }

    private Creature byId(Integer id) {
        return creatures.values().stream().filter(c -> c.id == id).findFirst().orElse(null);
    }

    private Location wrap(int x, int y) {
        return new Location(Math.floorMod(x, Constants.getWidth()), Math.floorMod(y, Constants.getHeight()));
    }

    @Override
    public int getId(Being b) {
        return creatures.get(b).id;
    }

    @Override
    public Location getLocation(Being b) {
        return creatures.get(b).location;
    }

    @Override
    public PointInfo getPointInfo(Being b) {
        return cell(getLocation(b));
    }

    @Override
    public Collection<PointInfo> getNeighbourInfo(Being b) {
        Location l = getLocation(b);
        Set<PointInfo> res = new LinkedHashSet<>();
        for (int dx = -1; dx <= 1; dx++) {
            for (int dy = -1; dy <= 1; dy++) {
                res.add(cell(wrap(l.getX() + dx, l.getY() + dy)));
            }
        }
        res.remove(cell(l));
        return res;
    }

    /** The cells within distance S, the being's own cell left out. */
    @Override
    public Collection<Location> getReachableLocations(Being b) {
        Location l = getLocation(b);
        int s = (int) creatures.get(b).params.S;
        Set<Location> res = new LinkedHashSet<>();
        for (int dx = -s; dx <= s; dx++) {
            for (int dy = -s; dy <= s; dy++) {
                Location to = wrap(l.getX() + dx, l.getY() + dy);
                if (distance(l, to) <= creatures.get(b).params.S) {
                    res.add(to);
                }
            }
        }
        res.remove(l);
        return res;
    }

    /** The straight-line distance across the wrapping edges. */
    @Override
    public float distance(Location a, Location b) {
        int dx = Math.abs(a.getX() - b.getX());
        int dy = Math.abs(a.getY() - b.getY());
        dx = Math.min(dx, Constants.getWidth() - dx);
        dy = Math.min(dy, Constants.getHeight() - dy);
        return (float) Math.sqrt(dx * dx + dy * dy);
    }

    @Override
    public int getTurnsCount() {
        return turn;
    }

    @Override
    public float getEnergy(Being b) {
        return creatures.get(b).energy;
    }

    @Override
    public float getMass(Being b, Integer id) {
        return byId(id).params.M;
    }

    @Override
    public String getOwner(Being b, Integer id) {
        return byId(id).owner;
    }

    @Override
    public void log(Being b, String text) {
        if (verbose) {
            System.out.println(turn + " #" + getId(b) + " " + text);
        }
    }

    private void report() {
        Map<String, Integer> units = new TreeMap<>();
        Map<String, Float> energy = new TreeMap<>();
        for (Creature c : creatures.values()) {
            units.merge(c.owner, 1, Integer::sum);
            energy.merge(c.owner, c.energy, Float::sum);
        }
        System.out.println("turn " + turn + ": units " + units + ", energy " + energy + ", " + counts);
    }

    /** Args: the number of turns (300 if not given), and --log to print what the beings log. */
    public static void main(String[] args) {
        int turns = args.length > 0 && !args[0].startsWith("--") ? Integer.parseInt(args[0]) : 300;
        Random random = new Random();
        Game game = new Game(20, 20);
        game.verbose = Arrays.asList(args).contains("--log");
        for (Cell[] row : game.cells) {
            for (Cell cell : row) {
                float kind = random.nextFloat();
                cell.max = 2 + random.nextFloat() * 20;
                cell.food = kind < 0.4f ? 0 : random.nextFloat() * cell.max;
                cell.rate = kind < 0.6f ? 0 : kind < 0.95f ? random.nextFloat() * 0.1f : 0.5f + random.nextFloat();
            }
        }
        for (String owner : new String[] {"red", "blue"}) {
            game.addPlayer(owner, new Location(random.nextInt(20), random.nextInt(20)), 5);
        }
        Map<EventKind, Integer> totals = new EnumMap<>(EventKind.class);
        for (int t = 1; t <= turns; t++) {
            game.turn();
            if (t % 20 == 0 || t == turns) {
                game.report();
                game.counts.forEach((kind, n) -> totals.merge(kind, n, Integer::sum));
                game.counts.clear();
            }
        }
        System.out.println("totals: " + totals);
    }
}
