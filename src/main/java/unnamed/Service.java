package unnamed;

/**
 * A service client started by ServerConnection.add: open() first, then init().
 */
public interface Service {
  /**
   * Runs after open(), so it may rely on what open() set up.
   */
  void init();

  void open();

  void close();
}
