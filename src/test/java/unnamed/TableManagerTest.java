/*
 * Drives TableManager's event queue by building frames with ProtoWriter and handing them to the
 * parser that TableClient.register installs, then checks what lands in the shared queue and in
 * each table's own queue. Before each test, reflection swaps in fresh static state (the tables
 * list, the event queue and the entering ids), plus a MemoryLogger, so the tests share none of it.
 * Helpers build the nested messages: a status header, table descriptions with seats, and table
 * events addressed by table id.
 */
package unnamed;

import static org.junit.Assert.*;

import java.lang.reflect.Field;
import java.util.Vector;

import org.junit.Before;
import org.junit.Test;

/**
 * The table event queue of TableManager, fed the way the server feeds it: frames of the game-table
 * service decoded by TableClient.
 */
public class TableManagerTest {

  private Vector queue;
  private ByteParser service;

  /**
   * Reads a static field by reflection; when value is not null the field is first replaced, and
   * with null it is only read, as for TableClient's receiver.
   */
  private static Object field(Class c, String name, Object value) throws Exception {
    Field f = c.getDeclaredField(name);
    f.setAccessible(true);
    if (value != null) f.set(null, value);
    return f.get(null);
  }

  @Before
  public void reset() throws Exception {
    TableManager.log = new MemoryLogger();
    field(TableManager.class, "tables", new Vector());
    TableManager.enteringTableIds = new Vector();
    queue = (Vector) field(TableManager.class, "eventQueue", new Vector());
    TableManager.setQueueReady();
    TableClient.register();
    // The receiver is read after register(), so the test feeds the parser installed by that call.
    service = (ByteParser) field(TableClient.class, "receiver", null);
  }

  /**
   * Field 1 of every reply carries the status message; each test appends its payload from field 2
   * on.
   */
  private static ProtoWriter ok() {
    ProtoWriter status = ProtoWriter.create();
    status.writeUInt32(1, 2); // sint32 1
    ProtoWriter w = ProtoWriter.create();
    w.writeBytes(1, status.toByteArray());
    return w;
  }

  /**
   * Encodes a table: the id in field 1, the name "#id" in field 2, and one field-5 seat per entry
   * of seated, numbered from 1, with a nested player name only for non-null entries. Capacity goes
   * in field 6 only when it is positive, so 0 leaves the parser to derive it.
   */
  private static byte[] table(int id, int capacity, String[] seated) {
    ProtoWriter w = ProtoWriter.create();
    w.writeInt32(1, id);
    w.writeString(2, "#" + id);
    for (int i = 0; i < seated.length; i++) {
      ProtoWriter seat = ProtoWriter.create();
      seat.writeInt32(1, i + 1);
      if (seated[i] != null) {
        ProtoWriter player = ProtoWriter.create();
        player.writeString(1, seated[i]);
        seat.writeBytes(2, player.toByteArray());
      }
      w.writeBytes(5, seat.toByteArray());
    }
    if (capacity > 0) w.writeInt32(6, capacity);
    return w.toByteArray();
  }

  /** Delivers message msg of the given type as the server frames it (an envelope). */
  private void receive(int type, ProtoWriter msg) throws Exception {
    // The message type becomes the envelope's field number, so receive(2, m) sends m as field 2 of
    // the envelope.
    ProtoWriter envelope = ProtoWriter.create();
    envelope.writeBytes(type, msg.toByteArray());
    service.parseFrom(envelope.toByteArray());
  }

  private static ProtoWriter tableEvent(int type, int tableId) {
    ProtoWriter w = ProtoWriter.create();
    w.writeInt32(1, type);
    w.writeInt32(2, tableId);
    return w;
  }

  private GameTableTest.Table openTable(int id) {
    GameTableTest.Table t = new GameTableTest.Table(2, GameTableTest.info(id, "ann", new String[] {null, null}));
    // The uid is the table's position plus one, so the first table opened gets uid 1.
    t.uid = TableManager.getTables().size() + 1;
    TableManager.getTables().addElement(t);
    return t;
  }

  @Test
  public void aTableListReplyBecomesOneListEventWithTheDecodedTables() throws Exception {
    ProtoWriter reply = ok();
    reply.writeBytes(2, table(7, 3, new String[] {"bob", null, null}));
    reply.writeBytes(2, table(8, 0, new String[] {null, "cid"}));
    receive(2, reply);
    assertEquals(1, queue.size());
    GameEvent e = (GameEvent) queue.elementAt(0);
    assertEquals(-4, e.eventType);
    TableInfo first = e.playerInfoList[0];
    assertEquals(7, first.tableId.intValue());
    assertEquals("bob", first.seats[0].detail.name);
    // Table 7 has capacity 3 with bob in one seat, so 3 - 1 = 2 seats are free.
    assertEquals(2, first.freeSeats.intValue());
    // without a capacity field the seats give it
    assertEquals(2, e.playerInfoList[1].capacity.intValue());
    // Of table 8's two seats, cid holds one, which leaves 1 free.
    assertEquals(1, e.playerInfoList[1].freeSeats.intValue());
  }

