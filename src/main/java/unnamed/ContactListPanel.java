/*
 * Builds a three-tab window (friends, bookmarks, active rooms), each tab a scrollable column of
 * ContactItem entries, and keeps it in step with ChatClient callbacks. Friend and bookmark items
 * share the contacts vector, and room items live in rooms; all take ids from one counter, so
 * findById can search both lists. Most callbacks run under Input.getLock(). They add, remove or
 * rename items and mark a column dirty, which requests a layout; layout() then re-sorts only the
 * dirty columns before laying out. getMenuItems builds the context menu from the focused item and
 * the selected tab, and chosen commands return through onCommand. The Messenger window is created
 * lazily and disposed on close.
 */
package unnamed;

import java.util.Vector;

public final class ContactListPanel extends TitledWindow implements RoomInfoListener, ActionHandler {

	/**
	 * One shared comparator that puts online items first, then sorts by name text.
	 */
	private static final Comparator sortOrder = new ItemComparator();

	/**
	 * Set when a change may break the sort order of the friends column, and cleared by layout()
	 * after it re-sorts.
	 */
	private boolean friendsDirty = false;
	private boolean bookmarksDirty = false;
	private boolean roomsDirty = false;

	private TabContainer tabs;
	
	private Messenger roster;
	
	/**
	 * Holds both friend and bookmark items. Because findContact searches only here, a jid already
	 * shown as a friend blocks a bookmark item for the same jid, and the reverse also holds.
	 */
	private ObjectVector contacts = new ObjectVector((byte) 0);
	
	/**
	 * Items on the active-rooms tab, searched by findRoom.
	 */
	private ObjectVector rooms = new ObjectVector((byte) 0);

	private ColumnContainer friendsModel;
	private ColumnContainer bookmarksModel;
	private ColumnContainer roomsModel;
	
	private ScrollArea friendsView;
	private ScrollArea bookmarksView;
	private ScrollArea roomsView;

	/**
	 * A single counter for all three tabs, so ids stay unique across contacts and rooms; findById
	 * matches getFocusedId() against these ids.
	 */
	private int nextId = 0;
	
	public ContactListPanel() {
		tabs = new TabContainer(16, true);
		tabs.setEventListener(this);
		
		friendsModel = GameNavigator.createTwoThirdsPanel();
		friendsView = new ScrollArea(friendsModel, 0, 0);
		friendsView.setScrollable(true);
		tabs.addPane(friendsView, makeTabIcon(20));
		
		bookmarksModel = GameNavigator.createTwoThirdsPanel();
		bookmarksView = new ScrollArea(bookmarksModel, 0, 0);
		bookmarksView.setScrollable(true);
		tabs.addPane(bookmarksView, makeTabIcon(21));
		
		roomsModel = GameNavigator.createTwoThirdsPanel();
		roomsView = new ScrollArea(roomsModel, 0, 0);
		roomsView.setScrollable(true);
		tabs.addPane(roomsView, makeTabIcon(19));

		// The constructor registers itself with ChatClient before requesting contacts and bookmarks, so
		// the replies reach this panel.
		MenuFactory.getToolbar(-18);
		addLabeledItem(tabs, title, 210, -18, true);
		ChatClient.setContactList(this);
		ChatClient.requestContacts();
		ChatClient.requestBookmarks();
	}
	
	protected final void onSelect(int key) {
	}
	
	private static Icon makeTabIcon(int imageId) {
		return new Icon(Resources.getImage(imageId));
	}

	/**
	 * Creates the Messenger on first use and registers it under this panel; later calls return the
	 * same instance.
	 */
	private Messenger getRoster() {
		if (roster == null) {
			roster = new Messenger(this);
			WindowManager.registerWindow(roster, this);
		}
		
		return roster;
	}
	
	/**
	 * Marks the jid's room as open in the messenger and then shows the messenger.
	 */
	final void openChat(String jid) {
		Messenger messenger = getRoster();

		messenger.setRoomOpen(jid, true);
		WindowManager.showWindow(messenger, true, -1, true);
	}
	
