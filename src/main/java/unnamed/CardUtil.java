package unnamed;

/**
 * Card helpers of the rules engine.
 */
public final class CardUtil {

    /** Marriage value by suit: spades 40, clubs 60, diamonds 80, hearts 100. */
    private static final int[] MARRIAGES = { 40, 60, 80, 100 };

    private CardUtil() {
    }

    /** True for the hidden placeholder card, which has no suit or rank. */
    public static boolean isHidden(Card card) {
        // Either part negative makes the card hidden, so a half-set card counts as hidden too.
        return card.rank < 0 || card.suit < 0;
    }

    /** The bonus of a marriage (queen and king) of the given suit. */
    public static int marriageValue(int suit) {
        // suit must be 0 to 3; the hidden card's -1 is out of range.
        return MARRIAGES[suit];
    }

    /** Sum of the marriage values the hand holds. */
    static int marriagesIn(java.util.Vector hand) {
        int sum = 0;
        for (int s = 0; s < 4; s++) {
            // Card equality is by position, so newly built cards find the queen (2) and king (3)
            // held in the hand.
            if (hand.contains(new Card(2, s)) && hand.contains(new Card(3, s))) {
                sum += MARRIAGES[s];
            }
        }
        return sum;
    }

    /** Sum of the card points of the cards. */
    static int pointsOf(java.util.Vector cards) {
        int sum = 0;
        for (int i = 0; i < cards.size(); i++) {
            sum += ((Card) cards.elementAt(i)).points();
        }
        return sum;
    }
}
