package unnamed;

/**
 * Receives the payment items reply; onPaymentItems describes how absent values arrive.
 */
public interface PaymentItemsListener extends ServiceListener {
    /**
     * Receives the items of the payment items request (type 5) and the carrier suggested by the
     * server (may be null); carrierSelectable tells whether the user may pick a carrier and has
     * already been defaulted to false when absent.
     */
    public void onPaymentItems(StatusInfo response, PaymentItem[] items, Carrier carrier, boolean carrierSelectable);
}
