package unnamed;

import java.util.Hashtable;
import java.util.Vector;

public final class Room extends ChatTarget {
	
	// will keep all channel members, key is String jid in lowercase (for search)
	Hashtable members = new Hashtable();
	
	/**
	 * The MessageSinks told of the presence changes of this room's occupants.
	 */
	Vector sinks = new Vector();
	
	// set for rooms created by the offline-room constructor
	boolean restored = false;
	
	// an offline room is never reported as online
	private boolean offline = false;

	// indicates that user is in room
	boolean userJoined = false;
	
	// indicates if the room is online
	public boolean roomOnline = false; 
	
	// needed together with the online state and userJoined for the room to be online
	boolean ready = false;

	// initialization for non-offline room
	public Room(String jid){
		super(jid);
	}
	
	// possible initialization for offline room
	public Room(String jid, boolean offline){
		super(jid);
		setOfflineRoom(offline);
		restored = true;
		// The local part of the jid must be a decimal number, otherwise parseInt throws
		// NumberFormatException and the room is not built.
		int tableId = Integer.parseInt(ChatClient.getLocalPart(jid));
		GameTable table = TableManager.getTableByTableId(tableId);
		// Only offline rooms fall back to looking the number up as a uid when no table has it as a
		// table id.
		if (table==null && offline) {
			table = TableManager.getTableByUid(tableId);
		}
		
		if (table!=null){
			// A found table with no chat is left unbound; no error is raised.
			if (table.view!=null){
				table.view.setRoom(this);
			}			
		}
	}
	
	public final boolean isRoom() {
		return true;
	}
	
	/**
	 * Keys are stored lowercase, so the lookup lowers the argument first; a null jid throws
	 * NullPointerException.
	 */
	final Member findMember(String occupantJid){
		return (Member)members.get(occupantJid.toLowerCase());
	}
	
	/**
	 * Returns 0 when no member matches, the same value as a member with no flags set.
	 */
	public final int getMemberFlags(String occupantJid){
		int flags=0;
		Member member=findMember(occupantJid);
		if (member!=null){
			flags = member.flags;
		}
		return flags;
	}
	
	/**
	 * Falls back to the resource part of the jid when the member is unknown or has no display
	 * name.
	 */
	public final String getDisplayName(String occupantJid){
		String name;

		Member member=findMember(occupantJid);
		if (member!=null && member.displayName!=null){
			name=member.displayName;
		} else {
			name=ChatClient.getResourcePart(occupantJid);
		}
		return name;
	}
	
	/**
	 * Does nothing unless the user has joined. Listeners are told only for live rooms, and
	 * restored rooms pass false to ChatClient.clearRoom.
	 */
	protected final void clearMemberState(){
		if (userJoined){
			StringBuffer ownJid=new StringBuffer();
			ownJid.append(this.jid);
			ownJid.append('/');
			ownJid.append(UserSession.getNick());
			
			// Own member key is "roomjid/nick", e.g. a room "1@host" with nick "bob" looks up
			// "1@host/bob".
			Member ownMember=findMember(ownJid.toString());
			if (ownMember!=null){
				ownMember.flags=0;
			}
			
			if (!restored){
				for (int i=0;i<listeners.size();i++){
					((ChatEventListener)listeners.elementAt(i)).onRoomCleared(this);
				}
			}
			
			ChatClient.clearRoom(this.jid,!restored);
		}
	}
	
	/**
	 * Restored rooms are never joinable or active, whatever the parent class reports.
	 */
	public final boolean canJoin(){
		if (restored){
			return false;
		} else{
			return super.canJoin();
		}
	}
	
	public final boolean isActive(){
		if (restored){
			return false;
		} else{
			return super.isActive();
		}
	}
	
	// can be run in 2 cases
	//	existing online room
	//	offline room - called in constructor
	final boolean checkRoomOnLine(){
		AppContext.getLogger().debug(">>>Room.checkRoomOnLine() roomJid="+this.jid);
		AppContext.getLogger().debug(">>>Room.checkRoomOnLine() isOfflineRoom()="+this.offline);
		AppContext.getLogger().debug(">>>Room.checkRoomOnLine() isOnLine()="+this.onLine);
		AppContext.getLogger().debug(">>>Room.checkRoomOnLine() isUserJoined()="+this.userJoined);
		boolean isRoomOnLineNewValue = false;
		if (!offline){
			isRoomOnLineNewValue = (onLine && userJoined && ready);
		} 
		boolean isNewValue=isRoomOnLineNewValue!=roomOnline;
		AppContext.getLogger().debug(">>>Room.checkRoomOnLine() isRoomOnLineNewValue="+isRoomOnLineNewValue);
		AppContext.getLogger().debug(">>>Room.checkRoomOnLine() isNewValue="+isNewValue);
		if (isNewValue){
			setRoomOnline(isRoomOnLineNewValue);
		}
		return isNewValue;
	}

	public final void joinRoom(){
		setJoined(true);
	}
	
	public final void leaveRoom(){
		setJoined(false);
	}
	
	/**
	 * Re-evaluates the online state only when the parent reports that the joined state actually
	 * changed.
	 */
	protected final boolean setJoined(boolean join){
		if (super.setJoined(join)){
			return checkRoomOnLine();
		}
		return false;
	}
	
	/**
	 * Setting the same value again causes no recheck.
	 */
	final void setUserJoinedFlag(boolean join){
		boolean oldValue = userJoined;
		userJoined=join;
		if (oldValue!=join){
			checkRoomOnLine();
		}
	}
	
	/**
	 * Listeners show the input when the room goes online and hide it when it goes offline; nothing
	 * fires if the value is unchanged.
	 */
	private void setRoomOnline(boolean value){
		boolean isNewValue=roomOnline!=value;
		roomOnline=value;
		AppContext.getLogger().debug(">>>Room.setRoomOnline() value="+value);
		AppContext.getLogger().debug(">>>Room.setRoomOnline() isNewValue="+isNewValue);
		
		if (isNewValue){
			for (int i=0;i<listeners.size();i++){
				if (value){
					((ChatEventListener)listeners.elementAt(i)).showInput();
				} else {
					((ChatEventListener)listeners.elementAt(i)).hideInput();
				}
			}
		}
	}
	
	/**
	 * Switching offline on forces roomOnline to false through checkRoomOnLine.
	 */
	public final void setOfflineRoom(boolean isOfflineRoom){
		boolean isNewValue=offline!=isOfflineRoom;
		offline=isOfflineRoom;
		if (isNewValue){
			checkRoomOnLine();
		}
	}
	
}
