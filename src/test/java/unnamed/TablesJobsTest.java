/*
 * Runs the client MIDlet headless against a GameServer on a free local port, logs in once for the
 * whole class, and exercises table jobs end to end: creating, entering, seating, playing parties,
 * reconnecting, dialogs and lobby lists. Peer opens extra raw socket connections that log in as
 * other players and send or await frames by service and message type. The client works on its own
 * threads, so every check polls with waitUntil, and the tests make UI calls while holding
 * Input.getLock(). After each test every open table window is destroyed, so the next test starts
 * with no tables.
 */
package unnamed;

import static org.junit.Assert.*;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.lang.reflect.Field;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.app.Headless;

import server.GameServer;
import server.TableService;

/**
 * The lobby and table jobs in the running MIDlet (microemulator, no window system) against the
 * stand-in server; a second player is a raw connection to the server.
 */
public class TablesJobsTest {
  /**
   * Shared by all tests, and Peer connects to its port.
   */
  static GameServer server;

  /**
   * A condition that waitUntil polls; anonymous subclasses read the client's static state.
   */
  abstract static class Check {
    abstract boolean ok();
  }

  /** The table of the given id is entered. */
  static Check entered(final Integer id) {
    return new Check() {
      boolean ok() {
        // Stays false until the client has a table with this id in TableManager.
        return TableManager.getTableByTableId(id.intValue()) != null;
      }
    };
  }

  /**
   * The default is 100 tries of 50 ms each, about five seconds.
   */
  static boolean waitUntil(Check c) throws InterruptedException {
    return waitUntil(c, 100);
  }

  static boolean waitUntil(Check c, int tries) throws InterruptedException {
    // Sleeps 50 ms between checks for at most tries rounds. The result is the final c.ok(), so a
    // condition met during the last sleep still counts. With 400 tries the wait is about 20
    // seconds.
    for (int i = 0; i < tries && !c.ok(); i++) {
      Thread.sleep(50);
    }
    return c.ok();
  }

  @BeforeClass
  public static void startAndLogIn() throws Exception {
    // Port 0 lets the server pick a free port, which port() reads back.
    server = new GameServer(0).start();
    // With the system class loader, the MIDlet's classes are the same loaded classes whose statics
    // the tests read and set.
    Headless.main(new String[] {"--usesystemclassloader", "com.valvoro.client.j2me.ShellMIDlet"});
    // Setup waits until window 0 exists and the table list is in place before changing the
    // settings.
    assertTrue(waitUntil(new Check() {
      boolean ok() {
        return WindowManager.getWindowById(0) != null && TableManager.getTables() != null;
      }
    }));
    // The host and port point at the local server. The existing connection is then dropped and a
    // new one made, so the login uses these credentials.
    ServerSettings.setHost("127.0.0.1");
    ServerSettings.setPort(String.valueOf(server.port()));
    Credentials.setLogin("tess");
    Credentials.setPassword("pw");
    ServerConnection.disconnect();
    ServerConnection.connect(null);
    assertTrue(waitUntil(new Check() {
      boolean ok() {
        return UserSession.isAuthenticated();
      }
    }));
  }

  @AfterClass
  public static void stop() throws Exception {
    // The application is destroyed before the server stops.
    AppContext.destroy();
    server.stop();
  }

  @After
  public void leaveTables() throws Exception {
    // Destroying window 4096 + uid removes its table from TableManager, as the leaving test
    // checks, so the list shrinks until the loop ends. The uid is read again each round because
    // index 0 changes.
    while (TableManager.getTables().size() > 0) {
      final int key = 4096 + TableManager.getTable(0).uid;
      synchronized (Input.getLock()) {
        WindowManager.destroyWindow(key, false);
      }
    }
  }

  /**
   * Builds the settings bundle: the game type as its header entry, then maxplayers, plus access
   * "protected" and the password when a password is given (3 entries instead of 1). The last two
   * sections are empty.
   */
  static ServiceBundle settings(String type, int players, String password) {
    ServiceData n = new ServiceData();
    n.intValue = new Integer(players);
    ServiceEntry[] game = new ServiceEntry[password == null ? 1 : 3];
    game[0] = new ServiceEntry("maxplayers", n, 2, null, null);
    if (password != null) {
      game[1] = new ServiceEntry("access", new ServiceData("protected"), 3, null, null);
      game[2] = new ServiceEntry("password", new ServiceData(password), 3, null, null);
    }
    return new ServiceBundle(new ServiceEntry("gametype", new ServiceData(type), 3, null, null),
        game, new ServiceEntry[0], new ServiceEntry[0]);
  }

  /** Creates a two-seat table; the server enters the creator, who then watches it. */
  private static GameTable createTable() throws Exception {
    return createTable(2);
  }

