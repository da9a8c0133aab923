package unnamed;

/**
 * Base of the payment and group listeners: one outstanding request per listener interface.
 */
public interface ServiceListener {
  /** The request for listener type listenerType failed or was dropped. */
  void onRequestFailed(Class listenerType);

  /** The request went out. */
  void onRequestSent();
}
