/*
 * Builds a window holding a nick field and a search button in one vertical list, and opens a
 * UserInfoScreen for the typed nick when an item event of type 7 or 1 arrives. Event 8 closes the
 * window with state 0. The nick is taken from the field's committed input and trimmed, so a nick
 * made only of spaces opens nothing.
 */
package unnamed;

/**
 * Player search (116): the typed nick's profile is opened.
 */
public final class UserSearchScreen extends TitledWindow {

	private final EditField nickField;

	public UserSearchScreen() {
		StaticText label = new StaticText("_nick");
		nickField = new EditField();
		nickField.label = label;
		nickField.setAlign(3);
		ButtonWidget searchButton = MenuFactory.createClickableButton("_srchplr", -1, -1);
		searchButton.setAlign(3);
		MenuFactory.getToolbar(-11);
		Container box = MenuFactory.createVerticalList();
		box.add(label);
		box.add(new Cell(nickField));
		box.add(searchButton);
		addLabeledItem(box, "_srchplr", 116, -11, true);
	}

	protected final void onSelect(int key) {
	}

	public final void onItemEvent(int eventType, Component source, Component item) {
		if (eventType == 7 || eventType == 1) {
			// Commits the pending input first so that getValue returns what was typed last.
			nickField.input.commit();
			String nick = nickField.input.getValue().trim();
			// An empty nick searches nothing.
			if (nick.length() > 0) {
				UserInfoScreen info = new UserInfoScreen(nick, 360, 597);
				WindowManager.registerWindow(info, this);
				WindowManager.showWindow(info, true, WindowManager.defaultTransition, true);
			}
		} else if (eventType == 8) {
			setState(0);
		}
	}
}