  /** Creates a table of that many seats, as createTable(). */
  private static GameTable createTable(int seats) throws Exception {
    // The new table is expected at index before, the end of the list. The wait holds until that
    // table has a view and that view is window 4096 + uid.
    final int before = TableManager.getTables().size();
    TableClient.sendCreateGame(new Integer(14), settings("jagmoney", seats, null));
    assertTrue(waitUntil(new Check() {
      boolean ok() {
        GameTable t = TableManager.getTable(before);
        return t != null && t.view != null && WindowManager.getWindowById(4096 + t.uid) == t.view;
      }
    }));
    return TableManager.getTable(before);
  }

  @Test
  public void aCreatedTableOpensInItsOwnWindowAndTheLobbyListsIt() throws Exception {
    // Navigator action 32 opens the lobby, which is then read back as window 8.
    synchronized (Input.getLock()) {
      ((GameNavigator) WindowManager.getWindowFactory()).handleAction(32);
    }
    final TableListScreen lobby = (TableListScreen) WindowManager.getWindowById(8);
    assertNotNull(lobby);
    final GameTable table = createTable();
    assertTrue(table.isRemoteGame());
    assertTrue(table.isSpectator());
    assertEquals(2, table.players.size());
    assertSame(table.view, WindowManager.getWindowById(4096 + table.uid));
    // The lobby's private tables vector is read by reflection and polled until it holds a row with
    // this table's id.
    Field f = TableListScreen.class.getDeclaredField("tables");
    f.setAccessible(true);
    final Vector rows = (Vector) f.get(lobby);
    assertTrue(waitUntil(new Check() {
      boolean ok() {
        for (int i = 0; rows != null && i < rows.size(); i++) {
          if (((TableInfo) rows.elementAt(i)).tableId.equals(table.tableInfo.tableId)) return true;
        }
        return false;
      }
    }));
    // another player's table appears in the lobby and is entered by pressing its row
    Peer lena = new Peer("lena");
    // lena's create request carries 14 in field 1, the same value sendCreateGame is given, and the
    // settings in field 2. The reply of type 14 holds the new table in field 2.
    ProtoWriter create = lena.ids(14, -1);
    create.writeBytes(2, settings("jagmoney", 2, null).toBytes());
    lena.send(2, 13, create);
    TableInfo t = new TableInfo();
    t.parseFrom(Peer.field(lena.await(2, 14), 2));
    final Integer id = t.tableId;
    Field p = TableListScreen.class.getDeclaredField("tableListView");
    p.setAccessible(true);
    final TableListPanel panel = (TableListPanel) p.get(lobby);
    // row keeps the found item index plus one, the row that getCell reads; column 1 of that row
    // then receives event 10.
    final int[] row = new int[1];
    assertTrue(waitUntil(new Check() {
      boolean ok() {
        for (int i = 0; i < panel.tableItems.size(); i++) {
          if (((TableInfo) panel.tableItems.elementAt(i)).tableId.equals(id)) {
            row[0] = i + 1;
            return true;
          }
        }
        return false;
      }
    }));
    synchronized (Input.getLock()) {
      panel.container.getCell(1, row[0]).fireEvent(10);
    }
    assertTrue(waitUntil(entered(id)));
    lena.close();
  }

  @Test
  public void sittingDownTakesTheSeatAndStandingUpGivesItBack() throws Exception {
    final GameTable table = createTable();
    // playerId changes to 1 only once the server has answered the request for seat 1.
    TableClient.sitDown(table.tableInfo.tableId, new Integer(1));
    assertTrue(waitUntil(new Check() {
      boolean ok() {
        return table.playerId == 1;
      }
    }));
    assertEquals("tess", table.getSeat(1).playerNick);
    assertFalse(table.isSpectator());
    // After sit-out is set to true the seat's isSittingOut flag follows. Standing up then sets
    // playerId back to -1 and empties the seat's nick.
    TableClient.sendSitOut(table.tableInfo.tableId, new Integer(1), Boolean.TRUE);
    assertTrue(waitUntil(new Check() {
      boolean ok() {
        return table.getSeat(1).isSittingOut;
      }
    }));
    TableClient.standUp(table.tableInfo.tableId);
    assertTrue(waitUntil(new Check() {
      boolean ok() {
        return table.playerId == -1;
      }
    }));
    assertEquals("", table.getSeat(1).playerNick);
  }

  /** This client takes seat 1 of the two-seat table, a second player (a raw connection) seat 2: the game starts. */
  private static Peer seatBoth(final GameTable table, String nick) throws Exception {
    int id = table.tableInfo.tableId.intValue();
    TableClient.sitDown(table.tableInfo.tableId, new Integer(1));
    assertTrue(waitUntil(new Check() {
      boolean ok() {
        return table.playerId == 1;
      }
    }));
    // The peer enters with message 21 (answered by 22), then takes seat 2 with message 51
    // (answered by 52). Awaiting each answer keeps the two requests in order.
    Peer peer = new Peer(nick);
    peer.send(2, 21, peer.ids(id, -1));
    peer.await(2, 22);
    peer.send(2, 51, peer.ids(id, 2));
    peer.await(2, 52);
    return peer;
  }

