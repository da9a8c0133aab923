/*
 * Callback receiving a status response and an array of group entries.
 */
package unnamed;

public interface GroupEntriesListener extends ServiceListener {
    public void onArray(StatusInfo response, GroupEntry[] entries);
}
