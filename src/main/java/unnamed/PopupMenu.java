package unnamed;

import java.util.Vector;

/**
 * A popup menu. Its rows come from an action handler: one page of rows for each of the
 * handler's view types (0 .. getPageCount() - 1). Choosing a row passes its key and the context
 * to the handler, and closes the menu (state 1) unless the row says otherwise. Back closes it
 * with state 0.
 */
public class PopupMenu extends TitledWindow {
  private ActionHandler handler;
  private Object context;
  private final Vector items = new Vector();

  public PopupMenu() {
    super(300, 480, "");
  }

  public PopupMenu(ActionHandler handler, Object context) {
    this();
    // context is set before setHandler, which passes it to every page.
    this.context = context;
    setHandler(getId(), handler);
  }

  /** the handler that gives the rows of this menu (id is the menu's id); builds the rows. */
  public void setHandler(int id, ActionHandler handler) {
    this.handler = handler;
    items.removeAllElements();
    // The rows of all pages go into one list, page by page.
    for (int page = 0; page < handler.getPageCount(); page++) {
      Vector rows = handler.getMenuItems(page, context);
      // A page that returns null adds no rows.
      for (int i = 0; rows != null && i < rows.size(); i++) {
        items.addElement(rows.elementAt(i));
      }
    }
    ColumnContainer list = MenuFactory.createVerticalList();
    for (int i = 0; i < items.size(); i++) {
      MenuItem item = (MenuItem) items.elementAt(i);
      // The id is the row's position in items, which onSelect uses as its index.
      item.setId(i);
      list.add(item);
    }
    MenuFactory.getToolbar(-11);
    addLabeledItem(list, title, id, -11, true);
    relayout();
  }

  public int getItemCount() {
    return items.size();
  }

  /** MenuItems with the default font for the given command keys. */
  public static Vector toMenuItems(Vector keys) {
    Vector v = new Vector();
    for (int i = 0; i < keys.size(); i++) {
      v.addElement(new MenuItem((String) keys.elementAt(i), TextStyle.getDefault()));
    }
    return v;
  }

  protected void onSelect(int index) {
    if (index < 0 || index >= items.size()) {
      return;
    }
    MenuItem item = (MenuItem) items.elementAt(index);
    // Closed before the command runs: a window the command opens must not be taken for this one.
    if (item.closeOnSelect) {
      setState(1);
    }
    // The command runs whether or not the menu closed.
    handler.onCommand(item.key, context);
  }

  public void onItemEvent(int event, Component source, Component item) {
    if (event == 7) {
      onSelect(getFocusedId());
    } else if (event == 8) {
      setState(0);
    }
  }
}
