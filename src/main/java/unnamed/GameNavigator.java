/*
 * Extends MenuFactory with this game's screens, menus, titles, icons and command handling; each
 * lookup switch handles its own ids and passes the rest to the superclass. handleAction either
 * acts on a command id directly or converts it through mapScreenId into a screen id, which it
 * opens with WindowManager.getOrCreateWindow and showWindowById. createScreen builds the window
 * for a screen id; its menu screens are filled by buildMenu and titled with getScreenTitle.
 * TableManager.selectedGameType and teamGameListType are shared state: handleAction sets them
 * before opening the table lobby (window 8), and a change to either one rebuilds that lobby.
 */
package unnamed;

import java.util.Vector;

public abstract class GameNavigator extends MenuFactory {

    /**
     * Returns a new window for id and sets that id on it. Id 500 yields null. Unlisted ids are
     * handed to the superclass, and its result is returned as is, without the setId below.
     */
    public TitledWindow createScreen(int id) {
        TitledWindow screen = null;
        switch (id) {
            case 8:
                screen = new TableListScreen(360, 597);
                break;
            case 21:
                screen = new BugReportScreen();
                break;
            case 100:
            case 110:
            case 113:
            case 114:
            case 115:
            case 130:
            case 140:
            case 151:
            // These ids share one menu-screen layout. The branches below choose between a header
            // table, a plain menu, and a menu topped by a money bar for ids 110 and 115.
            case 4095: {
                int toolbarId = -11;
                if (id == 0) {
                    toolbarId = -19;
                }
                MenuScreen menuScreen = new MenuScreen(this);
                MenuFactory.getToolbar(toolbarId);
                if (id == 0) {
                    Component header = MenuFactory.createHeader(2);
                    menuScreen.headerRows = 1;
                    Container menu = this.buildMenu(id);
                    ScrollArea scroll = new ScrollArea(menu, 0, 0);
                    scroll.setExpand(true);
                    TableView table = new TableView(new int[]{-200}, new int[]{-201, -200});
                    table.setExpand(true);
                    table.setCell(header, 0, 0);
                    table.setCell(scroll, 0, 1);
                    table.keyNavigation = false;
                    menuScreen.addLabeledItem(table, getScreenTitle(id), id, toolbarId, true);
                } else if ((id != 110) && (id != 115)) {
                    menuScreen.addLabeledItem(this.buildMenu(id), getScreenTitle(id), id, toolbarId, true);
                    menuScreen.relayout();
                } else {
                    // Ids 110 and 115 place a jagmoney money bar above the menu, and showMoneyBar
                    // is set to match.
                    ColumnContainer titleContainer = new ColumnContainer();
                    titleContainer.add(createMoneyBar("jagmoney"));
                    titleContainer.setDecorated(false);
                    titleContainer.setBackgroundColor(0);
                    menuScreen.showMoneyBar = true;
                    menuScreen.setContentWithHeader(this.buildMenu(id), id, toolbarId, titleContainer, getScreenTitle(id));
                    menuScreen.relayout();
                }
                // These colours and the undecorated style are applied to every menu screen of this
                // case, after its content is in place.
                menuScreen.setBackgroundColor(4491451);
                menuScreen.setBorderColor(1063256);
                menuScreen.setDecorated(false);
                screen = menuScreen;
                break;
            }
            case 111:
                // The profile screen opens on the nick of the current session.
                screen = new UserInfoScreen(UserSession.getNick(), 360, 597);
                break;
            case 116:
                screen = new UserSearchScreen();
                break;
            case 210:
                screen = new ContactListPanel();
                break;
            case 211:
                screen = new Messenger(null);
                break;
            case 220:
                screen = new TableChatScreen();
                break;
            case 320: {
                EditField nickField = new EditField(AppPrefs.getLastNick());
                nickField.setFocusable(true);
                // The nick is limited to 8 characters, and the field is as wide as 8 of its font's
                // character widths; a width of 6 pixels gives a field of 48 pixels.
                nickField.setMaxSize(8);
                nickField.setMaxPixelWidth(8 * nickField.getFont().getCharWidth());
                nickField.setAlign(3);
                LocalNickDialog dialog = new LocalNickDialog(360, 597, getScreenTitle(320), nickField);
                StaticText nickLabel = new StaticText("_enternick:");
                nickLabel.setAlign(3);
                nickField.label = nickLabel;
                Container content = new ColumnContainer();
                content.add(nickLabel);
                content.add(nickField);
                MenuFactory.getToolbar(-11);
                dialog.setPadding(0, 10, 0, 10);
                // The dialog uses toolbar -11, the same toolbar that getToolbar looked up above.
                dialog.addLabeledItem(content, getScreenTitle(320), 320, -11, true);
                dialog.relayout();
                screen = dialog;
                break;
            }
            case 360:
                screen = new ImStatusSettings();
                break;
            // Id 500 builds no window here, so createScreen returns null.
            case 500:
                break;
            case 4094:
                screen = new GameMenuHandler();
                break;
            default:
                return super.createScreen(id);
        }
        // The null check skips setId for id 500.
        if (screen != null) {
            screen.setId(id);
        }
        return screen;
    }

