package unnamed;

/**
 * A pending redeal offer: the participant asked and the reason (1 weak talon, 2 four nines in
 * the hand, 3 too few points in the hand).
 */
public final class RedealOffer {

    /** Match index of the participant asked. */
    public int playerIndex;
    public int reason;

    public RedealOffer() {
    }

    RedealOffer(int reason, int playerIndex) {
        this.reason = reason;
        this.playerIndex = playerIndex;
    }

    public final int getReason() {
        return reason;
    }

    /**
     * A null reason throws NullPointerException.
     */
    public final void setReason(Integer reason) {
        this.reason = reason.intValue();
    }

    /** The hand points below which a redeal may be asked: 2 points per card dealt. */
    public static int minPoints(int playerCount) {
        // Two players give 18 points, any other count 14.
        return (playerCount == 2 ? 9 : 7) * 2;
    }
}