	public final boolean handleKey(int code) {
		if (code == 48) {
			// Key code 48 always shows the messenger, creating it if needed; any other key goes to
			// the tabs first.
			WindowManager.showWindow(getRoster(), true, -1, true);
			return true;
		} else {
			// Left and Right switch the tabs also when no contact has the focus
			return tabs.handleKey(code) || super.handleKey(code);
		}
	}

	public final void onItemEvent(int eventType, Component source, Component item) {
		switch (eventType) {
			case 7: {
				// The focused id can belong to either list; the menu is registered and shown only
				// when it has at least one item.
				PopupMenu menu = new PopupMenu(this, findById(getFocusedId()));
				if (menu.getItemCount() > 0) {
					WindowManager.registerWindow(menu, this);
					WindowManager.showWindow(menu, false, 16, true);
				}
				break;
			}
			case 8: {
				setState(0);
				break;
			}
			case 12: {
				String title = null;
				
				// Event type 12 is handled by checking which pane is selected and switching the
				// title key to match it.
				if (tabs.isSelectedPane(friendsView)) {
					title = "_friends";
					updateTitleLabel();
				} else if (tabs.isSelectedPane(bookmarksView)) {
					title = "_bookmarks";
				} else if (tabs.isSelectedPane(roomsView)) {
					title = "_activechats";
				}
				
				if (title != null && title != this.title) {
					this.title = title;
					updateTitleLabel();
				}
			}
		}
	}
	
	/**
	 * Unregisters from ChatClient, so later contact callbacks no longer reach this closed panel.
	 */
	protected final void onClosed() {
		// The messenger exists only if getRoster() was called.
		if (roster != null) {
			roster.setState(0);
			roster.dispose();
		}
		ChatClient.setContactList(null);
	}
	
	private void applyAuthorization(ContactItem contact, boolean authorize) {
		if (authorize) {
			ChatClient.authorize(contact.getJid(), contact.nameLabel.text);
		} else {
			ChatClient.refuseAuthorization(contact.getJid());
		}
		// Both the friend item and any room item with the same jid redraw their icon after the
		// authorization change.
		contact.refreshIcon();
		ContactItem roomItem = findRoom(contact.getJid());
		if(roomItem != null){
			roomItem.refreshIcon();
		}
	}
	
	public final void onCommand(String command, Object data) {
		ContactItem contact;

		if (command.equals("_srchplr")) {
			WindowManager.showWindow(WindowManager.getOrCreateWindow(116), true, WindowManager.defaultTransition, true);
		} else if ((contact = (ContactItem) data) != null) {
			if (command.equals("_roomopen")) {
				// The room is entered through ChatClient before the chat view is opened for it.
				ChatClient.enterRoom(contact.getJid());
				openChat(contact.getJid());
			} else if (command.equals("_sendimmsg")) {
				openChat(contact.getJid());
			} else if (command.equals("_authorizerequest")) {
				ChatClient.requestAuthorization(contact.getJid());
			} else if (command.equals("_authorize")) {
				applyAuthorization(contact, true);
			} else if (command.equals("_refuseauthreq")) {
				applyAuthorization(contact, false);
			} else if (command.equals("_remove")) {
				// Non-room contacts are removed as contacts; room items with a bookmark have
				// their bookmark removed.
				if (!contact.isRoomItem()) {
					ChatClient.removeContact(contact.getJid());
				} else if (contact.bookmark != null) {
					ChatClient.removeBookmark(contact.bookmark);
				}
			} else if (command.equals("_unsubscribe")) {
				// no action
			} else if (command.equals("_detailed")) {
				if (contact.isRoomItem()) {
					// Room details arrive later through onRoomInfo, because this panel is passed
					// as the RoomInfoListener.
					ChatClient.requestRoomInfo(contact.getJid(), this);
				} else {
					UserInfoScreen info = new UserInfoScreen(ChatClient.getLocalPart(contact.getJid()), 360, 597);
					WindowManager.registerWindow(info, this);
					WindowManager.showWindow(info, true, WindowManager.defaultTransition, true);
				}
			} else if (command.equals("_roombookmark")) {
				ChatClient.addBookmark(contact.getJid(), contact.nameLabel.text);
			} else if (command.equals("_addtofriends")) {
				ChatClient.addFriend(ChatClient.getLocalPart(contact.getJid()));
			}
		}

		// Checked outside the chain above, so it runs whether or not data is null.
		if (command.equals("_publicrooms")) {
			RoomsDialog dialog = new RoomsDialog();
			WindowManager.registerWindow(dialog, null);
			WindowManager.showWindow(dialog, true, WindowManager.defaultTransition, true);
		}
	}
	
