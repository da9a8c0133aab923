package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The window factory: creates the windows by id, builds the menus and their rows, maps menu
 * commands to windows and carries them out, and makes the softkey screens (toolbars). The
 * game navigator extends it with the game's own windows and commands.
 */
public class MenuFactory {
  /** the image with the menu icons, one frame per icon. */
  private static final int MENU_ICONS = 5;

  public MenuFactory() {
  }

  /** the window for id, or null for an id this factory does not know. */
  public TitledWindow createScreen(int id) {
    // Ids without a case, including 210 and 115 from mapScreenId, return null here. An override in
    // a subclass can supply those windows.
    switch (id) {
      case 0: {
        // The main menu stands on the main layer, the factory's default panel.
        MenuScreen menu = new MenuScreen(this);
        // Makes sure the softkey screen for toolbar 0 is registered before the menu refers to it.
        // The returned screen is not needed here.
        getToolbar(0);
        menu.setContentWithHeader(buildMenu(0), 0, 0, createHeader(2), getScreenTitle(0));
        menu.relayout();
        return menu;
      }
      // The settings (300) and help (400) menus have no header and use the select/back toolbar.
      case 300:
      case 400: {
        MenuScreen menu = new MenuScreen(this);
        getToolbar(-11);
        menu.addLabeledItem(buildMenu(id), getScreenTitle(id), id, -11, true);
        menu.relayout();
        return menu;
      }
      case 2:
        return new OptionPane();
      case 10:
        return new ConfirmationScreen();
      case 11:
        return new LoginScreen();
      case 12:
        return new NewPlayerScreen();
      case 13:
        return new ProfileEditForm("_prfl", true);
      case 14:
        return new NickNameScreen();
      case 18:
        return new PasswordRecoveryScreen();
      case 19:
        return new UrlEntryScreen();
      case 22:
        return new RegistrationScreen();
      case 24:
        return new SelectPaymentSystemWindow(Credentials.getToken());
      case 310:
        return new LanguageScreen();
      case 330:
        return new ServerScreen();
      case 350:
        return new LightScreen();
      case 351:
        return new AnimationSettings();
      case 800:
        // Id 800 requires the current table to be a GameLogic, or the cast fails.
        return new GameInfoScreen((GameLogic) TableManager.getCurrentTable());
      default:
        return null;
    }
  }

  /** the rows of menu id. */
  protected Container buildMenu(int id) {
    // An unknown id gives an empty list, never null.
    Container menu = createVerticalList();
    switch (id) {
      case 115:
        menu.add(createMenuItem("_paysystems", 24, true));
        menu.add(createMenuItem("_jmtransfer", 28, true));
        menu.add(createMenuItem("_aboutjmcaption", 46, true));
        break;
      case 100:
        menu.add(createMenuItem("_inetgame", 8, true));
        menu.add(createMenuItem("_snglgame", 10, true));
        menu.add(createMenuItem("_hs", 11, true));
        break;
      case 130:
        menu.add(createMenuItem("_newgame", 48, true));
        menu.add(createMenuItem("_singleloadtitle", 49, true));
        // Saving is offered only while a table is open.
        menu.add(createMenuItem("_singlesavetitle", 54, TableManager.getCurrentTable() != null));
        menu.add(createMenuItem("_enternickw", 23, true));
        break;
      case 300:
        menu.add(createMenuItem("_snd", 19, true));
        menu.add(createMenuItem("_vbr", 20, true));
        menu.add(createMenuItem("_seleclang", 14, true));
        menu.add(createMenuItem("_srvr", 15, true));
        menu.add(createMenuItem("_lght", 16, true));
        menu.add(createMenuItem("_guistgscaption", 17, true));
        break;
      case 400:
        menu.add(createMenuItem("_inetgame", 57, true));
        menu.add(createMenuItem("_helpbt", 58, true));
        menu.add(createMenuItem("_gamecnvts", 59, true));
        menu.add(createMenuItem("_cntrl", 60, true));
        break;
      default:
        break;
    }
    return menu;
  }

