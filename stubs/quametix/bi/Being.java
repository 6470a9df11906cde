// Stand-in for the game's API, which is not in this repo: what the host asks of a being.
package quametix.bi;

public interface Being {
    Event makeTurn(BeingInterface bi);

    void processEvent(BeingInterface bi, Event event);

    String getName();

    BeingParams getParams();
}
