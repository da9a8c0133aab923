/*
 * Callback receiving a status, group entries, a key, a member id and ids.
 */
package unnamed;

public interface GroupListener extends ServiceListener {
    public void onGroup(StatusInfo response, GroupEntry[] entries, Integer key, Integer memberId, int[] ids);
}
