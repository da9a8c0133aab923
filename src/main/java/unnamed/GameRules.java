package unnamed;

/**
 * The rule options of one game.
 */
public final class GameRules {

    /**
     * Each rule flag is off unless set, since a boolean field starts false.
     */
    public boolean redealing;
    public boolean acesMarriageAllowed;
    public boolean goldSetAllowed;
    public boolean zeroGoldSetAllowed;
    public boolean biddingGoldSetAllowed;
    /** The total that wins the game: 1000, or 1001. */
    public int targetPoints = 1000;
}
