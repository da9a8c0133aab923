package unnamed;

/**
 * Replies of the payment service (8), called by PaymentProtocol on the network thread.
 */
public interface PaymentCallback {
  /**
   * Reply 2 carries no StatusInfo, so none is passed.
   */
  void deliverCarriers(Carrier[] carriers);

  void deliverMessage(StatusInfo response);

  /**
   * Either string is null when its field was absent.
   */
  void deliverPurchase(StatusInfo response, String smsNumber, String smsText);

  void deliverTransferFee(StatusInfo response, Integer fee);

  void deliverTransfer(StatusInfo response);

  /**
   * carrierSelectable is null when field 4 was absent.
   */
  void deliverPaymentItems(StatusInfo response, PaymentItem[] items, Carrier carrier, Boolean carrierSelectable);

  void deliverPaymentSystems(StatusInfo response, PaymentSystem[] systems);
}
