package unnamed;

/**
 * Singleton handler for the service registered under id 9; it only forwards group replies to the
 * registered listeners and sends nothing itself.
 */
public final class GroupSender extends ServiceHandler implements GroupCallback {

    private static GroupSender instance;

    private GroupSender() {
        super(9);
    }

    /**
     * Lazy creation without locking, like the other handlers.
     */
    public static GroupSender getInstance() {
        if (instance == null) {
            instance = new GroupSender();
        }
        return instance;
    }

    protected final Protocol createProtocol() {
        return new GroupProtocol(ServerConnection.getInstance(), this);
    }

    public final void forwardGroup(StatusInfo response, GroupEntry[] invitations, Integer serviceId, Integer justification, int[] damn) {
        // The reply is dropped when no listener of this interface is registered.
        GroupListener roomStateListener = (GroupListener) getListener(GroupListener.class);
        if (roomStateListener != null) {
            roomStateListener.onGroup(response, invitations, serviceId, justification, damn);
        }
    }

    public final void forwardPlain(StatusInfo response) {
        GroupStatusListener roomCloseListener = (GroupStatusListener) getListener(GroupStatusListener.class);
        if (roomCloseListener != null) {
            roomCloseListener.onPlain(response);
        }
    }

    public final void forwardArray(StatusInfo response, GroupEntry[] invitations) {
        GroupEntriesListener roomMemberListener = (GroupEntriesListener) getListener(GroupEntriesListener.class);
        if (roomMemberListener != null) {
            roomMemberListener.onArray(response, invitations);
        }
    }

    /**
     * Only replies carrying a message produce an error dialog.
     */
    public static void reportError(StatusInfo response) {
        if (response.message != null) {
            WindowManager.createOptionPane("_err", response.message, null);
        }
    }
}