  @Test
  public void aSecondPlayerSittingDownStartsTheGameThroughTheServer() throws Exception {
    final GameTable table = createTable();
    Peer pete = seatBoth(table, "pete");
    assertTrue(waitUntil(new Check() {
      boolean ok() {
        // A party id of 1 together with a game state shows the first party has begun.
        return table.partyId == 1 && table.hasGameState();
      }
    }));
    assertEquals("pete", table.getSeat(2).playerNick);
    assertEquals(2, ((GameLogic) table).gameState.playerCount);
    // without the golden set the deal opens the bidding
    assertTrue(waitUntil(new Check() {
      boolean ok() {
        return ((GameLogic) table).gameState.state == 3;
      }
    }));
    pete.close();
  }

  @Test
  public void aHandOfFourNinesIsOfferedARedealAndTheAnswerRedeals() throws Exception {
    GameTable table = createTable();
    // the first hand (this client's seat) holds the four nines
    List<int[]> deck = new ArrayList<int[]>();
    // Builds 24 cards: ranks 0 to 5 in order, each in all four suits. stackDeck makes the server
    // deal them in this order.
    for (int r = 0; r < 6; r++) {
      for (int s = 0; s < 4; s++) {
        deck.add(new int[] {r, s});
      }
    }
    ((TableService) server.service(2)).stackDeck(deck);
    Peer pete = seatBoth(table, "piet");
    assertTrue(waitUntil(new Check() {
      // The redeal offer is recognised as an OptionPane whose left key code is 1700.
      boolean ok() {
        return Input.getActiveWindow() instanceof OptionPane
            && ((OptionPane) Input.getActiveWindow()).leftKeyCode == 1700;
      }
    }));
    synchronized (Input.getLock()) {
      ((OptionPane) Input.getActiveWindow()).onItemEvent(7, null, null);
    }
    // the yes is relayed and the server deals anew
    ApplyMove move = new ApplyMove();
    // Relayed frames of type 100 are read until a move of type 4 appears. Field 13 holds the
    // encoded move, and frames without it are skipped.
    while (move.type != 4) {
      byte[] bytes = Peer.field(pete.await(2, 100), 13);
      if (bytes != null) move.decode(bytes);
    }
    assertEquals(2, move.value.intValue());
    pete.close();
  }

  /**
   * A two-player deal {rank, suit}: seat 1 holds the marriages of hearts and diamonds with their aces and tens and
   * the ace of clubs, seat 2 low hearts and diamonds and the clubs but the ace, the talon the spades.
   */
  private static List<int[]> marriagesDeal() {
    return new ArrayList<int[]>(Arrays.asList(new int[][] {{5, 3}, {4, 3}, {3, 3}, {2, 3}, {5, 2}, {4, 2}, {3, 2},
        {2, 2}, {5, 1}, {0, 3}, {1, 3}, {0, 2}, {1, 2}, {0, 1}, {1, 1}, {2, 1}, {3, 1}, {4, 1}, {5, 0}, {4, 0},
        {3, 0}, {2, 0}, {1, 0}, {0, 0}}));
  }

  /**
   * The cards of that deal, seat 1 leading every trick: the ace of spades takes the first trick, then the queens of
   * hearts and diamonds declare their marriages; seat 1 takes all 120 points.
   */
  private static final int[][] TRICKS = {{5, 0}, {3, 0}, {2, 3}, {0, 3}, {2, 2}, {0, 2}, {3, 3}, {1, 3}, {3, 2},
      {1, 2}, {5, 3}, {0, 1}, {4, 3}, {1, 1}, {5, 2}, {2, 1}, {4, 2}, {3, 1}, {4, 0}, {4, 1}};

  /** Players (raw connections) take the seats of a table that this client watches: the game starts. */
  private static Peer[] playersAt(GameTable table, String... nicks) throws Exception {
    // Each player enters with message 21 and takes seat i + 1 with message 51. Every answer is
    // awaited before the next request, so the seats fill in order.
    Peer[] players = new Peer[nicks.length];
    for (int i = 0; i < nicks.length; i++) {
      players[i] = new Peer(nicks[i]);
      players[i].send(2, 21, players[i].ids(table.tableInfo.tableId.intValue(), -1));
      players[i].await(2, 22);
      players[i].send(2, 51, players[i].ids(table.tableInfo.tableId.intValue(), i + 1));
      players[i].await(2, 52);
    }
    return players;
  }

  /** The players go; this client leaves once the server has them gone (only this client is at the table). */
  private static void leave(final GameTable table, Peer[] players) throws Exception {
    // Closing the sockets makes the server remove the players. The wait ends once tablePlayers
    // holds only this client.
    for (Peer p : players) {
      p.close();
    }
    assertTrue(waitUntil(new Check() {
      boolean ok() {
        return table.tablePlayers.size() == 1;
      }
    }));
  }

