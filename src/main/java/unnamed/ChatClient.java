package unnamed;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Client of the chat service (service id 3): friends (roster) with presence and authorization,
 * room bookmarks, rooms and private conversations, public rooms, debug reports. Addresses are
 * jids "local@host/resource": a friend is "nick@users", a table room "tableId@rooms", a room
 * occupant "room@rooms/nick".
 *
 * Requests (odd types, the direct reply is type + 1): 1 roster, 3 bookmarks, 5 add friend
 * {1 jid, 2 name}, 7 remove friend {1 jid}, 9 authorize {1 jid, 2 bool allow, 3 name},
 * 11 ask authorization {1 jid}, 13 add bookmark {1 jid, 2 name}, 15 remove bookmark {1 jid},
 * 17 enter room {1 jid}, 19 leave room {1 jid}, 21 message {1 to, 2 text}, 23 room info
 * {1 jid}, 25 public rooms, 27 report {1 text}. Replies: 2 {1 rep ContactRecord},
 * 4 {1 rep BookmarkInfo}, 18 {1 jid, 2 bool ok, 3 rep occupant {1 jid, 2 name, 3 flags}},
 * 24 {1 jid, 2 subject, 3 int32 occupants}, 26 {1 rep BookmarkInfo}. Pushes: 100 ContactStatus,
 * 101 message {1 conversation jid, 2 sender nick, 3 text, 4 int64 time}, 102 roster change
 * {1 type, 2 ContactRecord}, 103 bookmark change {1 type, 2 BookmarkInfo}, 104 occupant
 * {1 room jid, 2 occupant jid, 3 name, 4 flags, 5 kickReason, 6 leaveReason}.
 */
public final class ChatClient implements ByteParser {

	static final int SERVICE_ID = 3;
	static final String USER_HOST = "users";
	static final String ROOM_HOST = "rooms";

	/**
	 * Created with the class; the static block below registers it.
	 */
	private static final ChatClient instance = new ChatClient();

	/**
	 * Null while no contact list panel is set; every update to it checks this.
	 */
	private static ContactListPanel contactList;
	/** Open conversations (ChatTarget and Room). */
	private static ObjectVector channels = new ObjectVector((byte) 0);
	/** Lowercase bare jid to ContactStatus. */
	private static Hashtable presence = new Hashtable();
	/**
	 * Replaced whole by a roster reply, changed entry by entry by roster pushes.
	 */
	private static Vector roster = new Vector();
	/**
	 * Replaced whole by a bookmark reply, changed entry by entry by bookmark pushes.
	 */
	private static Vector bookmarks = new Vector();
	/** Lowercase room jid to the RoomInfoListener waiting for its info. */
	private static Hashtable roomInfoListeners = new Hashtable();
	/**
	 * The last dialog that asked for public rooms; a reply goes only to it.
	 */
	private static RoomsDialog roomsDialog;

	static {
		// Runs once at class load; from then on every frame of service 3 reaches parseFrom.
		ServerConnection.registerService(SERVICE_ID, instance);
	}

	private ChatClient() {
	}

	// ---- jids

	public static String getLocalPart(String jid) {
		int at = jid.indexOf('@');
		// Without '@' the whole jid, minus any resource, is the local part: "bob/x" gives "bob".
		return at < 0 ? normalizeJid(jid) : jid.substring(0, at);
	}

	/**
	 * The part after '/', or "" when there is none.
	 */
	public static String getResourcePart(String jid) {
		int slash = jid.indexOf('/');
		// "room@rooms/ann" gives "ann".
		return slash < 0 ? "" : jid.substring(slash + 1);
	}

	/**
	 * The bare jid: the resource part is dropped.
	 */
	public static String normalizeJid(String jid) {
		int slash = jid.indexOf('/');
		// "room@rooms/ann" gives "room@rooms".
		return slash < 0 ? jid : jid.substring(0, slash);
	}

	public static String getFriendJid(String nick) {
		return nick + "@" + USER_HOST;
	}

	private static String key(String jid) {
		// Map keys ignore the resource and case, so "Ann@users/x" and "ann@users" share one entry.
		return normalizeJid(jid).toLowerCase();
	}

	// ---- state

	public static void setContactList(ContactListPanel panel) {
		contactList = panel;
		if (panel != null) {
			// A new panel gets an entry for each conversation already open.
			for (int i = 0; i < channels.size(); i++) {
				panel.addRoomEntry((ChatTarget) channels.elementAt(i));
			}
		}
	}

