package unnamed;

/**
 * Receives failure, success and loss-with-retry events of a server connection.
 */
public interface ConnectionCallback {
  /** The connection of this type could not be made or broke before it worked. */
  void onError(int connectionType);

  /** The connection is up and the server listed its services. */
  void onConnected();

  /** A working connection was lost and an automatic retry is scheduled. */
  void onRetry();
}
