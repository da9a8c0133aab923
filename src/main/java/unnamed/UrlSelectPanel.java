/*
 * Shows copies of the given LinkItems as a focusable vertical list and opens the focused link on
 * select. Each copy's id is its index in items, which maps the focused id back to a link.
 */
package unnamed;

import java.util.Vector;

public final class UrlSelectPanel extends TitledWindow {
	
	private Vector items = new Vector();
	
	public UrlSelectPanel(Vector results) {
		Container board = MenuFactory.createVerticalList();
		LinkItem url;
		Cell cell;

		for (int i = 0; i < results.size(); i++) {
			url = new LinkItem((LinkItem) results.elementAt(i));
			url.setWidth(100);
			url.setId(i);
			url.setAlign(6);
			
			url.underlined = false;
			
			items.addElement(url);
			
			cell = new Cell(url);
			cell.setFocusable(true);
			cell.setMargins(10, 1, 5, 1);
			cell.drawBorder = false;
			board.add(cell);
		}
		
		MenuFactory.getToolbar(-11);
		addLabeledItem(board, "_selecturlscrcaption", 20, -11, true);
	}
	
	protected final void onSelect(int key) {
		int id = getFocusedId();
		// A negative or out-of-range id gives no selection, so nothing opens.
		LinkItem selection = (id >= 0 && id < items.size() ? (LinkItem) items.elementAt(id) : null);
		if (selection != null) {
			selection.open();
		}
	}
	
	public final void onItemEvent(int eventType, Component source, Component item) {
		switch (eventType) {
			case 7: {
				// Event type 7 selects the focused item and event type 8 resets the state to 0.
				selectItem(getFocusedId());
				break;
			}
			case 8: {
				setState(0);
			}
		}
	}

}
