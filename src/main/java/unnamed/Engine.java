package unnamed;

import java.util.Random;
import java.util.Vector;

/**
 * The rules engine of one game: dealing, the auction, legal cards, redeal checks, and the scoring
 * of a played-out party with bolts, the barrel and the golden set. The flow of a deal is driven
 * by TrickGameBot, which also scores a conceded party (finishParty).
 */
public final class Engine {

    /** The flag bits of a score entry (see Score). */
    static final long DOUBLED = 0x200000000L;
    /**
     * All flags lie above bit 31, clear of the 32-bit value that (int) takes from an entry.
     */
    static final long DECLARER = 0x400000000L;
    static final long BOLT = 0x800000000L;
    static final long DEALER = 0x2000000000L;
    static final long BARREL_PARTY = 0x20000000000L;
    /** The total at which a player climbs on the barrel. */
    static final int BARREL = 880;

    public Match match;
    public Talon talon = new Talon();
    public Random rng;
    /** 1 for each card played in this deal, by suit and rank. */
    public byte[][] playedCards = new byte[4][6];
    /** The current bid (the contract once bidding is over). */
    public int minimumBid;
    public boolean goldSetActive;
    public boolean goldSetCompleted;
    public boolean marriageDeclared;
    public boolean acesMarriage;
    public int partyNumber = 1;
    /** The contract of each finished party (Integer), in order. */
    public Vector history = new Vector();
    private final GameRules gameRules;

    public Engine(Match match, GameRules rules, Context context) {
        this.match = match;
        this.gameRules = rules;
        this.rng = context.rng;
        goldSetActive = rules.goldSetAllowed;
        // When the golden set is not allowed, it counts as completed from the start, so prices are
        // never doubled.
        goldSetCompleted = !rules.goldSetAllowed;
    }

    public final int currentBid() {
        return minimumBid;
    }

    public final void setCurrentBid(int bid) {
        minimumBid = bid;
    }

    public final void setAcesMarriage(boolean on) {
        acesMarriage = on;
    }

    /** True once the golden set is over: the opening bid is 100 and there is an auction. */
    public final boolean isGoldSetCompleted() {
        return goldSetCompleted;
    }

    /** The highest bid for a hand: 120, plus the marriages it holds. */
    private int maxBid(int index) {
        // For example, if marriagesIn gives 60, the highest bid is 180.
        return 120 + CardUtil.marriagesIn(match.participant(index).hand);
    }

    /** The bids open to a player from fromBid up to his maximum, in steps of 5. */
    public final Vector possibleBids(int playerIdx, int fromBid) {
        Vector v = new Vector();
        // For example, from 100 with a maximum of 120 this gives 100, 105, 110, 115, 120. The list
        // is empty when fromBid exceeds the maximum.
        for (int b = fromBid, max = maxBid(playerIdx); b <= max; b += 5) {
            v.addElement(new Integer(b));
        }
        return v;
    }

    /**
     * True when the player cannot raise the current bid any more (unknown for a hidden hand,
     * whose passes come as moves).
     */
    public final boolean hasPassed(int index) {
        // A player has passed when his maximum is below the next step of 5.
        return !match.participant(index).isHandHidden() && maxBid(index) < minimumBid + 5;
    }

    /** True when nobody but the leader may still bid. */
    public final boolean isBiddingOver() {
        for (int i = 0; i < match.playerCount(); i++) {
            Participant p = match.participant(i);
            // The leader and inactive players are skipped. Anyone else still bids until he has
            // passed or cannot raise.
            if (i != match.leader && !match.isInactive(i) && !p.passed && !hasPassed(i)) {
                return false;
            }
        }
        return true;
    }

    /**
     * The cards the player to move may play: any card when leading, else the lead suit, else a
     * trump, else any card.
     */
    public final Vector playableCards() {
        Vector hand = match.current().hand;
        Card lead = match.leadCard();
        // Any card may be played when nothing is led yet or the player leads the trick.
        if (lead == null || match.activePlayer == match.trickLeader) {
            return copy(hand, -1);
        }
        Vector v = copy(hand, lead.suit);
        // A trump suit of -1 means none is set, so the trump step is skipped.
        if (v.isEmpty() && talon.getTrumpSuit() != -1) {
            v = copy(hand, talon.getTrumpSuit());
        }
        return v.isEmpty() ? copy(hand, -1) : v;
    }

