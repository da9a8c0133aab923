/*
 * Checks the card game's rules through GameState, Engine and TrickGameBot on hand-built positions:
 * bid limits, the opening bid, talon exchange, marriages and trumps, trick winners, party scoring
 * with bolts and the barrel, redeals and the match winner. Each test builds a game from a
 * parameter byte array and sets hands with the cards() notation. It then drives the game through
 * Engine calls or bot.makeMove with the move a player would send, and asserts on seats, scores and
 * the numeric game state. Dealer, leader and active seat are often set directly, so the engine's
 * own dealing runs only where dealAndBegin is called.
 */
package unnamed;

import static org.junit.Assert.*;

import java.util.Vector;

import org.junit.Test;

/** The rules of the card game as the engine and the bots play them. */
public class EngineRulesTest {

  /**
   * A Logger that drops all output. Every bot in this class gets it.
   */
  static final Logger LOG = new Logger() {
    public void logDebug(String message) {}
    public void logError(String error) {}
  };

  /**
   * A game of n bots; options as GameLogic's bytes 3-8: 1001 points, redealing, aces marriage,
   * golden set.
   */
  static GameState game(int n, boolean points1001, boolean redealing, boolean aces, boolean gold) {
    // For n = 3 the first three bytes are 3, 2 and 7, since (1 << 3) - 1 sets the low three bits.
    // Each option becomes 1 or 0, and the last two bytes stay 0.
    byte[] params = {(byte) n, (byte) (n - 1), (byte) ((1 << n) - 1), (byte) (points1001 ? 1 : 0),
        (byte) (redealing ? 1 : 0), (byte) (aces ? 1 : 0), (byte) (gold ? 1 : 0), 0, 0};
    return new GameState(params, new Context());
  }

  static GameState game(int n) {
    // Defaults: 1000 points, no redealing, aces marriage allowed, no golden set.
    return game(n, false, false, true, false);
  }

  /** Cards such as "Qs Kh 10d 9c As Jd": rank 9 J Q K 10 A, suit s c d h. */
  static Vector cards(String text) {
    Vector v = new Vector();
    String ranks = "9JQKTA";
    int i = 0;
    while (i < text.length()) {
      if (text.charAt(i) == ' ') {
        i++;
        continue;
      }
      // "9JQKTA" gives 9 = 0 up to A = 5, so "T" and "10" both give rank 4. Suits s, c, d, h are 0
      // to 3. For "10h", startsWith gives rank 4, i moves on by 2, and 'h' gives suit 3. Any other
      // character gives -1. Empty text gives an empty Vector, on which card() then throws from
      // firstElement.
      int rank = text.startsWith("10", i) ? 4 : ranks.indexOf(text.charAt(i));
      i += rank == 4 ? 2 : 1;
      v.addElement(new Card(rank, "scdh".indexOf(text.charAt(i++))));
    }
    return v;
  }

  static Card card(String text) {
    return (Card) cards(text).firstElement();
  }

  static void hand(GameState g, int index, String text) {
    // Replaces only this participant's hand, leaving the talon and the other seats as they are.
    g.seats.participant(index).hand = cards(text);
  }

  static int total(Participant p) {
    // totalScore is cast to int for comparison with the small expected totals.
    return (int) p.totalScore();
  }

  // --- bids and limits ---

  @Test
  public void bidsRunInStepsOf5UpTo120PlusTheMarriagesHeld() {
    GameState g = game(3);
    hand(g, 0, "9s Js 10c Ac 9d Jd Ah");
    hand(g, 1, "Qh Kh Qs Ks 9c Jc 10s");
    Engine e = g.engine;
    // From 105 the bids run 105, 110, 115, 120: four, since seat 0 holds no marriage.
    Vector plain = e.possibleBids(0, 105);
    assertEquals(4, plain.size());
    assertEquals(new Integer(105), plain.firstElement());
    assertEquals(new Integer(120), plain.lastElement());
    // Seat 1 holds Qh Kh and Qs Ks, which raise its top bid by 140 to 260.
    assertEquals(new Integer(260), e.possibleBids(1, 105).lastElement());
    // An opening above 120 leaves seat 0 with no bid at all.
    assertEquals(0, e.possibleBids(0, 125).size());
    // At 120 seat 0 has nothing higher and counts as passed, while seat 1 can still raise.
    e.setCurrentBid(120);
    assertTrue(e.hasPassed(0));
    assertFalse(e.hasPassed(1));
  }

