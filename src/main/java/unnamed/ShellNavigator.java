package unnamed;

/**
 * The window factory the start installs: the game navigator with the table windows of this
 * program. A table window is the game logic itself.
 */
final class ShellNavigator extends GameNavigator {

    public GameTable createGameTable(Logger log, int type, TableInfo tableInfo, DataRecord gameData) {
        return new GameLogic(log, type, tableInfo, gameData);
    }

    /**
     * A table the player joins on the server: a remote game (type 2) kept in the table list.
     */
    public GameTable addRemoteTable(TableInfo tableInfo, DataRecord gameData) {
        // Type 2 marks a remote game; tableInfo describes the server's table.
        return TableManager.addOrUpdateTable(AppContext.getLogger(), 2, tableInfo, gameData);
    }

    /** A saved local game was chosen: it opens as a new local table. */
    public void openSavedGame(DataRecord saved) {
        // Type 1 is a local game: there is no server tableInfo, and the saved record holds the
        // state.
        TableManager.addOrUpdateTable(AppContext.getLogger(), 1, null, saved);
        // Shows the table just added, which is now the current one.
        WindowManager.showWindowById(TableManager.getCurrentTableKey(), true, WindowManager.defaultTransition, false);
    }

    /**
     * The in-game menu (4095) of a local game also saves it into a slot: SavedGameMenu closes
     * 4095 after saving, so the save is chosen there.
     */
    protected Container buildMenu(int id) {
        Container menu = super.buildMenu(id);
        GameTable table = TableManager.getCurrentTable();
        // The save item is added only to the menu of a local game (type 1), never a remote one.
        if (id == 4095 && table != null && table.gameType == 1) {
            menu.add(createMenuItem("_singlesavetitle", 54, true));
        }
        return menu;
    }

    /** A table as an invitation names it: its players and rules. */
    public String describeTableForInvite(TableInfo info) {
        // The newlines set the description apart from the rest of the invitation text.
        return "\n" + new TableRowInfo(null).describeTable(info) + "\n";
    }
}
