package unnamed;

/**
 * Receives presence changes of the occupants of a room; registered in Room.sinks.
 */
public interface MessageSink {

    /**
     * @param user the occupant jid "room@host/nick"
     * @param event the change, or null when only the room's online state changed
     */
    void onRoomEvent(String user, RoomEvent event);
}
