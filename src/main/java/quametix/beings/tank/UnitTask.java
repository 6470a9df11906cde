package quametix.beings.tank;

/**
 * Task kinds a unit may record; DONE marks the turn finished.
 */
public enum UnitTask {
	EAT,
	GIVE,
	MOVE,
	DONE
}
