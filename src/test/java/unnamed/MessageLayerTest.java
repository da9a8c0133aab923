package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

/** The protocol-buffer reader and writer together, and the message shapes the jobs exchange. */
public class MessageLayerTest {

  private static CodedInputReader reader(ProtoWriter w) {
    return CodedInputReader.newInstance(w.toByteArray());
  }

  @Test
  public void scalarsRoundTrip() throws Exception {
    ProtoWriter w = ProtoWriter.create();
    w.writeInt32(1, -5);
    w.writeInt64(2, -1234567890123L);
    w.writeBool(3, true);
    w.writeString(4, "\u0417\u0434\u0440\u0430\u0432\u0441\u0442\u0432\u0443\u0439 \u2660");
    w.writeUInt32(5, 300);
    w.writeUInt32(6, (-7 << 1) ^ (-7 >> 31));
    byte[] bytes = w.toByteArray();
    // The negative int32 takes a tag byte and a ten-byte varint.
    assertEquals(0x80, bytes[9] & 0x80);
    assertEquals(0x01, bytes[10]);
    assertEquals(2 << 3, bytes[11]);
    CodedInputReader r = CodedInputReader.newInstance(bytes);
    assertEquals(1 << 3, r.readTag());
    assertEquals(-5, r.readInt32());
    assertEquals(2 << 3, r.readTag());
    assertEquals(-1234567890123L, r.readInt64());
    r.readTag();
    assertTrue(r.readBool());
    assertEquals(4 << 3 | 2, r.readTag());
    assertEquals("\u0417\u0434\u0440\u0430\u0432\u0441\u0442\u0432\u0443\u0439 \u2660", r.readString());
    r.readTag();
    assertEquals(300, r.readUInt32());
    r.readTag();
    assertEquals(-7, r.readSInt32());
    assertEquals(0, r.readTag());
  }

  @Test
  public void unknownFieldsAreSkipped() throws Exception {
    ProtoWriter w = ProtoWriter.create();
    w.writeInt64(7, 99);
    w.writeBytes(8, new byte[] {1, 2, 3});
    w.writeUInt32(1, (12 << 1));
    w.writeString(2, "ok");
    StatusInfo status = new StatusInfo();
    status.parseFrom(w.toByteArray());
    assertEquals(12, status.code);
    assertEquals("ok", status.message);
  }

  @Test
  public void malformedInputRaisesProtoParseException() {
    ProtoWriter w = ProtoWriter.create();
    w.writeString(2, "truncated");
    byte[] whole = w.toByteArray();
    byte[] cut = new byte[whole.length - 3];
    System.arraycopy(whole, 0, cut, 0, cut.length);
    assertThrows(cut);
    // A varint that never ends.
    assertThrows(new byte[] {8, (byte) 0x80, (byte) 0x80});
    // A status without its required code.
    assertThrows(new byte[] {0x12, 0});
    // Wire type 3 (groups) cannot be skipped.
    assertThrows(new byte[] {(byte) (9 << 3 | 3)});
  }

  private static void assertThrows(byte[] bytes) {
    try {
      new StatusInfo().parseFrom(bytes);
      fail("no ProtoParseException");
    } catch (ProtoParseException expected) {
    }
  }

  private static ServiceEntry entry(String name, int number, ServiceData data) {
    return new ServiceEntry(name, data, number, "label " + name, null);
  }

  @Test
  public void serviceBundleWithNestedEntriesRoundTrips() throws Exception {
    ServiceData type = new ServiceData("thousand");
    ServiceData players = new ServiceData();
    players.intValue = new Integer(-3);
    ServiceData stake = new ServiceData();
    stake.longValue = new Long(5000000000L);
    ServiceData closed = new ServiceData();
    closed.boolValue = Boolean.TRUE;
    ServiceBundle bundle = new ServiceBundle(entry("gametype", 3, type),
        new ServiceEntry[] {entry("players", 2, players), entry("stake", 1, stake)},
        new ServiceEntry[] {entry("closed", 4, closed)}, new ServiceEntry[0]);

    ServiceBundle parsed = new ServiceBundle();
    parsed.parseFrom(bundle.toBytes());
    assertEquals("gametype", parsed.root.name);
    assertEquals("thousand", parsed.root.data.stringValue);
    assertEquals(3, parsed.root.number);
    assertEquals(2, parsed.children.length);
    assertEquals(-3, parsed.children[0].data.intValue.intValue());
    assertEquals(2, parsed.children[0].number);
    assertEquals(5000000000L, parsed.children[1].data.longValue.longValue());
    assertEquals(1, parsed.inputs.length);
    assertTrue(parsed.inputs[0].data.boolValue.booleanValue());
    assertEquals(4, parsed.inputs[0].number);
    assertEquals("label closed", parsed.inputs[0].label);
    assertEquals(0, parsed.outputs.length);
  }

