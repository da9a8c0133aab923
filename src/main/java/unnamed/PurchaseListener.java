package unnamed;

/**
 * Receives the purchase service's replies with the payment SMS details.
 */
public interface PurchaseListener extends ServiceListener {
    /**
     * Receives the reply to the purchase request (type 7) with the number to send the payment SMS
     * to and the SMS text.
     */
    public void onPurchase(StatusInfo response, String smsNumber, String smsText);
}
