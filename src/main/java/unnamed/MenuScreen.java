package unnamed;

/**
 * A menu window: rows built by the window factory, each row's id is its command. Choosing a row
 * (fire, a tap or the left softkey) passes the command to the factory; back closes the menu, or
 * ends the program when it is the main menu (id 0). An optional header sits above the menu.
 */
public class MenuScreen extends TitledWindow implements PropertyListener {
  private final MenuFactory nav;
  /** the number of header rows above the menu. */
  public int headerRows;
  /** the header is the money bar, which is shown only while the user is logged in. */
  public boolean showMoneyBar;
  private Component header;

  public MenuScreen(MenuFactory nav) {
    this.nav = nav;
  }

  /** shows menu under header, in a scroll area of its own. */
  public void setContentWithHeader(Container menu, int id, int toolbarId, Component header, String title) {
    this.header = header;
    // The header always sits in table row 0 and the menu in row headerRows (1).
    headerRows = 1;
    // The listener is added only if showMoneyBar was set before this call. Setting it later does
    // not subscribe the screen.
    if (showMoneyBar) {
      UserSession.addListener(this);
    }
    ScrollArea scroll = new ScrollArea(menu, 0, 0);
    scroll.setExpand(true);
    TableView table = new TableView(new int[] {-200}, new int[] {-201, -200});
    table.setExpand(true);
    table.setCell(header, 0, 0);
    table.setCell(scroll, 0, headerRows);
    table.keyNavigation = false;
    addLabeledItem(table, title, id, toolbarId, true);
  }

  protected void onVisibilityChanged(boolean first) {
    if (showMoneyBar && header != null) {
      header.setVisible(UserSession.isAuthenticated());
    }
    super.onVisibilityChanged(first);
  }

  /** a login or a lost link while the menu is shown (an automatic retry) shows or hides the money bar. */
  public void onPropertyChanged(String name, Object value) {
    if (showMoneyBar && header != null && "authenticated".equals(name)) {
      // This runs under the input lock because the change can arrive while input is being handled.
      synchronized (Input.getLock()) {
        header.setVisible(Boolean.TRUE.equals(value));
        repaint();
      }
    }
  }

  protected void onClosed() {
    UserSession.removeListener(this);
  }

  protected void onSelect(int id) {
    nav.handleAction(id);
  }

  public void onItemEvent(int event, Component source, Component item) {
    // Event 1 is a tap on a row, and the row id is the command. Event 7 acts on the focused row,
    // where -1 means nothing is focused. Event 8 is back.
    if (event == 1 && item != null && item != this) {
      nav.handleAction(item.getId());
    } else if (event == 7) {
      int id = getFocusedId();
      if (id != -1) {
        nav.handleAction(id);
      }
    } else if (event == 8) {
      // For the main menu, back tears down the app context first and then tells the MIDlet it is
      // destroyed.
      if (getId() == 0) {
        AppContext.destroy();
        AppContext.getMidlet().notifyDestroyed();
      } else {
        setState(0);
      }
    }
  }
}
