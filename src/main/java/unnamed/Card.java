package unnamed;

/**
 * A playing card: 4 suits (0 spades, 1 clubs, 2 diamonds, 3 hearts) by 6 ranks (0 nine, 1 jack,
 * 2 queen, 3 king, 4 ten, 5 ace). Card(-1, -1) is the hidden card of a hand not shown. The
 * position is (col = suit, row = rank), so equality comes from GridPosition.
 */
public final class Card extends GridPosition {

    /** Card points by rank: 9, J, Q, K, 10, A. */
    private static final int[] POINTS = { 0, 2, 3, 4, 10, 11 };
    private static final String[] RANKS = { "9", "J", "Q", "K", "10", "A" };
    private static final String[] SUITS = { "\u2660", "\u2663", "\u2666", "\u2665" };
    private static final String SUIT_CHARS = "scdh";

    public int rank;
    public int suit;

    public Card(int rank, int suit) {
        // GridPosition takes (col, row), so suit comes first; equal rank and suit make equal
        // cards, which Vector.contains in CardUtil relies on.
        super(suit, rank);
        this.rank = rank;
        this.suit = suit;
    }

    /** Card points, 0 for the hidden card. */
    public final int points() {
        // Guards the hidden card, whose rank -1 would index outside the table.
        return rank < 0 ? 0 : POINTS[rank];
    }

    /**
     * Compares this card (played first) with another under the given trump (-1 none). Negative if
     * the other card beats this one: a higher card of the same suit, or a trump on a non-trump.
     */
    public final int compareWith(Card other, int trumpSuit) {
        if (other.suit == suit) {
            // Same suit: the rank difference; ten (4) against ace (5) gives -1, so the ace wins.
            return rank - other.rank;
        }
        // Different suits: only a trump beats the card played first; any other card loses to it.
        return (trumpSuit != -1 && other.suit == trumpSuit) ? -1 : 1;
    }

    /** Short text for the game log, such as "Q" and a suit sign. */
    public final String getLabel() {
        if (CardUtil.isHidden(this)) {
            return "?";
        }
        return RANKS[rank] + SUITS[suit];
    }

    public final String toString() {
        if (CardUtil.isHidden(this)) {
            return "??";
        }
        return RANKS[rank] + SUIT_CHARS.charAt(suit);
    }
}