    /**
     * Translates a command id into the id of the screen it opens; for example, command 1 gives 100
     * and command 26 gives 111. Ids 49 and 54 both give 131. Unlisted ids go to
     * MenuFactory.mapScreenId, and handleAction treats a result of -1 as having no screen.
     */
    protected static int mapScreenId(int id) {
        int screenId;
        switch (id) {
            case 1:
                screenId = 100;
                break;
            case 5:
                screenId = 500;
                break;
            case 8:
                screenId = 110;
                break;
            case 10:
                screenId = 130;
                break;
            case 11:
                screenId = 140;
                break;
            case 13:
                screenId = 220;
                break;
            case 23:
                screenId = 320;
                break;
            case 26:
                screenId = 111;
                break;
            case 29:
                screenId = 114;
                break;
            case 31:
                screenId = 116;
                break;
            case 32:
                screenId = 8;
                break;
            case 49:
            case 54:
                screenId = 131;
                break;
            case 55:
                screenId = 113;
                break;
            case 66:
                screenId = 151;
                break;
            default:
                screenId = MenuFactory.mapScreenId(id);
                break;
        }
        return screenId;
    }

    /**
     * Builds the item list for a menu screen id. Each item carries a text key, an id from the
     * range that handleAction and getIconIndex switch on, and a flag that enables the item.
     */
    protected Container buildMenu(int id) {
        Container menu = MenuFactory.createVerticalList();
        switch (id) {
            case 0:
                menu.add(createMenuItem("_game", 1, true));
                menu.add(createMenuItem("_communictn", 2, true));
                menu.add(createMenuItem("_sttngs", 3, true));
                menu.add(createMenuItem("_hlp", 4, true));
                // Invite is enabled only when the microedition.pim.version system property is
                // present, which signals the JSR 75 PIM API; the invite screen reads contacts
                // through that API.
                menu.add(createMenuItem("_invt", 6, System.getProperty("microedition.pim.version") != null));
                menu.add(createMenuItem("_abt0", 7, true));
                break;
            case 110:
                String pendingVersion = AppPrefs.getPendingVersion();
                // The update item is added only when Utils.compareVersions(current version,
                // pending version) is positive; its id 62 makes handleAction open the pending URL.
                if (Utils.compareVersions(AppContext.getAppVersion(), pendingVersion) > 0) {
                    menu.add(createMenuItem("_updatemidlet", 62, true));
                }
                menu.add(createMenuItem("_fstgm", 27, true));
                menu.add(createMenuItem("_choosegt", 55, true));
                // The last argument (enabled) is false for tournaments; invite needs the phone-book API.
                menu.add(createMenuItem("_trnmnts", 29, false));
                menu.add(createMenuItem("_communictn", 2, true));
                menu.add(createMenuItem("_cshdsk", 30, true));
                menu.add(createMenuItem("_prfl", 26, true));
                menu.add(createMenuItem("_srchplr", 31, true));
                menu.add(createMenuItem("_invt", 6, System.getProperty("microedition.pim.version") != null));
                menu.add(createMenuItem("_checkcon", 53, true));
                menu.add(createMenuItem("_senddebug", 65, true));
                break;
            case 113:
                menu.add(createMenuItem("_chipsgm", 33, true));
                menu.add(createMenuItem("_jmgms", 32, true));
                menu.add(createMenuItem("_teamgames", 66, true));
                menu.add(createMenuItem("_mygames", 36, true));
                menu.add(createMenuItem("_cshdsk", 30, true));
                break;
            case 114:
                menu.add(createMenuItem("_sitandgo", 37, true));
                menu.add(createMenuItem("_mytrnmnts", 40, true));
                menu.add(createMenuItem("_cshdsk", 30, true));
                break;
            case 140: {
                // The records: a row for each counter of StatCounter that the local game counts.
                String[] keys = {"_totalgame", "_totalgame3", "_totalgame4", "_totalwins", "_totalparty",
                        "_totalmara", "_totalmars", "_totalmarc", "_totalmard", "_totalmarh"};
                // Each row reads key, a colon, then the count; for example, "_totalgame: 12" when
                // StatCounter holds 12 for that key.
                for (int i = 0; i < keys.length; i++) {
                    menu.add(createWhiteLabel(keys[i] + ": " + StatCounter.getStat(keys[i])));
                }
                break;
            }
            case 151:
                menu.add(createMenuItem("_mygames", 69, true));
                menu.add(createMenuItem("_runningames", 71, true));
                break;
            case 300:
                // Screen 300 reuses the superclass menu and appends the chat settings item 68,
                // which handleAction opens as window 360.
                menu = super.buildMenu(id);
                menu.add(createMenuItem("_chatstgs", 68, true));
                break;
            case 4095:
                menu.add(createMenuItem("_leavegame", 50, true));
                menu.add(createMenuItem("_gameslist", 52, true));
                menu.add(createMenuItem("_choosegt", 55, true));
                menu.add(createMenuItem("_cshdsk", 30, true));
                // This in-game menu uses id 12 for communication, where the main and internet
                // menus use 2; 12 has no case in handleAction, so it reaches mapScreenId.
                menu.add(createMenuItem("_communictn", 12, true));
                menu.add(createMenuItem("_sttngs", 3, true));
                menu.add(createMenuItem("_checkcon", 53, true));
                menu.add(createMenuItem("_mygames", 36, true));
                menu.add(createMenuItem("_senddebug", 65, true));
                break;
            default:
                return super.buildMenu(id);
        }
        return menu;
    }

