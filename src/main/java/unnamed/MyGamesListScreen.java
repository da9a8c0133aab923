/*
 * Window that lists the player's games in a grid. Each time it is shown, onVisibilityChanged
 * builds one row per joined GameTable from TableManager, with a parallel items vector.
 * refreshTables then appends rows for server DataRecords that match no joined table. A row's index
 * is both its cells' id and its position in items, so rows and items must be added in the same
 * order. Pressing a row (action 10) either switches to that table's window or loads the record's
 * game through TableClient.
 */
package unnamed;

import java.util.Vector;
import javax.microedition.lcdui.Canvas;

public final class MyGamesListScreen extends TitledWindow {
    /**
     * Null until the window is first shown; refreshTables relies on it being set.
     */
    private GridView table = null;
    private Label statusLabel;
    /**
     * One ListItem per grid row in row order, recreated on each show.
     */
    private Vector items;
    private Component layout;

    public MyGamesListScreen(int w, int h) {
        super(w, h, null);
        font = Resources.getFont(0);

        statusLabel = new Label((byte) 0);
        // Two-row layout: the grid goes into row 0 once it is built, and the status label sits in
        // row 1.
        layout = new TableView(new int[]{-200}, new int[]{-201, -201});
        ((TableView) layout).setCell(statusLabel, 0, 1);

        MenuFactory.getToolbar(-11);
        addLabeledItem(layout, "_mygames", 106, -11, true);
    }

    /**
     * Row sizes for the grid, so the size argument fixes the initial row count.
     */
    private static int[] filledArray(int size) {
        int[] values = new int[size];
        for(int i = 0; i < values.length; ++i) {
            values[i] = -201;
        }

        return values;
    }

    public final void onItemEvent(int action, Component source, Component data) {
        super.onItemEvent(action, source, data);
        
        AppContext.getLogger().log("MyGamesListScreen.onAction(" + action + ")");
        
        switch(action) {
        case 7:
            // Action 7 is replayed as a FIRE press and release through Input instead of being
            // handled here.
            Input.pressKey(Canvas.FIRE);
            Input.releaseKey(Canvas.FIRE);
            return;
            
        case 8:
            WindowManager.destroyWindow(getId(), true);
            return;
        case 10:
            // The cell id is its row index, which is also the index into items.
            int pressedIndex = data.getId();
            AppContext.getLogger().log("pressedIndex = " + pressedIndex);
            ListItem item = (ListItem)this.items.elementAt(pressedIndex);
            AppContext.getLogger().log("Selected item: " + item);
            AppContext.getLogger().log("All items:");
            for (int i=0; i < this.items.size(); ++i) {
                AppContext.getLogger().log("[" + i + "]:");
                AppContext.getLogger().log(this.items.elementAt(i).toString());
            }

            if(item.isTable) {
                // Row i of the joined-table rows was built from TableManager.getTable(i), so the
                // same index finds the table again.
                GameTable t = TableManager.getTable(data.getId());
                if(t == null) {
                    return;
                }

                WindowManager.destroyWindow(getId(), false);
                AppContext.getLogger().log("switch to table " + t);
                // The current index is the table's position in getTables, looked up from the
                // object itself.
                TableManager.setCurrentTableIndex(TableManager.getTables().indexOf(t));
                WindowManager.showWindowById(TableManager.getCurrentTableKey(), true, 16, false);
                // The game type is filled in only when none has been chosen yet.
                if(TableManager.selectedGameType == null) {
                    TableManager.selectedGameType = t.getGameType();
                }
            } else {
                // For record rows the stored id is the record's timestamp, which is passed here as
                // the game to load.
                TableClient.loadGame(14, item.tableId);
            }
            break;
        }
    }

