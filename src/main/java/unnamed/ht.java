package unnamed;

public interface ht extends ServiceListener {
    /**
     * Receives the single reply to the subscribe request.
     */
    public void onMessage(StatusInfo response);
}
