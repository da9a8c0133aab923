/*
 * Per-seat state at a table: the occupant, status text, away and sit-out flags, spectator status
 * and one running timer. Each start method records its timer kind in timerType (1 bank, 2 delay, 4
 * action), its own timeout and the shared timerStart, so the latest started timer is the current
 * one; resetTimers zeroes every timeout and sets timerType to -1.
 */
package unnamed;

public final class PlayerSeat
{
	public int statusCode;
	public long lastStatusTime;
	public String statusText;
	public long timerStart;
	public long bankTimeout;
	public long delayTimeout;
	public long actionTimeout;
	
	/**
	 * Starts at -1 until setPendingAction sets it.
	 */
	public int pendingAction = -1;
	
	public int timerType;
	public boolean spectatorReady;
	public boolean isAway;
	public boolean isSittingOut;
	public int seatIndex;
	public int spectatorStatus;
	public Participant player;
	public String playerNick;

	/**
	 * Only the seat index is given; the nick starts as an empty string, not null.
	 */
	public PlayerSeat(int place)
	{
		seatIndex = place;
		playerNick = "";
		statusText = null;
	}

	public final void showReady()
	{
		setStatusText(Strings.get("_ready"), -1);
	}

	public final void setStatusText( String msg, int timeout)
	{
		statusText = msg;
		// A shown status sets statusCode to -1 and stamps the time; clearStatus resets the code to
		// 0.
		statusCode = -1;
		lastStatusTime = System.currentTimeMillis();
	}

	public final void clearStatus()
	{
		statusText = null;
		statusCode=0;
	}


	public final int getSpectatorStatus()
	{
		return spectatorStatus;
	}

	public final void setSpectatorStatus(int status)
	{ 
		// Logs the old and new status before replacing it.
		AppContext.getLogger().debug( ">>>>>> Spectator status changed: ("
				+ spectatorStatus + ", " + status
				+ ") at palce " + seatIndex );
		spectatorStatus = status;
	}

	public final void setSpectatorReady()
	{
		spectatorReady = true;
	}
	
	public final void clearSpectatorReady()
	{
		spectatorReady = false;
	}

	public final void startDelayTimer(long timeout)
	{
		timerType = 2;
		delayTimeout = timeout;
		timerStart=System.currentTimeMillis();
	}

	public final void startBankTimer(long timeout)
	{
		timerType  = 1;
		bankTimeout = timeout;
		timerStart=System.currentTimeMillis();
	}

	public final void startActionTimer(long timeout)
	{
		timerType = 4;
		actionTimeout = timeout;
		timerStart=System.currentTimeMillis();
	}

	public final boolean isAway()
	{ 
		return isAway; 
	}
	
	public final void setAway( boolean away )
	{ 
		isAway=away;
	}
	
	public final boolean isSittingOut()
	{ 
		return isSittingOut;
	}

	public final void setSittingOut( boolean sittingOut )
	{ 
		isSittingOut=sittingOut; 
	}

	public final void resetTimers()
	{
		delayTimeout=0;
		bankTimeout=0;
		actionTimeout=0;
		timerType = -1;
	}

	public final void setPendingAction(int action)
	{
		pendingAction = action;
	}

	public final Participant getPlayer()
	{
		 return player; 
	}

	public final void setPlayer( Participant participant)
	{
		player=null;
	}
}