  @Test
  public void theFirstBidderHoldsTheOpeningBidAndTheLastBidderDeclares() {
    GameState g = game(3);
    TrickGameBot bot = new TrickGameBot(new Context(), LOG);
    // With dealer 2, seat 0 holds the opening 100 and may not pass, and seat 1 acts first.
    g.seats.dealer = 2;
    hand(g, 0, "9s Js 10c Ac 9d Jd Ah");
    hand(g, 1, "Qh Kh Qs 9h 9c Jc 10s");
    hand(g, 2, "Ks Jh As Qc Kc Qd Kd");
    bot.dealAndBegin(g, false);
    assertEquals(3, g.state);
    assertEquals(100, g.engine.currentBid());
    assertFalse(g.seats.participant(0).canPass);
    assertEquals(1, g.seats.activePlayer);
    // seat 2 raises; the first bidder may pass now
    bot.makeMove(g, g.seats.participant(1), new Integer(105));
    assertEquals(1, g.seats.leader);
    assertTrue(g.seats.participant(0).canPass);
    assertEquals(2, g.seats.activePlayer);
    bot.makeMove(g, g.seats.participant(2), new Integer(0));
    assertTrue(g.seats.participant(2).passed);
    bot.makeMove(g, g.seats.participant(0), new Integer(0));
    assertEquals(5, g.state);
    assertEquals(1, g.seats.leader);
    assertEquals(105, g.engine.minimumBid);
  }

  @Test
  public void inTheGoldenSetTheFirstBidderPlays120WithoutAnAuction() {
    GameState g = game(3, false, false, true, true);
    TrickGameBot bot = new TrickGameBot(new Context(), LOG);
    // With the golden set there is no auction: the first bidder leads at 120 with 7 cards, and the
    // talon still holds 3.
    bot.dealAndBegin(g, true);
    assertEquals(5, g.state);
    assertEquals(120, g.engine.currentBid());
    assertEquals(g.seats.firstBidder(), g.seats.leader);
    assertEquals(7, g.seats.cardCount(g.seats.leader));
    assertEquals(3, g.engine.talon.cards.size());
  }

  // --- talon and exchange ---

  @Test
  public void twoPlayersTakeOneTalonHalfAndSetAsideACard() {
    GameState g = game(2);
    TrickGameBot bot = new TrickGameBot(new Context(), LOG);
    bot.dealAndBegin(g, true);
    // Two seats get 9 cards each, and 6 go to the talon.
    assertEquals(9, g.seats.cardCount(0));
    assertEquals(9, g.seats.cardCount(1));
    Vector talon = g.engine.talon.cards;
    assertEquals(6, talon.size());
    // State 4 and the active seat are set by hand, so the bot's Integer 1 picks a talon half.
    g.state = 4;
    g.seats.activePlayer = g.seats.leader;
    bot.makeMove(g, g.seats.current(), new Integer(1));
    assertEquals(5, g.engine.talon.getSide());
    // Choosing half 1 makes the talon start at element 3, the first card of the second half.
    assertEquals(talon.elementAt(3), g.engine.talon.talon().firstElement());
    // In state 10, move 0 takes the chosen half, so the leader holds 9 + 3 = 12 cards.
    g.setState(10);
    bot.makeMove(g, g.seats.current(), new Integer(0));
    assertEquals(7, g.state);
    Participant leader = g.seats.participant(g.seats.leader);
    assertEquals(12, leader.hand.size());
    Card give = (Card) leader.hand.elementAt(0);
    Card aside = (Card) leader.hand.elementAt(1);
    Vector both = new Vector();
    both.addElement(give);
    both.addElement(aside);
    // Of the two cards, the first goes to the opponent and the second is set aside, leaving 12 - 2
    // = 10.
    bot.makeMove(g, leader, both);
    assertEquals(10, leader.hand.size());
    assertTrue(g.seats.participant(1 - g.seats.leader).hand.contains(give));
    // The extra cards are the unchosen half in order plus the set-aside card last, 4 in all, and
    // the aside card is marked in playedCards.
    Vector extra = g.engine.talon.extraCards;
    assertEquals(4, extra.size());
    assertEquals(talon.elementAt(0), extra.firstElement());
    assertEquals(aside, extra.lastElement());
    assertEquals(1, g.engine.playedCards[aside.suit][aside.rank]);
  }

