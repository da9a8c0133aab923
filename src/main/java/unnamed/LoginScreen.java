/*
 * Builds the login form and routes its buttons by id. Button 4 stores the login and password in
 * Credentials and starts Launcher, 5 opens window 12 and 6 opens window 18. Both 5 and 6 first
 * store the login. When ServerConnection is not connected, they show a ConnectionCheckScreen
 * instead and record the wanted window in GameService.connectedWindow. Event 1 carries a button id
 * directly, while event 2 reuses a child window's state as the command id.
 */
package unnamed;

public final class LoginScreen extends TitledWindow {

    private EditField loginField;
    private EditField passwordField;

    public LoginScreen() {
        MenuFactory.getToolbar(-14);

        // create dialog content
        final ColumnContainer formItems = MenuFactory.createVerticalList();

        // add registration info
        Container infoList = new ColumnContainer();

        StaticText textComponent = new StaticText("\n_isnewpl");
        textComponent.setAlign(3);
        textComponent.textColor = 0xffff00;
        // Id 5 is the value handleCommand reads from item.getId() when this button raises event 1.
        ButtonWidget registerButton = WindowDescriptor.createButton("_registerbtnlabel",
                5);
        infoList.add(textComponent);
        infoList.add(registerButton);

        // add inner list
        formItems.add(infoList);

        // heading for players who already have an account
        textComponent = new StaticText("_alreadyregistered");
        textComponent.setAlign(3);
        textComponent.textColor = 0xffff00;

        // add heading to list
        formItems.add(textComponent);

        // create login form
        Container loginItems = MenuFactory.createVerticalList();
        loginField = WindowDescriptor.buildNamedField(loginItems, "_logininfo:");
        // loginField is read for commands 4, 5 and 6, passwordField only for command 4.
        passwordField = WindowDescriptor.buildPasswordRow(loginItems);

        loginItems.add(WindowDescriptor.createButton("_loginbtnlabel", 4));
        loginItems.add(WindowDescriptor.createButton("_recoverscrlabel", 6));

        formItems.add(loginItems);

        // add dialog container
        addLabeledItem(formItems, "_loginscreen", 11, -14, true);
    }

    protected final void onSelect(int commandId) {
    }

    /**
     * State 2 also drops the server connection. Any Throwable from the disconnect is logged and
     * printed, and super.setState still runs.
     */
    public final void setState(final int state) {
        try {
            if (state == 2) {
                ServerConnection.disconnect();
            }
        } catch (Throwable exc) {
            AppContext.getLogger().error("LoginScreen.onDestroy(): " + exc);

            exc.printStackTrace();
        }

        super.setState(state);
    }

    /**
     * Navigate to next screen.
     *
     * @param eventType {@inheritDoc}
     * @param component {@inheritDoc}
     * @param item      {@inheritDoc}
     */
    public final void onItemEvent(int eventType, Component component, Component item) {
        super.onItemEvent(eventType, component, item);

        switch (eventType) {
            case 1:
                handleCommand(item.getId());
                break;
            case 2:
                // Events from an item with id 12 are skipped. Any other child's state is reused as
                // a command id, so a child ending with state 4, 5 or 6 reruns that command.
                if (item.getId() != 12) {
                    handleCommand(((TitledWindow) item).state);
                }
                break;
            case 8:
                // return to the main screen
                setState(2);
                break;
            default:
                break;
        }
    }

    private void handleCommand(int command) {
        switch (command) {
            case 4:
                // perform login
                Credentials.setLogin(loginField.input.getValue());
                Credentials.setPassword(passwordField.input.getValue());

                // start the main application launcher
                Launcher.start();
                break;
            case 6:
            case 5:
                // The login is stored before the connection check, so it is set on both branches.
                Credentials.setLogin(loginField.input.getValue());

                // When there is no connection, a check screen is shown with this screen as its
                // listener, and registration (or recovery) stops here.
                if (!ServerConnection.isConnected()) {
                    ConnectionCheckScreen screen = new ConnectionCheckScreen();
                    // Records 18 for command 6 and 12 for command 5, matching the windows each
                    // command opens when already connected.
                    GameService.connectedWindow = command == 6 ? 18 : 12;

                    WindowManager.registerWindow(screen, this);
                    WindowManager.showWindow(screen, true, WindowManager.defaultTransition, true);
                    return;
                }

                // Command 6 opens window 18 without the GameService.isServiceAvailable check that
                // command 5 goes through.
                if (command == 6) {
                    WindowManager.showWindow(WindowManager.getOrCreateWindow(18), true, WindowManager.defaultTransition, true);
                } else if (GameService.isServiceAvailable()) {
                    WindowManager.showWindow(WindowManager.getOrCreateWindow(12), true, WindowManager.defaultTransition, true);
                } else {
                    WindowManager.createOptionPane("_err", "_regservicenotavail",
                            null);
                }
                break;
            default:
                break;
        }
    }
}