  /** the window a menu command opens, or -1. */
  protected static int mapScreenId(int commandId) {
    // Command 24 opens window 24, so for this command the two ids are the same.
    switch (commandId) {
      case 3:
        return 300;
      case 4:
        return 400;
      case 12:
        return 210;
      case 14:
        return 310;
      case 15:
        return 330;
      case 16:
        return 350;
      case 17:
        return 351;
      case 24:
        return 24;
      case 30:
        return 115;
      default:
        return -1;
    }
  }

  /** carries out a command that opens no window; false when the command is unknown. */
  protected boolean handleAction(int commandId) {
    switch (commandId) {
      case 6:
        // handleAction is an overridable method, so an override that handles 77777 also handles
        // command 6.
        return handleAction(77777);
      case 7:
        WindowManager.createOptionPane("_abt0", "_gamename\n" + AppContext.getAppVersion(), null);
        return true;
      case 28: {
        JmTransferWindow transfer = new JmTransferWindow();
        WindowManager.registerWindow(transfer, null);
        WindowManager.showWindow(transfer, true, WindowManager.defaultTransition, true);
        return true;
      }
      case 46:
        showHelp(46);
        return true;
      case 48: {
        TableManager.addOrUpdateTable(AppContext.getLogger(), 1, null, null);
        WindowManager.showWindowById(TableManager.getCurrentTableKey(), true, WindowManager.defaultTransition, false);
        return true;
      }
      case 50: {
        GameTable table = TableManager.getCurrentTable();
        if (table != null) {
          // Window 4095 always closes first. A table with a server id is left through TableClient;
          // a table without tableInfo or tableId has its window destroyed here.
          WindowManager.destroyWindow(4095, false);
          if (table.tableInfo != null && table.tableInfo.tableId != null) {
            TableClient.leaveTable(table.tableInfo.tableId);
          } else {
            WindowManager.destroyWindow(TableManager.getCurrentTableKey(), true);
          }
        }
        return true;
      }
      case 77777:
        // The invite screen is opened by the navigator; nothing is left to do here.
        return true;
      default:
        return false;
    }
  }

  /** the frame of the menu icon of a command, or -1 for none. */
  public int getIconIndex(int commandId) {
    // The returned values are frames of the MENU_ICONS image, and commands that share a frame
    // share an icon. A result of -1 means the image is not loaded and the row has no icon.
    switch (commandId) {
      case 1:
        return 1;
      case 2:
      case 12:
        return 3;
      case 3:
        return 4;
      case 4:
      case 46:
      case 57:
      case 58:
      case 59:
      case 60:
        return 5;
      case 6:
        return 6;
      case 7:
        return 7;
      case 14:
        return 18;
      case 15:
        return 19;
      case 16:
        return 20;
      case 17:
        return 23;
      case 19:
        return 15;
      case 20:
        return 16;
      case 24:
      case 30:
        return 11;
      case 26:
        return 10;
      case 28:
        return 2;
      case 31:
        return 12;
      case 65:
        return 13;
      case 69:
        return 9;
      case 71:
        return 14;
      default:
        return -1;
    }
  }

  /** a menu row: the command's icon and the caption; a row that is not enabled is grey and cannot be chosen. */
  public Component createMenuItem(String caption, int commandId, boolean enabled) {
    Panel row = new Panel(6);
    row.setId(commandId);
    int icon = getIconIndex(commandId);
    // A null sheet leaves a row with only the caption.
    ImageSheet icons = icon >= 0 ? Resources.loadImage(MENU_ICONS) : null;
    if (icons != null) {
      Icon image = new Icon(icons);
      image.setFrame(icon);
      row.add(image);
    }
    Label label = new Label(caption);
    label.setFont(Resources.getFont(2));
    label.setAlign(Graphics.LEFT | Graphics.VCENTER);
    if (!enabled) {
      label.textColor = 0x8a949c;
    }
    row.add(label);
    // A disabled row is also not selectable or focusable, so it cannot be chosen by key or by tap.
    row.setEnabled(enabled);
    row.setSelectable(enabled);
    row.setFocusable(enabled);
    row.setFillWidth(true);
    row.setPadding(4, 6, 4, 6);
    return row;
  }

  /** the softkey screen of the main layer (id 0). */
  protected SoftkeyScreen createDefaultPanel() {
    return new SoftkeyScreen(360, 640);
  }