    /**
     * Returns the string key shown as a screen's title; any id without a case here falls back to
     * MenuFactory.getScreenTitle.
     */
    public static String getScreenTitle(int id) {
        String name;
        switch (id) {
            case 102:
                name = "_tablesfilter";
                break;
            case 106:
                name = "_mygames";
                break;
            case 110:
                name = "_inetgame";
                break;
            case 113:
                name = "_choosegt";
                break;
            case 130:
                name = "_snglgame";
                break;
            case 140:
                name = "_hs";
                break;
            case 320:
                name = "_enternickw";
                break;
            case 4095:
                name = "_localmenu";
                break;
            default:
                name = MenuFactory.getScreenTitle(id);
                break;
        }
        return name;
    }

    /**
     * Builds a packed row of exactly four labels: the nick, a VipLabel, the balance for gameType,
     * and the amount in play. jagmoney and chips use BoundLabels keyed totaljm and blockedjm, or
     * totalchips and blockedchips, with text initialised from UserSession. command shows only a
     * team-games label, and any other type shows " ??? " followed by an empty label.
     */
    public static Component createMoneyBar(String gameType) {
        TextStyle font = Resources.getFont(2);
        Panel bar = new Panel(2);
        bar.setExpand(false);
        bar.setAlign(1);
        // bound to the session's nick, which the nick change (window 14) sets after the login
        Label nickLabel = new BoundLabel("", UserSession.getNick(), "nick");
        nickLabel.setFont(font);
        nickLabel.textColor = 0xFFFF00;
        bar.add(nickLabel);
        VipLabel vipLabel = new VipLabel();
        vipLabel.setFont(font);
        bar.add(vipLabel);

        Label moneyLabel;
        // gameType is compared with equals, so a null gameType throws a NullPointerException here.
        if (gameType.equals("jagmoney")) {
            moneyLabel = new BoundLabel(" JM: ", "" + UserSession.getTotalJm(), "totaljm");
        } else if (gameType.equals("chips")) {
            moneyLabel = new BoundLabel(" Ch: ", "" + UserSession.getTotalChips(), "totalchips");
        } else if (gameType.equals("command")) {
            moneyLabel = new Label(" _teamgames");
        } else {
            moneyLabel = new Label(" ??? ");
        }
        moneyLabel.setFont(font);
        moneyLabel.textColor = 0xffffff;
        bar.add(moneyLabel);

        moneyLabel.setFont(font);
        moneyLabel.textColor = 0xffffff;
        if (gameType.equals("jagmoney")) {
            moneyLabel = new BoundLabel(" _ingame: ", "" + UserSession.getBlockedJm(), "blockedjm");
        } else if (gameType.equals("chips")) {
            moneyLabel = new BoundLabel(" _ingame: ", "" + UserSession.getBlockedChips(), "blockedchips");
        } else {
            // Types without an amount in play still add an empty label, so the bar's layout stays
            // the same for every type.
            moneyLabel = new Label("");
        }
        moneyLabel.setFont(font);
        moneyLabel.textColor = 0xffffff;
        bar.add(moneyLabel);
        bar.pack();
        return bar;
    }

