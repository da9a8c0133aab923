package unnamed;

/**
 * Gets the failure and sent callbacks too; only one subscribe of this type waits at a time.
 */
public interface SubscriptionListener extends ServiceListener {
    /**
     * Receives the single reply to the subscribe request (type 13).
     */
    public void onMessage(StatusInfo response);
}
