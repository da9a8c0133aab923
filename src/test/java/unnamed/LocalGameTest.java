/*
 * Plays local games against bots in the headless emulator. The class start boots the MIDlet once.
 * Each test then opens a table through TableManager, usually hands the user's seat to a bot, and
 * advances the table with run until a condition on its game state holds. Options and the player
 * count are written into the PARAMS preferences before the table is opened. Table creation, ticks
 * and teardown run while holding Input.getLock(). After each test, closeTables removes every open
 * table so the next test starts with none, while the counters read by stat persist across tests.
 */
package unnamed;

import static org.junit.Assert.*;

import java.util.Vector;

import javax.microedition.lcdui.Image;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.app.Headless;

/** The local game against bots: settings, a whole game, save and load. */
public class LocalGameTest {

  /**
   * Boots the emulator only when window 0 is missing, so a second start in the same JVM is
   * avoided. It then polls every 50 ms for at most 600 rounds (about 30 s) until both window 0 and
   * the table list exist.
   */
  @BeforeClass
  public static void start() throws Exception {
    if (WindowManager.getWindowById(0) == null) {
      Headless.main(new String[] {"--usesystemclassloader", "com.valvoro.client.j2me.ShellMIDlet"});
    }
    for (int i = 0; i < 600 && (WindowManager.getWindowById(0) == null
        || TableManager.getTables() == null); i++) {
      Thread.sleep(50);
    }
    assertNotNull(TableManager.getTables());
  }

  @After
  public void closeTables() {
    synchronized (Input.getLock()) {
      while (TableManager.getTables().size() > 0) {
        // Always destroys the first table in the list; the loop ends only because destroying its
        // window removes that table. A table's window id is 4096 plus its uid.
        WindowManager.destroyWindow(4096 + TableManager.getTable(0).uid, false);
      }
    }
  }

  static void option(String key, boolean on) {
    // The last argument true writes the option to RMS (a false one is memory-only, as
    // PreferencesTest shows), so it stays set for later tests until reset.
    Preferences.putBoolean(Keys.PARAMS, "1.0.0", key, on, true);
  }

  /** Opens a local game as the main menu does, with the given number of players. */
  static GameLogic open(int players, DataRecord saved) {
    // Set before the table is created; a loaded game keeps its own player count regardless, as
    // aSavedGameLoadsAgainAndPlaysOn checks.
    Preferences.putInt(Keys.PARAMS, "1.0.0", "maxplayers", players, true);
    synchronized (Input.getLock()) {
      return (GameLogic) TableManager.addOrUpdateTable(AppContext.getLogger(), 1, null, saved);
    }
  }

  /** Lets the bots play the local user's seat too. */
  static void botForUser(GameLogic game) {
    // Marks the user's participant as a bot and gives it its own Player on the table's engine, so
    // ticks make its moves instead of waiting for keys.
    game.currentPlayer.isBot = true;
    game.currentPlayer.player = new Player(game.gameState.engine, new Context());
  }

  static abstract class Until {
    /**
     * Checked by run before each tick, while the lock is held.
     */
    abstract boolean done(GameLogic game);
  }

  /** Runs the table's ticks (150 ms each) until done; false if it takes too long. */
  static boolean run(GameLogic game, Until until) throws Exception {
    // Each round checks the condition, then advances one 150 ms tick, both under the lock so the
    // check sees exactly the state the last tick left. 200000 rounds caps a run at 30000 seconds
    // of game time.
    for (int i = 0; i < 200000; i++) {
      synchronized (Input.getLock()) {
        if (until.done(game)) {
          return true;
        }
        game.tick(150);
      }
    }
    return false;
  }

  static int stat(String key) {
    // Counters live in the store with an empty name and version; an absent counter reads as 0.
    return Preferences.getInt("", "", key, 0);
  }

