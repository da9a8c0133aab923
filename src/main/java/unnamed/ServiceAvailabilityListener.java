package unnamed;

/**
 * Told the server's service list after each connect, and about automatic reconnects.
 */
public interface ServiceAvailabilityListener {
  /**
   * ids lists the services the server offers after this connect.
   */
  void checkAvailableServices(int[] ids);

  /**
   * attempt counts the automatic reconnects.
   */
  void onRetryScheduled(int attempt);

  void onRetryCancelled(int attempt);
}
