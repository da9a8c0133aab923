package unnamed;

/**
 * The state of a match (a series of games), read by GameLogic: 1 gameNumber, 2 repeated
 * playerId, 3 repeated MatchPlayerState, 4 winsNeeded. playerIds[i] pairs with playerStates[i].
 */
public final class MatchState {

    /**
     * These Integer fields are null until set.
     */
    public Integer gameNumber;
    public int[] playerIds;
    public MatchPlayerState[] playerStates;
    public Integer winsNeeded;
}