	/**
	 * The communication section is available while the server offers the chat service.
	 */
	public static boolean isChatAvailable() {
		return ServerConnection.isServiceAvailable(SERVICE_ID);
	}

	public static ObjectVector getChannels() {
		return channels;
	}

	public static ChatTarget findChannel(String jid) {
		String bare = normalizeJid(jid);
		for (int i = 0; i < channels.size(); i++) {
			ChatTarget t = (ChatTarget) channels.elementAt(i);
			// Compared without resource and case, so an occupant jid finds its room.
			if (t.jid.equalsIgnoreCase(bare)) {
				return t;
			}
		}
		return null;
	}

	public static Room findRoom(String jid) {
		ChatTarget t = findChannel(jid);
		return t instanceof Room ? (Room) t : null;
	}

	private static void addChannel(ChatTarget t) {
		// A new conversation is online only while the chat service is offered.
		t.onLine = isChatAvailable();
		channels.addElement(t);
		if (contactList != null) {
			contactList.addRoomEntry(t);
		}
	}

	/**
	 * The private conversation with jid, created when there is none.
	 */
	static ChatTarget openChat(String jid) {
		ChatTarget t = findChannel(jid);
		if (t == null) {
			// Stored bare, so all resources of a contact share one conversation.
			t = new ChatTarget(normalizeJid(jid));
			addChannel(t);
		}
		return t;
	}

	public static boolean isInContactList(String jid) {
		String bare = normalizeJid(jid);
		for (int i = 0; i < roster.size(); i++) {
			// Friends and bookmarked rooms both count, compared without case.
			if (((ContactRecord) roster.elementAt(i)).jid.equalsIgnoreCase(bare)) {
				return true;
			}
		}
		for (int i = 0; i < bookmarks.size(); i++) {
			if (((BookmarkInfo) bookmarks.elementAt(i)).jid.equalsIgnoreCase(bare)) {
				return true;
			}
		}
		return false;
	}

	public static ContactStatus getStatus(String jid) {
		return (ContactStatus) presence.get(key(jid));
	}

	/**
	 * A room is available once it is online (entered and ready).
	 */
	public static boolean isAvailable(String jid) {
		Room room = findRoom(jid);
		// False both for a jid with no room and for a room that is not online.
		return room != null && room.roomOnline;
	}

	/**
	 * The room of a table: a server table's room is entered; a local game gets an offline room
	 * keyed by the table's uid.
	 */
	public static Room getRoomFor(GameTable table) {
		if (table == null) {
			return null;
		}
		// Only a table of gameType 2 with tableInfo uses the server room named after its tableId.
		if (table.gameType == 2 && table.tableInfo != null) {
			String jid = table.tableInfo.tableId + "@" + ROOM_HOST;
			enterRoom(jid);
			// May be a room just created by enterRoom that is not joined until reply 18 arrives.
			return findRoom(jid);
		}
		String jid = table.uid + "@" + ROOM_HOST;
		Room room = findRoom(jid);
		if (room == null) {
			// Created without any request to the server; later calls find it again by the table's
			// uid.
			room = new Room(jid, true);
			addChannel(room);
		}
		return room;
	}

	// ---- requests

	/**
	 * @return false when there is no connection (nothing is sent)
	 */
	private static boolean send(int type, ProtoWriter msg) {
		// Most callers ignore the result, so a request made without a connection is simply not
		// sent.
		return ServerConnection.getInstance().send(SERVICE_ID, type, msg.toByteArray());
	}

	private static ProtoWriter jidMessage(String jid) {
		ProtoWriter w = ProtoWriter.create();
		w.writeString(1, jid);
		return w;
	}

	public static void requestContacts() {
		send(1, ProtoWriter.create());
	}

	public static void requestBookmarks() {
		send(3, ProtoWriter.create());
	}

	public static void addFriend(String nick) {
		ProtoWriter w = jidMessage(getFriendJid(nick));
		w.writeString(2, nick);
		send(5, w);
	}

	public static void removeContact(String jid) {
		send(7, jidMessage(normalizeJid(jid)));
	}

