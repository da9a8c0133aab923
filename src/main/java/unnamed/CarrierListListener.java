package unnamed;

public interface CarrierListListener extends ServiceListener {
    /**
     * Receives the carrier list sent back for request type 1.
     */
    public void onList(Carrier[] carriers);
}
