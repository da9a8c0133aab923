package unnamed;

/**
 * A service client kept by ServerConnection.add: open() first, then init(); close() on exit.
 */
public interface Service {
  void init();

  void open();

  void close();
}