  /**
   * Plays party number party of marriagesDeal up to its card count: seat 1 gets the contract (the first bidder is
   * seat 2 in an odd party), takes the left talon half, gives the king of spades, sets the ace of clubs aside and
   * plays 300, which the deal makes.
   */
  private static void play(final GameLogic table, Peer[] players, final int party, int count) throws Exception {
    // Each move waits until the server relays it, so these moves are applied in the order written.
    // Only in an odd party does seat 1 send a first bid of 105 before seat 2's 0.
    int id = table.tableInfo.tableId.intValue();
    if (party % 2 == 1) players[0].move(id, 1, 2, 105);
    players[1].move(id, 2, 2, 0);
    players[0].move(id, 1, 5, 0);
    players[0].move(id, 1, 7, 0);
    players[0].move(id, 1, 8, -1, new int[] {3, 0}, new int[] {5, 1});
    players[0].move(id, 1, 2, 300);
    for (int i = 0; i < count; i++) {
      // last is the card at trick index i - 1 (index 0 when i is 0). Its playedCards entry,
      // indexed [suit][rank] because TRICKS holds {rank, suit}, shows that the card has been
      // collected.
      final int[] last = TRICKS[Math.max(i - 1, 0)];
      // a trick is led once this client has collected the last one (it takes no card while it collects)
      assertTrue(i % 2 == 1 || i == 0 || waitUntil(new Check() {
        boolean ok() {
          GameState state = table.gameState;
          return table.partyId == party && state != null && state.state == 9
              && state.engine.playedCards[last[1]][last[0]] == 1;
        }
      }, 400));
      // Even indices come from players[0] in seat 1 and odd ones from players[1] in seat 2.
      players[i % 2].move(id, i % 2 + 1, 9, -1, TRICKS[i]);
    }
  }

  @Test
  public void aMarriageLedByAPlayerIsKnownToAClientThatDoesNotSeeHisHand() throws Exception {
    final GameLogic table = (GameLogic) createTable();
    ((TableService) server.service(2)).stackDeck(marriagesDeal());
    Peer[] players = playersAt(table, "anna", "bert");
    // Three cards are played: seat 1's lead, seat 2's answer, then seat 1's next lead.
    play(table, players, 1, 3);
    assertTrue(waitUntil(new Check() {
      boolean ok() {
        // The trump suit is read from this client's own engine, which never saw seat 1's hand.
        return table.gameState != null && table.gameState.engine.talon.getTrumpSuit() == 3;
      }
    }, 400));
    // the first trick's 15 points and the marriage of hearts
    assertEquals(115, table.gameState.seats.participant(0).bonusCount);
    leave(table, players);
  }

  @Test
  public void aSeatThatCannotRaisePast120IsSkippedAndTheTalonShowsToAClientThatDoesNotSeeHisHand() throws Exception {
    final GameLogic table = (GameLogic) createTable(3);
    // seat 1 holds no marriage, seat 2 (the first bidder) the clubs, seat 3 the diamonds and hearts
    ((TableService) server.service(2)).stackDeck(new ArrayList<int[]>(Arrays.asList(new int[][] {{5, 0}, {4, 0},
        {2, 0}, {0, 1}, {1, 1}, {0, 2}, {1, 2}, {3, 0}, {2, 1}, {3, 1}, {5, 1}, {0, 0}, {1, 0}, {0, 3}, {2, 2}, {3, 2},
        {2, 3}, {3, 3}, {4, 1}, {4, 2}, {1, 3}, {5, 2}, {5, 3}, {4, 3}})));
    Peer[] players = playersAt(table, "olga", "paul", "quin");
    int id = table.tableInfo.tableId.intValue();
    // seat 3 bids 120, which seat 1 can't raise: only his own client's engine skips him; seat 2 passes
    players[2].move(id, 3, 2, 120);
    players[1].move(id, 2, 2, 0);
    assertTrue(waitUntil(new Check() {
      boolean ok() {
        GameState state = table.gameState;
        // Leader 2 counts seats from 0, as participant(0) is seat 1 in the test above, so it is
        // seat 3, the one that bid 120.
        return state != null && state.state == 10 && state.seats.leader == 2;
      }
    }, 400));
    leave(table, players);
  }

  @Test
  public void aMatchPlayedToItsEndFreesTheTableForANewGame() throws Exception {
    final GameLogic table = (GameLogic) createTable();
    // A fresh stacked deck before each party deals all four parties alike, and all 20 cards of
    // TRICKS are played each time.
    TableService tables = (TableService) server.service(2);
    tables.stackDeck(marriagesDeal());
    Peer[] players = playersAt(table, "carl", "dora");
    // seat 1 makes 300 a party: 880 on the barrel after the third party, past 1000 after the fourth
    for (int party = 1; party <= 4; party++) {
      tables.stackDeck(marriagesDeal());
      play(table, players, party, TRICKS.length);
    }
    assertTrue(waitUntil(new Check() {
      boolean ok() {
        // After the fourth party the game state is gone and the results screen is the active
        // window.
        return table.partyId == 4 && !table.hasGameState() && Input.getActiveWindow() instanceof GameResultsScreen;
      }
    }, 400));
    synchronized (Input.getLock()) {
      ((GameResultsScreen) Input.getActiveWindow()).onItemEvent(7, null, null);
    }
    // no party follows, and a player's start begins a new game at the table
    players[0].send(2, 59, players[0].ids(table.tableInfo.tableId.intValue(), -1));
    assertTrue(waitUntil(new Check() {
      boolean ok() {
        return table.hasGameState() && table.gameState.state == 3;
      }
    }, 400));
    leave(table, players);
  }

