// Stand-in for the game's API, which is not in this repo.
package quametix.bi;

public enum EventKind {
    BEING_BORN,
    BEING_DEAD,
    ACTION_MOVE_TO,
    ACTION_EAT,
    ACTION_GIVE,
    ACTION_ATTACK,
    ACTION_BORN
}
