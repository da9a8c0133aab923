package unnamed;

public interface ic extends ServiceListener {
    /**
     * Receives a group reply together with its entries.
     */
    public void onArray(StatusInfo roomMessage, GroupEntry[] roomReceivers);
}