  @Test(expected = ProtoParseException.class)
  public void aTableWithoutIdIsRejected() throws Exception {
    ProtoWriter w = ProtoWriter.create();
    w.writeString(2, "nameless");
    // Only field 2 is written, so with no id in field 1 the parse must throw.
    new TableInfo().parseFrom(w.toByteArray());
  }

  @Test
  public void eventsWaitUntilTheQueueIsReadyAndThenGoToTheirTableOneByOne() throws Exception {
    GameTableTest.Table t = openTable(7);
    // queueReady is cleared directly so the three events pile up unprocessed.
    field(TableManager.class, "queueReady", Boolean.FALSE);
    receive(100, tableEvent(5, 7));
    receive(100, tableEvent(9, 7));
    receive(100, tableEvent(5, 99)); // no such table: dropped
    TableManager.processNextEvent();
    // While the queue is not ready, processNextEvent takes nothing, so all three events stay,
    // including the one for table 99.
    assertEquals(3, queue.size());
    TableManager.setQueueReady();
    TableManager.processNextEvent();
    // Once the queue is ready, each call moves one event; the first goes to table 7's own queue.
    assertEquals(1, t.inGameQueue.size());
    TableManager.processNextEvent();
    TableManager.processNextEvent();
    assertEquals(0, queue.size());
    assertEquals(5, t.pollEvent().eventType);
    assertEquals(9, t.pollEvent().eventType);
    assertNull(t.pollEvent());
  }

  @Test
  public void aLateEnterReplyForACancelledEntryIsDroppedAndItsLeaveReplySwallowed() throws Exception {
    // With 7 in enteringTableIds, the enter reply of type 22 queues nothing. The first leave reply
    // of type 24 is consumed as well and clears 7 from the list, and only a second one reaches the
    // queue, as an event of type -3.
    TableManager.enteringTableIds.addElement(new Integer(7));
    ProtoWriter enter = ok();
    enter.writeBytes(2, table(7, 2, new String[] {null, null}));
    receive(22, enter);
    assertEquals(0, queue.size());
    ProtoWriter left = ok();
    left.writeInt32(2, 7);
    receive(24, left);
    assertEquals(0, queue.size());
    assertFalse(TableManager.enteringTableIds.contains(new Integer(7)));
    receive(24, left);
    assertEquals(-3, ((GameEvent) queue.elementAt(0)).eventType);
  }

  @Test
  public void standingUpDropsThePendingBuyInRequestOfTheTable() throws Exception {
    GameTableTest.Table t = openTable(7);
    GameEvent buyIn = new GameEvent();
    buyIn.eventType = 34;
    GameEvent move = new GameEvent();
    move.eventType = 5;
    // A pending event of type 34 is queued ahead of a move of type 5. The reply of type 32 for
    // table 7 removes the type 34 event and appends one of type -2 after the move.
    t.queueEvent(buyIn);
    t.queueEvent(move);
    ProtoWriter reply = ok();
    reply.writeInt32(2, 7);
    receive(32, reply);
    assertEquals(5, t.pollEvent().eventType);
    assertEquals(-2, t.pollEvent().eventType);
    assertNull(t.pollEvent());
  }

  @Test
  public void teamListsAddTheirFilterAfterTheGameType() {
    // selectedGameType is shared static state, so the test restores it to "jagmoney" at its end.
    TableManager.selectedGameType = "command";
    UserSession.setNick("ann");
    TableManager.teamGameListType = 69;
    // In both cases the first filter is the game type. With teamGameListType 69 the second is the
    // player's nick, and with 71 it is a true gamestarted flag.
    ServiceEntry[] mine = TableManager.getTableListFilters();
    assertEquals("gametype", mine[0].name);
    assertEquals("command", mine[0].data.stringValue);
    assertEquals("playernick", mine[1].name);
    assertEquals("ann", mine[1].data.stringValue);
    TableManager.teamGameListType = 71;
    ServiceEntry[] running = TableManager.getTableListFilters();
    assertEquals("gamestarted", running[1].name);
    assertEquals(Boolean.TRUE, running[1].data.boolValue);
    TableManager.selectedGameType = "jagmoney";
  }
}