	/**
	 * The menu depends on whether the item is a room item, which tab is selected, and whether
	 * the jid is already in the contact list.
	 */
	public final Vector getMenuItems(int state, Object contextData) {
		// For example, a non-room contact on the friends tab that is asking authorization, has
		// authState 2 and is not in the contact list gets "_sendimmsg", "_detailed", "_authorize",
		// "_refuseauthreq", "_addtofriends", "_remove" and "_srchplr".
		ContactItem contact = (ContactItem) contextData;
		Vector cmds = new Vector();
		boolean bookmarksTab = tabs.isSelectedPane(bookmarksView);
		boolean friendsTab = tabs.isSelectedPane(friendsView);
		boolean roomsTab = tabs.isSelectedPane(roomsView);
		if (contact != null) {
			if (contact.isRoomItem()) {
				cmds.addElement("_roomopen");
			} else {
				cmds.addElement("_sendimmsg");
				cmds.addElement("_detailed");
				if (friendsTab) {
					if (contact.isAskingAuthorization()) {
						cmds.addElement("_authorize");
						cmds.addElement("_refuseauthreq");
					}
					// Offered unless authState is 2 or 4; an item with null contactData always
					// gets it.
					if (!(contact.contactData != null && (contact.contactData.authState == 2 || contact.contactData.authState == 4))) { 
						cmds.addElement("_authorizerequest");
					}
				}
			}
			if (!ChatClient.isInContactList(contact.getJid())) {
				if (contact.isRoomItem()) {
					cmds.addElement("_roombookmark");
				} else {
					cmds.addElement("_addtofriends");
				}
			}
			// Rooms and bookmarks get "_detailed" here, after the bookmark option; other contacts already
			// got it above.
			if (contact.isRoomItem()) {
				cmds.addElement("_detailed");
			}
			// The rooms tab never offers "_remove".
			if (!roomsTab) {
				cmds.addElement("_remove");
			}
		}
		if (bookmarksTab) {
			cmds.addElement("_publicrooms");
		}
		if (friendsTab) {
			cmds.addElement("_srchplr");
		}
		return PopupMenu.toMenuItems(cmds);
	}
	
	public final int getPageCount() {
		return 1;
	}

	/**
	 * Linear, case-insensitive match against the normalized jid, over friends and bookmarks only.
	 */
	public final ContactItem findContact(String jid) {
		String normalizedJid = ChatClient.normalizeJid(jid);
		for (int i = 0; i < contacts.size(); i++) {
			ContactItem contact = (ContactItem) contacts.elementAt(i);
			if (contact.getJid().equalsIgnoreCase(normalizedJid)) {
				return contact;
			}
		}
		return null;
	}
	
	/**
	 * Same search as findContact, but over the rooms vector.
	 */
	public final ContactItem findRoom(String jid) {
		String normalizedJid = ChatClient.normalizeJid(jid);
		for (int i = 0; i < rooms.size(); i++) {
			ContactItem room = (ContactItem) rooms.elementAt(i);
			if (room.getJid().equalsIgnoreCase(normalizedJid)) {
				return room;
			}
		}
		return null;
	}

	/**
	 * Contacts are checked before rooms; returns null for an unknown id.
	 */
	private ContactItem findById(int id) {
		ContactItem item;
		for (int i = 0; i < contacts.size(); i++) {
			item = (ContactItem) contacts.elementAt(i);
			if (item.getId() == id) {
				return item;
			}
		}
		for (int i = 0; i < rooms.size(); i++) {
			item = (ContactItem) rooms.elementAt(i);
			if (item.getId() == id) {
				return item;
			}
		}
		return null;
	}
	
