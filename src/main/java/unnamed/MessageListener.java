package unnamed;

/**
 * Receives registration-service messages that are not the reply of a ResponseCallback request.
 */
public interface MessageListener {
  /**
   * Called once for each message that arrives unasked.
   */
  void onMessage(StatusInfo message);
}