  @Test
  public void afterAReconnectTheOpenTablesAreEnteredAgain() throws Exception {
    final GameTable table = createTable();
    // a second player keeps the table alive while this client is away
    Peer rita = new Peer("rita");
    rita.send(2, 21, rita.ids(table.tableInfo.tableId.intValue(), -1));
    rita.await(2, 22);
    // rita waits for a relayed frame of type 100 on the table before this client reconnects.
    rita.await(2, 102);
    // After the reconnect a new table object stands at index 0 with the old uid and view, and
    // isRestoring has turned false.
    ServerConnection.reconnect();
    assertTrue(waitUntil(new Check() {
      boolean ok() {
        GameTable now = TableManager.getTable(0);
        return now != table && now.uid == table.uid && now.view == table.view && !TableClient.isRestoring();
      }
    }));
    rita.close();
  }

  @Test
  public void leavingCloseTheTableWindowAndTheTable() throws Exception {
    GameTable table = createTable();
    final int uid = table.uid;
    synchronized (Input.getLock()) {
      // Destroying window 4096 + uid removes both the window and the table.
      WindowManager.destroyWindow(4096 + uid, false);
    }
    assertNull(TableManager.getTableByUid(uid));
    assertNull(WindowManager.getWindowById(4096 + uid));
  }

  @Test
  public void theServerClosingAllTablesClosesEachOpenTable() throws Exception {
    createTable();
    createTable();
    // request 57: the server leaves every table of this client and answers 58
    ServerConnection.getInstance().send(TableClient.SERVICE, 57, new byte[0]);
    assertTrue(waitUntil(new Check() {
      boolean ok() {
        return TableManager.getTables().size() == 0;
      }
    }));
  }

  @Test
  public void anAcceptedInvitationEntersTheInvitingTable() throws Exception {
    Peer ivy = new Peer("ivy");
    TableInfo t = ivy.createAndInvite(settings("jagmoney", 3, "secret"), "tess");
    assertTrue(waitUntil(new Check() {
      boolean ok() {
        return invitationShown();
      }
    }));
    synchronized (Input.getLock()) {
      OptionPane dialog = (OptionPane) Input.getActiveWindow();
      // The invitation dialog is answered with state 1, and the table is then expected to be
      // entered.
      dialog.setState(1);
    }
    final Integer id = t.tableId;
    assertTrue(waitUntil(new Check() {
      boolean ok() {
        // The wait requires the password as well as the table, because the next line reads it.
        GameTable entered = TableManager.getTableByTableId(id.intValue());
        return entered != null && entered.password != null;
      }
    }));
    // the invitation password is kept for re-entering after a reconnect
    assertEquals("secret", TableManager.getTableByTableId(id.intValue()).password);
    ivy.close();
  }

  @Test
  public void aProtectedTableAsksForItsPassword() throws Exception {
    Peer ivy = new Peer("ivan");
    ProtoWriter create = ivy.ids(14, -1);
    create.writeBytes(2, settings("jagmoney", 3, "pass").toBytes());
    ivy.send(2, 13, create);
    TableInfo t = new TableInfo();
    t.parseFrom(Peer.field(ivy.await(2, 14), 2));
    final Integer id = t.tableId;
    // Entering with an empty password makes the client open window 107, a PasswordDialog.
    TableClient.requestEnterTable(id, "", null, false, null);
    assertTrue(waitUntil(new Check() {
      boolean ok() {
        return WindowManager.getWindowById(107) instanceof PasswordDialog;
      }
    }));
    // The dialog's private EditField is filled by reflection, and confirm then presses its OK.
    Field f = PasswordDialog.class.getDeclaredField("field");
    f.setAccessible(true);
    synchronized (Input.getLock()) {
      ((EditField) f.get(WindowManager.getWindowById(107))).setValue("pass");
    }
    confirm(107);
    assertTrue(waitUntil(entered(id)));
    ivy.close();
  }

  @Test
  public void theStarKeySwitchesToTheNextOpenTable() throws Exception {
    final GameTable first = createTable();
    GameTable second = createTable();
    assertSame(second, TableManager.getCurrentTable());
    synchronized (Input.getLock()) {
      // 42 is Canvas.KEY_STAR. Pressing it in the second table's view makes the first table
      // current at once, while the window switch is awaited.
      second.view.keyPressed(42);
    }
    assertSame(first, TableManager.getCurrentTable());
    assertTrue(waitUntil(new Check() {
      boolean ok() {
        return Input.getActiveWindow() == first.view;
      }
    }));
  }

