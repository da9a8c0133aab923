package unnamed;

public interface hw extends ServiceListener {
    /**
     * Receives a reply that carries only the response status.
     */
    public void onPlain(StatusInfo response);
}
