/*
 * Shows a single text block under the "_agrmnttitle" caption and turns two item events into
 * navigation. Event 7 opens window 11 and event 8 drops the server connection, and both set this
 * screen's state to 0.
 */
package unnamed;

public final class ConfirmationScreen extends TitledWindow {

    /**
     * Create confirmation screen.
     */
    public ConfirmationScreen() {
        MenuFactory.getToolbar(-10);

        final StaticText agrText = new StaticText("_agrmnttxt");
        agrText.setAlign(20);

        final ColumnContainer columns = new ColumnContainer();
        columns.setPadding(5, UiSettings.getPadding(), 5, 10);
        columns.setRowGap(5);
        columns.add(agrText);

        addLabeledItem(columns, "_agrmnttitle", 10, -10, true);

        attachContent();
    }

    protected final void onSelect(int commandId) {
    }

    /**
     * Navigate to next screen.
     *
     * @param eventType {@inheritDoc}
     * @param c         {@inheritDoc}
     * @param a         {@inheritDoc}
     */
    public final void onItemEvent(int eventType, Component c, Component a) {
        switch (eventType) {
            case 7:
                // Window 11 is shown before this screen's state is set to 0.
                WindowManager.showWindow(WindowManager.getOrCreateWindow(11), true, WindowManager.defaultTransition, true);
                setState(0);
                break;
            case 8:
                setState(0);
                // Unlike event 7, the state is set before the connection is dropped, and no
                // further window is opened.
                ServerConnection.disconnect();
                break;
            default:
                break;
        }
    }
}
