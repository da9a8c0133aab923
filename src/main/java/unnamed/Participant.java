package unnamed;

import java.util.Vector;

/**
 * One player of a game: seat, hand, bidding and trick state of the deal, and the scores of the
 * game. As a SizeSource its size is its seat id.
 */
public final class Participant implements SizeSource {

    /** Seat number, 1-based. */
    public int id;
    public String name = "";
    public boolean isBot;
    /** The bot AI, null for people. */
    public Player player;
    public Vector hand = new Vector();

    public int bid;
    public boolean canPass = true;
    public boolean passed;
    public boolean hasBid;
    public Card playedCard;
    public int tricks;
    /** Party points of the deal: trick points and marriages. */
    public int bonusCount;

    public int penaltyCount;
    public int boltCount;
    public int barrelCount;
    public int partiesOnBarrel;
    public boolean onBarrel;
    /** Score entries (Long, see Score), one per party; each holds the new cumulative total. */
    public Vector scores = new Vector();

    public Participant(int id, boolean isBot) {
        this.id = id;
        this.isBot = isBot;
    }

    /**
     * The seat id serves as the SizeSource size.
     */
    public final int size() {
        return id;
    }

    public final void addCard(Card card) {
        hand.addElement(card);
    }

    /** Orders the hand by suit, then rank. */
    public final void sortHand() {
        // Insertion sort is stable, so equal keys keep their order; it is cheap for a hand of a
        // few cards.
        for (int i = 1; i < hand.size(); i++) {
            Card c = (Card) hand.elementAt(i);
            int j = i - 1;
            while (j >= 0 && key((Card) hand.elementAt(j)) > key(c)) {
                hand.setElementAt(hand.elementAt(j), j + 1);
                j--;
            }
            hand.setElementAt(c, j + 1);
        }
    }

    private static int key(Card c) {
        // Suit outranks rank while rank stays below 8; e.g. suit 2, rank 5 gives 21, and suit 3
        // starts at 24.
        return c.suit * 8 + c.rank;
    }

    /** True when the hand is not known here (it holds hidden cards). */
    public final boolean isHandHidden() {
        // Hidden cards are Card(-1, -1) placeholders, found through equals.
        return hand.indexOf(new Card(-1, -1)) != -1;
    }

    public final void setBid(int bid) {
        this.bid = bid;
    }

    /** Removes the played card from the hand, or one hidden card if the hand is not known. */
    public final void playCard(Card card) {
        // If the card is not held, one placeholder goes instead, so the count still drops; with
        // neither present the hand is unchanged.
        if (!hand.removeElement(card)) {
            hand.removeElement(new Card(-1, -1));
        }
    }

    public final void addBonus(int points) {
        bonusCount += points;
    }

    public final void markBarrelParty() {
        partiesOnBarrel++;
    }

    public final void addScore(long entry) {
        scores.addElement(new Long(entry));
    }

    /** The current total, 0 before the first party. */
    public final long totalScore() {
        return scores.isEmpty() ? 0 : (int) ((Long) scores.lastElement()).longValue();
    }
}
