/*
 * Runs a connection check as a small state machine. onConnected, onError, onRetry and item events
 * only record a requested state through requestState. processState acts on that request once,
 * first from the constructor and then from each tick, and only afterwards copies it into
 * currentState. State -1 shows the not-available dialog, 0 connects, 2 shows the success pane and
 * 3 reconnects with the stored connection type. currentState then decides what a later item event
 * means.
 */
package unnamed;

public final class ConnectionCheckScreen extends TitledWindow implements ConnectionCallback {

    /**
     * -2 matches no case, so it means nothing has been processed yet; the constructor replaces
     * requestedState with -1 at once.
     */
    private int currentState = -2;
    private int requestedState = -2;
    /**
     * requestState sets this flag and processState clears it, so each request is acted on at most
     * once even though tick runs every frame.
     */
    private boolean actionPending = false;
    /**
     * Kept from the last onError so that a retry in state 3 reconnects with the same type; it
     * stays 0 until onError first runs.
     */
    private int connectionType = 0;

    public ConnectionCheckScreen() {
        requestState(-1);
        processState();
    }

    private void processState() {
        if (actionPending) {
            actionPending = false;

            final int state = requestedState;

            switch (state) {
                case -1:
                    // connection is not available
                    MenuFactory.getToolbar(-11);

                    // add dialog container
                    addLabeledItem(new StaticText("_checkconnot"), "_checkcon", getId(), -11, true);
                    break;
                case 0:
                    // try connect
                    ServerConnection.connect(this);
                    break;
                // The pane gets this screen as its listener, so its later event 2 is handled in
                // onItemEvent while currentState is 2.
                case 2:
                    // connection is available
                    WindowManager.createOptionPane("_info", "_checkconok",
                            this);
                    break;
                case 3:
                    // retry connection
                    ServerConnection.connect(connectionType, this);
                    break;
                default:
                    WindowManager.createOptionPane("_err", "Unknown state: " + state, null);
                    break;
            }
            currentState = requestedState;
        }
    }

    /**
     * Callbacks only record the new state; the work happens here, on the next frame.
     */
    protected final void tick(int dt) {
        super.tick(dt);

        processState();
    }

    private void requestState(final int state) {
        requestedState = state;
        actionPending = true;
    }

    protected final void onSelect(int commandId) {
    }

    public final void onError(int connectionType) {
        // store connection type
        this.connectionType = connectionType;
        // change current state
        requestState(3);
    }

    /**
     * On set handler, connection successful.
     *
     * @see ConnectionCallback#onConnected()
     */
    public final void onConnected() {
        AppContext.getLogger().info("CONNECTION CREATED SUCCESS");

        // show dialog info message
        requestState(2);
    }

    /**
     * Handles events.
     *
     * @param eventType {@inheritDoc}
     * @param component {@inheritDoc}
     * @param arg       {@inheritDoc}
     */
    public final void onItemEvent(int eventType, Component component, Component arg) {
        switch (eventType) {
            case 7:
                // Only the not-available dialog (state -1) accepts event 7. After -1 it requests
                // 0, and the next tick calls ServerConnection.connect(this).
                switch (currentState) {
                    case -1:
                        // execute checkout
                        requestState(0);
                        break;
                    default:
                        WindowManager.createOptionPane("_err", "Unknown positive SK action",
                                null);
                        break;
                }
                break;
            case 2:
                switch (currentState) {
                    // GameService is notified before this window's own state is set to 1.
                    case 2:
                        // ok key pressed
                        GameService.notifyConnected();
                        setState(1);
                        break;
                    case 3:
                        setState(0);
                        break;
                    default:
                        break;
                }
                break;
            case 8:
                setState(0);
                break;
            default:
                break;
        }
    }

    public final void onRetry() {
        // retry call
        requestState(3);
    }
}
