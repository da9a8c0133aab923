/*
 * Forwards event 2 to the owner screen only while its state is 3, first restoring the owner's
 * savedState.
 */
package unnamed;

final class StateChangeRelay
	implements ItemEventListener
{
	private final Screen owner;

	StateChangeRelay(Screen owner)
	{
		this.owner = owner;
	}

	public final void onItemEvent(int eventCode, Component source, Component target)
	{
		if (eventCode == 2 && owner.state == 3)
		{
			owner.state = owner.savedState;
			owner.onItemEvent(eventCode, source, target);
		}
	}
}
