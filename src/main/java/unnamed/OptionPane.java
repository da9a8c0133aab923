package unnamed;

/**
 * The option pane: a message with optional buttons (WindowManager.createOptionPane). A button
 * closes the pane with its id as the state; the left and right softkeys close it with
 * leftKeyCode and rightKeyCode (state 0 when a code is -1). A pane with an auto-close delay
 * closes itself with state 0 after that many ms; input is ignored for the first timeout ms.
 */
public class OptionPane extends TitledWindow {
  /** 1 puts the buttons in a column, anything else in a row. */
  public int anchorPosition;
  public StaticText messageText;
  /** false shows the buttons disabled. */
  public boolean buttonsEnabled = true;
  public int leftKeyCode = -1;
  public int rightKeyCode = -1;
  /** the auto-close delay in ms; -1 for none. */
  public int autoCloseDelay = -1;
  /** ms after showing during which input is ignored (so a key still held does not answer). */
  public long timeout;
  private long shownAt;

  public OptionPane() {
    super("");
  }

  protected void onVisibilityChanged(boolean first) {
    super.onVisibilityChanged(first);
    if (first) {
      // shownAt stays 0 until the pane first becomes visible, so neither the auto-close nor the
      // input delay runs before then.
      shownAt = System.currentTimeMillis();
    }
  }

  protected void tick(int dt) {
    super.tick(dt);
    if (autoCloseDelay > 0 && shownAt > 0 && System.currentTimeMillis() - shownAt >= autoCloseDelay) {
      // Cleared first so the pane closes only once, even if tick keeps running.
      autoCloseDelay = -1;
      setState(0);
    }
  }

  protected void onSelect(int id) {
  }

  public void onItemEvent(int event, Component source, Component item) {
    // Example: a timeout of 500 drops every event until 500 ms after the pane was first shown.
    if (shownAt > 0 && System.currentTimeMillis() - shownAt < timeout) {
      return;
    }
    if (event == 1 && item != null) {
      setState(item.getId());
    } else if (event == 7) {
      // -1 means no code was set, so the softkey closes the pane with state 0.
      setState(leftKeyCode != -1 ? leftKeyCode : 0);
    } else if (event == 8) {
      setState(rightKeyCode != -1 ? rightKeyCode : 0);
    }
  }
}