  @Test
  public void myGamesSwitchesToAJoinedTableByKeys() throws Exception {
    createTable();
    final GameTable second = createTable();
    synchronized (Input.getLock()) {
      // Table 0 is made current before action 36 opens MyGamesListScreen as window 106.
      TableManager.setCurrentTableIndex(0);
      ((GameNavigator) WindowManager.getWindowFactory()).handleAction(36);
    }
    final MyGamesListScreen games = (MyGamesListScreen) WindowManager.getWindowById(106);
    assertNotNull(games);
    Field f = MyGamesListScreen.class.getDeclaredField("items");
    f.setAccessible(true);
    Vector items = (Vector) f.get(games);
    assertTrue(((ListItem) items.elementAt(1)).isTable);
    // the rows of the server's records, which may come after them, are no joined tables
    assertTrue(items.size() == 2 || !((ListItem) items.elementAt(2)).isTable);
    synchronized (Input.getLock()) {
      // One DOWN press moves focus to row 1. Selecting that row makes the second table current and
      // closes window 106.
      Input.pressKey(Canvas.DOWN);
      Input.releaseKey(Canvas.DOWN);
      CellView row = (CellView) Input.getFocused();
      assertEquals(1, row.row);
      // the focused row is the highlighted one
      assertEquals(1, ((TableView) row.getParent().getParent()).focusRow);
      // Select: FIRE to the focused row
      games.onItemEvent(7, games, games);
    }
    assertSame(second, TableManager.getCurrentTable());
    assertNull(WindowManager.getWindowById(106));
    assertTrue(waitUntil(new Check() {
      boolean ok() {
        return Input.getActiveWindow() == second.view;
      }
    }));
  }

  @Test
  public void myGamesListsTheServersRecordsBesideALocalGame() throws Exception {
    // Action 48 starts the local game that the list must show beside the server's records.
    synchronized (Input.getLock()) {
      ((GameNavigator) WindowManager.getWindowFactory()).handleAction(48);
    }
    final GameTable table = createTable();
    TableClient.sitDown(table.tableInfo.tableId, new Integer(1));
    assertTrue(waitUntil(new Check() {
      boolean ok() {
        return table.playerId == 1;
      }
    }));
    synchronized (Input.getLock()) {
      ((GameNavigator) WindowManager.getWindowFactory()).handleAction(36);
    }
    Field f = MyGamesListScreen.class.getDeclaredField("statusLabel");
    f.setAccessible(true);
    final Label status = (Label) f.get(WindowManager.getWindowById(106));
    // the server's record of the seat is matched past the local game, and the loading ends
    assertTrue(waitUntil(new Check() {
      boolean ok() {
        // An empty status text marks the end of loading.
        return "".equals(status.text);
      }
    }));
    synchronized (Input.getLock()) {
      // Window 106 is closed here because leaveTables only destroys table windows.
      WindowManager.destroyWindow(106, false);
    }
  }

  /** Presses the left softkey (OK) of window id once it is open. */
  private static TitledWindow confirm(final int id) throws Exception {
    // The window is awaited first because it opens from a server reply. onItemEvent(7, w, w) then
    // presses the left softkey.
    assertTrue(waitUntil(new Check() {
      boolean ok() {
        return WindowManager.getWindowById(id) != null;
      }
    }));
    TitledWindow w = WindowManager.getWindowById(id);
    synchronized (Input.getLock()) {
      w.onItemEvent(7, w, w);
    }
    return w;
  }

  @Test
  public void aBuyInIsPaidFromItsWindow() throws Exception {
    // The money settings add the inputs stake 50 and minbuyin 500. The blocked amount is later
    // expected to equal that 500.
    ServiceBundle money = settings("jagmoney", 2, null);
    ServiceData stake = new ServiceData();
    stake.intValue = new Integer(50);
    ServiceData buyIn = new ServiceData();
    buyIn.intValue = new Integer(500);
    money.inputs = new ServiceEntry[] {new ServiceEntry("stake", stake, 2, null, null),
        new ServiceEntry("minbuyin", buyIn, 2, null, null)};
    final int before = TableManager.getTables().size();
    TableClient.sendCreateGame(new Integer(14), money);
    assertTrue(waitUntil(new Check() {
      boolean ok() {
        return TableManager.getTables().size() > before && TableManager.getTable(before).view != null;
      }
    }));
    final GameTable table = TableManager.getTable(before);
    synchronized (Input.getLock()) {
      // addBuyIn opens window 109, which confirm presses; the window closes once the buy-in is
      // handled.
      table.addBuyIn();
    }
    confirm(109);
    assertTrue(waitUntil(new Check() {
      boolean ok() {
        return WindowManager.getWindowById(109) == null;
      }
    }));
    // the server holds the buy-in back from the player's money
    assertTrue(waitUntil(new Check() {
      boolean ok() {
        return UserSession.getBlockedJm() == 500;
      }
    }));
  }

  @Test
  public void aQuickGameFromItsFormEntersATable() throws Exception {
    final int before = TableManager.getTables().size();
    // The form opens as window 101, and confirming it with its defaults must add a table and close
    // the form.
    TableClient.requestQuickGameForm(new Integer(14));
    confirm(101);
    assertTrue(waitUntil(new Check() {
      boolean ok() {
        return TableManager.getTables().size() > before && WindowManager.getWindowById(101) == null;
      }
    }));
  }

