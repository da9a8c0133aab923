package unnamed;

/**
 * The softkey layer of a game table window: its softkeys send events 7 and 8 to the table
 * window (which opens the table popup and the local menu), and the window's hint sits in the
 * middle of the bar.
 */
public class TableSoftkeys extends SoftkeyScreen {
  public TableSoftkeys(Screen owner) {
    super(360, 640);
    // These are key texts; the owner gets the softkey events.
    setKeys("_menu", "_localmenu");
    setEventListener(owner);
  }
}
