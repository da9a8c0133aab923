package unnamed;

/**
 * Full-size chat of the current table's room (220), with input.
 */
public final class TableChatScreen extends TitledWindow {

	private final ChatScreen screen;

	public TableChatScreen() {
		screen = new ChatScreen(ChatClient.getRoomFor(TableManager.getCurrentTable()), true);
		MenuFactory.getToolbar(-11);
		// 220 is the room, as in the class comment.
		addLabeledItem(screen, "_sendmsg", 220, -11, true);
		// The chat fills the window (the messages take what the input leaves), without the focus
		// highlight of a frame.
		screen.setHeight(getHeight() - getPaddingHeight());
		screen.setDecorated(false);
	}

	protected final void onSelect(int key) {
	}

	public final void onItemEvent(int eventType, Component source, Component item) {
		if (eventType == 8) {
			// The right key closes the window; the left key starts typing.
			setState(0);
		} else if (eventType == 7) {
			screen.startInput();
		}
	}

	protected final void onClosed() {
		// The chat screen is disposed with the window and never reused.
		screen.dispose();
	}
}
