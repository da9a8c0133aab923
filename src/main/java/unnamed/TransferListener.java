package unnamed;

/**
 * Callback for the transfer reply; only the status is passed.
 */
public interface TransferListener extends ServiceListener {
    /**
     * Receives the reply to the transfer request (type 9), which carries only the response status.
     */
    public void onTransfer(StatusInfo response);
}
