/*
 * Coordinates every unit of one player. Born and dead events and per-turn calls from the shared
 * Being go to the Unit object stored under that being's id. The shared World and the game phase
 * live here, and units read and raise them. switchUnit swaps the Unit behind a being by replaying
 * a death and a birth.
 */
package quametix.beings.tank;

import java.util.HashMap;
import java.util.Map;

import quametix.bi.Being;
import quametix.bi.BeingInterface;
import quametix.bi.BeingParams;
import quametix.bi.Event;
import quametix.bi.EventKind;
import quametix.bi.UserGameInfo;

public class Mind {
	public Being being; // Инкапсулированный контроллер юнитов
	World world; // Вся существенная информация по миру
	Map<Integer, Unit> units; // Управляемые нами юниты
	int gameState; // Текущая фаза игры
	
	// Фазы игры
	static public final int STATE_INIT = 0; // Начальная фаза: ищем еду и размножаемся
	static public final int STATE_GET = 10; // Собственность: набиваем карман
	static public final int STATE_KEEP = 20; // Довлеет: всех на поиск еды!
	
	/**
	 * Unit.updateGameState raises gameState to at least STATE_GET once the unit map holds this
	 * many entries.
	 */
	static public final int CRITICAL_POPULATION = 10; // После такой численности эволюционируем
	static public final float CRITICAL_FOOD = 1.0F;
	static public final float CRITICAL_GROW = 0.005F;
	
	static private BeingParams initParams = new BeingParams(15, 5);
	
	public Mind(Being b, UserGameInfo brief) {
		being = b;
		world = new World(brief);
		units = new HashMap<Integer, Unit>();
		gameState = STATE_INIT;
	}
	
	public synchronized void processEvent(Being b, BeingInterface i, Event e) {
		being = b;
		switch (e.kind()) {
			case BEING_BORN:
				// A birth event may already carry a Unit in its parameters, as switchUnit
				// arranges; otherwise a fresh UniversalUnit is made.
				Unit u = (Unit)((BeingParams)e.param()).parameter;
				if (u==null) {
					u = new UniversalUnit(this);
				}
				u.being = b;
				// The id must be set before processEvent, because holder sets hash and compare
				// units by id.
				u.id = i.getId(b);
				u.params = (BeingParams)e.param();
				u.processEvent(i,  e);
				units.put(i.getId(b), u);
				break;
			case BEING_DEAD:
				// The unit is removed first, then its own handler clears its move and holder
				// marks.
				u = units.remove(i.getId(b));
				u.processEvent(i, e);
				break;
		}
	}
	
	public synchronized Event makeTurn(Being b, BeingInterface i) {
		being = b;
		// This relies on a BEING_BORN event having registered this being's id earlier.
		return units.get(i.getId(b)).makeTurn(i);
	}

	public static BeingParams getInitParams() {
		return initParams;
	}
	
	public Event switchUnit(BeingInterface i, Unit u, Unit v) {
		v.being = u.being;
		v.id = u.id;
		v.params = u.params;
		// Storing v in the parameters makes the BEING_BORN replay below reuse v instead of
		// building a new unit.
		v.params.parameter = v;
		// Death comes first, so u's marks are cleared before v is registered under the same id and
		// marks its cell.
		processEvent(being, i, new Event(EventKind.BEING_DEAD));
		processEvent(being, i, new Event(EventKind.BEING_BORN, v.params));
		return v.makeTurn(i);
	}
}
