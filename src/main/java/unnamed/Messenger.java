package unnamed;

import java.util.Vector;

/**
 * Chat window (211): shows one open conversation at a time in a ChatScreen with input; its menu
 * switches between the open conversations and offers smileys and links. Closed with Back, it stays with
 * its conversation, so the conversation shows again, with what came meanwhile, when the window is
 * reopened; closed for good, it leaves the room, which keeps the unsent text.
 */
public final class Messenger extends TitledWindow implements ActionHandler {

	/** Item event the message editor sends when its native "send" command is chosen. */
	public static final int sendAction = 13;

	/**
	 * A null parent means the window does not belong to the contact list and is disposed when it
	 * closes.
	 */
	private final ContactListPanel parent;
	private final ChatScreen screen;
	private ChatTarget current;

	public Messenger(ContactListPanel parent) {
		this.parent = parent;
		screen = new ChatScreen(null, true);
		// no conversation yet: nothing to send to
		screen.hideInput();
		MenuFactory.getToolbar(-18);
		addLabeledItem(screen, "_communictn", 211, -18, true);
		// The chat fills the window (the messages take what the input leaves), without the focus
		// highlight of a frame.
		screen.setHeight(getHeight() - getPaddingHeight());
		screen.setDecorated(false);
	}

	protected final void onSelect(int key) {
	}

	/**
	 * Opens the conversation with jid in the chat window and shows it.
	 */
	public static void openPrivateChat(String jid) {
		// This assumes the factory builds a Messenger for id 211.
		Messenger messenger = (Messenger) WindowManager.getOrCreateWindow(211);
		messenger.setRoomOpen(jid, true);
		WindowManager.showWindow(messenger, true, WindowManager.defaultTransition, true);
	}

	/**
	 * Makes the conversation of jid the one shown (open) or marks it as not viewed. A contact
	 * without a conversation gets a private one.
	 */
	public final void setRoomOpen(String jid, boolean open) {
		ChatTarget target = ChatClient.findChannel(jid);
		if (target == null) {
			// Marking a conversation that does not exist as not viewed does nothing; no chat is
			// created.
			if (!open) {
				return;
			}
			target = ChatClient.openChat(jid);
		}
		target.setJoined(open);
		if (open) {
			if (current != null && current != target) {
				// The screen releases the previous conversation only when another one is opened.
				// Reopening the same conversation keeps its state.
				screen.dispose();
			}
			current = target;
			screen.setRoom(target);
			if (!target.isRoom()) {
				// a room shows its input while it is online (ChatScreen.setRoom), a private chat always
				screen.showInput();
			}
			title = target.title;
			updateTitleLabel();
			if (parent != null) {
				ContactItem item = parent.findRoom(jid);
				if (item != null) {
					item.setSelected(true);
				}
			}
		}
	}

	public final void onItemEvent(int eventType, Component source, Component item) {
		switch (eventType) {
			case 7: {
				PopupMenu menu = new PopupMenu(this, current);
				// A menu with no rows is not shown.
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
			case 2: {
				// The link entry window closed: its link, if any, is sent.
				if (item instanceof UrlEntryScreen) {
					screen.appendLink(((UrlEntryScreen) item).buildLink());
				}
				break;
			}
		}
	}

	/**
	 * The other open conversations (unread ones marked with "*"), then smileys and link entry
	 * while typing is possible, and the links of the conversation.
	 */
	public final Vector getMenuItems(int state, Object contextData) {
		Vector cmds = new Vector();
		ObjectVector channels = ChatClient.getChannels();
		for (int i = 0; i < channels.size(); i++) {
			ChatTarget channel = (ChatTarget) channels.elementAt(i);
			if (channel != current) {
				// An unread conversation is listed with a leading "*". onCommand accepts both
				// forms of the caption.
				cmds.addElement((channel.unread ? "*" : "") + channel.title);
			}
		}
		// Smileys and link entry are offered only while the input is shown.
		if (screen.isInputActive()) {
			cmds.addElement("_picksmile");
			cmds.addElement("_enterurlscreencaption");
		}
		if (!screen.getLinkItems().isEmpty()) {
			cmds.addElement("_selecturlscrcaption");
		}
		return PopupMenu.toMenuItems(cmds);
	}

	public final void onCommand(String command, Object data) {
		if (command.equals("_picksmile")) {
			SmileyPicker menu = new SmileyPicker();
			WindowManager.registerWindow(menu, screen);
			WindowManager.showWindow(menu, false, WindowManager.defaultTransition, true);
		} else if (command.equals("_enterurlscreencaption")) {
			UrlEntryScreen entry = new UrlEntryScreen();
			// The entry reports to this window, and its event 2 appends the link to the chat.
			WindowManager.registerWindow(entry, this);
			WindowManager.showWindow(entry, true, WindowManager.defaultTransition, true);
		} else if (command.equals("_selecturlscrcaption")) {
			UrlSelectPanel links = new UrlSelectPanel(screen.getLinkItems());
			WindowManager.registerWindow(links, this);
			WindowManager.showWindow(links, true, WindowManager.defaultTransition, true);
		} else {
			ObjectVector channels = ChatClient.getChannels();
			for (int i = 0; i < channels.size(); i++) {
				ChatTarget channel = (ChatTarget) channels.elementAt(i);
				// The caption matches with or without the unread mark. The first conversation with
				// that title is the one opened.
				if (command.equals(channel.title) || command.equals("*" + channel.title)) {
					setRoomOpen(channel.jid, true);
					break;
				}
			}
		}
	}

	public final int getPageCount() {
		// The chat window always has exactly one page.
		return 1;
	}

	/** The window is closed for good: its screen leaves the room, which keeps the unsent text. */
	final void dispose() {
		screen.dispose();
	}

	protected final void onClosed() {
		// The contact list's chat window is kept for reuse (the list disposes it); any other is disposed.
		if (parent == null) {
			dispose();
		}
	}
}
