package unnamed;

/**
 * Told by a side panel when it is opened or closed and when it is tapped.
 */
public interface MenuCallback {
  /**
   * open is true when the panel opens and false when it closes.
   */
  void setMenuOpen(boolean open);

  /**
   * Called when the panel is tapped.
   */
  void openSubWindow();
}