    /**
     * Cases that finish their action return true at once. Cases that end in break, 77777 and any
     * unlisted id, go on to mapScreenId: a screen id is created if needed and shown, and -1 leaves
     * the decision to the superclass.
     */
    protected final boolean handleAction(int commandId) {
        switch (commandId) {
            case 8:
                // Command 8 posts window 110 instead of showing it at once.
                WindowManager.postShowWindow(110);
                return true;
            case 2:
                WindowManager.postShowWindow(210);
                return true;
            case 19:
                showFxSettings(1);
                return true;
            case 20:
                showFxSettings(2);
                return true;
            case 27:
                TableClient.requestQuickGameForm(new Integer(14));
                return true;
            case 32:
            case 33:
            case 52:
            case 69:
            case 70:
            case 71: {
                // The lobby's current type and team list are saved before they change, so the
                // check below can tell whether either one moved.
                String shownType = TableManager.selectedGameType;
                int shownTeamList = TableManager.teamGameListType;
                switch (commandId) {
                    case 32:
                        TableManager.selectedGameType = "jagmoney";
                        break;
                    case 33:
                        TableManager.selectedGameType = "chips";
                        break;
                    case 69:
                    case 70:
                    case 71:
                        TableManager.selectedGameType = "command";
                        // The command id itself (69, 70 or 71) selects the team list.
                        TableManager.teamGameListType = commandId;
                        break;
                    default:
                        break;
                }
                // a lobby built for another game type closes; the chosen type gets its own
                if (!TableManager.selectedGameType.equals(shownType)
                        || TableManager.teamGameListType != shownTeamList) {
                    // For example, while the lobby shows chips, command 32 switches to jagmoney,
                    // so window 8 is destroyed and rebuilt below. Command 33 while chips is shown,
                    // or command 52, keeps the existing window.
                    WindowManager.destroyWindow(8, false);
                }
                // Window 8 is looked up again after the possible destroy, and getOrCreateWindow
                // supplies it only when it is missing.
                TableListScreen listScreen = (TableListScreen) WindowManager.getWindowById(8);
                if (listScreen == null) {
                    listScreen = (TableListScreen) WindowManager.getOrCreateWindow(8);
                }
                WindowManager.showWindow(listScreen, true, WindowManager.defaultTransition, true);
                return true;
            }
            case 36: {
                // The my-games screen is looked up under id 106 and built and registered only when
                // missing, so repeated commands reuse one instance.
                MyGamesListScreen myGamesScreen = (MyGamesListScreen) WindowManager.getWindowById(106);
                if (myGamesScreen == null) {
                    myGamesScreen = new MyGamesListScreen(360, 597);
                    WindowManager.registerWindow(myGamesScreen, myGamesScreen.getEventListener());
                }
                WindowManager.showWindow(myGamesScreen, true,
                        WindowManager.defaultTransition, true);
                return true;
            }
            case 49: {
                // Load (49) and save (54) build a fresh SavedGameMenu for every command and
                // register it before showing it.
                SavedGameMenu loadScreen = new SavedGameMenu("_singleloadtitle", SavedGameMenu.LOAD_GAME);
                WindowManager.registerWindow(loadScreen, loadScreen.getEventListener());
                WindowManager.showWindow(loadScreen, true,
                        WindowManager.defaultTransition, true);
                return true;
            }
            case 51:
                // Command 51 is reported as handled but does nothing.
                return true;
            case 53: {
                PingServerScreen pingScreen = new PingServerScreen();
                WindowManager.registerWindow(pingScreen, pingScreen.getEventListener());
                WindowManager.showWindow(pingScreen, true,
                        WindowManager.defaultTransition, true);
                return true;
            }
            case 54: {
                SavedGameMenu saveScreen = new SavedGameMenu("_singlesavetitle", SavedGameMenu.SAVE_GAME);
                WindowManager.registerWindow(saveScreen, saveScreen.getEventListener());
                WindowManager.showWindow(saveScreen, true,
                        WindowManager.defaultTransition, true);
                return true;
            }
            case 57:
            case 58:
            case 59:
            case 60:
                MenuFactory.showHelp(commandId);
                return true;
            case 62: {
                String url = AppPrefs.getPendingUrl();
                // A null or empty pending URL still counts as handled, but nothing opens.
                if (url != null && url.length() != 0) {
                    AppContext.openUrl(url, true);
                }
                return true;
            }
            case 65:
                // Command 65 shows window 21, which createScreen builds as a BugReportScreen.
                WindowManager.showWindow(WindowManager.getOrCreateWindow(21), true, WindowManager.defaultTransition, true);
                return true;
            case 68:
                WindowManager.showWindow(WindowManager.getOrCreateWindow(360), true, WindowManager.defaultTransition, true);
                return true;
            case 77777:
                try {
                    // The invite screen's constructor reads the contact list, so any Throwable,
                    // including an Error from missing PIM classes, is caught and logged.
                    InviteFriendsScreen inviteScreen = new InviteFriendsScreen();
                    AppContext.getLogger().info("Show invite friends screen...");
                    WindowManager.registerWindow(inviteScreen, inviteScreen.getEventListener());
                    WindowManager.showWindow(inviteScreen, true,
                            WindowManager.defaultTransition, true);
                } catch (Throwable err) {
                    AppContext.getLogger().error("Can't initialize PIM component!\n" + err.toString());
                }
                break;
            default:
                break;
        }

        // For example, command 26 maps to 111, so the profile window for the current nick is
        // created if missing and then shown.
        int screenId = mapScreenId(commandId);
        if (screenId == -1) {
            return super.handleAction(commandId);
        }
        WindowManager.getOrCreateWindow(screenId);
        WindowManager.showWindowById(screenId, true,
                WindowManager.defaultTransition, true);
        return true;
    }

