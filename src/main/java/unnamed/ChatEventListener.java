package unnamed;

/**
* An interface for events which occur on a chat window.
*/
public interface ChatEventListener {
    /**
    * Called when a new message is added to the room.
    *
    * @param room the target for the event
    * @param message the message which was added
    */
    public void onRoomMessage(ChatTarget room, RoomMessage message );

    /**
    * @param room the target for the event
    */
    public void onRoomJoined( ChatTarget room );

    /**
     * Called when the message area is cleared.
     *
     * @param room the target for the event
     */
    public void onRoomCleared( ChatTarget room );

    /**
    * Called to show the message input.
    */
    public void showInput();

    /**
    * Called to hide the message input.
    */
    public void hideInput();
}
