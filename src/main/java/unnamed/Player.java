package unnamed;

import java.util.Random;
import java.util.Vector;

/**
 * The AI of a bot participant: how it bids, which cards it gives away, which card it plays and
 * whether it concedes a deal.
 */
public final class Player {

    private final Engine engine;
    public final ScoreUtil scorer = new ScoreUtil();
    public final Random rng;
    /** The highest bid the bot may make with its hand (set by pickBid). */
    public int limit = 120;

    public Player(Engine engine, Context context) {
        this.engine = engine;
        this.rng = context.rng;
    }

    /**
     * Picks a bid from bids (ascending; 0 = pass), or returns -1 to let the caller decide. In the
     * auction it raises to the lowest bid when the hand reaches it. When confirming the contract
     * it takes the highest offered bid the hand exceeds by 20, else keeps the lowest.
     */
    public int pickBid(Vector bids, int handValue, boolean bidding) {
        int lowest = -1;
        int best = -1;
        for (int i = 0; i < bids.size(); i++) {
            int b = ((Integer) bids.elementAt(i)).intValue();
            if (b == 0) {
                continue;
            }
            if (lowest == -1) {
                lowest = b;
            }
            // limit ends as the last non-zero bid in the list, which is the highest because bids
            // are ascending, whatever the hand.
            limit = b;
            if (b + 20 <= handValue) {
                best = b;
            }
        }
        // Example: bids 0, 100, 110, 120 with handValue 140 give 100 while bidding and 120 when
        // confirming (120 + 20 <= 140); with handValue 95, bidding gives -1.
        if (bidding) {
            return (lowest != -1 && lowest <= handValue) ? lowest : -1;
        }
        return best != -1 ? best : lowest;
    }

    /**
     * The 2 cards to give away: the cheapest ones that are neither an ace nor part of a held
     * marriage.
     */
    public Vector selectCards(Vector hand) {
        Vector out = new Vector(2);
        // Pass 0 spares aces and marriage cards; pass 1 runs only if fewer than 2 were found, and
        // it allows any card. Fewer than 2 come back only when the hand holds fewer than 2 cards.
        for (int pass = 0; pass < 2 && out.size() < 2; pass++) {
            while (out.size() < 2) {
                Card pick = null;
                for (int i = 0; i < hand.size(); i++) {
                    Card c = (Card) hand.elementAt(i);
                    if (out.contains(c) || (pass == 0 && (c.rank == 5 || inMarriage(c, hand)))) {
                        continue;
                    }
                    if (pick == null || c.points() < pick.points()) {
                        pick = c;
                    }
                }
                if (pick == null) {
                    break;
                }
                out.addElement(pick);
            }
        }
        return out;
    }

    private static boolean inMarriage(Card c, Vector hand) {
        // 5 - rank maps 2 to 3 and 3 to 2, so the partner of the same suit is looked up.
        return (c.rank == 2 || c.rank == 3) && hand.contains(new Card(5 - c.rank, c.suit));
    }

    /**
     * The index in playable of the card to play. Leading: a marriage king after a trick was
     * taken, else an ace, else the cheapest card. Following: the cheapest card that takes the
     * trick, else the cheapest card.
     */
    public int chooseCard(Vector playable, Vector hand) {
        Match m = engine.match;
        int trump = engine.talon.getTrumpSuit();
        Card best = m.leadCard();
        int pick = -1;
        // No lead card yet, or the bot itself leads the trick.
        if (best == null || m.activePlayer == m.trickLeader) {
            for (int i = 0; i < playable.size(); i++) {
                Card c = (Card) playable.elementAt(i);
                // Only once the current participant has taken a trick.
                if (c.rank == 3 && inMarriage(c, hand) && m.current().tricks > 0) {
                    return i;
                }
                if (c.rank == 5 && pick == -1) {
                    pick = i;
                }
            }
            return pick != -1 ? pick : cheapest(playable);
        }
        // Starts after the leader, whose card is already in best, and stops before the bot.
        for (int i = m.nextPlayer(m.trickLeader); i != m.activePlayer; i = m.nextPlayer(i)) {
            Card c = m.playedCardOf(i);
            if (c != null && best.compareWith(c, trump) < 0) {
                best = c;
            }
        }
        for (int i = 0; i < playable.size(); i++) {
            Card c = (Card) playable.elementAt(i);
            // A negative compareWith means c beats best under the trump suit.
            if (best.compareWith(c, trump) < 0
                    && (pick == -1 || c.points() < ((Card) playable.elementAt(pick)).points())) {
                pick = i;
            }
        }
        return pick != -1 ? pick : cheapest(playable);
    }

    private static int cheapest(Vector cards) {
        // Ties keep the earliest card; an empty list gives 0.
        int pick = 0;
        for (int i = 1; i < cards.size(); i++) {
            if (((Card) cards.elementAt(i)).points() < ((Card) cards.elementAt(pick)).points()) {
                pick = i;
            }
        }
        return pick;
    }

    /**
     * Whether to concede the deal once the talon is seen: when the hand and the talon are
     * expected to fall 30 points or more short of the contract.
     */
    public boolean wantsToConcede(Vector hand) {
        Vector all = new Vector();
        for (int i = 0; i < hand.size(); i++) {
            all.addElement(hand.elementAt(i));
        }
        Vector talon = engine.talon.talon();
        for (int i = 0; i < talon.size(); i++) {
            all.addElement(talon.elementAt(i));
        }
        // Example: with minimumBid 120 the bot concedes at a score of 90 or less, but not at 91.
        return scorer.score(all) + 30 <= engine.minimumBid;
    }
}
