/*
 * Shows the registration confirmation form for the phone in Credentials. It holds a change button
 * that calls GameService.resendSmsCode, a password row, a nick field with a check button, an
 * initially empty container, an invite field and an SMS-not-received button. Button ids 1 to 4,
 * and event 7 as command 3, go through handleCommand, which calls GameService with this screen as
 * ResponseCallback. handleResponse acts on codes 1 and 8 under Input.getLock(). onMessage code 10
 * shows the message and empties the container.
 */
package unnamed;

public final class RegistrationScreen extends TitledWindow implements MessageListener, ResponseCallback {

    private EditField codeField;
    private EditField nickField;
    private EditField inviteCodeField;
    private ColumnContainer container;

    public RegistrationScreen() {
        MenuFactory.getToolbar(-11);

        ColumnContainer formItems = MenuFactory.createVerticalList();
        formItems.setScrollable(false);

        // build form items
        addFormRow(formItems, new StaticText(Utils.formatTemplate("_confirmregloginlabel",
                new String[]{
                    Credentials.getPhone()
                })));

        addRow(formItems, WindowDescriptor.createButton("_change",
                1));

        codeField = WindowDescriptor.buildPasswordRow(formItems);
        codeField.setValue(Credentials.getLogin());

        nickField = WindowDescriptor.buildTextFieldRow(formItems, Utils.formatTemplate("_nickfmtinfo",
                new String[]{
                    NickNameScreen.MIN_NICK_LENGTH + "", NickNameScreen.MAX_NICK_LENGTH + ""
                }));

        addRow(formItems, WindowDescriptor.createButton("_checknick", 4));

        // Kept in a field so that onMessage can empty it on code 10 and relayout the form.
        container = new ColumnContainer();

        formItems.add(container);

        inviteCodeField = WindowDescriptor.buildTextFieldRow(formItems, "_invtr:");

        addRow(formItems, WindowDescriptor.createButton("_regpasssmsnotreceived",
                2));

        // add container to dialog
        addLabeledItem(formItems, "_confirmregcaption", 22, -11, true);
    }

    protected final void onSelect(int commandId) {
    }

    private static void addRow(Container formItems, Component component) {
        Cell cell = new Cell(component);
        // The component is wrapped in a Cell first, so the padding from addFormRow goes on the
        // cell rather than on the component.
        addFormRow(formItems, cell);
    }

    private static void addFormRow(final Container formItems, final Component component) {
        // Padding (1, 2, 1, 2) is applied to every row added through either helper.
        component.setPadding(1, 2, 1, 2);

        formItems.add(component);
    }

    /**
     * Dispatch item event.
     *
     * @param eventType {@inheritDoc}
     * @param component {@inheritDoc}
     * @param item      {@inheritDoc}
     */
    public final void onItemEvent(int eventType, Component component, Component item) {
        // The three checks are independent, and a single eventType matches at most one of them.
        if (eventType == 1) {
            handleCommand(item.getId());
        }

        if (eventType == 7) {
            handleCommand(3);
        }

        if (eventType == 8) {
            ServerConnection.disconnect();
            WindowManager.resetToMainWindow();
        }
    }

    private void handleCommand(int commandId) {
        if (commandId == 1) {
            GameService.resendSmsCode(Credentials.getPhone());
            return;
        }

        if (commandId == 2) {
            // show dialog reset pass sms not received
            WindowManager.createOptionPane("_registration", "_regpasssmsnotreceivedtext",
                    null);
            return;
        }

        if (commandId == 3) {
            // Sends the phone, nick, code field and invite code in that order, with this screen as
            // the callback for handleResponse.
            GameService.register(this, Credentials.getPhone(), nickField.input.getValue(), codeField.input.getValue(),
                    inviteCodeField.input.getValue());
            return;
        }

        if (commandId == 4) {
            GameService.checkNickname(this, nickField.input.getValue());
        }
    }

    public final void handleResponse(StatusInfo message) {
        if (message == null) {
            return;
        }

        synchronized (Input.getLock()) {
            switch (message.code) {
                case 1:
                    // The token is cleared before the success pane opens, and the pane's
                    // RegistrationSuccessHandler then finishes the flow.
                    Credentials.setToken("");
                    WindowManager.createOptionPane("_regsuccesscaption", message.message, new RegistrationSuccessHandler(this));
                    break;
                case 8:
                    // Starts a fresh check of the nick currently in the field.
                    GameService.checkNickname(this, nickField.input.getValue());
                    break;
                default:
                    break;
            }
        }
    }

    public final void onMessage(StatusInfo message) {
        if (message == null) {
            return;
        }

        if (message.code == 10) {
            WindowManager.createOptionPane("_registration", message.message,
                    null);
            // The container is cleared and the form relayouted after the message pane is created.
            container.removeAll();
            relayout();
            return;
        }

        synchronized (Input.getLock()) {
            String[] failWords = new String[]{
                    "player1", "player2", "-player-"
                };
        }
    }

}
