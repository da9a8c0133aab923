package unnamed;

import java.util.Enumeration;

/**
 * Base of the payment (8) and group (9) clients: builds the protocol, routes the service to it
 * and keeps one outstanding request per listener interface in a registry shared by all handlers.
 */
public abstract class ServiceHandler {
  /**
   * Static, so every handler shares it: two services cannot wait on the same listener interface at
   * once.
   */
  private static final RequestRegistry registry = new RequestRegistry();

  private final int serviceId;
  protected Protocol protocol;

  protected ServiceHandler(int serviceId) {
    this.serviceId = serviceId;
    // Runs inside the base constructor, before subclass fields are set, so createProtocol must not
    // rely on them.
    protocol = createProtocol();
    ServerConnection.registerService(serviceId, protocol);
  }

  protected abstract Protocol createProtocol();

  public static RequestRegistry getRegistry() {
    return registry;
  }

  /**
   * Keeps l as the listener of listenerType and tells it the request goes out (true). Without a
   * connection offering the service, l is told the request failed (false).
   */
  public final boolean registerListener(Class listenerType, ServiceListener l) {
    if (!ServerConnection.isServiceAvailable(serviceId)) {
      l.onRequestFailed(listenerType);
      return false;
    }
    // Replaces any listener already waiting for this type, and the replaced one is not told.
    registry.listeners.put(listenerType, l);
    l.onRequestSent();
    return true;
  }

  /** Returns and forgets the listener waiting for this reply (null if none). */
  public final ServiceListener getListener(Class listenerType) {
    // remove rather than get, so a reply reaches its listener only once.
    return (ServiceListener) registry.listeners.remove(listenerType);
  }

  /** The connection closed: every waiting listener is told its request failed. */
  static void dropPending() {
    for (Enumeration e = registry.listeners.keys(); e.hasMoreElements();) {
      Class type = (Class) e.nextElement();
      // Removed as it is told, so no listener hears of the failure twice.
      ServiceListener l = (ServiceListener) registry.listeners.remove(type);
      if (l != null) {
        l.onRequestFailed(type);
      }
    }
  }
}
