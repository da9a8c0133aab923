package unnamed;

/**
 * A payment service listener that receives the carrier list reply.
 */
public interface CarrierListListener extends ServiceListener {
    /**
     * Receives the carriers sent back for the carrier list request (type 1).
     */
    public void onCarriers(Carrier[] carriers);
}