  @Test
  public void threePlayersGiveTheFirstCardToTheNextAndTheSecondToThePrevious() {
    GameState g = game(3);
    TrickGameBot bot = new TrickGameBot(new Context(), LOG);
    g.seats.dealer = 0;
    hand(g, 1, "9s Js 10c Ac 9d Jd Ah");
    hand(g, 2, "Qh Kh Qs 9h 9c Jc 10s");
    hand(g, 0, "Ks Jh As Qc Kc Qd Kd");
    // The talon is set directly; seat 1 leads with bid 100 in state 10.
    g.engine.talon.setTalon(cards("Th Tc Ad"));
    g.seats.leader = 1;
    g.seats.activePlayer = 1;
    g.engine.setCurrentBid(100);
    g.setState(10);
    // Taking the talon gives 7 + 3 = 10 cards and state 7.
    bot.makeMove(g, g.seats.participant(1), new Integer(0));
    assertEquals(7, g.state);
    assertEquals(10, g.seats.cardCount(1));
    // The first card of the Vector goes to seat 2 and the second to seat 0, the next and the
    // previous seat after seat 1, leaving 8 cards.
    bot.makeMove(g, g.seats.participant(1), cards("9s 9d"));
    assertEquals(8, g.seats.cardCount(1));
    assertTrue(g.seats.participant(2).hand.contains(card("9s")));
    assertTrue(g.seats.participant(0).hand.contains(card("9d")));
    assertEquals(8, g.state);
    // In state 8 the Integer is the final bid of 110. State 9 follows, with the leader leading the
    // first trick.
    bot.makeMove(g, g.seats.participant(1), new Integer(110));
    assertEquals(110, g.seats.participant(1).bid);
    assertEquals(9, g.state);
    assertEquals(1, g.seats.trickLeader);
  }

  @Test
  public void concedingTheDealEndsItBeforeTheTalonIsTaken() {
    GameState g = game(3);
    TrickGameBot bot = new TrickGameBot(new Context(), LOG);
    g.seats.leader = 0;
    g.engine.talon.setTalon(cards("Th Tc Ad"));
    g.setState(10);
    // Integer 1 in state 10 concedes the deal: state 11, and seat 0 holds no cards.
    bot.makeMove(g, g.seats.participant(0), new Integer(1));
    assertEquals(11, g.state);
    assertEquals(0, g.seats.cardCount(0));
  }

  // --- marriages and trumps, trick winner ---

  /** A trick phase of 3 players with the given hands; seat 0 leads and has taken a trick. */
  static GameState trickPhase(boolean aces, String h0, String h1, String h2) {
    // Seat 0 is given one trick taken, because the first test below shows that a marriage needs
    // one.
    GameState g = game(3, false, false, aces, false);
    hand(g, 0, h0);
    hand(g, 1, h1);
    hand(g, 2, h2);
    g.seats.leader = 0;
    g.seats.trickLeader = 0;
    g.seats.activePlayer = 0;
    g.seats.participant(0).tricks = 1;
    // Prepares the trick before any card is led.
    TrickGameBot.startTrick(g);
    return g;
  }

