/*
 * Checks ProtoWriter and CodedInputReader against each other and against the protocol buffer wire
 * format. A tag is the field number shifted left by three with the wire type in the low three
 * bits, and values are varints or length-delimited bytes. StatusInfo and DataRecord parse the same
 * format: they skip fields they do not know and raise ProtoParseException on truncated or invalid
 * input.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

/** The protocol-buffer reader and writer together. */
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
    // Zigzag-encodes -7 by hand: (-14) ^ (-1) = 13, which readSInt32 decodes back to -7.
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
    // Field 4 with wire type 2 (length-delimited).
    assertEquals(4 << 3 | 2, r.readTag());
    assertEquals("\u0417\u0434\u0440\u0430\u0432\u0441\u0442\u0432\u0443\u0439 \u2660", r.readString());
    r.readTag();
    assertEquals(300, r.readUInt32());
    r.readTag();
    assertEquals(-7, r.readSInt32());
    // readTag returns 0 once the input is used up.
    assertEquals(0, r.readTag());
  }

  @Test
  public void unknownFieldsAreSkipped() throws Exception {
    ProtoWriter w = ProtoWriter.create();
    // Fields 7 and 8 are not StatusInfo fields, so parsing must skip a varint and a
    // length-delimited field before it reaches fields 1 and 2.
    w.writeInt64(7, 99);
    w.writeBytes(8, new byte[] {1, 2, 3});
    // Written as 12 << 1 and read back as 12, so StatusInfo decodes field 1 as a zigzag value.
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
    // Drops the last three bytes, so the string's length prefix asks for more bytes than remain.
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
      // Reached only when parsing returns normally; any exception other than ProtoParseException
      // propagates and fails the test.
      fail("no ProtoParseException");
    } catch (ProtoParseException expected) {
    }
  }

  private static ServiceEntry entry(String name, int number, ServiceData data) {
    // The label is "label " plus the name, which the check on children[0].label relies on.
    return new ServiceEntry(name, data, number, "label " + name, null);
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
    // The second entry is left empty and must parse back as an entry with a null info.
    record.entries = new RecordEntry[] {player, new RecordEntry()};
    ServiceData players = new ServiceData();
    players.intValue = new Integer(-3);
    record.extension = new ServiceBundle(entry("gametype", 3, new ServiceData("thousand")),
        new ServiceEntry[] {entry("players", 2, players)}, null, null);
    record.version = new Long(42);

    DataRecord parsed = new DataRecord();
    // toBytes serializes the record, and parseFrom fills a fresh one.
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
    assertEquals(-3, parsed.extension.children[0].data.intValue.intValue());
    assertEquals("label players", parsed.extension.children[0].label);
    assertEquals(2, parsed.extension.children[0].number);
    assertEquals(42, parsed.version.longValue());
  }
}
