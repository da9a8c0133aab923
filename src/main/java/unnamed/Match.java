package unnamed;

import java.util.Vector;

/**
 * The participants of a game in seat order, with the indexes of the deal: dealer, declarer
 * (leader), the leader of the current trick and the player to move. With four players the dealer
 * sits the deal out.
 */
public final class Match {

    public Vector participants = new Vector();
    public int activePlayer;
    /** The declarer: the holder of the contract. */
    public int leader;
    public int trickLeader;
    /** -1 until the first dealer is drawn. */
    public int dealer = -1;

    public final void add(Participant p) {
        participants.addElement(p);
    }

    public final Participant participant(int index) {
        return (Participant) participants.elementAt(index);
    }

    public final int playerCount() {
        return participants.size();
    }

    public final int indexOf(Participant p) {
        // Null gives -1 without searching.
        return p == null ? -1 : participants.indexOf(p);
    }

    /** The participant with the given seat id, null if none. */
    public final Participant getById(int id) {
        for (int i = 0; i < participants.size(); i++) {
            if (participant(i).id == id) {
                return participant(i);
            }
        }
        return null;
    }

    /** The participant to move. */
    public final Participant current() {
        // activePlayer must be a valid index, or elementAt throws.
        return participant(activePlayer);
    }

    /** True for the dealer of a four-player game, who gets no cards. */
    public final boolean isInactive(int index) {
        // Only a four-player game has a seat that sits out.
        return participants.size() == 4 && index == dealer;
    }

    /** The next index after index that takes part in the deal. */
    public final int nextPlayer(int index) {
        int n = participants.size();
        // There must be at least one participant, because % 0 throws ArithmeticException. With
        // four players and dealer 3, nextPlayer(2) skips 3 and gives 0.
        int i = (index + 1) % n;
        // At most the dealer is skipped, so this loop ends.
        while (isInactive(i)) {
            i = (i + 1) % n;
        }
        return i;
    }

    /** The previous index before index that takes part in the deal. */
    public final int previousPlayer(int index) {
        int n = participants.size();
        // Adding n keeps the operand non-negative, because Java's % of a negative number is
        // negative. With three players, index 0 gives 2.
        int i = (index + n - 1) % n;
        while (isInactive(i)) {
            i = (i + n - 1) % n;
        }
        return i;
    }

    public final int firstBidder() {
        return nextPlayer(dealer);
    }

    public final int getActiveCount() {
        // The dealer of four is not counted.
        return participants.size() == 4 ? 3 : participants.size();
    }

    public final int cardCount(int index) {
        return participant(index).hand.size();
    }

    public final void giveCard(int index, Card card) {
        participant(index).addCard(card);
    }

    /** Removes a card from a hand, or one hidden card if the hand is not known. */
    public final void removeCard(int index, Card card) {
        participant(index).playCard(card);
    }

    public final Card playedCardOf(int index) {
        return participant(index).playedCard;
    }

    public final Card leadCard() {
        return playedCardOf(trickLeader);
    }

    /** The card points of the cards on the table. */
    public final int trickPoints() {
        int sum = 0;
        for (int i = 0; i < participants.size(); i++) {
            Card c = playedCardOf(i);
            if (c != null) {
                // Seats that have not played a card add nothing.
                sum += c.points();
            }
        }
        return sum;
    }

    /** The cards the declarer may give away in the exchange: any of his hand. */
    public final Vector legalCardsFor(int index) {
        // This returns the hand Vector itself, so changing the result changes the hand.
        return participant(index).hand;
    }

    /** Empties the hands and the deal state of everyone before a deal. */
    public final void prepareRound() {
        for (int i = 0; i < participants.size(); i++) {
            Participant p = participant(i);
            p.hand.removeAllElements();
            p.playedCard = null;
            p.bid = 0;
            p.tricks = 0;
            p.bonusCount = 0;
        }
    }

    /** Sorts all hands once the cards are dealt or exchanged. */
    public final void finishDeal() {
        for (int i = 0; i < participants.size(); i++) {
            participant(i).sortHand();
        }
    }

    /** Resets the bidding flags of everyone at the start of an auction. */
    public final void resetBidding() {
        for (int i = 0; i < participants.size(); i++) {
            Participant p = participant(i);
            p.passed = false;
            p.hasBid = false;
            p.canPass = true;
            // Tricks are also cleared here, not only in prepareRound.
            p.tricks = 0;
        }
    }

    /** Clears the cards on the table. */
    public final void resetTurns() {
        for (int i = 0; i < participants.size(); i++) {
            participant(i).playedCard = null;
        }
    }
}
