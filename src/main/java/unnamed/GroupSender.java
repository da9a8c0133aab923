/*
 * Singleton service handler that routes group protocol replies to the listener registered for each
 * reply shape. createProtocol ties a GroupProtocol on the shared server connection to this
 * instance as its callback. Each forward method looks up its listener by interface class and does
 * nothing when none is registered. reportError shows the response message in an error pane and
 * skips responses that carry no message.
 */
package unnamed;

public final class GroupSender extends ServiceHandler implements GroupCallback {

    private static GroupSender instance;

    private GroupSender() {
        super(9);
    }

    public static GroupSender getInstance() {
        if (instance == null) {
            instance = new GroupSender();
        }
        return instance;
    }

    protected final Protocol createProtocol() {
        return new GroupProtocol(ServerConnection.getInstance(), this);
    }

    public final void forwardGroup(StatusInfo response, GroupEntry[] entries, Integer key, Integer memberId, int[] ids) {
        GroupListener listener = (GroupListener) getListener(GroupListener.class);
        if (listener != null) {
            listener.onGroup(response, entries, key, memberId, ids);
        }
    }

    public final void forwardPlain(StatusInfo response) {
        GroupStatusListener listener = (GroupStatusListener) getListener(GroupStatusListener.class);
        if (listener != null) {
            listener.onPlain(response);
        }
    }

    public final void forwardArray(StatusInfo response, GroupEntry[] entries) {
        GroupEntriesListener listener = (GroupEntriesListener) getListener(GroupEntriesListener.class);
        if (listener != null) {
            listener.onArray(response, entries);
        }
    }

    public static void reportError(StatusInfo response) {
        if (response.message != null) {
            WindowManager.createOptionPane("_err", response.message, null);
        }
    }
}
