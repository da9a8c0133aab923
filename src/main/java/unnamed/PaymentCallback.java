package unnamed;

/**
 * Replies of the payment service (8), called by PaymentProtocol on the network thread.
 */
public interface PaymentCallback {
  void deliverList(Carrier[] carriers);

  void deliverMessage(ServerResponse response);

  void deliverFieldUpdate(ServerResponse response, String message1, String message2);

  void deliverIntValue(ServerResponse response, Integer value);

  void deliverPlain(ServerResponse response);

  void deliverRecords(ServerResponse response, PaymentItem[] items, Carrier carrier, Boolean hasMore);

  void deliverPairs(ServerResponse response, PaymentSystem[] systems);
}
