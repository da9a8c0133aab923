package unnamed;

/**
 * An occupant of a room, kept in Room.members under its lowercase "room@host/nick" jid.
 */
final class Member {
    /** Occupant flags; 0 when none are set. */
    int flags;
    /** Name shown for the occupant; null shows the resource part of the jid. */
    String displayName;
}