  @Test
  public void theGameSettingsTakeEffect() {
    option("1001points", true);
    option("redealing", false);
    option("acesmarr", false);
    option("goldset", true);
    GameLogic game = open(4, null);
    GameRules rules = game.gameState.options;
    assertEquals(1001, rules.targetPoints);
    assertFalse(rules.redealing);
    assertFalse(rules.acesMarriageAllowed);
    assertTrue(rules.goldSetAllowed);
    assertFalse(game.gameState.engine.isGoldSetCompleted());
    Match seats = game.gameState.seats;
    assertEquals(4, seats.playerCount());
    assertFalse(seats.participant(0).isBot);
    assertTrue(seats.participant(3).isBot);
    // golden set: the first bidder plays 120 and the dealer sits the deal out
    assertEquals(120, game.gameState.engine.currentBid());
    assertEquals(0, seats.cardCount(seats.dealer));
    assertEquals(7, seats.cardCount(seats.firstBidder()));
    // Puts each option back to the opposite of what the test set, because these options are
    // persistent and shared with the later tests.
    option("1001points", false);
    option("redealing", true);
    option("acesmarr", true);
    option("goldset", false);
  }

  @Test
  public void aLocalGameAgainstBotsIsPlayedToItsEnd() throws Exception {
    // Counters are read before the game, so the checks compare differences rather than absolute
    // values.
    int games = stat("_totalgame");
    int games3 = stat("_totalgame3");
    int parties = stat("_totalparty");
    GameLogic game = open(3, null);
    assertEquals(3, game.gameState.seats.playerCount());
    Vector names = new Vector();
    for (int i = 0; i < 3; i++) {
      String name = game.gameState.seats.participant(i).name;
      // Each seat needs a non-empty name, and no two seats may share one.
      assertTrue(name.length() > 0 && !names.contains(name));
      names.addElement(name);
    }
    botForUser(game);
    assertTrue(run(game, new Until() {
      boolean done(GameLogic g) {
        return g.gameState.state == 0;
      }
    }));
    Participant winner = (Participant) game.gameState.winners.firstElement();
    assertTrue(winner.totalScore() >= 1000);
    // The test takes partyNumber minus one as the number of parties played. For example, with
    // partyNumber 5, four parties were played, the winner has four score entries and _totalparty
    // grew by four.
    int played = game.gameState.engine.partyNumber - 1;
    assertTrue(played > 1);
    assertEquals(played, winner.scores.size());
    assertEquals(games + 1, stat("_totalgame"));
    assertEquals(games3 + 1, stat("_totalgame3"));
    assertEquals(parties + played, stat("_totalparty"));
    // a win of the local user is counted too
    int wins = stat("_totalwins");
    // Puts the user's participant first among the winners and fires the change from 13 to 14 by
    // hand, so the win counter is updated without playing another game.
    game.gameState.winners.setElementAt(game.currentPlayer, 0);
    game.onStateChanged(13, 14);
    assertEquals(wins + 1, stat("_totalwins"));
  }

  /** The pixel of image at x, y. */
  static int pixel(Image image, int x, int y) {
    // A 1x1 area with scan length 1 copies exactly one ARGB value into rgb[0].
    int[] rgb = new int[1];
    image.getRGB(rgb, 0, 1, x, y, 1, 1);
    return rgb[0];
  }

  @Test
  public void theGroupReturningToTheTalonKeepsItsRows() throws Exception {
    GameLogic game = open(2, null);
    botForUser(game);
    // two players: the talon is taken, and the other group of three returns to the stack
    assertTrue(run(game, new Until() {
      boolean done(GameLogic g) {
        return g.gameState.state == 7;
      }
    }));
    synchronized (Input.getLock()) {
      CardBoard board = ((GameCanvasView) game.view).cardBoard;
      board.startMove();
      Image image = Image.createImage(360, 640);
      board.paintMoving(image.getGraphics(), false);
      // The shift is two card widths to the right when the talon's side is 2 and two to the left
      // otherwise. x is then three quarters of a card into that spot and y is halfway down the top
      // row. For example, with a card width of 40 and side 2, x is 30 + 80 = 110.
      int shift = (game.gameState.engine.talon.getSide() == 2 ? 2 : -2) * CardBoard.cardWidth;
      int x = CardBoard.cardWidth * 3 / 4 + shift;
      int y = board.topY + CardBoard.cardHeight / 2;
      // the second card of the top row starts where it lay, like the first
      assertEquals(pixel(image, board.leftX + x, y), pixel(image, board.rightX + x, y));
    }
  }

