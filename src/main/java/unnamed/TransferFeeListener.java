package unnamed;

/**
 * Callback for the transfer fee reply; the fee argument may be null.
 */
public interface TransferFeeListener extends ServiceListener {
    /**
     * Receives the reply to the transfer fee request (type 11); the fee may be null.
     */
    public void onTransferFee(StatusInfo response, Integer fee);
}
