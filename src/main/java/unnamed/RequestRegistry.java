package unnamed;

import java.util.Hashtable;

/**
 * The outstanding payment/group requests: listener interface (Class) to its listener.
 */
public final class RequestRegistry {
  /**
   * Keyed by the listener interface's Class: one listener per interface, a new put replaces the
   * old.
   */
  public final Hashtable listeners = new Hashtable();
}
