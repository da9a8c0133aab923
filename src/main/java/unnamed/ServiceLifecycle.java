package unnamed;

/**
 * A service kept by ServerConnection.add: started once, reset before every new connection,
 * stopped on exit.
 */
public interface ServiceLifecycle {
  void start();

  void stop();

  /**
   * Runs before every new connection; per-connection state belongs here.
   */
  void reset();
}
