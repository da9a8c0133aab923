/*
 * Stand-in for the real game server, for running and testing the client: the game of one table as
 * the program's own engine (GameState, Engine, TrickGameBot) follows it, fed every hand of the deal
 * and the relayed moves in the order the clients get them, as a client's engine is fed. It tells
 * the server what only the mover's client can see (a marriage declared from his hand), which seats
 * can't raise the bid (their own clients skip them), and where the clients' engines end the match;
 * the rules are the engine's.
 */
package server;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import unnamed.Card;
import unnamed.Context;
import unnamed.GameState;
import unnamed.Logger;
import unnamed.Match;
import unnamed.TrickGameBot;

final class Game {

  /** The table options in the order of the engine's rule bytes 3..8 (as GameLogic.buildSettings). */
  private static final String[] OPTIONS = {"1001points", "redealing", "acesmarr", "goldset", "zerogoldset",
      "biddinggoldset"};

  private final GameState state;
  private final TrickGameBot bot;
  /** Set when a party ends with a total at the match's target: the match is over. */
  boolean over;

  Game(byte[] settings, int players) throws IOException {
    byte[] rules = new byte[9];
    rules[0] = (byte) players;
    for (int i = 0; i < OPTIONS.length; i++) {
      rules[3 + i] = (byte) (Boolean.TRUE.equals(Table.param(settings, OPTIONS[i])) ? 1 : 0);
    }
    // the redeal offers are the server's (TableService.offerRedeals) and a yes deals anew: none waits here
    rules[4] = 0;
    bot = new TrickGameBot(new Context(), new Logger() {
      public void logDebug(String message) {
      }

      public void logError(String error) {
        System.err.println("game: " + error);
      }
    });
    state = new GameState(rules, bot.context);
  }

  /** A deal (move 1, or 4: a redeal, which keeps the first bidder) with every hand, cards as rank * 4 + suit. */
  void deal(int type, int value, int dealer, List<List<Integer>> hands) {
    state.seats.dealer = dealer;
    state.seats.prepareRound();
    for (int i = 0; i < hands.size(); i++) {
      for (int card : hands.get(i)) state.seats.giveCard(i, new Card(card / 4, card % 4));
    }
    if (type == TableService.POCKET) state.engine.goldSetCompleted = value == 1;
    state.redealt = type == TableService.REDEAL;
    bot.dealAndBegin(state, false);
  }

  /**
   * The seats (participant indexes) the engine passed over in the auction after the bid of seat from: they can't
   * raise, which only their own clients see; the others wait for their passes. Each is marked passed, as those
   * passes mark it for the others.
   */
  List<Integer> skipped(int from) {
    List<Integer> seats = new ArrayList<>();
    Match m = state.seats;
    for (int i = m.nextPlayer(from); i != m.activePlayer; i = m.nextPlayer(i)) {
      if (!m.participant(i).passed && state.engine.hasPassed(i)) {
        m.participant(i).passed = true;
        seats.add(i);
      }
    }
    return seats;
  }

  /** The talon shown (move 6): the declarer says next whether he plays (state 10). */
  void talon(List<int[]> cards) {
    Vector talon = new Vector();
    for (int[] card : cards) talon.addElement(new Card(card[0], card[1]));
    state.engine.talon.setTalon(talon);
    state.setState(10);
  }

  /**
   * Follows a relayed move of the player to move (bid, talon side, playing or not, exchange, card).
   * Returns for a card the value that tells the other clients of the marriage it declares: 1, or 2
   * for the aces marriage; else null.
   */
  Integer move(int type, Pb move) throws Exception {
    Integer value = null;
    if (type == TableService.EXCHANGE || type == TableService.CARD) {
      Vector cards = new Vector();
      for (Object c : move.all(5)) {
        Pb card = new Pb((byte[]) c);
        cards.addElement(new Card(card.int32(1, 0), card.int32(2, 0)));
      }
      bot.makeMove(state, state.seats.current(), type == TableService.CARD ? cards.elementAt(0) : cards);
      if (type == TableService.CARD && (state.engine.marriageDeclared || state.engine.acesMarriage)) {
        value = state.engine.marriageDeclared ? 1 : 2;
      }
    } else if (type == TableService.BID || type == TableService.TALON_SIDE || type == TableService.RASP) {
      bot.makeMove(state, state.seats.current(), new Integer(move.int32(2, 0)));
    }
    if (state.state == 12) {
      // the trick is taken: the next starts while cards are left (as GameLogic.onTrickShown)
      TrickGameBot.nextTrick(state);
    }
    if (state.state == 11 || state.state == 12) {
      over = TrickGameBot.finishParty(state) != null;
      state.setState(0);
    }
    return value;
  }
}
