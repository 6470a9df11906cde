/*
 * Base state and helpers for one unit. Subclasses supply makeTurn, and preMakeTurn and
 * postMakeTurn are the steps around it. Units share marks on World points: holders on the occupied
 * cell, arriving on a target, and spectrators around it. They also keep the world's location sets
 * (unknown, withGrow, withFood, gold, wanted) current from what they observe.
 */
package quametix.beings.tank;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import quametix.bi.Being;
import quametix.bi.BeingInterface;
import quametix.bi.BeingParams;
import quametix.bi.Constants;
import quametix.bi.Event;
import quametix.bi.EventKind;
import quametix.bi.Location;
import quametix.bi.PointInfo;
import quametix.util.Util;

// Хранилки для животных
abstract public class Unit {
	BeingParams params;
	int id;
	public Mind mind; // Наш мозг (там все!)
	Being being;
	World world;
	protected Location moveTarget; // Цель передвижения
	protected UnitTask task;
	/**
	 * taskTurn records the turn on which task was last set. checkTask discards the task once the
	 * turn count moves on.
	 */
	protected Integer taskTarget;
	protected Float taskParam;
	protected int taskTurn;
	

	protected Unit(Mind mind) {
		this.mind = mind;
		this.being = mind.being;
		this.world = mind.world;
		id = -1;
	}

	public abstract Event makeTurn(BeingInterface bi);
	
	// Помогалки
	protected void preMakeTurn(BeingInterface bi)
	{
		// Order matters. Clearing the old move target removes last turn's arrival marks before the
		// current cell is marked as held.
		checkTask(bi);
		updateGameState(bi);
		updateNeighbourInfo(bi);
		clearMoveTarget(bi);
		addHolderMark(bi); // Необходимо, например, при рождении
	}
	
	private void updateGameState(BeingInterface bi) {
		// Math.max means the phase only ever rises. For example, 10 units give at least STATE_GET,
		// and an empty unknown set gives STATE_KEEP.
		if (mind.units.size() >= Mind.CRITICAL_POPULATION)
			mind.gameState = Math.max(mind.gameState, Mind.STATE_GET);
		if(world.unknown.size()==0)
			mind.gameState = Math.max(mind.gameState, Mind.STATE_KEEP);
	}

	// Завершающие обработки
	protected Event postMakeTurn(BeingInterface bi, Event res)
	{
		if (res!=null)
		{
			if (res.kind()==EventKind.ACTION_MOVE_TO)
			{
				Location tar = (Location)res.param();
				// A move to the cell already occupied is dropped and treated as no action.
				if(tar.equals(bi.getLocation(being)))
					res = null;
				if (res !=null)
				{
					// The unit leaves its holder mark now and marks the target. The next
					// preMakeTurn clears the target and marks whichever cell it ends up on.
					removeHolderMark(bi);
					addMoveTarget(bi, tar); 
				}
			}
		}
		// Setting DONE with the current turn makes isHaveTask true for the rest of this turn.
		task = UnitTask.DONE; taskTurn = bi.getTurnsCount();
		return res;
	}
	
	// Убирает метку с клетки, на которой мы стоим
	protected void removeHolderMark(BeingInterface bi)
	{
		Location loc = bi.getLocation(being);
		getPointByLocation(loc).holders.remove(this);
		updateWanted(loc);
	}
	
	// Ставит метку на клетке, на которой мы стоим
	protected void addHolderMark(BeingInterface bi)
	{
		Location loc = bi.getLocation(being);
		getPointByLocation(loc).holders.add(this);
		updateWanted(loc);
	}

	// Убирает метку перемещения
	protected void clearMoveTarget(BeingInterface bi)
	{
		if (moveTarget==null)
			return;
		// This decrements the same 3x3 block that addMoveTarget incremented, so the counters
		// balance only when each add is paired with one clear.
		Collection<Location> sphere = buildSphere(moveTarget,1);
		for(Location l:sphere){
			getPointByLocation(l).spectrators--;
		}
		getPointByLocation(moveTarget).arriving--;
		moveTarget = null;
	}

	// Ставит метку на клетке снизу, к которой мы перемещаемся 
	protected void addMoveTarget(BeingInterface bi, Location tar)
	{
		moveTarget = tar;
		Collection<Location> sphere = buildSphere(moveTarget,1);
		for(Location l:sphere){
			getPointByLocation(l).spectrators++;
		}
		getPointByLocation(moveTarget).arriving++;
	}
	
	// Обрабатываем события
	public void processEvent(BeingInterface b, Event e) {
		switch (e.kind()) {
			case BEING_BORN:
				updateNeighbourInfo(b);
				addHolderMark(b);
				break;
			case BEING_DEAD:
				clearMoveTarget(b);
				removeHolderMark(b);
				break;
		}
	}
	