  /**
   * Unknown ids give "" rather than null, so the result can always be used as a title.
   */
  public static String getScreenTitle(int screenId) {
    switch (screenId) {
      case 0:
        return "_gamename";
      case 100:
        return "_game";
      case 114:
        return "_trnmnts";
      case 115:
        return "_cshdsk";
      case 151:
        return "_teamgames";
      case 300:
        return "_sttngs";
      case 400:
        return "_hlp";
      default:
        return "";
    }
  }

  /** opens the help window of a help command (57-60) or the JM help (46). */
  static void showHelp(int commandId) {
    // Each call creates and registers a new help window.
    HelpScreen help = new HelpScreen(commandId);
    WindowManager.registerWindow(help, null);
    WindowManager.showWindow(help, true, WindowManager.defaultTransition, true);
  }

  /**
   * The softkey screen of a toolbar id, made and registered on first use. -10 ok/cancel,
   * -11 select/back, -12 ok, -13 none, -14 and -17 back, -18 menu/back, -19 select/exit,
   * -21 save/cancel; 0 is the main layer (select/exit).
   */
  static SoftkeyScreen getToolbar(int toolbarId) {
    // Only a SoftkeyScreen already registered under this id is reused. Anything else registered
    // there is replaced by a new screen.
    Component known = Input.getScreen(toolbarId);
    if (known instanceof SoftkeyScreen) {
      return (SoftkeyScreen) known;
    }
    // Id 0 asks the current window factory, which may be a subclass, for its default panel. All
    // other ids get a plain 360x640 screen.
    SoftkeyScreen screen = toolbarId == 0 ? WindowManager.getWindowFactory().createDefaultPanel()
        : new SoftkeyScreen(360, 640);
    switch (toolbarId) {
      case -10:
        screen.setKeys("_ok", "_cancelbtn");
        break;
      case -12:
        screen.setKeys("_ok", null);
        break;
      case -13:
        screen.setKeys(null, null);
        break;
      case -14:
      case -17:
        screen.setKeys(null, "_bck");
        break;
      case -18:
        screen.setKeys("_menu", "_bck");
        break;
      case 0:
      case -19:
        screen.setKeys("_select", "_exit");
        break;
      case -21:
        screen.setKeys("_save", "_cancelbtn");
        break;
      default:
        // This also covers -11 and any id not listed.
        screen.setKeys("_select", "_bck");
        break;
    }
    screen.setId(toolbarId);
    Input.addWindow(screen, toolbarId, 0);
    return screen;
  }

  /** a title row: the program's name in font style. */
  static Component createHeader(int style) {
    Label header = new Label("_gamename");
    header.setFont(Resources.getFont(style));
    header.setAlign(3);
    header.setPadding(0, 6, 0, 6);
    header.setFillWidth(true);
    return header;
  }

  static ColumnContainer createVerticalList() {
    return new ColumnContainer();
  }

  /** a clickable button with the caption; -1 for the natural width or height. */
  static ButtonWidget createClickableButton(String caption, int width, int height) {
    ButtonWidget button = new ButtonWidget(width, height, caption);
    button.setClickable(true);
    return button;
  }

  /** a label in white. */
  static Label createWhiteLabel(String text) {
    Label label = new Label(text);
    label.textColor = 0xffffff;
    return label;
  }

  /** one focusable row per name; the id of a row is its index. */
  static ColumnContainer createItemList(String[] items) {
    ColumnContainer list = createVerticalList();
    for (int i = 0; i < items.length; i++) {
      Label row = new Label(items[i]);
      // Row ids are the indices 0 to n-1, so the id of a chosen row indexes items. An empty array
      // gives an empty list.
      row.setId(i);
      row.setFocusable(true);
      row.setPadding(6, 4, 6, 4);
      list.add(row);
    }
    return list;
  }

  /** a choice among options; event 9 tells of a change. */
  static ComboBox createComboBox(String[] options) {
    ComboBox box = new ComboBox(options);
    box.setFocusable(true);
    return box;
  }

  /** adds to c a row of a title and a button, and returns the button. */
  static ButtonWidget addTitledRow(Container c, String title, String buttonCaption) {
    ButtonWidget button = new ButtonWidget(buttonCaption);
    // The title and the button share one Cell, so they form a single row.
    c.add(new Cell(new Component[] {createWhiteLabel(title), button}));
    return button;
  }
}
