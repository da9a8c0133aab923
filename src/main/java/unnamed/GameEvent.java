/*
 * Plain data holder for one game event: eventType selects which public fields carry meaning, and
 * toString turns the event into a readable log line.
 */
package unnamed;

public final class GameEvent
{

	public String tableName;
	public int timerType;
	public Integer tableId;
	public Integer amount;
	public Boolean isPrivate;
	public boolean isActive;
	public PlayerResult[] spectatorList;
	public Long timestamp;

	public Integer placeNumber;
	public DataRecord[] gameDataList;

	public int eventType; 
	public DataRecord gameData;
	public ServiceOption tableInfo;
	public ServiceEntry chatInfo;
	public String playerName;
	public boolean isReady;
	public Integer playerId;
	public Long expireTime ;
	public byte[] gameBytes;
	public TableInfo[] playerInfoList;
	public TableInfo playerInfo;
	public StatusInfo statusInfo;

	public final String toString()
	{
		String msg = "GameEvent: ";
		// Negative codes -1 through -8 get a response name; any other code, such as 3, prints as
		// "Event type: 3".
		switch( eventType )
		{
			case -2:
			 msg+="STANDUP_SPECTATOR_RESPONSE";
				 break;
			case -6:
			 msg+="SPECTATOR_READY_RESPONSE";
				 break;
			case -8:
			 msg+="COME_UP_SPECTATOR_RESPONSE";
				 break;
			case -3:
			 msg+="LEAVE_SPECTATOR_RESPONSE";
			 break;
			case -1:
				msg+="SITDOWN_SPECTATOR_RESPONSE";
				break;
				 
			case -4:
			 msg+="TABLES_LIST_RESPONSE";
				 break;

			case -5:
			 msg+="CREATE_TABLE_RESPONSE";
				 break;

			case -7:
			 msg+="PLAYED_GAME_LIST_RESPONSE";
				 break;

			default:
			 msg+="Event type: "+eventType;
				 break;
				 
		}
		// The place number is appended only when set, e.g. "GameEvent: CREATE_TABLE_RESPONSE
		// PlaceNumber = 2".
		if( placeNumber != null )
			msg += "  PlaceNumber = "+placeNumber;
		return msg;
	}
}