  @Test
  public void theOwnerChangesTheSettingsOfHisTable() throws Exception {
    final GameTable table = createTable();
    final TableInfo old = table.tableInfo;
    // The edit form holds the table's own settings. Confirming it replaces tableInfo with a new
    // object that keeps the same table id.
    TableClient.requestEditForm(new Integer(14), old.settings);
    confirm(101);
    assertTrue(waitUntil(new Check() {
      boolean ok() {
        return table.tableInfo != old;
      }
    }));
    assertEquals(old.tableId, table.tableInfo.tableId);
  }

  @Test
  public void theTablesFilterIsStoredForTheGameTypeAndSentWithTheList() throws Exception {
    // With chips selected the filter is stored under keys_chips. The type is restored to jagmoney
    // at the end.
    TableManager.selectedGameType = "chips";
    TableClient.requestTableFilter(new Integer(14));
    confirm(102);
    byte[] stored = Preferences.getBytes(Keys.FILTERS, "1.0.0", "keys_chips");
    assertNotNull(stored);
    ServiceList list = new ServiceList();
    list.parseFrom(stored);
    assertTrue(list.items.length > 0);
    // getTableListFilters puts the game type first and then the stored items, so its length is 1 +
    // items.length and items[0] appears at index 1.
    ServiceEntry[] filters = TableManager.getTableListFilters();
    assertEquals(1 + list.items.length, filters.length);
    assertEquals(list.items[0].name, filters[1].name);
    TableManager.selectedGameType = "jagmoney";
  }

  @Test
  public void theLobbyHidesFullAndEmptyTablesAndFollowsSeatChanges() {
    TableInfo full = GameTableTest.info(1, "a", new String[] {"x", "y"});
    TableInfo empty = GameTableTest.info(2, "a", new String[] {null, null});
    TableInfo half = GameTableTest.info(3, "a", new String[] {"x", null});
    // Of full (0 free), empty (2 free) and half (1 free), only half is listed with these flags.
    // After the updates full has 1 free and half 0, so full takes half's place. With the second
    // and third flags false, all three tables are listed.
    int[] free = {0, 2, 1};
    TableInfo[] all = {full, empty, half};
    Vector tables = new Vector();
    for (int i = 0; i < 3; i++) {
      all[i].settings = settings("jagmoney", 2, null);
      all[i].capacity = new Integer(2);
      all[i].freeSeats = new Integer(free[i]);
      tables.addElement(all[i]);
    }
    synchronized (Input.getLock()) {
      TableListScreen lobby = (TableListScreen) WindowManager.getOrCreateWindow(8);
      TableListPanel panel = new TableListPanel(tables, true, true, lobby, true);
      assertEquals(1, panel.tableItems.size());
      assertSame(half, panel.tableItems.elementAt(0));
      full.freeSeats = new Integer(1);
      panel.updateTable(full);
      half.freeSeats = new Integer(0);
      panel.updateTable(half);
      assertEquals(1, panel.tableItems.size());
      assertSame(full, panel.tableItems.elementAt(0));
      assertEquals(3, new TableListPanel(tables, false, false, lobby, true).tableItems.size());
    }
  }

  @Test
  public void gamePropertiesOpenForALocalGame() throws Exception {
    synchronized (Input.getLock()) {
      ((GameNavigator) WindowManager.getWindowFactory()).handleAction(48);
      // createWindow(800, 800) opens the game info screen for the current table, here the local
      // game started by action 48.
      WindowManager.createWindow(800, 800);
    }
    assertTrue(WindowManager.getWindowById(800) instanceof GameInfoScreen);
    synchronized (Input.getLock()) {
      // its "Game rules" tab, which the table's menu opens, lists the local game's own rules
      ((GameInfoScreen) WindowManager.getWindowById(800)).refresh();
      GameState game = ((GameLogic) TableManager.getCurrentTable()).gameState;
      assertEquals("" + game.playerCount, rule(WindowManager.getWindowById(800), "_maxplayers"));
      assertEquals(game.options.acesMarriageAllowed ? "_yes" : "_no", rule(WindowManager.getWindowById(800), "_acesmarr"));
      WindowManager.destroyWindow(800, false);
    }
  }

  /** The value shown beside caption in a rules grid inside c, or null. */
  private static String rule(Component c, String caption) {
    // A depth-first search: a GridView is scanned row by row for caption in column 0 and returns
    // column 1 of that row. Otherwise each child of a Container is searched in order and the first
    // match wins.
    if (c instanceof GridView) {
      GridView grid = (GridView) c;
      for (int row = 0; row < grid.getRowCount(); row++) {
        // each cell is a CellView holding the label
        if (caption.equals(((Label) ((ContentBox) grid.getCell(0, row)).child).text)) {
          return ((Label) ((ContentBox) grid.getCell(1, row)).child).text;
        }
      }
    }
    for (int i = 0; c instanceof Container && i < ((Container) c).getChildCount(); i++) {
      String value = rule(((Container) c).getItem(i), caption);
      if (value != null) {
        return value;
      }
    }
    return null;
  }