  @Test
  public void leadingAKingOfAHeldMarriageMakesTrumpAndScoresIt() {
    GameState g = trickPhase(true, "Kh Qh 9s", "9h Js Jc", "Jh As Ac");
    TrickGameBot bot = new TrickGameBot(new Context(), LOG);
    // Leading Kh while holding Qh makes hearts, suit 3, trump and adds 100 to bonusCount.
    bot.makeMove(g, g.seats.participant(0), card("Kh"));
    assertTrue(g.engine.marriageDeclared);
    assertEquals(3, g.engine.talon.getTrumpSuit());
    assertEquals(100, g.seats.participant(0).bonusCount);
    // only hearts may follow hearts
    assertEquals(cards("9h"), g.engine.playableCards());
  }

  @Test
  public void noMarriageBeforeTheFirstTrickOrWithoutThePartner() {
    GameState g = trickPhase(true, "Kh Qh 9s", "9h Js Jc", "Jh As Ac");
    // With no trick taken, the same lead declares nothing. In the second game a queen is led
    // without its king, and no trump results either.
    g.seats.participant(0).tricks = 0;
    new TrickGameBot(new Context(), LOG).makeMove(g, g.seats.participant(0), card("Kh"));
    assertEquals(-1, g.engine.talon.getTrumpSuit());
    assertEquals(0, g.seats.participant(0).bonusCount);
    g = trickPhase(true, "Kh Qs 9s", "9h Js Jc", "Jh As Ac");
    new TrickGameBot(new Context(), LOG).makeMove(g, g.seats.participant(0), card("Qs"));
    assertEquals(-1, g.engine.talon.getTrumpSuit());
  }

  @Test
  public void theAcesMarriageScores200OnlyWhenAllowed() {
    GameState g = trickPhase(true, "Ah As Ac Ad", "9h Js Jc 9c", "Jh Qs Kc 9d");
    new TrickGameBot(new Context(), LOG).makeMove(g, g.seats.participant(0), card("Ah"));
    // Leading Ah with all four aces in hand scores 200 and sets acesMarriage when the option is
    // on; with the option off, nothing is scored.
    assertTrue(g.engine.acesMarriage);
    assertEquals(200, g.seats.participant(0).bonusCount);
    g = trickPhase(false, "Ah As Ac Ad", "9h Js Jc 9c", "Jh Qs Kc 9d");
    new TrickGameBot(new Context(), LOG).makeMove(g, g.seats.participant(0), card("Ah"));
    assertEquals(0, g.seats.participant(0).bonusCount);
  }

  @Test
  public void theHighestCardOfTheLeadSuitOrTheHighestTrumpTakesTheTrick() {
    // Ranks run 9 J Q K 10 A, so 10h is below Ah. With no trump (-1), Ah beats 9s; with spades (0)
    // as trump, 9s wins.
    assertTrue(card("10h").compareWith(card("Ah"), -1) < 0);
    assertTrue(card("Ah").compareWith(card("10h"), -1) > 0);
    assertTrue(card("Ah").compareWith(card("9s"), -1) > 0);
    assertTrue(card("Ah").compareWith(card("9s"), 0) < 0);
    GameState g = trickPhase(true, "10h 9c", "Ah Jc", "9s Qd");
    // Spades, suit 0, are made trump directly.
    g.engine.talon.setTrumpSuit(0);
    TrickGameBot bot = new TrickGameBot(new Context(), LOG);
    bot.makeMove(g, g.seats.participant(0), card("10h"));
    bot.makeMove(g, g.seats.participant(1), card("Ah"));
    // no hearts: a trump must be played
    assertEquals(cards("9s"), g.engine.playableCards());
    bot.makeMove(g, g.seats.participant(2), card("9s"));
    assertEquals(12, g.state);
    assertEquals(2, g.trickWinner);
    assertEquals(1, g.seats.participant(2).tricks);
    // Seat 2 wins with the only trump and scores the trick's card points, 10 + 11 + 0 = 21. It
    // also leads next, and the game is in state 12.
    assertEquals(21, g.seats.participant(2).bonusCount);
    assertEquals(2, g.seats.activePlayer);
  }

