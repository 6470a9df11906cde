package quametix.beings.tank;

import java.util.HashSet;
import java.util.Set;

import quametix.bi.Location;

/**
 * One map cell; the counters are kept by the units' add and clear mark methods and must stay
 * balanced.
 */
public class Point {
	Location location; // Координаты точки
	float food; // Еда: -1 соответствует неизвестно!
	float rate; // Рост еды: -1 соответствует неизвестно!
	float maxFood; // Максимум, возможно, не известен!
	Set<Unit> holders; // Наши юниты, находящиеся в этой клетке
	boolean known; // Известно ли что-то о точке
	/**
	 * Number of our units that chose this cell as their move target.
	 */
	int arriving; // Мы туда уже идем
	/**
	 * Counts units whose target is within one cell, including this one, so one target raises nine
	 * cells.
	 */
	int spectrators; // Кто-то пытается к нам попасть
	
	public Point(Location l) {
		location = l;
		food = -1;
		rate = -1;
		maxFood = -1;
		holders = new HashSet<Unit>();
		spectrators = 0;
		arriving = 0; 
	}
}
