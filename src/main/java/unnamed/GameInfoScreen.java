/*
 * Builds a tabbed game window with three panes: a two-column grid of table properties, a rules
 * form, and a grid of per-round results with one column per participant. The constructor stores
 * the game logic and calls buildScreen. buildScreen reads the seats and the window font first,
 * because the properties and results builders both depend on them. formatResult and encodeNumber
 * turn each packed score into a short marker string for the results grid. Item events either
 * request the settings edit form, when the change button fires, or set the window state to 0.
 */
package unnamed;

/**
 * The game info screen lists all propeties of the game which are of interest for the player
 */
public final class GameInfoScreen extends TitledWindow
{
    /**
     * Holds the three panes; refresh and handleKey delegate to it, so both rely on buildScreen
     * having run first.
     */
    private TabContainer form;
    private GameLogic table;
    private TextStyle windowFont;
    /**
     * Seats of the current game state, or null when the logic has no game state; in that case
     * buildResultsTable returns a placeholder label instead of a grid.
     */
    private Match gameData;
    /**
     * Results grid; buildResultsTable also registers it as a listener of this window.
     */
    private GridView resultsTable;

    public GameInfoScreen(GameLogic table)
    {
        this.table = table;
        buildScreen();
    }

    /**
     * Panes are added in the order properties, rules, results, and that order fixes their tab
     * indexes.
     */
    public final void buildScreen()
    {
        GameState game = table.gameState;
        gameData = (game != null) ? game.seats : null;
        windowFont = Resources.getFont(5);

        // create the toolbar
        MenuFactory.getToolbar(-14);

        form = new TabContainer();
        form.setSelectable(true);
        form.setEventListener(this);

        // build table properties tab
        Label label1 = new Label("_gameprops");
        label1.setFont(Resources.getFont(0));
        form.addPane(buildTablePropertiesTab(), label1);

        // build user converts tab
        Label label2 = new Label("_gamecnvts");
        label2.setFont(Resources.getFont(0));
        form.addPane(buildRulesTab(), label2);
        
        // build results tab
        Label label3 = new Label("_gameres");
        label3.setFont(Resources.getFont(0));
        form.addPane(buildResultsTable(), label3);

        // add it to the screen
        addLabeledItem(form, null, 800, -14, false);
    }

    public final void refresh() {
        // Tab index 1 follows the order in which buildScreen adds the panes.
        form.selectTab(1);
    }

    /** Left and Right switch the tabs also when no pane's item has the focus. */
    public boolean handleKey(int key) {
        // The tab container gets the key first, and the window's own handling runs only when the
        // container reports the key as unused.
        return form.handleKey(key) || super.handleKey(key);
    }

    protected final void onSelect(int listItem)
    {
    }

    public final void onItemEvent(int event, Component item, Component firstItem)
    {
        // Event 1 counts only when it comes from the item with id 1, the change button built in
        // buildRulesTab.
        switch (event) {
            case 1:
                if (firstItem.getId() == 1) {
                    TableClient.requestEditForm(new Integer(14), TableManager.getCurrentTable().tableInfo.settings);
                }
                break;

            case 8:
                setState(0);
                break;
        }
    }