  // --- party scoring and the barrel ---

  /** A played-out party: seat 0 declared bid, the seats took the given party points. */
  static GameState party(int bid, int p0, int p1, int p2) {
    // A bare party with no cards: bonusCount holds each seat's party points, and seat 0 is the
    // declarer.
    GameState g = game(3);
    g.seats.dealer = 2;
    g.seats.leader = 0;
    g.engine.setCurrentBid(bid);
    int[] points = {p0, p1, p2};
    for (int i = 0; i < 3; i++) {
      g.seats.participant(i).bonusCount = points[i];
    }
    return g;
  }

  @Test
  public void theDeclarerWinsOrLosesTheContractAndDefendersScoreRoundedPoints() {
    GameState g = party(110, 112, 8, 0);
    // The declarer's 112 reaches 110, so it scores +110. Seat 1's 8 is rounded to 10. Seat 2's 0
    // scores nothing and adds a bolt.
    g.engine.scoreParty(0);
    Match m = g.seats;
    assertEquals(110, total(m.participant(0)));
    assertEquals(10, total(m.participant(1)));
    // no points: a bolt instead
    assertEquals(0, total(m.participant(2)));
    assertEquals(1, m.participant(2).boltCount);
    // Score entries are Longs whose bits the test masks: the bolt row must have both of these bits
    // set, and the declarer's row the third.
    long entry = ((Long) m.participant(2).scores.lastElement()).longValue();
    assertTrue((entry & 0x800000000L) != 0);
    assertTrue((entry & 0x2000000000L) != 0);
    assertTrue((((Long) m.participant(0).scores.lastElement()).longValue() & 0x400000000L) != 0);
    // 100 points against a bid of 120 loses the bid: -120.
    g = party(120, 100, 20, 0);
    g.engine.scoreParty(0);
    assertEquals(-120, total(g.seats.participant(0)));
  }

  @Test
  public void everyThirdBoltCosts120AndTheGoldenSetDoublesPrices() {
    GameState g = party(100, 120, 0, 0);
    Participant p = g.seats.participant(1);
    // Two earlier bolts plus this party's 0 make a third bolt, which costs 120: 50 - 120 = -70,
    // with penaltyCount 1.
    p.boltCount = 2;
    p.addScore(50);
    g.engine.scoreParty(0);
    assertEquals(-70, total(p));
    assertEquals(1, p.penaltyCount);
    // In the golden set, a made bid of 120 gives 2 × 120 = 240, and the defender's 33 rounds to 35
    // and doubles to 70.
    g = game(3, false, false, true, true);
    g.seats.leader = 0;
    g.engine.setCurrentBid(120);
    g.seats.participant(0).bonusCount = 121;
    g.seats.participant(1).bonusCount = 33;
    g.engine.scoreParty(0);
    assertEquals(240, total(g.seats.participant(0)));
    assertEquals(70, total(g.seats.participant(1)));
  }

  @Test
  public void aPlayerReaching880SitsOnTheBarrelAndKnocksOffTheOneThere() {
    // The climber's 860 plus 40 would pass 880, but the total stops at 880 and takes the barrel.
    // The seat that was there is knocked off, loses 120 down to 760, and has barrelCount 1.
    GameState g = party(100, 110, 40, 20);
    Participant old = g.seats.participant(2);
    old.addScore(880);
    old.onBarrel = true;
    Participant climber = g.seats.participant(1);
    climber.addScore(860);
    g.engine.scoreParty(0);
    assertTrue(climber.onBarrel);
    assertEquals(880, total(climber));
    assertFalse(old.onBarrel);
    assertEquals(760, total(old));
    assertEquals(1, old.barrelCount);
  }

