package unnamed;

import java.util.Vector;

/**
 * The state of one deal: the talon, the half chosen from it (two players), the trump and the
 * cards set aside.
 */
public final class Talon {

    /** All talon cards: 6 with two players (two halves of 3), 3 otherwise. */
    public Vector cards = new Vector();
    /** Two players: the 3 unchosen talon cards and the card set aside in the exchange. */
    public Vector extraCards = new Vector();
    private int side;
    private int trump = -1;
    private int tricksPlayed;

    public final void setTalon(Vector talon) {
        cards = talon;
    }

    /** The talon given to the declarer: the chosen half of a 6-card talon, else all of it. */
    public final Vector talon() {
        // A talon of 3 or fewer cards is returned itself, not a copy.
        if (cards.size() <= 3) {
            return cards;
        }
        // Side 5 gives cards 3..5; any other side, 0 included, gives cards 0..2.
        return half(side == 5 ? 3 : 0);
    }

    private Vector half(int from) {
        Vector v = new Vector(3);
        // Bounded by the size as well, so a talon shorter than from + 3 gives fewer than 3 cards.
        for (int i = from; i < from + 3 && i < cards.size(); i++) {
            v.addElement(cards.elementAt(i));
        }
        return v;
    }

    /** Talon side: 0 none chosen, 2 the left half, 5 the right half. */
    public final void setSide(int side) {
        this.side = side;
    }

    public final int getSide() {
        return side;
    }

    public final void setTrumpSuit(int suit) {
        trump = suit;
    }

    /** The trump suit, -1 for none. */
    public final int getTrumpSuit() {
        return trump;
    }

    public final void setTricksPlayed(int count) {
        tricksPlayed = count;
    }

    public final int getTricksPlayed() {
        return tricksPlayed;
    }

    /** The card points of the talon. */
    public final int getPoints() {
        return CardUtil.pointsOf(cards);
    }

    /** Sets a card aside (two players); the unchosen talon half joins it in extraCards. */
    public final void setAside(Card card) {
        // Takes the half that talon() does not give: with side 5 it is cards 0..2. Each call
        // replaces extraCards, so only the last card set aside is kept.
        extraCards = half(side == 5 ? 0 : 3);
        extraCards.addElement(card);
    }

    /** Resets the deal state for a new deal. */
    public final void reset() {
        // -1 means no trump, matching getTrumpSuit().
        trump = -1;
        side = 0;
        tricksPlayed = 0;
        cards = new Vector();
        extraCards = new Vector();
    }
}
