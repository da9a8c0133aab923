package unnamed;

/**
 * Runs an online action that needs a login: it keeps the action and starts the login (at once
 * with stored credentials, else through the login window, or the agreement window on the first
 * run); the action runs when the session is authenticated.
 */
final class ActionDispatcher implements PropertyListener {
  /**
   * One dispatcher serves all calls; it is registered as a session listener only on the first
   * dispatch.
   */
  private static ActionDispatcher instance;
  private Runnable pending;

  static void dispatch(PendingScreenAction action) {
    if (instance == null) {
      instance = new ActionDispatcher();
      UserSession.addListener(instance);
    }
    // A newer action replaces one still waiting, so only the last requested action runs after
    // login.
    instance.pending = action;
    if (Credentials.getPassword().length() > 0) {
      Launcher.start();
    } else {
      int window = Credentials.isRegistered() ? 11 : 10;
      WindowManager.showWindow(WindowManager.getOrCreateWindow(window), true, WindowManager.defaultTransition, true);
    }
  }

  public void onPropertyChanged(String name, Object value) {
    if ("authenticated".equals(name) && Boolean.TRUE.equals(value) && pending != null) {
      Runnable action = pending;
      // Cleared before running, so a later authenticated event does not repeat it, and an action
      // dispatched from inside it is kept.
      pending = null;
      action.run();
    }
  }
}