  @Test
  public void threePartiesOnTheBarrelWithoutWinningCost120() {
    GameState g = party(100, 110, 40, 20);
    Participant p = g.seats.participant(1);
    p.addScore(880);
    p.onBarrel = true;
    // After each party, p is either still on the barrel with the checked bit set in its last
    // entry, or already off. After three parties it is off, at 880 - 120 = 760.
    for (int i = 0; i < 3; i++) {
      assertTrue(p.onBarrel);
      g.engine.scoreParty(0);
      assertTrue((((Long) p.scores.lastElement()).longValue() & 0x20000000000L) != 0
          || !p.onBarrel);
    }
    assertFalse(p.onBarrel);
    assertEquals(760, total(p));
    // the declarer on the barrel who makes his contract wins the game
    g = party(120, 125, 0, 0);
    Participant d = g.seats.participant(0);
    d.addScore(880);
    d.onBarrel = true;
    g.engine.scoreParty(0);
    assertSame(d, g.engine.getWinner());
  }

  // --- redeal ---

  @Test
  public void aRedealIsOfferedForAWeakTalonFourNinesOrAWeakHand() {
    GameState g = game(3);
    hand(g, 0, "As 10s Ac 10c Ad Kd Qd");
    hand(g, 1, "9s 9c 9d Ah As 10d Kh");
    hand(g, 2, "Js Jc Jd Qs 9c 9s Qc");
    g.seats.leader = 0;
    // The weak talon gives reason 1 for seat 0. Four nines in seat 1 give reason 2. Seat 2's weak
    // hand gives reason 3, with a minimum of 14. Once seat 2 holds As and Kh, no offer is found.
    g.engine.talon.setTalon(cards("9h Jh Jd"));
    RedealOffer d = g.engine.findRedeal(true);
    assertEquals(1, d.reason);
    assertEquals(0, d.playerIndex);
    hand(g, 1, "9s 9c 9d 9h As 10d Ah");
    d = g.engine.findRedeal(false);
    assertEquals(2, d.reason);
    assertEquals(1, d.playerIndex);
    hand(g, 1, "Ks Kc 9d Qh As 10d Ah");
    d = g.engine.findRedeal(false);
    assertEquals(3, d.reason);
    assertEquals(2, d.playerIndex);
    assertEquals(14, RedealOffer.minPoints(3));
    hand(g, 2, "Js Jc Jd As Qc 9s Kh");
    assertNull(g.engine.findRedeal(false));
  }

  @Test
  public void aBotAcceptsAWeakHandRedealAndTheDealerStays() {
    GameState g = game(3, false, true, true, false);
    TrickGameBot bot = new TrickGameBot(new Context(), LOG);
    bot.dealAndBegin(g, true);
    int dealer = g.seats.dealer;
    // An offer from seat 1 with reason 3 and question 1 is set by hand, and the bot's chosen
    // answer for that seat is 1.
    g.redealOffer = new RedealOffer();
    g.redealOffer.playerIndex = 1;
    g.redealOffer.reason = 3;
    g.redealQuestion = 1;
    Participant owner = g.seats.participant(1);
    assertEquals(new Integer(1), bot.getOptimalMove(g, owner));
    bot.makeMove(g, owner, new Integer(1));
    assertTrue(g.redealt);
    assertNull(g.redealOffer);
    // After the accepted redeal, startDeal keeps the same dealer and clears redealt.
    bot.startDeal(g);
    assertEquals(dealer, g.seats.dealer);
    assertFalse(g.redealt);
  }

  // --- match end ---

  @Test
  public void theGameIsWonAt1000OrWith1001PointsAt1001() {
    GameState g = game(3);
    // 1000 points win by default. With the 1001 option, 1000 is not enough and 1005 wins.
    g.seats.participant(1).addScore(1000);
    assertSame(g.seats.participant(1), g.engine.getWinner());
    g = game(3, true, false, true, false);
    g.seats.participant(1).addScore(1000);
    assertNull(g.engine.getWinner());
    g.seats.participant(2).addScore(1005);
    assertSame(g.seats.participant(2), g.engine.getWinner());
  }
}
