/*
 * Lets the user pick a nickname of MIN_NICK_LENGTH to MAX_NICK_LENGTH characters, or skip. The
 * limits feed both the format hint and the field's size caps. Button ids (event 1) and the states
 * of child windows (event 2) both reach handleCommand.
 */
package unnamed;

public final class NickNameScreen extends TitledWindow {

    /**
     * User nickname length range
     */
    public static final int MIN_NICK_LENGTH = 3;
    /**
     * RegistrationScreen also reads both limits for its nick hint. The upper bound is enforced by
     * the field's setMaxSize, the lower one only when command 1 runs.
     */
    public static final int MAX_NICK_LENGTH = 10;
    private EditField nickField;
    private ButtonWidget changeButton;
    private ButtonWidget skipButton;
    private StaticText nickLabel;
    private StaticText hintLabel;
    private int toolbarIndex;

    public NickNameScreen() {

        String infoText = Utils.formatTemplate("_nickfmtinfo", new String[]{
                    MIN_NICK_LENGTH + "", MAX_NICK_LENGTH + ""
                });

        nickLabel = new StaticText(infoText);

        nickField = new EditField("");
        nickField.setHint("_nick");
        nickField.setAlign(3);
        nickField.setMaxSize(MAX_NICK_LENGTH);
        // The width cap is the font height times the maximum length, so a 16-pixel font gives 160
        // pixels for 10 characters.
        nickField.setMaxPixelWidth(nickField.getFont().getHeight() * MAX_NICK_LENGTH);

        changeButton = MenuFactory.createClickableButton("_changenick", -1, -1);
        changeButton.setAlign(1);
        changeButton.setId(1);

        skipButton = MenuFactory.createClickableButton("_skip", -1, -1);
        skipButton.setAlign(1);
        skipButton.setId(2);

        // Stored so that the toolbar lookup and addLabeledItem use the same index.
        toolbarIndex = -17;

        // create hint text
        String hintText = Utils.formatTemplate("_firsttimenickchangehint", new String[]{
                    UserSession.getNick()
                });

        // The hint embeds the session nick as read when the screen is built, so a later nick
        // change does not update it here.
        hintLabel = new StaticText(hintText);

        // create dialog title container
        setPadding(getX(), UiSettings.getPadding(), getWidth(), getHeight());
        // Called after every widget is built, because it adds the existing labels, field and
        // buttons to the form.
        Container formItems = createNickNameCellContainer();
        MenuFactory.getToolbar(toolbarIndex);
        addLabeledItem(formItems, "_createnick", 14, toolbarIndex,
                true);
    }

    protected final void onSelect(int commandId) {
    }

    /**
     * Dispatch item event.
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
                handleCommand(((TitledWindow) item).state);
                break;
            case 8:
                setState(0);
                break;
            default:
                break;
        }
    }

    private Container createNickNameCellContainer() {
        // create dialog content
        ColumnContainer formItems = new ColumnContainer();
        formItems.setRowGap(5);

        Container nickNameContainer = new ColumnContainer();

        // add hint label if present
        if (hintLabel != null) {
            nickNameContainer.add(hintLabel);
        }

        nickNameContainer.add(nickLabel);
        nickNameContainer.add(nickField);

        Cell cell = new Cell(nickNameContainer);
        cell.setPadding(1, 1, 1, 2);

        formItems.add(cell);

        formItems.add(changeButton);
        formItems.add(skipButton);

        return formItems;
    }

    /**
     * Command 1 sends the nick typed under the sending panel, whose close with state 2 (the nick is
     * the account's) goes on as a skip. Commands 2 and 3 both skip to window 13 and close this
     * screen with state 1.
     */
    private void handleCommand(int command) {
        switch (command) {
            case 1:
                //change nickname
                String nick = nickField.input.getValue();
                // Only the minimum is checked here. For example, "ab" (2 characters) shows the
                // format text as an error and sends nothing.
                if (nick.length() < MIN_NICK_LENGTH) {
                    WindowManager.createOptionPane("_err", nickLabel.text, null);
                    break;
                }
                // The wait panel, with this screen as its listener, is shown before the request is
                // sent, so its state can come back as a command through event 2.
                WindowManager.showWaitPanel(AppConfig.sendingKey, this);
                GameService.changeNickname(nick);
                break;
            case 2:
            case 3:
                //skip
                WindowManager.showWindow(WindowManager.getOrCreateWindow(13), true, WindowManager.defaultTransition, true);
                setState(1);
                break;
            default:
                break;
        }
    }
}