    private GridView buildTablePropertiesTab()
    {
        // Caption column and value column; the grid starts with no rows and grows by one appendRow
        // per property.
        int[] columnWidth = new int[] { -40, -60 };
        int[] rowHeight = new int[0];

        GridView screen = new GridView(columnWidth, rowHeight);
        // Next row index; each property writes its caption and then increments i on its value
        // cell, so both cells land in the same row.
        int i = 0;

        screen.initGrid();
        screen.setStyle(0);
        // Rows are twice the window font height.
        screen.setRowHeight(windowFont.getHeight() << 1);

        // add properties one by one; a local game has no table info
        if (table.tableInfo != null) {
        screen.appendRow();
        addCell(screen, i, 0, "_tableid");
        addCell(screen, i++, 1, table.tableInfo.tableId.toString());

        screen.appendRow();
        addCell(screen, i, 0, "_tablename");
        addCell(screen, i++, 1, table.tableInfo.title);

        screen.appendRow();
        addCell(screen, i, 0, "_owner");
        addCell(screen, i++, 1, table.tableInfo.ownerName);
        }

        String gametype = "_single";
        // Stays null for a local game; it is only read in the stake branch, which is reached only
        // with chips or jagmoney, and those need table info.
        ServiceBundle serviceBundle = null;

        // Falls back to "_single" when there is no table info.
        if (table.tableInfo != null) gametype = ProfileUtil.getGameType((serviceBundle = table.tableInfo.settings));
        screen.appendRow();
        addCell(screen, i, 0, "_gametype");

        // Known game types map to caption keys; any other value, including the "_single" fallback,
        // is shown unchanged.
        addCell(screen, i++, 1, gametype.equals("chips") ? "_gtchips" :
                                gametype.equals("jagmoney") ? "_gtjm" :
                                gametype.equals("rating") ? "_gtrat" :
                                gametype.equals("ordinary") ? "_gtord" :
                                gametype.equals("command") ? "_gtteam" :
                                gametype);

        // Money types (chips, jagmoney) add a stake row, rating adds one row per seat with a
        // non-empty nick, and other types add nothing here.
        if (!gametype.equals("jagmoney") && !gametype.equals("chips")) {
            if (gametype.equals("rating")) {
                for (int j = 0; j < this.table.players.size(); j++) {
                    PlayerSeat seat = (PlayerSeat)this.table.players.elementAt(j);
                    if (seat.playerNick.length() > 0) {
                        screen.appendRow();
                        addCell(screen, i, 0, seat.playerNick);
                        addCell(screen, i++, 1, "R 1600");
                    }
                }
            }
        } else {
            screen.appendRow();
            addCell(screen, i, 0, "_bid");
            addCell(screen, i++, 1, "" + ProfileUtil.getStake(serviceBundle));
        }

        // -1 means no current party, so the row is left out; the previous-party row below uses the
        // same test.
        if (this.table.partyId != -1L) {
            screen.appendRow();
            addCell(screen, i, 0, "_curpid");
            addCell(screen, i++, 1, this.table.partyId + "");
        }

        if (this.table.getPreviousPartyId() != -1L) {
            screen.appendRow();
            addCell(screen, i, 0, "_prevparty");
            addCell(screen, i++, 1, this.table.getPreviousPartyId() + "");
        }

        return screen;
    }

    /**
     * Remote games take form items from the table settings, and local games from the table's own
     * rule rows. Only the owner of an unlocked remote table gets a second row with the change
     * button (id 1) that onItemEvent reacts to.
     */
    private TableView buildRulesTab() {
        GameTable table = TableManager.getCurrentTable();

        ProfileFormBuilder formBuilder = new ProfileFormBuilder(this);
        
        TableView profilePane = new TableView(new int[] { -200 }, new int[0]);
        if (table.isRemoteGame()) {
            formBuilder.items = ProfileFormBuilder.collectItems(table.tableInfo.settings);
        }
        else {
            formBuilder.items = table.createRulesRows();
        }
        
        profilePane.addRow(-200);
        // replace a previously built form
        if (formBuilder.form != null) {
            formBuilder.owner.removeListener(formBuilder.form);
        }
        // The new form is registered with the builder's owner before its layout is updated.
        formBuilder.form = formBuilder.buildForm();
        formBuilder.owner.addListener(formBuilder.form);
        formBuilder.form.updateLayout();
        
        profilePane.setCell(formBuilder.form, 0, 0);
        
        table = TableManager.getCurrentTable();
        if (table.isRemoteGame()) {
            if (table.isOwner() && !table.isLocked()) {
                Component changeLabel = MenuFactory.createClickableButton("_change", -1, -1);
                changeLabel.setAlign(1);
                changeLabel.setId(1);
                profilePane.addRow(-201);
                profilePane.setCell(changeLabel, 0, 1);
            }
        }

        profilePane.setSelectable(true);
        return profilePane;
    }