    private static Vector copy(Vector hand, int suit) {
        Vector v = new Vector();
        for (int i = 0; i < hand.size(); i++) {
            Card c = (Card) hand.elementAt(i);
            if (suit == -1 || c.suit == suit) {
                v.addElement(c);
            }
        }
        return v;
    }

    /** Deals 9 cards each and a 6-card talon to two players, 7 each and 3 to three players. */
    public final void dealTwo() {
        deal();
    }

    /** Deals 7 cards each and a 3-card talon to the three players other than the dealer. */
    public final void dealFour() {
        deal();
    }

    private void deal() {
        Vector deck = new Vector(24);
        for (int s = 0; s < 4; s++) {
            for (int r = 0; r < 6; r++) {
                // Inserting each card at a random position from 0 to size shuffles the deck as it
                // is built.
                deck.insertElementAt(new Card(r, s), rng.nextInt(deck.size() + 1));
            }
        }
        // From the 24 cards, two players take 18 and leave 6; three active players take 21 and
        // leave 3.
        int each = match.playerCount() == 2 ? 9 : 7;
        for (int i = 0; i < match.playerCount(); i++) {
            // Inactive players get no cards.
            for (int k = 0; k < each && !match.isInactive(i); k++) {
                match.giveCard(i, (Card) deck.elementAt(0));
                deck.removeElementAt(0);
            }
        }
        talon.setTalon(deck);
    }

    /**
     * Looks for a reason to offer a redeal: a talon under 5 points (asked of the declarer, only
     * once the talon is open), four nines in a hand, or a hand under RedealOffer.minPoints points.
     * Returns null if there is none. Hidden hands are not checked.
     */
    public final RedealOffer findRedeal(boolean talonOpen) {
        // The talon is checked before the hands, and its redeal goes to the leader.
        if (talonOpen && CardUtil.pointsOf(talon.talon()) < 5) {
            return new RedealOffer(1, match.leader);
        }
        int reason = 0;
        int owner = -1;
        // Stops at the first hand with a reason; later hands are not checked.
        for (int i = 0; i < match.playerCount() && owner == -1; i++) {
            Participant p = match.participant(i);
            if (match.isInactive(i) || p.isHandHidden() || p.hand.isEmpty()) {
                continue;
            }
            int nines = 0;
            for (int s = 0; s < 4; s++) {
                // Counts the rank-0 card of each suit.
                nines += p.hand.contains(new Card(0, s)) ? 1 : 0;
            }
            if (nines == 4) {
                reason = 2;
                owner = i;
            } else if (CardUtil.pointsOf(p.hand) < RedealOffer.minPoints(match.playerCount())) {
                reason = 3;
                owner = i;
            }
        }
        return owner == -1 ? null : new RedealOffer(reason, owner);
    }

    /**
     * The trick leader led an ace, has taken a trick and still holds the other three aces (a
     * hidden hand never counts).
     */
    public final boolean hasAceMarriage() {
        Participant p = match.participant(match.trickLeader);
        // Rank 5 is the ace here.
        if (p.playedCard == null || p.playedCard.rank != 5 || p.isHandHidden() || p.tricks == 0) {
            return false;
        }
        for (int s = 0; s < 4; s++) {
            // The suit of the led ace itself is skipped.
            if (s != p.playedCard.suit && !p.hand.contains(new Card(5, s))) {
                return false;
            }
        }
        return true;
    }

    /** True while someone taking part still holds cards. */
    public final boolean hasCardsLeft() {
        for (int i = 0; i < match.playerCount(); i++) {
            if (!match.participant(i).hand.isEmpty()) {
                return true;
            }
        }
        return false;
    }

    /** The participant with the highest total at or above the target, null if none. */
    public final Participant getWinner() {
        Participant winner = null;
        for (int i = 0; i < match.playerCount(); i++) {
            Participant p = match.participant(i);
            if (p.totalScore() >= gameRules.targetPoints
                    && (winner == null || p.totalScore() > winner.totalScore())) {
                winner = p;
            }
        }
        return winner;
    }