	/**
	 * Ignores a jid that is already listed, including as a bookmark. A new item marks friends
	 * dirty and starts selected only when ChatClient has a joinable channel for that jid.
	 */
	private void addContact(ContactRecord contactData) {
		ContactItem contact = findContact(contactData.jid);
		if (contact == null) {
			setFriendsDirty(true);
			contact = new ContactItem(this, contactData);
			contact.setId(nextId++);
			contacts.addElement(contact);
			friendsModel.add(contact);
			
			ChatTarget room = ChatClient.findChannel(contact.getJid());
			if (room != null && room.canJoin()) {
				contact.setSelected(true);
			}
		}
	}
	
	/**
	 * Same flow as addContact, but the item goes in the bookmarks column and its selection depends
	 * on ChatClient.findRoom.
	 */
	private void addBookmark(BookmarkInfo bookmark) {
		ContactItem contact = findContact(bookmark.jid);
		if (contact == null) {
			setBookmarksDirty(true);
			contact = new ContactItem(this, bookmark);
			contact.setId(nextId++);
			contacts.addElement(contact);
			bookmarksModel.add(contact);
			
			Room room = ChatClient.findRoom(contact.getJid());
			if (room != null && room.canJoin()) {
				contact.setSelected(true);
			}
		}
	}
	 
	public final void onContactsChanged(int changeType, ContactRecord[] items, GroupInfo groups) {
		synchronized (Input.getLock()) {
			// A call with non-null groups is ignored entirely, with no frame update. Type 1 adds
			// the whole batch; types 2 to 4 use only items[0].
			if (groups == null) {
				switch (changeType) {
					case 1: {
						for (int i = 0; i < items.length; i++) {
							addContact(items[i]);
						}
						break;
					}
					case 2:
					case 3:
					case 4: {
						ContactRecord newData = items[0];
						ContactItem contact = findContact(newData.jid);
						// Type 4 removes the item, type 2 adds one, and type 3 renames, or adds
						// when the jid is unknown; removeContact ignores a null item.
						if (changeType == 4) {
							removeContact(contact);
							break;
						} else if (changeType == 2 || contact == null) {
							addContact(newData);
							break;
						}
						contact.setName(newData.name);
						break;
					}
				}
				super.updateFrames();
			}
		}
	}
	
	/**
	 * The contacts vector mixes both kinds, so the friends column is tried first and the bookmarks
	 * column only if that removal fails.
	 */
	private void removeContact(ContactItem contact) {
		if (contact != null) {
			contacts.removeElement(contact);
			if (!friendsModel.removeItem(contact)) {
				bookmarksModel.removeItem(contact);
			}
		}
	}
	
	/**
	 * Only an online/offline flip affects sorting; it dirties the friends or bookmarks column,
	 * depending on the item's kind, and also the rooms column.
	 */
	public final void onContactUpdated(ContactStatus status, boolean precise) {
		synchronized (Input.getLock()) {
			ContactItem contact = findContact(status.jid);
			if (contact != null) {
				boolean wasOnline = contact.online;

				contact.setStatus(status, precise);
				if (wasOnline != contact.online) {
					if (!contact.isBookmark()) {
						setFriendsDirty(true);
					} else {
						setBookmarksDirty(true);
					}
					setRoomsDirty(true);
				}
			}
			
			contact = findRoom(status.jid);
			if (contact != null) {
				contact.setStatus(status, precise);
			}
		}
	}
	
	/**
	 * Online room status changed. Updates selectability of this room in the contacts list.
	 */
	protected final void onRoomStatus(String roomJid, int value) {
		synchronized (Input.getLock()) {
			// Values 1 to 3 are handled the same way and all others are ignored. Each marks the
			// room closed in the messenger and syncs selection on both lists with canJoin();
			// without a known channel, selection is left unchanged.
			switch (value) {
				case 1:
				case 2:
				case 3: {
					getRoster().setRoomOpen(roomJid, false);
					
					ChatTarget room = ChatClient.findChannel(roomJid);
					
					ContactItem contact = findContact(roomJid);
					if (contact != null && room != null) {
						contact.setSelected(room.canJoin());
					}
					
					contact = findRoom(roomJid);
					if (contact != null && room != null) {
						contact.setSelected(room.canJoin());
					}
					break;
				}
			}
		}
	}
	
