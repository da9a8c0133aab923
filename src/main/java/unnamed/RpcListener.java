/*
 * Callback interface for results arriving from the server, one method per kind of event. Most
 * methods take a StatusInfo first; the two onGroupsReceived variants take it second, and
 * onGameUpdate takes none. The other arguments are decoded message objects such as TableInfo,
 * DataRecord, ServiceOption and ServiceGroup arrays, or boxed numbers and flags that, as object
 * types, may be null.
 */
package unnamed;

public interface RpcListener
{
    public void onStatusClosed(StatusInfo statusinfo);
    public void onStatusFailed(StatusInfo statusinfo);
    public void onTablesListed(StatusInfo statusinfo, TableInfo tableinfo[], Integer integer);
    /**
     * The widest callback: besides two plain ints it carries a table, a record, an array of
     * PlayerResult, an option, a raw byte array and a ServiceEntry, with boxed values for the
     * rest.
     */
    public void onGameUpdate(int i, Integer int1, String s, Integer int2, Long long1, TableInfo tableinfo, DataRecord datarecord, PlayerResult servicedefinitions[], ServiceOption servicedescription, Integer int3, String s1, int j, byte abyte0[], 
            Long long2, ServiceEntry servicedefinition, Integer int4, Integer integer);
    public void onSeatsChanged(StatusInfo statusinfo, Integer integer);
    public void onOptionsListed(StatusInfo statusinfo, ServiceOption servicedescription[], Integer integer);
    public void onTableJoined(StatusInfo statusinfo, TableInfo tableinfo);
    public void onGroupsListed(StatusInfo statusinfo, ServiceGroup servicedefinitiongroups[]);
    public void onTableLeft(StatusInfo statusinfo, TableInfo tableinfo);
    public void onTableUpdated(StatusInfo statusinfo, TableInfo tableinfo, DataRecord datarecord);
    public void onRankChanged(StatusInfo statusinfo, Integer integer);
    public void onBalanceChanged(StatusInfo statusinfo, Integer integer, Integer integer1, Boolean boolean1);
    /**
     * Same arguments as onBalanceChanged plus a second Boolean.
     */
    public void onBalanceDetailed(StatusInfo statusinfo, Integer integer, Integer integer1, Boolean boolean1, Boolean boolean2);
    public void onLevelChanged(StatusInfo statusinfo, Integer integer);
    public void onCountChanged(StatusInfo statusinfo, Integer integer);
    public void onRecordsListed(StatusInfo statusinfo, DataRecord datarecord[]);
    public void onReset(StatusInfo statusinfo);
    public void onMessage(StatusInfo statusinfo, int i, String s);
    public void onDisconnected(StatusInfo statusinfo);
    public void onNotice(StatusInfo statusinfo, String s);
    public void onGroupsReceived(ServiceGroup servicedefinitiongroups[], StatusInfo statusinfo);
    public void onGroupsReceivedCount(ServiceGroup servicedefinitiongroups[], StatusInfo statusinfo, Integer integer);
    public void onOptionsChanged(StatusInfo statusinfo, ServiceOption servicedescription[]);
    public void onSlotChanged(StatusInfo statusinfo, Integer index, Integer integer1, Boolean boolean1);
    public void onEntryAdded(StatusInfo statusinfo, Integer integer, ServiceEntry servicedefinition);
    public void onTimestamp(StatusInfo statusinfo, Long long1);
    public void onGroupsChanged(StatusInfo statusinfo, ServiceGroup servicedefinitiongroups[]);
    public void onClosed(StatusInfo statusinfo);
}
