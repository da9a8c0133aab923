package unnamed;

public interface hx extends ServiceListener {
    /**
     * Receives records; hasMore has already been defaulted to false when absent.
     */
    public void onRecords(StatusInfo response, PaymentItem[] items, Carrier carrier, boolean hasMore);
}
