/*
 * Drives TankBeing through the Game host on small maps built here. Each test makes a new Game,
 * stocks cells, adds players or children, runs turn(), then checks the event each creature
 * returned in last and the private Mind, which is read by reflection. Every helper works on the
 * game field, so a test must assign it first. Creating a Game also resets the map size held in
 * Constants.
 */
package quametix.beings.tank;

import static org.junit.jupiter.api.Assertions.*;

import java.lang.reflect.Field;

import org.junit.jupiter.api.Test;

import quametix.bi.BeingParams;
import quametix.bi.Event;
import quametix.bi.EventKind;
import quametix.bi.Location;
import quametix.host.Game;
import quametix.host.Game.Creature;

/**
 * What the units do, with TankBeing driven by the stand-in host on a map set up here.
 */
public class TankBeingTest {
	private Game game;

	private Creature player(String owner, int x, int y, float energy) {
		return game.addPlayer(owner, new Location(x, y), energy);
	}

	// A child as the host makes it from ACTION_BORN: its params carry a new unit of the parent's Mind
	private Creature child(Creature parent, float energy) throws Exception {
		// Cloned so that setting parameter leaves the parent's params untouched; the host keeps
		// this clone as the child's params.
		BeingParams params = (BeingParams)parent.params.clone();
		params.parameter = new UniversalUnit(mind(parent));
		// The child gets the energy given here and the parent keeps all of its own, unlike
		// ACTION_BORN in the host, which halves the parent's energy.
		return game.add(new TankBeing(), parent.owner, params, parent.location, energy);
	}

	private static Mind mind(Creature c) throws Exception {
		// Found by name, so renaming TankBeing's field breaks every test that calls mind().
		Field f = TankBeing.class.getDeclaredField("mind");
		f.setAccessible(true);
		return (Mind)f.get(c.being);
	}

	private void cell(int x, int y, float food, float rate) {
		Game.Cell cell = game.cell(new Location(x, y));
		cell.food = food;
		cell.rate = rate;
		// Cells not set here have max 0, and turn() ends with food = min(max, food + rate), so
		// without this the cell would be emptied after the first turn.
		cell.max = 100;
	}

	private static void assertEvent(EventKind kind, Object param, Event e) {
		assertEquals(kind, e.kind());
		// Eaten and given amounts are float sums, so they are compared with a tolerance and any
		// Number is accepted; ids and locations are compared with equals.
		if (param instanceof Float)
			assertEquals((Float)param, ((Number)e.param()).floatValue(), 1e-4f);
		else
			assertEquals(param, e.param());
	}

	@Test
	public void entersTheGame() throws Exception {
		game = new Game(12, 12);
		Creature c = player("red", 5, 5, 5);
		assertEquals(15, c.params.M);
		assertEquals(5, c.params.S);
		Mind mind = mind(c);
		Unit unit = mind.units.get(c.id);
		assertTrue(unit instanceof UniversalUnit);
		assertEquals(c.id, unit.id);
		assertTrue(unit.getPointByLocation(c.location).holders.contains(unit));
		for (Location l : unit.buildSphere(c.location, 1))
			assertFalse(mind.world.unknown.contains(l));
		// A 12 x 12 map has 144 cells, so exactly 9 are known after birth, the sphere checked
		// above among them.
		assertEquals(144 - 9, mind.world.unknown.size());
	}

	@Test
	public void exploresTheCellsThatUncoverTheMostUnknown() throws Exception {
		game = new Game(12, 12);
		Creature c = player("red", 5, 5, 5);
		Mind mind = mind(c);
		game.turn();
		assertEquals(EventKind.ACTION_MOVE_TO, c.last.kind());
		// The host moves a creature only to a location that getReachableLocations lists, so this
		// equality shows the target was within reach.
		assertEquals(c.last.param(), c.location);
		assertTrue(game.distance(new Location(5, 5), c.location) <= 5);
		Unit unit = mind.units.get(c.id);
		Location target = c.location;
		// The target and its neighbours are all unknown before the move; they become known once
		// the being stands there at the next turn.
		assertTrue(mind.world.unknown.containsAll(unit.buildSphere(target, 1)));
		game.turn();
		for (Location l : unit.buildSphere(target, 1))
			assertFalse(mind.world.unknown.contains(l));
	}

