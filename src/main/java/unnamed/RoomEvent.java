package unnamed;

/**
 * Presence change of a room occupant.
 */
public final class RoomEvent {
    /** 1 kicked, 2 banned, 0 neither. */
    public int kickReason;
    /** 0 joined, 1 left, 2 other change. */
    public int leaveReason;
}