	/**
	 * Accepts the authorization request of jid and keeps it as a friend named name.
	 */
	public static void authorize(String jid, String name) {
		ProtoWriter w = jidMessage(normalizeJid(jid));
		w.writeBool(2, true);
		w.writeString(3, name);
		send(9, w);
		// The local status is cleared even when the request could not be sent.
		answered(jid);
	}

	public static void refuseAuthorization(String jid) {
		ProtoWriter w = jidMessage(normalizeJid(jid));
		w.writeBool(2, false);
		send(9, w);
		answered(jid);
	}

	/** The request is answered: the contact no longer asks. */
	private static void answered(String jid) {
		ContactStatus status = getStatus(jid);
		if (status != null) {
			// No status known for jid: nothing to clear.
			status.asksAuthorization = false;
		}
	}

	public static void requestAuthorization(String jid) {
		send(11, jidMessage(normalizeJid(jid)));
	}

	public static void addBookmark(String jid, String name) {
		ProtoWriter w = jidMessage(normalizeJid(jid));
		w.writeString(2, name);
		send(13, w);
	}

	public static void removeBookmark(BookmarkInfo bookmark) {
		send(15, jidMessage(bookmark.jid));
	}

	/**
	 * Opens the room's conversation and enters the room unless already in it.
	 */
	public static void enterRoom(String jid) {
		Room room = findRoom(jid);
		if (room == null) {
			room = new Room(normalizeJid(jid));
			addChannel(room);
		}
		// The enter request goes out on every call until reply 18 marks the room joined.
		if (!room.userJoined) {
			send(17, jidMessage(room.jid));
		}
	}

	/**
	 * Leaves the room of a closed table and drops its conversation.
	 */
	public static void removeRoom(ChatTarget target) {
		if (target == null) {
			return;
		}
		if (target instanceof Room) {
			Room room = (Room) target;
			if (room.userJoined) {
				// The leave request goes only for a joined room; the local state is reset either
				// way.
				send(19, jidMessage(room.jid));
			}
			room.clearMemberState();
			room.ready = false;
			room.setUserJoinedFlag(false);
		}
		// The conversation is dropped whether or not the leave request was sent.
		channels.removeElement(target);
		if (contactList != null) {
			contactList.removeRoomEntry(target);
		}
	}

	/**
	 * Drops the messages and the members of a room; notify also refreshes its list entry.
	 */
	static void clearRoom(String jid, boolean notify) {
		Room room = findRoom(jid);
		if (room != null) {
			room.messages.removeAllElements();
			room.members.clear();
		}
		// The list entry is refreshed whenever notify is set, even when no room is found.
		if (notify && contactList != null) {
			contactList.onRoomStatus(normalizeJid(jid), 1);
		}
	}

	public static void requestRoomInfo(String jid, RoomInfoListener listener) {
		// One listener per room: a second request for the same room replaces the first listener,
		// which then never gets a reply.
		roomInfoListeners.put(key(jid), listener);
		send(23, jidMessage(normalizeJid(jid)));
	}

	static void requestPublicRooms(RoomsDialog dialog) {
		// A later request replaces the dialog; the reply goes only to the latest one.
		roomsDialog = dialog;
		send(25, ProtoWriter.create());
	}

	/**
	 * A room echoes the text back to every occupant; a private message is shown here at once.
	 */
	public static void sendMessage(ChatTarget target, String text) {
		ProtoWriter w = jidMessage(target.jid);
		w.writeString(2, text);
		send(21, w);
		// Room messages come back to every occupant through push 101, so adding them here would
		// show them twice.
		if (!target.isRoom()) {
			target.addMessage(new RoomMessage(text, UserSession.getNick(), System.currentTimeMillis()));
		}
	}

	/**
	 * Sends a debug report; false when there is no connection to send it over.
	 */
	public static boolean sendReport(String text) {
		ProtoWriter w = ProtoWriter.create();
		w.writeString(1, text);
		return send(27, w);
	}

	// ---- replies and pushes

	public final void parseFrom(byte[] body) throws ProtoParseException {
		CodedInputReader env = CodedInputReader.newInstance(body);
		int tag;
		// A parse error in one message stops the rest of the envelope.
		while ((tag = env.readTag()) != 0) {
			// Each envelope field is one message whose field number is its type; it is read whole
			// before handling.
			byte[] msg = env.readBytes();
			// Handled under Input's lock, so it never runs alongside other code that holds the
			// same lock.
			synchronized (Input.getLock()) {
				handle(tag >>> 3, msg);
			}
		}
	}