    /**
     * Appends server records as rows after the joined tables, skipping any record whose version
     * equals a joined table's tableId, e.g. a joined table with id 42 hides a record with version
     * 42. It must run after the window has been shown, since table and items are created there,
     * and it ends by clearing the status text and relaying out.
     */
    public final void refreshTables(DataRecord[] data) {
        Vector unjoined = new Vector();
        for(int i = 0; i < data.length; ++i) {
            // Check if there's such table in TableManager

            boolean tableExists = false;

            // A record matches when its version equals the tableId of a joined table; records with
            // a null version are never dropped, and a local game (no table info) matches none.
            for(int tm = 0; tm < TableManager.getTables().size(); ++tm) {
                if(data[i].version != null && ((GameTable) TableManager.getTables().elementAt(tm)).tableInfo != null && ((GameTable) TableManager.getTables().elementAt(tm)).tableInfo.tableId.intValue() == data[i].version.longValue()) {
                    tableExists = true;
                    break;
                }
            }

            if(tableExists) {
                AppContext.getLogger().log("Skipping existing table with index " + i);
            } else {
                unjoined.addElement(data[i]);
            }
        }
        
        

        // Replaces data with only the kept records, so the loop below sees no joined ones.
        data = new DataRecord[unjoined.size()];
        for(int i = 0; i < data.length; ++i) {
            data[i] = (DataRecord)unjoined.elementAt(i);
        }



        for(int i = 0; i < data.length; ++i) {

            // Create new list item

            ListItem listItem = new ListItem();
            listItem.isTable = false;
            // The timestamp, not a table id, is what action 10 later passes to loadGame.
            listItem.tableId = data[i].timestamp;


            items.addElement(listItem);

            int rowIndex;
            // The index is read before appendRow, so it equals this row's position, matching the
            // items entry just added.
            rowIndex = table.getRowCount();

            table.appendRow();

           
            String playersList = playersSummary(data[i]);

            StaticText namesLabel = new StaticText(playersList);
            namesLabel.setId(rowIndex);
            // The width is taken from the grid cell before layout, so the names text is laid out
            // to the column width.
            namesLabel.setWidth(table.getCell(0, rowIndex).getWidth());
            namesLabel.layout();
            namesLabel.setFont(font);
            table.setCell(namesLabel, 0, rowIndex);
            namesLabel.setAlign(2);
            
            // Stake column: the stake for jagmoney or chips games, the minimum rating for rating
            // games, and "-" otherwise.
            String stakes = "-";
            String gameType;
            gameType = ProfileUtil.getGameType(data[i].extension);
                
                if (gameType.equals("jagmoney") || gameType.equals("chips")) {
                    stakes = String.valueOf(ProfileUtil.getStake(data[i].extension));
                }
                else if (gameType.equals("rating")) {
                    stakes = String.valueOf(ProfileUtil.getMinRating(data[i].extension));
                }
            

            Label ratingLabel = new Label(stakes);
            ratingLabel.setAlign(2);
            ratingLabel.setId(rowIndex);
            ratingLabel.setFont(font);
            table.setCell(ratingLabel, 1, rowIndex);

            Label timeLabel = new Label(ProfileUtil.formatTimes(data[i].extension));
            timeLabel.setAlign(2);
            timeLabel.setId(rowIndex);
            timeLabel.setFont(font);
            table.setCell(timeLabel, 2, rowIndex);


            // For records this column shows the entry count, while joined tables show free/total
            // seats.
            Label numLabel = new Label(String.valueOf(data[i].entries.length));
            numLabel.setAlign(2);
            numLabel.setId(rowIndex);
            numLabel.setFont(font);
            AppContext.getLogger().log("======> setId(" + rowIndex + ")");

            table.setCell(numLabel, 3, rowIndex);

        }

        // Styling runs after the loop so that the new rows are styled too.
        CellStyler.styleTable(table);
        statusLabel.setLabel("");
        // the rows came after the window was shown: it lays itself out again
        refreshLayout();
        
        
    }

    /**
     * Joins up to the first three names with ", ", adds a newline after every second name and
     * "..." when more remain. Four names A to D give "A, B, \nC..."; two names give "A, B\n".
     */
    private static String playersSummary(DataRecord data) {
         StringBuffer players = new StringBuffer();
         int num = data.entries.length;
         int numToShow = (num > 3) ? 3 : num;
         for(int e = 0; e < numToShow; ++e) {

             players.append(data.entries[e].info.name);
             if(e < numToShow - 1) players.append(", ");
             if((e + 1) % 2 == 0)
                players.append("\n");
         }
         
         if(numToShow < num) {
             players.append("...");
         }
         
         AppContext.getLogger().log("players: " + players);
         return players.toString();
    }

    protected final void onSelect(int key) {

    }

