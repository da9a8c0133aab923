package unnamed;

import java.util.Vector;

/**
 * A conversation: a private chat with a contact, or a room (Room). Holds the messages, the
 * listeners that show them and the unsent draft.
 */
public class ChatTarget {
	/** Bare jid of the contact or the room. */
	String jid;
	/** Label shown for the conversation; blank shows the default name of the jid. */
	String title;
	/** Text typed but not sent, kept while no screen shows the conversation. */
	String pendingInput;
	/** RoomMessages, oldest first. */
	Vector messages = new Vector();
	/** ChatEventListeners. */
	Vector listeners = new Vector();
	/** The chat connection is up for this conversation. */
	boolean onLine = false;
	/** Messages arrived that no screen has shown yet. */
	boolean unread = false;

	private boolean joined = false;

	public ChatTarget(String jid) {
		this.jid = jid;
		// The title starts as the local part of the jid.
		this.title = ChatClient.getLocalPart(jid);
	}

	public boolean isRoom() {
		return false;
	}

	public final void addListener(ChatEventListener listener) {
		// A listener added twice is kept once, so it hears each message once.
		if (!listeners.contains(listener)) {
			listeners.addElement(listener);
		}
	}

	public final void removeListener(ChatEventListener listener) {
		listeners.removeElement(listener);
	}

	/**
	 * Called while a focused screen shows the conversation: its messages are read.
	 */
	public final void refreshState() {
		unread = false;
	}

	public boolean canJoin() {
		return joined;
	}

	public boolean isActive() {
		return joined;
	}

	/**
	 * @return true if the joined flag changed
	 */
	protected boolean setJoined(boolean join) {
		// Compared before the assignment; the return value reports whether the flag actually
		// changed.
		boolean changed = joined != join;
		joined = join;
		return changed;
	}

	/**
	 * Appends a message and tells the listeners.
	 */
	final void addMessage(RoomMessage message) {
		messages.addElement(message);
		// a line that a screen shows, or that the user wrote, is read
		String sender = message.getSender();
		// A null sender counts as another user, and the nick check ignores case. Only a
		// conversation with no listener attached is ever marked unread.
		if (listeners.isEmpty() && (sender == null || !sender.equalsIgnoreCase(UserSession.getNick()))) {
			unread = true;
		}
		for (int i = 0; i < listeners.size(); i++) {
			((ChatEventListener) listeners.elementAt(i)).onRoomMessage(this, message);
		}
	}
}