	protected void updateNeighbourInfo(BeingInterface bi)
	{
		// The list is copied so that adding the unit's own cell does not touch the list returned
		// by the interface.
		List<PointInfo> res = new ArrayList<PointInfo>(bi.getNeighbourInfo(being));
		res.add(bi.getPointInfo(being));
		for(PointInfo i:res){
			Location loc = i.getLocation();
			float rate = i.getGrowthRate(being);
			float food = i.getCount(being);
			// Сохраняем нужную информацию
			Point p = getPointByLocation(loc); 
			p.food = food;
			p.rate = rate;
			p.maxFood = i.getMaxCount(being);
			// Обновляем множества клеток мира
			world.unknown.remove(loc);
			// These are the thresholds for the sets: a growth rate of at least 0.005 for withGrow,
			// food above 1.0 for withFood, and a growth rate above 0.5 for gold.
			if (rate>=Mind.CRITICAL_GROW)
				world.withGrow.add(loc);
			else
				world.withGrow.remove(loc);
			if (food>Mind.CRITICAL_FOOD)
				world.withFood.add(loc);
			else
				world.withFood.remove(loc);
			if (p.rate>0.5)
				world.gold.add(loc);
			else
				world.gold.remove(loc);
			updateWanted(loc);
		}
	}
	
	private void updateWanted(Location loc)
	{
		Point p = getPointByLocation(loc);
		// The cell is first removed and then re-added only if it is free (no holders) and is
		// unknown, growing or has food.
		world.wanted.remove(loc);
		if (p.holders.size()==0) // Клетка свободна
		{
			if(world.unknown.contains(loc))
				world.wanted.add(loc); // + Хотим узнать все
			if(world.withGrow.contains(loc))
				world.wanted.add(loc); // + Хотим все накосить
			if(world.withFood.contains(loc))
				world.wanted.add(loc); // Очень хотим накосить
		}
	}

	Point getPointByLocation(Location l) {
		// The grid is indexed row-first, as [y][x].
		return world.points[l.getY()][l.getX()];
	}
	
	protected Collection<Location> buildSphere(Location loc, int radius) {
		Collection<Location> sphere = new ArrayList<Location>();
		for (int dx = -radius; dx <= radius; dx++)
			for (int dy = -radius; dy <= radius; dy++) {
				// Координаты заворачиваются через границы мира
				int x = (loc.getX() + dx + Constants.getWidth())
						% Constants.getWidth();
				int y = (loc.getY() + dy + Constants.getHeight())
						% Constants.getHeight();
				sphere.add(new Location(x, y));
			}
		return sphere;
	}
	
	protected float calcStayCost() {
		// With M = 100 the cost is sqrt(100)*0.001 = 0.01.
		return (float)(Math.pow(params.M, 0.5) * 0.001F);
	}

	protected float calcMoveCost() {
		// With S = 5 the cost is 0.05.
		return 0.01F * params.S;
	}
	
	protected Event moveToOneOf(List<Location> ch) 
	{
		Location nl = getOneOf(ch);
		return nl!=null?new Event(EventKind.ACTION_MOVE_TO, nl):null;
	}
	
	protected Location getOneOf(List<Location> ch) 
	{
		if (ch.size()==0)
			return null;
		// An empty list returns null. Otherwise the element at index Util.rnd(size) is returned.
		return ch.get(Util.rnd(ch.size()));
	}

	protected int calcUnknown(Location l) {
		int res = 0;
		Collection<Location> sph = buildSphere(l, 1);
		for(Location v:sph)
		{
			Point p = getPointByLocation(v);
			// Counts cells of the 3x3 block that are still unknown and that no unit is moving next
			// to.
			if (world.unknown.contains(v)&&(p.spectrators==0))
				res++;
		}
		return res;
	}

	protected Location closestLocation(BeingInterface bi,
			Collection<Location> wanted, Location from) {
		List<Location> ll = new ArrayList<Location>();
		float min = 1E10F;
		for(Location l : wanted) {
			float dist = bi.distance(l, from);
			// Ties within 1e-6 are collected. For distances 3, 2, 2 the list goes [a], then it is
			// cleared to [b], then becomes [b, c], and one entry is picked at random. Empty input
			// returns null.
			if (dist < min - 1e-6)
			{
				ll.clear();
				min = dist;
			}
			if (dist < min + 1e-6)
			{
				ll.add(l);
				min = dist;
			}
			
		}
		return getOneOf(ll);
	}
	
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		Unit other = (Unit) obj;
		// Equality uses only class and id, and hashCode returns id, so the holder sets treat units
		// with equal ids as one.
		if (id != other.id)
			return false;
		return true;
	}

	@Override
	public int hashCode() {
		return id;
	}

	protected boolean isHaveTask(BeingInterface bi) 
	{
		checkTask(bi);
		return task!=null;
	}
	
	private void checkTask(BeingInterface bi)
	{
		if (taskTurn!= bi.getTurnsCount())
			task = null;
	}

	@Override
	public String toString() {
		return "#"+id;
	}
	
	// Сортирует первые (не более 300) юниты по убыванию энергии
	protected void sort(BeingInterface bi, Unit[] ourUnits) {
		// This is a swap sort in descending order of energy. Only the first 300 slots are ordered,
		// and the entries beyond them keep their positions.
		int num = Math.min(300, ourUnits.length);
		for (int i = 0; i < num; i++)
			for (int j = i; j < num; j++)
				if (bi.getEnergy(ourUnits[j].being) > bi
						.getEnergy(ourUnits[i].being)) {
					Unit t = ourUnits[i];
					ourUnits[i] = ourUnits[j];
					ourUnits[j] = t;
				}
	}
}
