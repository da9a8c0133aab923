/*
 * Receives a room's subject and occupant count for the given room jid.
 */
package unnamed;

public interface RoomInfoListener {
	
	void onRoomInfo(String roomJid, String subject, Integer occupants);

}