  @Test
  public void dataRecordWithEntriesRoundTrips() throws Exception {
    DataRecord record = new DataRecord();
    record.timestamp = new Long(1765500000000L);
    record.signature = new byte[] {1, 2};
    record.extra = new byte[] {3};
    RecordEntry player = new RecordEntry();
    player.info = new ServiceOption();
    player.info.name = "Bot 1";
    player.info.count = new Integer(120);
    player.info.mode = 2;
    player.index = new Integer(1);
    player.blob = new byte[] {9, 8, 7};
    record.entries = new RecordEntry[] {player, new RecordEntry()};
    record.extension = new ServiceBundle(entry("gametype", 3, new ServiceData("thousand")), null, null, null);
    record.version = new Long(42);

    DataRecord parsed = new DataRecord();
    parsed.parseFrom(record.toBytes());
    assertEquals(1765500000000L, parsed.timestamp.longValue());
    assertEquals(2, parsed.signature.length);
    assertEquals(2, parsed.entries.length);
    assertEquals("Bot 1", parsed.entries[0].info.name);
    assertEquals(120, parsed.entries[0].info.count.intValue());
    assertEquals(2, parsed.entries[0].info.mode);
    assertEquals(1, parsed.entries[0].index.intValue());
    assertEquals(3, parsed.entries[0].blob.length);
    assertNull(parsed.entries[1].info);
    assertEquals("thousand", parsed.extension.root.data.stringValue);
    assertEquals(42, parsed.version.longValue());
  }

  @Test
  public void serverShapesParse() throws Exception {
    // A filter form: a group with its header definition and one list of definitions.
    ProtoWriter value = ProtoWriter.create();
    value.writeInt32(1, 4);
    ProtoWriter def = ProtoWriter.create();
    def.writeString(1, "players");
    def.writeUInt32(3, 2);
    def.writeByteArrayField(5, value.toByteArray());
    def.writeByteArrayField(9, value.toByteArray());
    def.writeString(10, "a");
    def.writeString(10, "b");
    def.writeUInt32(11, 2);
    ProtoWriter list = ProtoWriter.create();
    list.writeByteArrayField(1, def.toByteArray());
    ProtoWriter group = ProtoWriter.create();
    group.writeByteArrayField(1, def.toByteArray());
    group.writeByteArrayField(2, list.toByteArray());
    ServiceGroup parsedGroup = new ServiceGroup();
    parsedGroup.parseFrom(group.toByteArray());
    assertEquals("players", parsedGroup.header.name);
    assertEquals(4, parsedGroup.header.primary.intValue.intValue());
    assertEquals(2, parsedGroup.header.tags.length);
    assertEquals(2, parsedGroup.header.level);
    assertEquals(1, parsedGroup.entries.length);

    // A player's result: the scores' last value is the total.
    ProtoWriter result = ProtoWriter.create();
    result.writeString(1, "Anna");
    result.writeString(2, "win");
    result.writeInt32(6, 120);
    result.writeInt32(6, -40);
    ApplicationInfo info = new ApplicationInfo();
    info.parseFrom(result.toByteArray());
    assertEquals("Anna", info.appId);
    assertEquals(-40, info.serviceIds[1]);

    // A seat with its player summary.
    ProtoWriter option = ProtoWriter.create();
    option.writeString(1, "Boris");
    option.writeBool(4, true);
    ProtoWriter seat = ProtoWriter.create();
    seat.writeInt32(1, 2);
    seat.writeByteArrayField(2, option.toByteArray());
    ServiceResponse response = new ServiceResponse();
    response.parseFrom(seat.toByteArray());
    assertEquals(2, response.id.intValue());
    assertEquals("Boris", response.detail.name);
    assertTrue(response.detail.ready.booleanValue());
  }
}
