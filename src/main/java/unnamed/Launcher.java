package unnamed;

/**
 * Starts the online session: connects if needed; the server's service list then runs the update
 * check and the login (RegistrationService.register).
 */
final class Launcher implements ConnectionCallback {

  public static void start() {
    if (ServerConnection.isConnected()) {
      RegistrationService.register();
      return;
    }
    WindowManager.showWaitPanel(AppConfig.sendingKey, null);
    ServerConnection.connect(new Launcher());
  }

  public final void onConnected() {
    WindowManager.closeWaitPanel();
  }

  public final void onError(int connectionType) {
    WindowManager.closeWaitPanel();
    WindowManager.createOptionPane("_err", "_checkconnot", null);
  }

  /** A lost session is being connected again: the sending panel shows until it is back. */
  public final void onRetry() {
    WindowManager.showWaitPanel(AppConfig.sendingKey, null);
  }
}
