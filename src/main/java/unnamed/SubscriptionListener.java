package unnamed;

public interface SubscriptionListener extends ServiceListener {
    /**
     * Receives the single reply to the subscribe request.
     */
    public void onMessage(StatusInfo response);
}
