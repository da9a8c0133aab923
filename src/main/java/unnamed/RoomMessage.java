package unnamed;

/**
 * One message of a conversation: text, sender nick (null or empty for a system message) and
 * the time in milliseconds.
 */
public final class RoomMessage {
    /**
     * All three fields are set once in the constructor and never change; sender may be null, so
     * readers check it first.
     */
    private final String text;
    private final String sender;
    private final long time;

    public RoomMessage(String text, String sender, long time) {
        this.text = text;
        this.sender = sender;
        this.time = time;
    }

    public final String getText() {
        return text;
    }

    public final String getSender() {
        return sender;
    }

    public final long getTime() {
        return time;
    }
}
