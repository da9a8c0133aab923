/*
 * Lists the chat service's public rooms and acts on the one the user picks. The constructor asks
 * ChatClient for the room list and passes itself as receiver. The reply arrives in onRooms, which
 * fills both the rooms array and the visible item list. Choosing an item, or a command from the
 * popup menu, goes through onCommand: open enters the room and opens its chat, bookmark adds it,
 * and info sends a request. The answer to that request comes back through onRoomInfo and is shown
 * in an option pane.
 */
package unnamed;

import java.util.Vector;

/**
 * Public rooms of the chat service: enter one, bookmark it or show its info.
 */
public final class RoomsDialog extends TitledWindow implements ActionHandler, RoomInfoListener {

	/**
	 * Empty until onRooms runs; entry i matches item i of the content list, which is how focused()
	 * maps the focus id to a room.
	 */
	private BookmarkInfo[] rooms = new BookmarkInfo[0];

	public RoomsDialog() {
		MenuFactory.getToolbar(-18);
		addLabeledItem(new Container(), "_publicrooms", 212, -18, true);
		ChatClient.requestPublicRooms(this);
	}

	/**
	 * Text of the room info pane: jid, then the subject and the occupant count when known.
	 */
	static String formatRoomInfo(String roomJid, String subject, Integer occupants) {
		// Example: jid "r@x", no subject, 3 occupants gives "r@x", a line break, then the
		// "_players" text followed by ": 3".
		StringBuffer sb = new StringBuffer(roomJid);
		if (subject != null) {
			sb.append('\n').append(subject);
		}
		if (occupants != null) {
			sb.append('\n').append(Strings.get("_players")).append(": ").append(occupants.toString());
		}
		return sb.toString();
	}

	/**
	 * Called by ChatClient with the public room list.
	 */
	final void onRooms(BookmarkInfo[] list) {
		// The array and the displayed list are replaced under the input lock, so input handling
		// never sees one changed without the other.
		synchronized (Input.getLock()) {
			rooms = list;
			String[] names = new String[list.length];
			for (int i = 0; i < list.length; i++) {
				// A room without a name is listed by the local part of its jid.
				names[i] = list[i].name != null ? list[i].name : ChatClient.getLocalPart(list[i].jid);
			}
			setContent(MenuFactory.createItemList(names));
			updateFrames();
		}
	}

	private BookmarkInfo focused() {
		int id = getFocusedId();
		// Null when nothing is focused or the focus lies outside the array, for example before the
		// list has arrived.
		return id >= 0 && id < rooms.length ? rooms[id] : null;
	}

	protected final void onSelect(int key) {
		BookmarkInfo room = focused();
		if (room != null) {
			onCommand("_roomopen", room);
		}
	}

	public final void onItemEvent(int eventType, Component source, Component item) {
		// Event 8 resets the window state to 0; event 7 opens a popup menu with the focused room
		// as its context data, which getMenuItems and onCommand receive back.
		if (eventType == 8) {
			setState(0);
		} else if (eventType == 7) {
			BookmarkInfo room = focused();
			if (room != null) {
				PopupMenu menu = new PopupMenu(this, room);
				WindowManager.registerWindow(menu, this);
				WindowManager.showWindow(menu, false, 16, true);
			}
		}
	}

	public final Vector getMenuItems(int state, Object contextData) {
		Vector cmds = new Vector();
		cmds.addElement("_roomopen");
		// Bookmarking is offered only for rooms whose jid is not already in the contact list.
		if (!ChatClient.isInContactList(((BookmarkInfo) contextData).jid)) {
			cmds.addElement("_roombookmark");
		}
		cmds.addElement("_roominfo");
		return PopupMenu.toMenuItems(cmds);
	}

	public final void onCommand(String command, Object data) {
		BookmarkInfo room = (BookmarkInfo) data;
		if (command.equals("_roomopen")) {
			ChatClient.enterRoom(room.jid);
			// The chat is opened by the room jid, the same one the room was entered with.
			Messenger.openPrivateChat(room.jid);
		} else if (command.equals("_roombookmark")) {
			ChatClient.addBookmark(room.jid, room.name);
		} else if (command.equals("_roominfo")) {
			ChatClient.requestRoomInfo(room.jid, this);
		}
	}

	public final int getPageCount() {
		return 1;
	}

	public final void onRoomInfo(String roomJid, String subject, Integer occupants) {
		synchronized (Input.getLock()) {
			WindowManager.createOptionPane("_roominfo", formatRoomInfo(roomJid, subject, occupants), null);
		}
	}
}
