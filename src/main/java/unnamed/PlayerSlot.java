package unnamed;

/**
* PlayerSlot - A slot bound to a window, keeping the window's id.
*/
final class PlayerSlot
{
	int tableId;
	boolean isSeated;
	int seatIndex;
	boolean isStanding;
	TitledWindow table;

	/**
	 * Only parentTable and place are used; both boolean flags are ignored and the slot always
	 * starts unseated and not standing.
	 */
	private PlayerSlot(TitledWindow parentTable, boolean isNotSeatedType, int place, boolean neverSeatedType)
	{
		table = parentTable;
		tableId = table.getId();
		isSeated = false;
		seatIndex = place;
		isStanding = false;
	}

	public PlayerSlot(TitledWindow param)
	{
		// The seat index is whatever WindowManager.modalTransition holds at construction time.
		this(param, false, WindowManager.modalTransition, false);
	}

}