	private static void handle(int type, byte[] msg) throws ProtoParseException {
		CodedInputReader r = CodedInputReader.newInstance(msg);
		int tag;
		switch (type) {
			case 2: {
				Vector items = new Vector();
				while ((tag = r.readTag()) != 0) {
					if (tag >>> 3 == 1) {
						ContactRecord c = new ContactRecord();
						c.parseFrom(r.readBytes());
						items.addElement(c);
					} else {
						r.skipField(tag);
					}
				}
				// The reply replaces the whole roster; contacts it does not list are gone.
				roster = items;
				ContactRecord[] list = new ContactRecord[items.size()];
				items.copyInto(list);
				if (contactList != null) {
					contactList.onContactsChanged(1, list, null);
				}
				break;
			}
			case 4:
			case 26: {
				Vector items = new Vector();
				while ((tag = r.readTag()) != 0) {
					if (tag >>> 3 == 1) {
						BookmarkInfo b = new BookmarkInfo();
						b.parseFrom(r.readBytes());
						items.addElement(b);
					} else {
						r.skipField(tag);
					}
				}
				BookmarkInfo[] list = new BookmarkInfo[items.size()];
				items.copyInto(list);
				// Types 4 and 26 share one format; 26 goes only to the rooms dialog and leaves the
				// bookmarks unchanged.
				if (type == 26) {
					if (roomsDialog != null) {
						roomsDialog.onRooms(list);
					}
				} else {
					bookmarks = items;
					if (contactList != null) {
						contactList.onBookmarksChanged(1, list);
					}
				}
				break;
			}
			case 18: {
				String jid = null;
				boolean ok = false;
				Hashtable members = new Hashtable();
				while ((tag = r.readTag()) != 0) {
					switch (tag >>> 3) {
						case 1:
							jid = r.readString();
							break;
						case 2:
							ok = r.readBool();
							break;
						case 3: {
							CodedInputReader o = CodedInputReader.newInstance(r.readBytes());
							Member m = new Member();
							String occupant = null;
							int t;
							while ((t = o.readTag()) != 0) {
								switch (t >>> 3) {
									case 1:
										occupant = o.readString();
										break;
									case 2:
										m.displayName = o.readString();
										break;
									case 3:
										m.flags = o.readInt32();
										break;
									default:
										o.skipField(t);
								}
							}
							// An occupant without a jid is dropped; members are keyed by lowercase
							// occupant jid, resource included.
							if (occupant != null) {
								members.put(occupant.toLowerCase(), m);
							}
							break;
						}
						default:
							r.skipField(tag);
					}
				}
				Room room = jid == null ? null : findRoom(jid);
				// A failed entry or an unknown room changes nothing, so the room stays not joined
				// and enterRoom asks again.
				if (room != null && ok) {
					// The member list is replaced, not merged.
					room.members = members;
					room.onLine = true;
					room.ready = true;
					room.setUserJoinedFlag(true);
					notifySinks(room, null, null);
				}
				break;
			}
			case 24: {
				String jid = null;
				String subject = null;
				Integer occupants = null;
				while ((tag = r.readTag()) != 0) {
					switch (tag >>> 3) {
						case 1:
							jid = r.readString();
							break;
						case 2:
							subject = r.readString();
							break;
						case 3:
							occupants = new Integer(r.readInt32());
							break;
						default:
							r.skipField(tag);
					}
				}
				// A reply without jid, or with no listener waiting, is dropped; removing the
				// listener means it gets one reply at most.
				if (jid != null) {
					RoomInfoListener l = (RoomInfoListener) roomInfoListeners.remove(key(jid));
					if (l != null) {
						// occupants is null when the reply had no field 3.
						l.onRoomInfo(jid, subject, occupants);
					}
				}
				break;
			}
			case 100: {
				ContactStatus status = new ContactStatus();
				status.parseFrom(msg);
				// The newest status replaces the stored one for the bare jid.
				presence.put(key(status.jid), status);
				if (contactList != null) {
					contactList.onContactUpdated(status, true);
				}
				break;
			}
			case 101: {
				String from = null;
				String sender = null;
				// Defaults keep a message without text or time usable: empty text, stamped with
				// its arrival time.
				String text = "";
				long time = System.currentTimeMillis();
				while ((tag = r.readTag()) != 0) {
					switch (tag >>> 3) {
						case 1:
							from = r.readString();
							break;
						case 2:
							sender = r.readString();
							break;
						case 3:
							text = r.readString();
							break;
						case 4:
							time = r.readInt64();
							break;
						default:
							r.skipField(tag);
					}
				}
				if (from != null) {
					ChatTarget target = findChannel(from);
					// A message for a room we are not in is dropped; a private one opens a
					// conversation.
					if (target == null && !from.endsWith("@" + ROOM_HOST)) {
						target = openChat(from);
					}
					if (target != null) {
						target.addMessage(new RoomMessage(text, sender, time));
					}
				}
				break;
			}
			case 102:
			case 103: {
				int change = 0;
				byte[] item = null;
				while ((tag = r.readTag()) != 0) {
					if (tag >>> 3 == 1) {
						change = r.readInt32();
					} else if (tag >>> 3 == 2) {
						item = r.readBytes();
					} else {
						r.skipField(tag);
					}
				}
				// A change without its item is ignored.
				if (item == null) {
					break;
				}
				if (type == 102) {
					ContactRecord c = new ContactRecord();
					c.parseFrom(item);
					// Change 4 removes a roster entry and change 3 a bookmark; any other change
					// adds or replaces it.
					replace(roster, c.jid, change == 4 ? null : c);
					if (contactList != null) {
						contactList.onContactsChanged(change, new ContactRecord[] { c }, null);
					}
				} else {
					BookmarkInfo b = new BookmarkInfo();
					b.parseFrom(item);
					replace(bookmarks, b.jid, change == 3 ? null : b);
					if (contactList != null) {
						contactList.onBookmarksChanged(change, new BookmarkInfo[] { b });
					}
				}
				break;
			}
			case 104: {
				String jid = null;
				String occupant = null;
				Member m = new Member();
				RoomEvent event = new RoomEvent();
				while ((tag = r.readTag()) != 0) {
					switch (tag >>> 3) {
						case 1:
							jid = r.readString();
							break;
						case 2:
							occupant = r.readString();
							break;
						case 3:
							m.displayName = r.readString();
							break;
						case 4:
							m.flags = r.readInt32();
							break;
						case 5:
							event.kickReason = r.readInt32();
							break;
						case 6:
							event.leaveReason = r.readInt32();
							break;
						default:
							r.skipField(tag);
					}
				}
				// Pushes for an unknown room, or without an occupant, are dropped.
				Room room = jid == null || occupant == null ? null : findRoom(jid);
				if (room == null) {
					break;
				}
				// A kick reason, or leave reason 1, takes the occupant out; anything else adds or
				// updates it.
				boolean gone = event.kickReason != 0 || event.leaveReason == 1;
				if (gone) {
					room.members.remove(occupant.toLowerCase());
				} else {
					room.members.put(occupant.toLowerCase(), m);
				}
				// Sinks hear the event before the room is marked left.
				notifySinks(room, occupant, event);
				// We were put out of the room: it goes offline and its list entry is refreshed.
				if (gone && getResourcePart(occupant).equalsIgnoreCase(UserSession.getNick())) {
					room.ready = false;
					room.setUserJoinedFlag(false);
					if (contactList != null) {
						// Status 3 after a kick, 2 after leaving.
						contactList.onRoomStatus(room.jid, event.kickReason != 0 ? 3 : 2);
					}
				}
				break;
			}
		}
	}

	/**
	 * Replaces (or with null removes) the entry of jid in a roster or bookmark list.
	 */
	private static void replace(Vector list, String jid, Object item) {
		for (int i = 0; i < list.size(); i++) {
			Object o = list.elementAt(i);
			// Lists hold only ContactRecord or BookmarkInfo; any other element fails the cast.
			String j = o instanceof ContactRecord ? ((ContactRecord) o).jid : ((BookmarkInfo) o).jid;
			if (j.equalsIgnoreCase(jid)) {
				list.removeElementAt(i);
				// Only the first match is removed, and a new item is appended, so an updated entry
				// moves to the end.
				break;
			}
		}
		if (item != null) {
			list.addElement(item);
		}
	}

	private static void notifySinks(Room room, String occupant, RoomEvent event) {
		for (int i = 0; i < room.sinks.size(); i++) {
			((MessageSink) room.sinks.elementAt(i)).onRoomEvent(occupant, event);
		}
	}
}