  /** true when a label under c reads text. */
  static boolean shows(Component c, String text) {
    // A Label matches on its text, a Container is searched through its children recursively, and
    // any other component yields false.
    if (c instanceof Label) {
      return text.equals(((Label) c).text);
    }
    for (int i = 0; c instanceof Container && i < ((Container) c).getChildCount(); i++) {
      if (shows(((Container) c).getItem(i), text)) {
        return true;
      }
    }
    return false;
  }

  @Test
  public void theRecordsWindowShowsTheCounters() {
    // Raises _totalmarh once, then expects window 140 to hold a label that reads the counter's
    // name, a colon and its current value.
    StatCounter.incrementStat("_totalmarh");
    synchronized (Input.getLock()) {
      // Game > Records
      WindowManager.getWindowFactory().handleAction(11);
      assertTrue(shows(WindowManager.getWindowById(140), "_totalmarh: " + stat("_totalmarh")));
      // Closed again so later tests do not start with the records window open.
      WindowManager.destroyWindow(140, false);
    }
  }

  @Test
  public void aSavedGameLoadsAgainAndPlaysOn() throws Exception {
    GameLogic game = open(3, null);
    botForUser(game);
    // save during trick play, after the first party
    assertTrue(run(game, new Until() {
      boolean done(GameLogic g) {
        // Also waits until the current seat has fewer than 7 cards and animationPhase is -1, so
        // the save is taken mid-trick with no animation running.
        return g.gameState.engine.partyNumber >= 2 && g.gameState.state == 9
            && g.gameState.seats.current().hand.size() < 7 && g.animationPhase == -1;
      }
    }));
    GameState before = game.gameState;
    // Final so the anonymous Until below can read it.
    final int party = before.engine.partyNumber;
    synchronized (Input.getLock()) {
      // onSelect with a slot id saves the current table under keys ending in that id, as with
      // sd1004 in the next test.
      new SavedGameMenu("_singlesavetitle", SavedGameMenu.SAVE_GAME).onSelect(1003);
    }
    // closing the table saves it in the autosave slot as well
    closeTables();
    assertNotNull(Preferences.getBytes("", "1.0.0", "sd1006"));
    // Set to 2 so that the check for playerCount 3 below proves the count comes from the save, not
    // from the setting.
    Preferences.putInt(Keys.PARAMS, "1.0.0", "maxplayers", 2, true);
    final GameLogic loaded;
    synchronized (Input.getLock()) {
      new SavedGameMenu("_singleloadtitle", SavedGameMenu.LOAD_GAME).onSelect(1003);
      // Loading makes the loaded table the current one.
      loaded = (GameLogic) TableManager.getCurrentTable();
      GameState after = loaded.gameState;
      assertTrue(loaded.loaded);
      assertEquals(9, after.state);
      assertEquals(3, after.playerCount);
      // After loading, seat 0 is the local user.
      assertSame(after.seats.participant(0), loaded.currentPlayer);
      assertEquals(before.seats.dealer, after.seats.dealer);
      assertEquals(before.seats.leader, after.seats.leader);
      assertEquals(before.seats.activePlayer, after.seats.activePlayer);
      assertEquals(before.engine.minimumBid, after.engine.minimumBid);
      assertEquals(before.engine.talon.getTrumpSuit(), after.engine.talon.getTrumpSuit());
      // Talon cards, hands, scores and playable cards are compared with equals, so loading must
      // rebuild them with equal contents.
      assertEquals(before.engine.talon.cards, after.engine.talon.cards);
      assertEquals(party, after.engine.partyNumber);
      for (int i = 0; i < 3; i++) {
        Participant a = before.seats.participant(i);
        Participant b = after.seats.participant(i);
        assertEquals(a.name, b.name);
        assertEquals(a.hand, b.hand);
        assertEquals(a.scores, b.scores);
        assertEquals(a.bonusCount, b.bonusCount);
        assertEquals(a.playedCard, b.playedCard);
        assertEquals(a.isBot, b.isBot);
      }
      assertEquals(before.playableCards, after.playableCards);
    }
    // The Player object is not among the compared fields, so botForUser runs again on the loaded
    // table before it plays on to the next party.
    botForUser(loaded);
    assertTrue(run(loaded, new Until() {
      boolean done(GameLogic g) {
        return g.gameState.engine.partyNumber == party + 1;
      }
    }));
  }

