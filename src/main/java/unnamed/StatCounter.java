package unnamed;

/**
* Utility class for statistics/counting operations.
*/
public abstract class StatCounter
{
	// Static fields
	private static String statsGroup = "";
	private static String statsName = "";

	/**
	* Does nothing.
	*/
	public static void ignoreTick(int someInt)
	{
	}

	/**
	* Increments a statistic by key.
	* Logs the operation and updates storage.
	*/
	public static void incrementStat(String statKey)
	{
		// Get current count for this stat
		int count = Preferences.getInt(statsGroup, statsName,
									statKey, 0);
		
		// Increment
		count++;
		
		// Log (debug)
		AppContext.getLogger().debug("=====> Stat increase key: "+statKey+" = "+count);
		
		// Save back to storage
		Preferences.putInt(statsGroup, statsName, statKey, count, true);
	}
}