    /**
     * Scores a played-out party. With two players the 4 extra cards count for lastTrick, the
     * winner of the last trick. The declarer gets + the contract if his party points reach it,
     * else - the contract. A defender gets his party points rounded to 5; with none he gets a bolt
     * instead, and every third bolt costs 120. The golden set doubles every price. A player
     * on the barrel gets nothing as a defender. A player not on the barrel who reaches 880 stops
     * at 880 and climbs on it.
     */
    public final void scoreParty(int lastTrick) {
        // A negative lastTrick gives the extra cards to nobody.
        if (match.playerCount() == 2 && lastTrick >= 0) {
            match.participant(lastTrick).addBonus(CardUtil.pointsOf(talon.extraCards));
        }
        // Prices are doubled until the golden set is completed.
        int mult = goldSetCompleted ? 1 : 2;
        int barrelDefender = -1;
        Vector climbers = new Vector();
        for (int i = 0; i < match.playerCount(); i++) {
            Participant p = match.participant(i);
            int value = (int) p.totalScore();
            long prefix = (i == match.dealer) ? DEALER : 0L;
            if (mult == 2) {
                prefix |= DOUBLED;
            }
            // An inactive player gets the rounded talon points unless he sits on the barrel.
            if (match.isInactive(i)) {
                if (p.onBarrel) {
                    barrelDefender = i;
                } else {
                    value += mult * ScoreUtil.roundScore(talon.getPoints());
                }
            } else if (i == match.leader) {
                prefix |= DECLARER;
                // For example, a contract of 120 with 125 points gives +120, and with 110 points
                // -120. The golden set doubles this to ±240.
                value += (p.bonusCount >= minimumBid ? mult : -mult) * minimumBid;
                if (p.onBarrel) {
                    prefix = barrelPrefix(p, prefix);
                }
            } else if (p.onBarrel) {
                p.markBarrelParty();
                prefix |= BARREL_PARTY;
                barrelDefender = i;
            } else if (ScoreUtil.roundScore(p.bonusCount) == 0) {
                p.boltCount++;
                prefix |= BOLT;
                // Bolts 3, 6, 9 and so on each cost 120 and count a penalty.
                if (p.boltCount % 3 == 0) {
                    p.penaltyCount++;
                    value -= 120;
                }
            } else {
                value += mult * ScoreUtil.roundScore(p.bonusCount);
            }
            // Applies to the declarer too. For example, 900 becomes 880 and the player climbs on.
            if (!p.onBarrel && value >= BARREL) {
                p.onBarrel = true;
                p.partiesOnBarrel = 0;
                climbers.addElement(new Integer(i));
                value = BARREL;
            }
            // Every participant, inactive ones included, gets one entry per party.
            p.addScore(Score.encode(prefix, value));
        }
        // Runs after all entries are added, because it rewrites the last entry.
        applyBarrels(climbers, barrelDefender);
    }

    /**
     * The barrel rules after a party. A player who climbed on knocks off whoever sat there before,
     * and a player who has spent 3 parties on it without winning (barrelDefender) falls off.
     * Falling off costs 120. A player on the barrel whose total dropped below 880 is off it
     * as well.
     */
    public final void applyBarrels(Vector newOnBarrel, int barrelDefender) {
        for (int i = 0; i < match.playerCount(); i++) {
            Participant p = match.participant(i);
            // This party's climbers and anyone at the target keep their place.
            if (!p.onBarrel || newOnBarrel.contains(new Integer(i))
                    || p.totalScore() >= gameRules.targetPoints) {
                continue;
            }
            // Any climber knocks off everyone else on the barrel, as does a third party there for
            // the barrel defender.
            if (!newOnBarrel.isEmpty() || (i == barrelDefender && p.partiesOnBarrel >= 3)) {
                // Rewrites this party's entry in place with its flags kept and the value lowered
                // by 120.
                long last = ((Long) p.scores.lastElement()).longValue();
                p.scores.setElementAt(new Long(Score.encode(last, (int) last - 120)),
                        p.scores.size() - 1);
                p.barrelCount++;
                p.onBarrel = false;
            } else if (p.totalScore() < BARREL) {
                p.onBarrel = false;
            }
        }
    }

    /** The prefix of a declarer who plays from the barrel: one more party spent on it. */
    public static long barrelPrefix(Participant p, long prefix) {
        p.markBarrelParty();
        return prefix | BARREL_PARTY;
    }

    /** Records the contract of the finished party. */
    public final void storeResults() {
        history.addElement(new Integer(minimumBid));
    }

    public final void nextParty() {
        partyNumber++;
        // The marriage flags hold for one party only.
        acesMarriage = false;
        marriageDeclared = false;
    }
}
