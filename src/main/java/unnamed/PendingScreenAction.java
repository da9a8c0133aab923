package unnamed;

/**
 * Shows a window later: a screen the user asked for before logging in.
 */
final class PendingScreenAction implements Runnable {
  private final int screenId;

  PendingScreenAction(int screenId) {
    this.screenId = screenId;
  }

  public void run() {
    // Holds the input lock so that showing the window does not interleave with input handling done
    // under the same lock.
    synchronized (Input.getLock()) {
      WindowManager.showWindow(WindowManager.getOrCreateWindow(screenId), true, WindowManager.defaultTransition, true);
    }
  }
}
