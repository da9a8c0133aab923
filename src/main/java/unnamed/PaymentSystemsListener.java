package unnamed;

public interface PaymentSystemsListener extends ServiceListener {
    /**
     * Receives the payment systems sent back for the pair request.
     */
    public void onPairs(StatusInfo response, PaymentSystem[] systems);
}
