package unnamed;

public interface PaymentItemsListener extends ServiceListener {
    /**
     * Receives records; hasMore has already been defaulted to false when absent.
     */
    public void onRecords(StatusInfo response, PaymentItem[] items, Carrier carrier, boolean hasMore);
}
