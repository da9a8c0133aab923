package unnamed;

/**
 * Replies of the payment service (8), called by PaymentProtocol on the network thread.
 */
public interface PaymentCallback {
  void deliverList(Carrier[] carriers);

  void deliverMessage(StatusInfo response);

  void deliverFieldUpdate(StatusInfo response, String message1, String message2);

  void deliverIntValue(StatusInfo response, Integer value);

  void deliverPlain(StatusInfo response);

  void deliverRecords(StatusInfo response, PaymentItem[] items, Carrier carrier, Boolean hasMore);

  void deliverPairs(StatusInfo response, PaymentSystem[] systems);
}
