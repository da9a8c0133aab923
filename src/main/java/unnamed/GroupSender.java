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

    public static Class iaClass;
    public final void forwardGroup(StatusInfo response, GroupEntry[] invitations, Integer serviceId, Integer justification, int[] damn) {
        // The reply is dropped when no listener of this interface is registered.
        ia roomStateListener = (ia) getListener(iaClass == null ? (iaClass = loadClass("ia")) : iaClass);
        if (roomStateListener != null) {
            roomStateListener.onGroup(response, invitations, serviceId, justification, damn);
        }
    }

    public static Class ibClass;
    public final void forwardPlain(StatusInfo response) {
        ib roomCloseListener = (ib) getListener(ibClass == null ? (ibClass = loadClass("ib")) : ibClass);
        if (roomCloseListener != null) {
            roomCloseListener.onPlain(response);
        }
    }

    public static Class icClass;
    public final void forwardArray(StatusInfo response, GroupEntry[] invitations) {
        ic roomMemberListener = (ic) getListener(icClass == null ? (icClass = loadClass("ic")) : icClass);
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

    /**
     * Turns a missing listener interface into an unchecked error so the lookups need no exception
     * handling.
     */
    public static Class loadClass(String name) {
        try {
            return Class.forName("unnamed." + name);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
