/*
 * Tests GameTable's seat, spectator and event handling through Table, a subclass whose game hooks
 * append a word to calls and whose free place and running state are plain fields the tests set.
 * info() builds a TableInfo whose seats carry ids from 1 up, with a nick only where one is given.
 * processEvent is fed GameEvent objects from event(), and the tests read seat fields, party ids
 * and the order of hook calls.
 */
package unnamed;

import static org.junit.Assert.*;

import java.util.Vector;

import org.junit.Test;

/** The seat and spectator rules of a table and the table events that need no screen. */
public class GameTableTest {

  /** A table whose game hooks only record what they were given. */
  static final class Table extends GameTable {
    /**
     * Holds one string per hook call in call order, so tests can check both which hooks ran and
     * their sequence.
     */
    final Vector calls = new Vector();
    /**
     * findFreePlace returns this value, and -1 is the case with no place left.
     */
    int freePlace = -1;
    boolean gameRunning;

    Table(int gameType, TableInfo info) {
      // Each table gets its own MemoryLogger.
      super(gameType, info, new MemoryLogger());
    }

    public void startGame(GameEvent event) { calls.addElement("start"); }
    public void handleMove(byte[] moveData, int who) { calls.addElement("move " + who); }
    public void handlePartyFinished(PlayerResult[] results) { calls.addElement("party"); }
    public void handleGameOver(PlayerResult[] results) { calls.addElement("over"); }
    public void handleMatchOver(PlayerResult[] results) { calls.addElement("match"); }
    public void onSitDown(PlayerSeat place) { calls.addElement("sat " + place.seatIndex); }
    public void onOwnSitDown(PlayerSeat place) { calls.addElement("me " + place.seatIndex); }
    public void onSessionParameter(ServiceEntry option) { calls.addElement("param " + option.name); }
    public void startParty() { calls.addElement("newparty"); }
    public boolean hasGameState() { return gameRunning; }
    public int findFreePlace() { return freePlace; }
    public byte[] saveState() { return new byte[] {1}; }
    public String currentTimeString() { return "now"; }
    public Vector createRulesRows() { return new Vector(); }
  }

  static TableInfo info(int id, String owner, String[] seatNames) {
    TableInfo t = new TableInfo();
    t.tableId = new Integer(id);
    t.ownerName = owner;
    t.seats = new ServiceResponse[seatNames.length];
    for (int i = 0; i < seatNames.length; i++) {
      t.seats[i] = new ServiceResponse();
      // Seat ids start at 1 while array indexes start at 0. A null name leaves detail null, so the
      // seat has no player.
      t.seats[i].id = new Integer(i + 1);
      if (seatNames[i] != null) {
        t.seats[i].detail = new ServiceOption();
        t.seats[i].detail.name = seatNames[i];
      }
    }
    return t;
  }

  @Test
  public void onlyAServerTableWithoutOwnSeatIsWatchedAsSpectator() {
    // A table with TableInfo and no playerId is watched as a spectator, and setting playerId makes
    // it a player. With null info the table is local: never a spectator and the current table. Its
    // saveGameData is null until hasGameState is true, and then returns saveState's single byte.
    Table remote = new Table(2, info(7, "ann", new String[] {null, null}));
    assertTrue(remote.isSpectator());
    remote.playerId = 2;
    assertFalse(remote.isSpectator());
    Table local = new Table(1, null);
    assertFalse(local.isSpectator());
    assertTrue(local.isCurrentTable());
    assertNull(local.saveGameData());
    local.gameRunning = true;
    assertEquals(1, local.saveGameData().length);
  }

  @Test
  public void choosingASeatTargetsAFreePlaceOrReportsThatNoneIsLeft() {
    Table t = new Table(2, info(7, "ann", new String[] {null, null}));
    t.freePlace = 1;
    // With place 1 free, the menu sets seatState 1 and selects that place. With none free, it sets
    // seatState 2 and selectedPlace -1.
    t.showSitDownMenu();
    assertEquals(1, t.seatState);
    assertEquals(1, t.selectedPlace);
    t.freePlace = -1;
    t.showSitDownMenu();
    assertEquals(2, t.seatState);
    assertEquals(-1, t.selectedPlace);
  }

  private static GameEvent event(int type, int place) {
    GameEvent e = new GameEvent();
    e.eventType = type;
    e.placeNumber = new Integer(place);
    return e;
  }

  @Test
  public void anotherPlayerSittingDownAndLeavingChangesTheSeat() {
    Table t = new Table(2, info(7, "ann", new String[] {null, null}));
    // Event type 1 for place 2 carries the nick in tableInfo.name, fills that seat and calls
    // onSitDown. Type 3 for the same place empties the nick to "".
    GameEvent sat = event(1, 2);
    sat.tableInfo = new ServiceOption();
    sat.tableInfo.name = "dan";
    t.processEvent(sat);
    assertEquals("dan", t.getSeat(2).playerNick);
    assertEquals("sat 2", t.calls.elementAt(0));
    t.processEvent(event(3, 2));
    assertEquals("", t.getSeat(2).playerNick);
  }

  @Test
  public void partyTimerMovesAndSessionParametersReachTheGame() {
    Table t = new Table(2, info(7, "ann", new String[] {"bob"}));
    GameEvent party = event(11, 1);
    // Two type-11 events: the newer timestamp becomes partyId, and the older one becomes the
    // previous id.
    party.timestamp = new Long(41);
    t.processEvent(party);
    party.timestamp = new Long(42);
    t.processEvent(party);
    assertEquals(42, t.partyId);
    assertEquals(41, t.getPreviousPartyId());

    // Type 9 stores the timer type and the expire time, as bankTimeout, on that place's seat.
    GameEvent timer = event(9, 1);
    timer.timerType = 1;
    timer.expireTime = new Long(5000);
    t.processEvent(timer);
    assertEquals(1, t.getSeat(1).timerType);
    assertEquals(5000, t.getSeat(1).bankTimeout);

    GameEvent move = event(5, 1);
    move.gameBytes = new byte[] {8};
    move.playerId = new Integer(1);
    t.processEvent(move);
    GameEvent param = event(30, 1);
    param.chatInfo = new ServiceEntry();
    param.chatInfo.name = "automoves";
    t.processEvent(param);
    // Index 1 is not checked. The move hook receives playerId 1, and the parameter hook receives
    // the entry's name.
    assertEquals("newparty", t.calls.elementAt(0));
    assertEquals("move 1", t.calls.elementAt(2));
    assertEquals("param automoves", t.calls.elementAt(3));
  }

  @Test
  public void heldEventsWaitForTheResultsWindow() throws Exception {
    Table t = new Table(2, info(7, "ann", new String[] {null}));
    // Turning release off starts readyThread and leaves eventsPending false.
    t.setReleasable(false);
    assertFalse(t.eventsPending);
    Thread waiter = t.readyThread;
    assertNotNull(waiter);
    // Spins until the thread sits in a timed wait, so the release reaches it while it waits. join
    // then waits at most 2 s, after which eventsPending is true and readyThread is cleared.
    while (waiter.getState() != Thread.State.TIMED_WAITING) {
      Thread.sleep(5);
    }
    t.setReleasable(true);
    waiter.join(2000);
    assertTrue(t.eventsPending);
    assertNull(t.readyThread);
  }
}
