// Stand-in for the game's API, which is not in this repo: an event sent to a being, or the action
// it returns; ACTION_GIVE carries its target id in param and the amount in param2.
package quametix.bi;

public class Event {
    private final EventKind kind;
    private final Object param;
    private final Object param2;

    public Event(EventKind kind) {
        this(kind, null, null);
    }

    public Event(EventKind kind, Object param) {
        this(kind, param, null);
    }

    public Event(EventKind kind, Object param, Object param2) {
        this.kind = kind;
        this.param = param;
        this.param2 = param2;
    }

    public EventKind kind() {
        return kind;
    }

    public Object param() {
        return param;
    }

    public Object param2() {
        return param2;
    }
}