    /**
     * Commands 19 and 20 build a new FxSettings for mode 1 or 2; it is registered before it is
     * shown.
     */
    private static void showFxSettings(int mode) {
        FxSettings screen = new FxSettings(mode);
        WindowManager.registerWindow(screen, screen.getEventListener());
        WindowManager.showWindow(screen, true,
                WindowManager.defaultTransition, true);
    }

    public void openSavedGame(DataRecord saved) {
    }

    public GameTable addRemoteTable(TableInfo tableInfo, DataRecord gameData) {
        return null;
    }

    public GameTable createGameTable(Logger log, int type, TableInfo tableInfo, DataRecord gameData) {
        return null;
    }

    /**
     * On first use, window 101 is created, registered and shown. If it already exists, only its
     * parameters are replaced and it is not shown again. The constructor receives gameType itself,
     * but initParams receives only gameType == 2.
     */
    public static void showListScreen(
            ServiceGroup[] categories, int seekType, int gameType) {
        CreateGameScreen listScreen = (CreateGameScreen) WindowManager.getWindowById(101);
        if (listScreen == null) {
            listScreen = new CreateGameScreen(
                    categories, seekType, gameType);
            WindowManager.registerWindow(listScreen, listScreen.getEventListener());
            WindowManager.showWindowById(101, true, 16, true);
            return;
        }
        listScreen.initParams(categories, seekType, gameType == 2);
    }

