package unnamed;

public interface TransferFeeListener extends ServiceListener {
    /**
     * Receives the reply to the integer request; the value may be null.
     */
    public void onIntValue(StatusInfo response, Integer value);
}
