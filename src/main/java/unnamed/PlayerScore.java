package unnamed;

/**
 * This class facilitates the calculation of the order the players are to be positioned in the score table
 */

final class PlayerScore
{
    //container for a player's scores
    int[] scores;
    //reference to player
    Participant player;

    /**
     * Holds the array reference as given; index 0 is the sort key in money and chip ordering.
     */
    public PlayerScore(Participant player, int[] scores)
    {
        this.player = player;
        this.scores = scores;
    }
}
