package unnamed;

/**
 * A blink timer for an icon: while active, and for timeout ms after startTime, the icon is
 * shown and hidden in turn.
 */
public class BlinkCursor {
  /** the length of one on or off phase, ms. */
  private static final int PERIOD = 300;
  /** how long the blinking lasts, ms. */
  public int timeout;
  /** when the blinking started, System.currentTimeMillis(). */
  public long startTime;
  private boolean active;

  public void setActive(boolean active) {
    this.active = active;
  }

  /** true while the icon is in a visible phase; ends the blinking after the timeout. */
  boolean isShown(long now) {
    // The timeout is checked first, so once timeout ms have passed the icon stays shown.
    if (active && now - startTime >= timeout) {
      active = false;
    }
    // Odd phases are shown: with PERIOD 300, 0 to 299 ms hidden, 300 to 599 shown, 600 hidden
    // again.
    return !active || ((now - startTime) / PERIOD) % 2 == 1;
  }

  boolean isActive() {
    return active;
  }
}
