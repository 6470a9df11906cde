/*
 * Adapts the game's Being callbacks to a Mind, forwarding turns and events to it. reinit creates a
 * new Mind. On birth, a Unit carried in the event parameters hands over its Mind, so offspring
 * share their parent's Mind.
 */
package quametix.beings.tank;

import quametix.bi.Being;
import quametix.bi.BeingInterface;
import quametix.bi.BeingParams;
import quametix.bi.Event;
import quametix.bi.UserGameInfo;

public class TankBeing implements Being {
	private Mind mind = null;
	
	@Override
	public synchronized Event makeTurn(BeingInterface bi) {
		return mind.makeTurn(this, bi);
	}

	@Override
	public synchronized void processEvent(BeingInterface bi, Event event) {
		switch (event.kind())
		{
			case BEING_BORN:
				// The parameter is null when no Unit was attached. In that case the current mind
				// is kept.
				Unit u = (Unit)(((BeingParams)event.param()).parameter);
				if (u != null)
				{
					mind = u.mind;
				}
				break;
		}
		mind.processEvent(this, bi, event);
	}

	@Override
	public String getName() {
		return "TankBeing";
	}

	@Override
	public BeingParams getParams() {
		return mind.getInitParams();
	}

	public String getOwnerName() {
		return "SampleOwner";
	}

	public void reinit(UserGameInfo b) {
		System.out.println("reinit!");
		mind = new Mind(this, b);
	}
}
