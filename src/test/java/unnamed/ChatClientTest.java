/*
 * Unit tests that feed ChatClient hand-encoded protobuf bytes and check what they do to its static
 * state: conversations, roster, bookmarks, presence, rooms and room info. push wraps one message
 * in an envelope whose field number is the message type. It then hands the bytes to the private
 * singleton's parseFrom through reflection, so no server is involved. Jids are looked up by their
 * bare part, ignoring case and the resource after the slash. This is checked for chats, contacts
 * and presence alike.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

/**
 * The chat service client (ChatClient): what the replies and pushes of service 3 do to the
 * conversations, the roster and the presence, decoded from the bytes the server sends.
 */
public class ChatClientTest {

  /** Feeds ChatClient one frame body: an envelope with message type -> msg. */
  private static void push(int type, ProtoWriter msg) throws Exception {
    ProtoWriter env = ProtoWriter.create();
    // The message type is the envelope field number, and the encoded message is that field's
    // bytes.
    env.writeBytes(type, msg.toByteArray());
    // ChatClient keeps its instance in a private static field named instance.
    java.lang.reflect.Field f = ChatClient.class.getDeclaredField("instance");
    f.setAccessible(true);
    ((ChatClient) f.get(null)).parseFrom(env.toByteArray());
  }

  private static ProtoWriter message(String from, String sender, String text) {
    ProtoWriter m = ProtoWriter.create();
    m.writeString(1, from);
    m.writeString(2, sender);
    m.writeString(3, text);
    // Field 4 is the message time, 5000, which is checked later through getTime.
    m.writeInt64(4, 5000L);
    return m;
  }

  @Test
  public void privateMessageOpensAConversationAndReachesItsListeners() throws Exception {
    push(101, message("carl@users", "carl", "hi there"));
    // "Carl@users/phone" finds the chat opened for "carl@users": case and resource are ignored.
    ChatTarget chat = ChatClient.findChannel("Carl@users/phone");
    assertNotNull(chat);
    assertFalse(chat.isRoom());
    assertEquals("carl", chat.title);
    final RoomMessage[] seen = new RoomMessage[1];
    chat.addListener(new ChatEventListener() {
      public void onRoomMessage(ChatTarget room, RoomMessage m) { seen[0] = m; }
      public void onRoomJoined(ChatTarget room) { }
      public void onRoomCleared(ChatTarget room) { }
      public void showInput() { }
      public void hideInput() { }
    });
    push(101, message("carl@users", "carl", "second"));
    // The first push opened the chat and counts as a message too, so there are 2.
    assertEquals(2, chat.messages.size());
    assertEquals("second", seen[0].getText());
    assertEquals("carl", seen[0].getSender());
    assertEquals(5000L, seen[0].getTime());
    assertTrue(chat.unread);
    // refreshState clears the unread flag that the new message set.
    chat.refreshState();
    assertFalse(chat.unread);
  }

  @Test
  public void roomMessageForARoomNotEnteredIsDropped() throws Exception {
    // A message from a room never entered with enterRoom is dropped and opens no channel.
    push(101, message("77@rooms", "dan", "x"));
    assertNull(ChatClient.findChannel("77@rooms"));
  }

  @Test
  public void rosterAndBookmarkChangesDecideWhoIsInTheContactList() throws Exception {
    ProtoWriter c = ProtoWriter.create();
    c.writeString(1, "eve@users");
    c.writeString(2, "Eve");
    c.writeInt32(3, 2);
    ProtoWriter roster = ProtoWriter.create();
    roster.writeBytes(1, c.toByteArray());
    push(2, roster);
    // An upper-case bare part with a resource still matches the contact pushed by the type 2
    // roster.
    assertTrue(ChatClient.isInContactList("EVE@users/x"));

    ProtoWriter removed = ProtoWriter.create();
    // Type 102 with field 1 set to 4 removes the contact. Under type 103, 2 adds the bookmark and
    // 3 removes it.
    removed.writeInt32(1, 4);
    removed.writeBytes(2, c.toByteArray());
    push(102, removed);
    assertFalse(ChatClient.isInContactList("eve@users"));

    ProtoWriter b = ProtoWriter.create();
    b.writeString(1, "lobby@rooms");
    b.writeString(2, "Lobby");
    ProtoWriter added = ProtoWriter.create();
    added.writeInt32(1, 2);
    added.writeBytes(2, b.toByteArray());
    push(103, added);
    assertTrue(ChatClient.isInContactList("lobby@rooms"));
    ProtoWriter gone = ProtoWriter.create();
    gone.writeInt32(1, 3);
    gone.writeBytes(2, b.toByteArray());
    push(103, gone);
    assertFalse(ChatClient.isInContactList("lobby@rooms"));
  }

