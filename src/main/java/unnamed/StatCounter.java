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
	public static void ignoreTick(int ignored)
	{
	}

	/** the count of a statistic by key, 0 before its first increment. */
	public static int getStat(String statKey)
	{
		return Preferences.getInt(statsGroup, statsName, statKey, 0);
	}

	/**
	* Increments a statistic by key.
	* Logs the operation and updates storage.
	*/
	public static void incrementStat(String statKey)
	{
		// Get current count for this stat
		int count = getStat(statKey);
		
		// Increment
		count++;
		
		// Log (debug)
		AppContext.getLogger().debug("=====> Stat increase key: "+statKey+" = "+count);
		
		// Save back to storage
		Preferences.putInt(statsGroup, statsName, statKey, count, true);
	}
}