  @Test
  public void aSaveIsKeptWhenATableAutosavesWhileTheMenuIsOpen() {
    GameLogic game = open(3, null);
    synchronized (Input.getLock()) {
      // Removes slot 1004 first, so the check below cannot pass on an earlier save.
      Preferences.open("", "1.0.0").remove("sd1004");
      SavedGameMenu menu = new SavedGameMenu("_singlesavetitle", SavedGameMenu.SAVE_GAME);
      // a table closing autosaves while the menu is open
      SavedGameMenu.autoSave(game);
      menu.onSelect(1004);
      assertNotNull(Preferences.getBytes("", "1.0.0", "sd1004"));
    }
  }

  /** Plays one move for the local user the way his keys do, unless automoves has one. */
  static void userMove(GameLogic g) {
    GameState s = g.gameState;
    // A redeal offer made to the user is answered with 0, and nothing else is done in that call.
    if (s.redealOffer != null && s.seats.participant(s.redealOffer.playerIndex) == g.currentPlayer) {
      g.sendRedealingMove(0);
      return;
    }
    // -1: waiting for the user; 5: choosing the exchange cards
    if (!g.isMyTurn() || g.animationPhase != -1 && g.animationPhase != 5
        || TrickGameBot.getMoveHint(s) != null) {
      return;
    }
    Vector options = (Vector) TrickGameBot.getLegalMoves(s, g.currentPlayer);
    CardSelection hand = ((GameCanvasView) g.view).cardSelection;
    switch (s.state) {
      case 3:
        // Passes with 0 when the user may pass, else sends the first legal option.
        g.sendMove(g.currentPlayer.canPass ? 0 : ((Integer) options.firstElement()).intValue());
        break;
      case 7:
        // Selects the first two options, then sends -1 so the move is taken from the selection.
        hand.init(options);
        hand.firstSelected = 0;
        hand.lastSelected = 1;
        g.sendMove(-1);
        break;
      case 8:
        g.sendMove(((Integer) options.firstElement()).intValue());
        break;
      case 9:
        hand.init(options);
        // Focuses the first legal card by its position in the hand, takes it into the selection
        // and sends -1.
        hand.focusIndex = g.currentPlayer.hand.indexOf(options.firstElement());
        hand.takeFocusedCard();
        g.sendMove(-1);
        break;
      case 4:
      case 10:
        g.sendMove(0);
        break;
      default:
        break;
    }
  }

  @Test
  public void forcedMovesOfTheUserAreMadeByAutomoves() throws Exception {
    option("automoves", true);
    GameLogic game = open(2, null);
    // The option is set before open, and this checks that the table picked it up.
    assertTrue(game.autoMoves);
    // the last trick is always forced: the test never plays it, automoves must
    assertTrue(run(game, new Until() {
      boolean done(GameLogic g) {
        // Stops once partyNumber passes 2; until then each round first tries a user move.
        if (g.gameState.engine.partyNumber > 2) {
          return true;
        }
        userMove(g);
        return false;
      }
    }));
  }
}