	public final void onBookmarksChanged(int changeType, BookmarkInfo[] items) {
		synchronized (Input.getLock()) {
			// The change codes differ from onContactsChanged: 1 is a batch add, 2 adds, 4 renames
			// and 3 removes, and codes 2 to 4 use only items[0].
			if (changeType == 1) {
				for (int i = 0; i < items.length; i++) {
					addBookmark(items[i]);
				}
			} else if (changeType == 2) {
				addBookmark(items[0]);
			} else if (changeType == 4) {
				ContactItem contact = findContact(items[0].jid);
				if (contact != null) {
					contact.setName(items[0].name);
				}
			} else if (changeType == 3) {
				BookmarkInfo info = items[0];
				if (info != null) {
					ContactItem contact = findContact(info.jid);
					contacts.removeElement(contact);
					bookmarksModel.removeItem(contact);
				}
			}
			super.updateFrames();
		}
	}
	
	/**
	 * A room item starts selected when its channel can be joined; frames are updated even when the
	 * jid is already listed.
	 */
	public final void addRoomEntry(ChatTarget channel) {
		ContactItem contact = findRoom(channel.jid);
		if (contact == null) {
			setRoomsDirty(true);
			contact = new ContactItem(this, channel);
			contact.setId(nextId++);
			rooms.addElement(contact);
			roomsModel.add(contact);
			if (channel.canJoin()) {
                contact.setSelected(true);
            }
			
		}
		super.updateFrames();
	}
	
	public final void removeRoomEntry(ChatTarget channel) {
		if (channel != null) {
			ContactItem contact = findRoom(channel.jid);
			rooms.removeElement(contact);
			roomsModel.removeItem(contact);
		}
		super.updateFrames();
	}
	
	public final void onRoomInfo(String roomJid, String subject, Integer occupants) 	{
		synchronized (Input.getLock()) {	
			WindowManager.createOptionPane("_roominfo", RoomsDialog.formatRoomInfo(roomJid, subject, occupants), null);
		}
	}

	protected final void onVisibilityChanged(boolean visible) {
		super.onVisibilityChanged(visible);
		// On showing, every known channel is marked not open in the messenger, and the rooms tab
		// is selected if any room item is selected.
		if (visible) {
			ObjectVector channels = ChatClient.getChannels();
			ChatTarget room;
			
			for (int i = 0; i < channels.size(); i++) {
				room = (ChatTarget) channels.elementAt(i);
				getRoster().setRoomOpen(room.jid, false);
			}
			if (!rooms.isEmpty()) {
		        ContactItem item;
		        for (int i = 0; i < rooms.size(); i++) {
		        	item = (ContactItem) rooms.elementAt(i);
		        	if (item.selected) {
		        		tabs.selectTab(tabs.indexOfPane(roomsView));
		        		break;
		        	}
		        }
	        }
		}
	}
	
	public final void layout() {
		// Sorting happens only here, so a burst of changes re-sorts each column once; clearing the
		// flag lets the next layout skip the sort.
		if (friendsDirty) {
			GraphicsUtil.sortChildren(friendsModel, sortOrder);
			setFriendsDirty(false);
		}
		if (bookmarksDirty) {
			GraphicsUtil.sortChildren(bookmarksModel, sortOrder);
			setBookmarksDirty(false);
		}
		if (roomsDirty) {
			GraphicsUtil.sortChildren(roomsModel, sortOrder);
			setRoomsDirty(false);
		}
		super.layout();
	}
	
	/**
	 * Setting true also requests a layout, so the pending sort actually runs.
	 */
	private void setFriendsDirty(boolean dirty) {
		friendsDirty = dirty;
		if (dirty) {
			requestLayout();
		}
	}
	
	private void setBookmarksDirty(boolean dirty) {
		bookmarksDirty = dirty;
		if (dirty) {
			requestLayout();
		}
	}
	
	private void setRoomsDirty(boolean dirty) {
		roomsDirty = dirty;
		if (dirty) {
			requestLayout();
		}
	}
}