	@Test
	public void approachesFarWantedAndGrowingCellsStepByStep() throws Exception {
		game = new Game(30, 30);
		Creature c = player("red", 5, 5, 5);
		World world = mind(c).world;
		world.unknown.clear();
		world.wanted.clear();
		world.wanted.add(new Location(5, 18));
		game.turn();
		// From (5, 5) the wanted (5, 18) is 13 away, beyond S = 5, so the move covers 5 straight
		// towards it.
		assertEvent(EventKind.ACTION_MOVE_TO, new Location(5, 10), c.last); // moveToTarget
		world.wanted.clear();
		world.withGrow.add(new Location(5, 22));
		game.turn();
		// From (5, 10) the growing (5, 22) is 12 away, so the step again covers 5, to (5, 15).
		assertEvent(EventKind.ACTION_MOVE_TO, new Location(5, 15), c.last); // moveToSource
	}

	@Test
	public void eatsTenPercentOfM() throws Exception {
		game = new Game(12, 12);
		cell(5, 5, 5, 0);
		Creature c = player("red", 5, 5, 5);
		game.turn();
		assertEvent(EventKind.ACTION_EAT, 1.5f, c.last);
		// Eaten is the least of 1.5 asked, 5 in the cell and 15 - 5 room, so energy reaches 6.5,
		// less the sqrt(M) * 0.001 upkeep that turn() takes from every creature.
		assertEquals(6.5f - Math.sqrt(15) * 0.001, c.energy, 1e-4);
	}

	@Test
	public void eatsTheWholeCellWhenHoldingAGrowingOneOrLowOnEnergy() throws Exception {
		// The three players stand 15 cells apart, farther than their speed of 5.
		game = new Game(30, 30);
		cell(5, 5, 1, 0.2f);
		Creature single = player("red", 5, 5, 5); // keepEatSingle
		cell(20, 5, 0.3f, 0);
		Creature hungry = player("red", 20, 5, 4); // extraEat
		cell(5, 20, 0.3f, 0);
		Creature fed = player("red", 5, 20, 5);
		game.turn();
		assertEvent(EventKind.ACTION_EAT, 1f, single.last);
		assertEvent(EventKind.ACTION_EAT, 0.3f, hungry.last);
		assertEquals(EventKind.ACTION_MOVE_TO, fed.last.kind());
	}

	@Test
	public void movesToTheRichestFood() throws Exception {
		game = new Game(12, 12);
		cell(6, 5, 6, 0);
		cell(4, 4, 5, 0);
		Creature c = player("red", 5, 5, 5);
		game.turn();
		// Its own cell is empty, so it moves rather than eats, and picks 6 food over 5.
		assertEvent(EventKind.ACTION_MOVE_TO, new Location(6, 5), c.last);
	}

	@Test
	public void movesToGrowingCellsFromPhaseGetOrWhenLowOnEnergy() throws Exception {
		game = new Game(30, 30);
		cell(6, 5, 0, 0.1f);
		cell(4, 4, 0, 0.05f);
		Creature owner = player("red", 5, 5, 5);
		mind(owner).gameState = Mind.STATE_GET; // moveToTakeSource
		cell(21, 5, 0, 0.1f);
		Creature hungry = player("red", 20, 5, 3); // moveToSourceExtra
		cell(6, 20, 0, 0.1f);
		cell(7, 20, 3, 0); // too little food to move for in phase INIT
		Creature fed = player("red", 5, 20, 5);
		game.turn();
		assertEvent(EventKind.ACTION_MOVE_TO, new Location(6, 5), owner.last);
		assertEvent(EventKind.ACTION_MOVE_TO, new Location(21, 5), hungry.last);
		assertEquals(EventKind.ACTION_MOVE_TO, fed.last.kind());
		assertNotEquals(new Location(6, 20), fed.last.param());
		assertNotEquals(new Location(7, 20), fed.last.param());
	}

	@Test
	public void givesBirthToAUnitOfTheSameMind() throws Exception {
		game = new Game(12, 12);
		Creature c = player("red", 5, 5, 13);
		Mind mind = mind(c);
		// The host halves the parent's energy and passes the event's params unchanged to the new
		// creature, so they become the child's params.
		game.turn();
		assertEquals(EventKind.ACTION_BORN, c.last.kind());
		BeingParams params = (BeingParams)c.last.param();
		assertEquals(15, params.M);
		Creature born = game.creatures.values().stream().filter(b -> b != c).findFirst().get();
		assertSame(mind, mind(born));
		// The child registered the unit it was handed under its own id, so it joined the parent's
		// Mind.
		assertSame(params.parameter, mind.units.get(born.id));
		assertEquals(born.id, mind.units.get(born.id).id);
		assertEquals(2, mind.units.size());

		mind.gameState = Mind.STATE_GET;
		// Birth halved the parent's energy, so it is set again before the second turn.
		c.energy = 14;
		game.turn();
		assertEquals(18, ((BeingParams)c.last.param()).M, 1e-4);
	}