  /** The invitation dialog is the active window. */
  static boolean invitationShown() {
    return Input.getActiveWindow() instanceof OptionPane
        && "_invinfidialogcaption".equals(((OptionPane) Input.getActiveWindow()).title);
  }

  /** A second player: a raw connection to the stand-in server, logged in. */
  static final class Peer {
    final Socket socket;
    final DataInputStream in;
    final DataOutputStream out;

    Peer(String nick) throws Exception {
      // The 5-second read timeout makes await fail instead of hanging when an expected frame never
      // comes.
      socket = new Socket("127.0.0.1", server.port());
      socket.setSoTimeout(5000);
      in = new DataInputStream(socket.getInputStream());
      out = new DataOutputStream(socket.getOutputStream());
      // Handshake: service 0 message 1, answered by 2, then a login on service 1 with nick and
      // "pw", answered by 2. The constructor returns only after both answers.
      send(0, 1, ProtoWriter.create());
      await(0, 2);
      ProtoWriter login = ProtoWriter.create();
      login.writeString(1, nick);
      login.writeString(2, "pw");
      send(1, 1, login);
      await(1, 2);
    }

    ProtoWriter ids(int first, int second) {
      ProtoWriter w = ProtoWriter.create();
      w.writeInt32(1, first);
      if (second >= 0) w.writeInt32(2, second);
      return w;
    }

    /**
     * Frame layout: a 4-byte length counting the 2-byte service plus the body, the service as a
     * short, then the envelope holding the message at field number type. For example, a 10-byte
     * body is sent with length 12.
     */
    void send(int service, int type, ProtoWriter m) throws Exception {
      ProtoWriter env = ProtoWriter.create();
      env.writeBytes(type, m.toByteArray());
      byte[] body = env.toByteArray();
      out.writeInt(body.length + 2);
      out.writeShort(service);
      out.write(body);
      out.flush();
    }

    /**
     * Reads frames until one matches both service and type, and drops the others. Only the first
     * field of each envelope is read, its number being the tag shifted right by 3.
     */
    byte[] await(int service, int type) throws Exception {
      while (true) {
        byte[] body = new byte[in.readInt() - 2];
        int svc = in.readUnsignedShort();
        in.readFully(body);
        CodedInputReader env = CodedInputReader.newInstance(body);
        int tag = env.readTag();
        byte[] msg = env.readBytes();
        if (svc == service && tag >>> 3 == type) return msg;
      }
    }

    /** Sends a move (value -1: none) at table id from place and waits for the server to relay it. */
    void move(int id, int place, int type, int value, int[]... cards) throws Exception {
      // The move goes out as message 45, with the table id in field 1 and the encoded move in
      // field 2.
      ApplyMove m = new ApplyMove();
      m.type = type;
      m.value = value < 0 ? null : new Integer(value);
      m.cards = new CardRecord[cards.length];
      for (int i = 0; i < cards.length; i++) {
        m.cards[i] = new CardRecord(new Integer(cards[i][0]), new Integer(cards[i][1]));
      }
      ProtoWriter w = ids(id, -1);
      w.writeBytes(2, m.encode());
      send(2, 45, w);
      // Relays of type 100 are read until one has field 10 equal to place. Other fields are
      // skipped, so relays of other seats' moves do not end the wait.
      while (true) {
        CodedInputReader r = CodedInputReader.newInstance(await(2, 100));
        for (int tag; (tag = r.readTag()) != 0;) {
          if (tag >>> 3 != 10) {
            r.skipField(tag);
          } else if (r.readInt32() == place) {
            return;
          }
        }
      }
    }

    /**
     * Returns the bytes of the first occurrence of field, or null when it is absent. readTag
     * returns 0 at the end of the message.
     */
    static byte[] field(byte[] msg, int field) throws Exception {
      CodedInputReader r = CodedInputReader.newInstance(msg);
      for (int tag; (tag = r.readTag()) != 0;) {
        if (tag >>> 3 == field) return r.readBytes();
        r.skipField(tag);
      }
      return null;
    }

    /** Creates a table with settings, invites nick to it and returns it. */
    TableInfo createAndInvite(ServiceBundle settings, String nick) throws Exception {
      ProtoWriter create = ids(14, -1);
      create.writeBytes(2, settings.toBytes());
      send(2, 13, create);
      TableInfo t = new TableInfo();
      t.parseFrom(field(await(2, 14), 2));
      // The invitation is message 35, with the nick in field 1 and the table id in field 2. No
      // answer is awaited.
      ProtoWriter invite = ProtoWriter.create();
      invite.writeString(1, nick);
      invite.writeInt32(2, t.tableId.intValue());
      send(2, 35, invite);
      return t;
    }

    void close() throws Exception {
      socket.close();
    }
  }
}