    /**
     * Follows the same pattern for window 102: a new filter screen is shown, while an existing one
     * just receives the categories with false and is not shown again.
     */
    public static void showTablesFilter(ServiceGroup[] categories) {
        TablesFilterScreen filterScreen = (TablesFilterScreen) WindowManager.getWindowById(102);

        if (filterScreen == null) {
            filterScreen = new TablesFilterScreen(360, 597, GameNavigator.getScreenTitle(102), categories);
            WindowManager.registerWindow(filterScreen, filterScreen.getEventListener());
            WindowManager.showWindowById(102, true, 16, true);
            return;
        }
        filterScreen.setCategories(categories, false);
    }

    /**
     * Sets the button to exactly the size of image 16 with zero margins, keeping its anchor, and
     * uses that image as the button's image.
     */
    public static void drawBackground(ButtonWidget button) {
        ImageSheet backImage = Resources.getImage(16);
        button.setMargins(0, 0, 0, 0);
        button.setSize(button.anchor, backImage.getWidth(), backImage.getHeight(), false);
        button.setImage(backImage);
    }

    protected final SoftkeyScreen createDefaultPanel() {
        return new MainMenuScreen();
    }

    /**
     * The minimum row height is two thirds of the softkey height: the shift doubles the height
     * before the integer division, so 30 gives 60 / 3 = 20 and 32 gives 64 / 3 = 21.
     */
    public static ColumnContainer createTwoThirdsPanel() {
        ColumnContainer panel = MenuFactory.createVerticalList();
        panel.setMinRowHeight((AppConfig.getSoftkeyHeight() << 1) / 3);
        return panel;
    }

    public static int indexOfItem(Vector tables,
            TableInfo table) {
        // A null table returns -1, the same as not found.
        if (table == null) {
            return -1;
        }
        // Vector.indexOf compares with equals and returns -1 when the table is absent.
        return tables.indexOf(table);
    }

    /**
     * Returns -1 for the first group of ids without asking the superclass. Ids 29 and 66 share
     * icon 8, and ids 52 and 55 share icon 25.
     */
    public final int getIconIndex(int screenId) {
        int iconId = -1;
        switch (screenId) {
            case 8:
            case 9:
            case 10:
            case 11:
            case 37:
            case 38:
            case 39:
            case 40:
            case 48:
            case 49:
            case 54:
            case 61:
            case 62:
            case 1000:
                break;
            case 27:
                iconId = 24;
                break;
            case 29:
            case 66:
                iconId = 8;
                break;
            case 32:
                iconId = 2;
                break;
            case 33:
                iconId = 0;
                break;
            case 36:
                iconId = 9;
                break;
            case 50:
                iconId = 22;
                break;
            case 51:
                iconId = 21;
                break;
            case 52:
            case 55:
                iconId = 25;
                break;
            case 53:
                iconId = 17;
                break;
            case 68:
                iconId = 26;
                break;
            default:
                iconId = super.getIconIndex(screenId);
                break;
        }
        return iconId;
    }

    public String describeTableForInvite(TableInfo info) {
        // Returns ".\n" for every table, ignoring info.
        return ".\n";
    }

    public final void showDialog(StatusInfo status) {
        this.showDialogWithTitle(status, null, null);
    }

    /**
     * A null title becomes "_err" and a null message becomes the status's own message. Codes 30
     * and 41 add a single "_cshdsk" button, id 1, answered by a ProfileUtil; every other code
     * shows a pane without buttons. The pane is created while holding the lock from
     * Input.getLock().
     */
    public final void showDialogWithTitle(StatusInfo status, String title, String message) {
        if (title == null) {
            title = "_err";
        }
        if (message == null) {
            message = status.message;
        }
        switch (status.code) {
            case 30:
            case 41: {
                String[] captions = new String[]{"_cshdsk"};
                int[] buttonIds = new int[]{1};
                ProfileUtil listener = new ProfileUtil();
                synchronized (Input.getLock()) {
                    WindowManager.createOptionPane(title, message,
                            captions, buttonIds, listener, -1, -1, -14, 0);
                }
                return;
            }
            default:
                synchronized (Input.getLock()) {
                    WindowManager.createOptionPane(title, message,
                            null, null, null, -1, -1, -14, 0);
                }
                return;
        }
    }
}
