package unnamed;

/**
 * Receives server messages for a caller.
 */
interface MessageCallback {

    /**
     * Server messages handler.
     * @param message server message
     */
    void handleEvent(StatusInfo message);
}