  @Test
  public void presenceIsKeptPerBareJid() throws Exception {
    ProtoWriter p = ProtoWriter.create();
    p.writeString(1, "fay@users");
    p.writeInt32(2, 2);
    p.writeBool(3, true);
    p.writeBool(4, true);
    push(100, p);
    // Presence pushed for "fay@users" is found for "Fay@users/pc". Fields 3 and 4 set to true give
    // available and asksAuthorization.
    ContactStatus s = ChatClient.getStatus("Fay@users/pc");
    assertNotNull(s);
    assertTrue(s.isAvailable());
    assertTrue(s.asksAuthorization);
    assertEquals(2, s.statusCode);
    // A jid without any presence push gives null, not a default status.
    assertNull(ChatClient.getStatus("nobody@users"));
  }

  @Test
  public void enteredRoomGoesOnlineAndOccupantEventsReachItsScreens() throws Exception {
    ChatClient.enterRoom("31@rooms");
    Room room = ChatClient.findRoom("31@rooms");
    assertNotNull(room);
    assertTrue(room.isRoom());
    // An entered room stays offline until the type 18 join reply arrives with field 2 true.
    assertFalse(room.roomOnline);
    assertFalse(ChatClient.isAvailable("31@rooms"));

    ProtoWriter occ = ProtoWriter.create();
    occ.writeString(1, "31@rooms/gil");
    occ.writeString(2, "Gil");
    occ.writeInt32(3, 0);
    ProtoWriter reply = ProtoWriter.create();
    reply.writeString(1, "31@rooms");
    reply.writeBool(2, true);
    reply.writeBytes(3, occ.toByteArray());
    push(18, reply);
    assertTrue(room.roomOnline);
    assertTrue(ChatClient.isAvailable("31@rooms"));
    // Display names come from the occupants in the join reply, and the resource is matched
    // regardless of case.
    assertEquals("Gil", room.getDisplayName("31@rooms/GIL"));

    final Object[] got = new Object[2];
    room.sinks.addElement(new MessageSink() {
      public void onRoomEvent(String user, RoomEvent event) {
        got[0] = user;
        got[1] = event;
      }
    });
    ProtoWriter left = ProtoWriter.create();
    left.writeString(1, "31@rooms");
    left.writeString(2, "31@rooms/gil");
    // Field 6 carries the leave reason, 1 here. Field 5 carries the kick reason in the next push.
    left.writeInt32(6, 1);
    push(104, left);
    assertEquals("31@rooms/gil", got[0]);
    assertEquals(1, ((RoomEvent) got[1]).leaveReason);
    // The one who left is no longer a member: his resource part is shown.
    assertEquals("gil", room.getDisplayName("31@rooms/gil"));
    assertTrue(room.roomOnline);

    // Being kicked ourselves puts the room offline.
    ProtoWriter kicked = ProtoWriter.create();
    kicked.writeString(1, "31@rooms");
    kicked.writeString(2, "31@rooms/" + UserSession.getNick());
    kicked.writeInt32(5, 1);
    push(104, kicked);
    assertEquals(1, ((RoomEvent) got[1]).kickReason);
    assertFalse(room.roomOnline);

    ChatClient.removeRoom(room);
    assertNull(ChatClient.findRoom("31@rooms"));
  }

  @Test
  public void roomInfoReplyGoesToTheListenerThatAsked() throws Exception {
    final Object[] got = new Object[3];
    // The type 24 reply reaches the listener registered for that jid, with the subject from field
    // 2 and the count from field 3.
    ChatClient.requestRoomInfo("lobby@rooms", new RoomInfoListener() {
      public void onRoomInfo(String jid, String subject, Integer occupants) {
        got[0] = jid;
        got[1] = subject;
        got[2] = occupants;
      }
    });
    ProtoWriter info = ProtoWriter.create();
    info.writeString(1, "lobby@rooms");
    info.writeString(2, "Lobby");
    info.writeInt32(3, 4);
    push(24, info);
    assertEquals("Lobby", got[1]);
    assertEquals(new Integer(4), got[2]);
    // formatRoomInfo joins jid, subject and the localized players line with newlines. With a null
    // subject and count only the jid remains.
    assertEquals("lobby@rooms\nLobby\n" + Strings.get("_players") + ": 4",
        RoomsDialog.formatRoomInfo("lobby@rooms", "Lobby", new Integer(4)));
    assertEquals("x@rooms", RoomsDialog.formatRoomInfo("x@rooms", null, null));
  }

  @Test
  public void noReportWithoutConnection() {
    // No connection is made in these tests, so sendReport returns false.
    assertFalse(ChatClient.sendReport("text"));
  }
}
