package unnamed;

public interface hv extends ServiceListener {
    /**
     * Receives the reply to the integer request; the value may be null.
     */
    public void onIntValue(ServerResponse response, Integer value);
}