	@Test
	public void attacksABeingOfAnotherOwnerWhenEnergyAllows() throws Exception {
		game = new Game(12, 12);
		Creature red = player("red", 5, 5, 10);
		Creature blue = player("blue", 5, 5, 5);
		// red was added first, so it acts first; the attack costs 15 * 0.01 + 15 * 0.05 = 0.9, and
		// blue is gone before its turn.
		game.turn();
		assertEvent(EventKind.ACTION_ATTACK, blue.id, red.last);
		assertFalse(game.creatures.containsValue(blue));
		assertTrue(mind(blue).units.isEmpty());

		game = new Game(12, 12);
		red = player("red", 5, 5, 3);
		blue = player("blue", 5, 5, 3);
		game.turn();
		assertNotEquals(EventKind.ACTION_ATTACK, red.last.kind());
		assertEquals(2, game.creatures.size());
	}

	@Test
	public void sharesACrowdedCell() throws Exception {
		game = new Game(12, 12);
		cell(5, 5, 10, 0);
		Creature a = player("red", 5, 5, 9);
		Creature b = child(a, 7);
		// a acts first and eats 1.5 of the 10, then b gives a 4.
		game.turn(); // fastFullEat
		assertEvent(EventKind.ACTION_EAT, 1.5f, a.last);
		assertEvent(EventKind.ACTION_GIVE, a.id, b.last);
		assertEquals(4f, (Float)b.last.param2(), 1e-4f);
	}

	@Test
	public void sharesAGrowingCellOnceTheMapIsKnown() throws Exception {
		game = new Game(3, 3);
		cell(1, 1, 3, 0.1f);
		Creature a = player("red", 1, 1, 9);
		Creature b = child(a, 2);
		// a acts first and gives b 4.5, half of its 9; b, now at 6.5, then eats the whole 3 in the
		// cell.
		game.turn(); // keepEatMultiple
		assertEvent(EventKind.ACTION_GIVE, b.id, a.last);
		assertEquals(4.5f, (Float)a.last.param2(), 1e-4f);
		assertEvent(EventKind.ACTION_EAT, 3f, b.last);
	}

	@Test
	public void deathRemovesTheUnitAndClearsItsMarks() throws Exception {
		game = new Game(12, 12);
		// 0.001 is below the upkeep of sqrt(15) * 0.001, about 0.0039, so the creature moves and
		// then dies in the same turn.
		Creature c = player("red", 5, 5, 0.001f);
		Mind mind = mind(c);
		game.turn();
		assertEquals(EventKind.ACTION_MOVE_TO, c.last.kind());
		assertTrue(game.creatures.isEmpty());
		assertTrue(mind.units.isEmpty());
		for (Point[] row : mind.world.points)
			for (Point p : row) {
				assertTrue(p.holders.isEmpty());
				assertEquals(0, p.arriving);
				assertEquals(0, p.spectrators);
			}
	}

	@Test
	public void goesThroughTheGamePhases() throws Exception {
		game = new Game(12, 12);
		Creature c = player("red", 5, 5, 5);
		Mind mind = mind(c);
		game.turn();
		assertEquals(Mind.STATE_INIT, mind.gameState);
		for (int i = 1; i < Mind.CRITICAL_POPULATION; i++)
			child(c, 5);
		game.turn();
		assertEquals(Mind.STATE_GET, mind.gameState);

		// On a 3 x 3 map the 9 cells seen at birth are the whole map, so nothing is unknown after
		// the first turn.
		game = new Game(3, 3);
		c = player("red", 1, 1, 5);
		game.turn();
		assertEquals(Mind.STATE_KEEP, mind(c).gameState);
	}

	@Test
	public void switchesAUnit() throws Exception {
		game = new Game(12, 12);
		cell(5, 5, 5, 0);
		Creature c = player("red", 5, 5, 5);
		Mind mind = mind(c);
		Unit u = mind.units.get(c.id);
		Unit v = new UniversalUnit(mind);
		// Called outside turn(), so the returned eat event is only checked and never carried out
		// by the host.
		Event e = mind.switchUnit(game, u, v);
		assertEvent(EventKind.ACTION_EAT, 1.5f, e);
		assertSame(v, mind.units.get(c.id));
		assertEquals(c.id, v.id);
		// v takes over u's id, params and point, and u no longer holds that point.
		assertSame(c.params, v.params);
		Point p = v.getPointByLocation(c.location);
		assertEquals(1, p.holders.size());
		assertSame(v, p.holders.iterator().next());
	}
}