    /**
     * On each show, rebuilds the grid and items from TableManager, puts the grid into layout row
     * 0, focuses the current table's row and, when connected, asks the server for the games list.
     * Hiding does nothing beyond the superclass.
     */
    protected final void onVisibilityChanged(boolean visible) {
        super.onVisibilityChanged(visible);

        if (!visible) {
            return;
        }

        try {


            items = new Vector();
            GridView dataTable;
            int[] columnWidths = {-50, -200, -200, -201};
            // One row per joined table; record rows are appended later by refreshTables.
            dataTable = new GridView(columnWidths, filledArray(TableManager.getTables().size()));
            dataTable.initGrid();
            dataTable.setStyle(0);
            dataTable.setRowHeight(AppConfig.getSoftkeyHeight());
            dataTable.setHighlightColor(0x103958);



            Label label;
            label = new Label("_owner");
            label.setFont(font);
            dataTable.setHeader(label, 0);

            Label stakeHeader;
            stakeHeader = new Label("_btrt");
            stakeHeader.setFont(font);
            dataTable.setHeader(stakeHeader, 1);

            Label timeHeader;
            timeHeader = new Label("_time");
            timeHeader.setFont(font);
            dataTable.setHeader(timeHeader, 2);

            Label playersHeader;
            playersHeader = new Label("_players");
            playersHeader.setFont(font);
            dataTable.setHeader(playersHeader, 3);
            dataTable.setItemEventListener(this);

            for (int i = 0; i < dataTable.getRowCount(); i++) {

                // Adding table item


                ListItem tableItem = new ListItem();
                tableItem.isTable = true;
                items.addElement(tableItem);

                for (int j = 0; j < dataTable.getColumnCount(); j++) {
                 
                    // A null tableInfo marks a game with no table info, which shows "_single" and
                    // "-" for stake and time.
                    GameTable t = TableManager.getTable(i);
                    TableInfo tableinfo = t.tableInfo;
                    
                    String stakeText = "";
                    Label cell;

                    cell = new Label("");
                    cell.setAlign(2);

                    switch(j) {

                        case 0:
                            cell.setLabel((tableinfo == null) ? "_single" : tableinfo.title);
                            break;
                        case 1:
                            if (tableinfo == null) {
                                cell.setLabel("-");
                                break;
                            }

                            ServiceBundle bundle = tableinfo.settings;
                            stakeText = "";

                            final String gameType = ProfileUtil.getGameType(bundle);

                            if (gameType.equals("rating")) {
                                Integer minRating = ProfileUtil.getMinRating(bundle);
                                // A missing value shows as ERROR; a game type matching no branch
                                // leaves the cell empty.
                                stakeText = (minRating != null) ? String.valueOf(minRating.intValue()) : "ERROR";
                            }
                            else if (gameType.equals("jagmoney") || gameType.equals("chips")) {
                                Integer stake = ProfileUtil.getStake(bundle);
                                stakeText = (stake != null) ? String.valueOf(stake.intValue()) : "ERROR";
                            }
                            else if (gameType.equals("ordinary")) {
                                stakeText = "-";
                            }
                            cell.setLabel(stakeText);
                            break;

                        case 2:
                            if (tableinfo == null) {
                                cell.setLabel("-");
                                break;
                            }
                            cell.setLabel(ProfileUtil.formatTimes(tableinfo.settings));

                            break;

                        case 3:
                            // Free seats over total seats, e.g. 1 occupied of 4 shows "3/4".
                            int occupied = t.getOccupiedCount();
                            int total = t.players.size();

                            int free = total - occupied;
                            cell.setLabel(free + "/" + total);
                            break;
                    }
                    
                    // Each cell id carries the row index that action 10 reads back.
                    cell.setId(i);
                    cell.setFont(font);
                    dataTable.setCell(cell, j, i);

                }
            }


            CellStyler.styleTable(dataTable);

            dataTable.setScrollable(true);
            dataTable.setFocusable(true);
            this.table = dataTable;
            
            ((TableView)this.layout).setCell(table, 0, 0);

            // indexOf gives -1 when the current table is not in the list, so nothing valid is
            // focused.
            int index = TableManager.getTables().indexOf(TableManager.getCurrentTable());
            focusId = index;

                        
            if (ServerConnection.isConnected()) {
                statusLabel.setLabel("_loading");
                TableClient.requestMyGames(14);
            }


        } catch (Throwable _t) {
            // Any failure while building is logged and swallowed, leaving the window as far as the
            // build got.
            AppContext.getLogger().logError("MyGamesListScreen.onShow(): " + _t.toString());

            _t.printStackTrace();
        }
    }
}
