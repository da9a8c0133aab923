package unnamed;

/**
 * Receives the payment systems reply of the payment service (8).
 */
public interface PaymentSystemsListener extends ServiceListener {
    /**
     * Receives the payment systems sent back for the payment systems request (type 3).
     */
    public void onPaymentSystems(StatusInfo response, PaymentSystem[] systems);
}