    /**
     * Builds one column per participant and one row per entry in the first participant's score
     * list, so every participant must hold at least that many scores. Each width is -100/players,
     * except the last, which is -200; for 3 players that is -33, -33, -200 by integer division.
     */
    private Component buildResultsTable() {
        if (gameData == null) {
            Label noResults = new Label("_nogameres");
            noResults.setAlign(17);
            return noResults;
        }

        int players = gameData.playerCount();
        Participant firstSeat = gameData.participant(0);

        int[] columnWidth = new int[players];
        int[] rowHeight = new int[firstSeat.scores.size()];
        for (int i = 0; i < columnWidth.length; i++) {
            columnWidth[i] = - 100 / players;
        }
        columnWidth[players-1] = -200;
        // Two players get one text line plus 2, and more players get two lines plus 2, matching
        // the second line that formatResult adds when there are more than two players.
        int resultHeight = (players == 2) ? windowFont.getHeight() + 2 : (windowFont.getHeight() << 1) + 2;
        for (int j = 0; j < rowHeight.length; j++) {
            rowHeight[j] = resultHeight;
        }

        // create and format the table
        resultsTable = new GridView(columnWidth, rowHeight);
        resultsTable.initGrid();
        resultsTable.setStyle(0);
        for (int k = 0; k < columnWidth.length; k++) {
            String player = gameData.participant(k).name;

            Label label = new Label(player);
            label.setAlign(3);
            label.setFont(Resources.getFont(0));
            // Header cell margins are set before the header label is placed.
            resultsTable.header.getCell(k, 0).setMargins(1, 5, 1, 5);
            resultsTable.setHeader(label, k);
        }

        // add the results
        for (int i = 0; i < firstSeat.scores.size(); i++) {
            for (int j = 0; j < players; j++) {
                // Scores are boxed Longs: encodeNumber uses the low 32 bits as the number, and
                // formatResult tests the higher bits as markers.
                long result = ((Long)gameData.participant(j).scores.elementAt(i)).longValue();
                StaticText text = new StaticText(formatResult(result, players), windowFont);
                text.setAlign(6);
                resultsTable.setCell(text, j, i);
            }
        }

        // apply rendering of player cells
        CellStyler.styleTable(resultsTable);

        addListener(resultsTable);

        resultsTable.updateLayout();

        return resultsTable;
    }

    // add a cell to the screen
    private static void addCell(GridView screen, int row, int column, String caption) {
        // Captions in column 0 use alignment 6 and get margins of 5 on every side; values use
        // alignment 3.
        StaticText text = new StaticText(caption);
        text.setFont(Resources.getFont(1));
        text.setAlign( (column == 0)
                ? 6
                : 3
        );

        screen.setCell(text, column, row);
        if (column == 0) {
            screen.getCell(column, row).setMargins(5, 5, 5, 5);
        }
        CellStyler.styleCell(screen, column, row);
    }

    /**
     * Example: two players, result 42, no bits set and hasMark false. That gives "E", then 'E'
     * plus "E42", so "EEE42" of five characters, padded to "EEE42EE". With three players the same
     * result gives "EE42" followed by a newline and "EE".
     */
    private static String formatResult(long result, int players)
    {
        String compactedResult = "";

        if (players == 2)
        {
            compactedResult += (ResultCodes.hasMark(result) ? ":" : "E");
        }

        // two special cases are shown by a marker instead of a number
        if ((result & 0x800000000L) > 0)
        {
            compactedResult += "EE%E";
        }
        else if ((result & 0x20000000000L) > 0)
        {
            compactedResult += "EE*E";
        }
        else
        {
            // otherwise it's the players' result, represent it as a number
            compactedResult += ('E' + encodeNumber(result));
        }

        // a second line for more than two players, else pad to seven characters
        if (players > 2)
        {
            compactedResult += "\n" + (ResultCodes.hasMark(result) ? ":E" : "EE");
        }
        else
        {
            // Padding applies only in the two-player case, where each result is a single line.
            while (compactedResult.length() < 7)
            {
                compactedResult += 'E';
            }

        }

        // append a marker for each flag that is set
        compactedResult += ((result & 0x200000000L) > 0) ? "," : "";
        // Markers are appended in a fixed order, and several can appear together when several bits
        // are set.
        compactedResult += ((result & 0x400000000L) > 0) ? "." : "";
        compactedResult += ((result & 0x100000000L) > 0) ? "/" : "";
        compactedResult += ((result & 0x1000000000L) > 0) ? ")" : "";
        compactedResult += ((result & 0x10000000000L) > 0) ? "&" : "";
        compactedResult += ((result & 0x4000000000L) > 0) ? "'" : "";
        compactedResult += ((result & 0x8000000000L) > 0) ? "(" : "";
        return compactedResult;
    }

    private static String encodeNumber(long result)
    {
        StringBuffer text = new StringBuffer();
        // The cast keeps only the low 32 bits, so the marker bits tested in formatResult never
        // change the printed number.
        String value = Integer.toString((int) result);

        // pad the sign position of non-negative values
        if (!value.startsWith("-"))
        {
            text.append('E');
        }

        // Negative values are always below 880, so only non-negative values reach the digit shift.
        // For example, 900 becomes 'E' followed by three characters, each 59 plus its digit.
        if ((int) result < 880)
        {
            text.append(value);
        }
        else
        {
            // from 880 on, digits are shifted to the characters starting at ';'
            for (int i = 0; i < value.length(); i++)
            {
                text.append((char) (59 + (value.charAt(i) - '0')));
            }

        }

        return text.toString();
    }
}
