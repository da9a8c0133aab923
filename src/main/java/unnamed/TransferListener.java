package unnamed;

public interface TransferListener extends ServiceListener {
    /**
     * Receives a reply that carries only the response status.
     */
    public void onPlain(StatusInfo response);
}
