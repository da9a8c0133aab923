package unnamed;

public interface PurchaseListener extends ServiceListener {
    /**
     * Receives the reply to the field update request with two extra messages.
     */
    public void onFieldUpdate(StatusInfo response, String message1, String message2);
}
