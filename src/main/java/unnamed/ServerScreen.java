/*
 * Window for editing the server host and port, prefilled from ServerSettings. Action 1 fills in
 * the default values. Action 7 saves both fields only if either differs from its starting value,
 * reconnects an open connection, and sets state 1. Action 8 sets state 0 without saving.
 */
package unnamed;

public final class ServerScreen extends TitledWindow {

    private EditField hostField;
    private EditField portField;
    /**
     * Values read at construction, which action 7 compares against to detect a change.
     */
    private String defaultHost;
    private String defaultPort;

    public ServerScreen() {
        Label hostLabel = MenuFactory.createWhiteLabel("_server");

        defaultHost = ServerSettings.getHost();
        hostField = new EditField(defaultHost);
        hostField.label = hostLabel;
        Label portLabel = MenuFactory.createWhiteLabel("_port");

        defaultPort = ServerSettings.getPort();
        portField = new EditField(defaultPort);
        portField.setConstraints(2);
        portField.label = portLabel;

        Component defaultsLabel = MenuFactory.createClickableButton("_default",  -1, -1);

        hostField.setWidth(306);
        portField.setWidth(306);

        hostLabel.setAlign(3);
        hostField.setAlign(3);
        portLabel.setAlign(3);
        portField.setAlign(3);
        defaultsLabel.setAlign(3);

        ColumnContainer contents = MenuFactory.createVerticalList();

        contents.add(new Cell(new Component[] {hostLabel, hostField}));
        contents.add(new Cell(new Component[] {portLabel, portField}));
        contents.add(defaultsLabel);

        MenuFactory.getToolbar(-21);
        setPadding(1, 10, 1, 10);
        addLabeledItem(contents, "_srvr", 330, -21, true);

        relayoutHeight();

    }

    protected final void onSelect(int key) {

    }

    public final void onItemEvent(int action, Component source, Component data) {

        super.onItemEvent(action, source, data);

        switch(action) {
            case 1:
            // Only fills in the fields; nothing is stored until action 7.
            hostField.setValue("gameserver.example");
            portField.setValue("7760");
            break;

            case 7:

            // The comparison ignores case and surrounding spaces, so " Host " against "host"
            // counts as unchanged and nothing is saved.
            boolean valueChanged = !defaultHost.trim().equalsIgnoreCase(hostField.input.getValue().trim()) ||
                                   !defaultPort.trim().equalsIgnoreCase(portField.input.getValue().trim());

            if (valueChanged) {
                // Stores the raw field values, untrimmed.
                ServerSettings.setHost(hostField.input.getValue());
                ServerSettings.setPort(portField.input.getValue());

                // Only an open connection is reconnected.
                if (ServerConnection.isConnected()) {
                    ServerConnection.reconnect();
                }
            }

            setState(1);
            break;

            case 8:
            setState(0);
            break;
        }
    }
}
