/*
 * Window listing the tables for the selected game type, with buttons to create a table or open the
 * tables filter, and check boxes to hide full or empty tables. The data lives in the tables
 * Vector. Server callbacks change that Vector and then either update the current TableListPanel in
 * place or rebuild it through refreshTableList. Showing the window while tables is null sends a
 * table list request, and closing it calls TableClient.leaveTableList and sets tables back to
 * null. Digit keys 1 to 4 work as shortcuts for the two buttons and the two check boxes.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Vector;
import javax.microedition.lcdui.Canvas;

public final class TableListScreen extends TitledWindow
{
    private Hashtable tableLookup;

    private TabContainer tabPanel;
    private TableView mainPanel;
    private ScrollingLabel titleLabel;
    private CheckBoxWidget hideFullCheckbox;
    private CheckBoxWidget hideEmptyCheckbox;
    private ButtonWidget tablesFilterButton;
    private ButtonWidget createTableButton;
    /**
     * Null means the list has not been requested. onVisibilityChanged uses this to send the
     * request, and callbacks that find it null log a warning instead of changing it.
     */
    private Vector tables;
    private ItemHolder cachedPanel;
    private Vector tabPages;
    /**
     * Replaced on every refreshTableList call; the callbacks update whichever instance is current.
     */
    private TableListPanel tableListView;

    /**
     * mainPanel cells are filled at (0,0) with the money bar, (0,1) with the table list from
     * refreshTableList, (0,2) with the status label, (0,3) with the buttons and (0,4) with the
     * check boxes.
     */
    public TableListScreen(int width, int height)
    {
        super(width, height, null);
        tables = null;
        tableLookup = new Hashtable();
        font = Resources.getFont(0);
        TextStyle checkboxFont = Resources.getFont(2);
        int cbLevel = -11;
        cachedPanel = null;

        mainPanel = new TableView(new int[]{-200}, new int[]{-201, -201, -201, -201, -201, -201});
        mainPanel.setFocusable(true);

        mainPanel.setCell(GameNavigator.createMoneyBar(TableManager.selectedGameType), 0, 0);
        mainPanel.setCellBackground(0, 0, 0);

        // Panel with two buttons Create Table & Tables Filter(Options)
        Container buttonRow;
        (buttonRow = new Panel(18)).setPadding(18, 0, 18, 5);
            // Ids 2 and 1 are what onItemEvent action 1 uses to tell the create button (2) from
            // the filter button (1).
            createTableButton = createButton(2, "1._createtable");
            createTableButton.setFont(font);
            buttonRow.add(createTableButton);
        
            tablesFilterButton = createButton(1, "2._tablesfilter");
            tablesFilterButton.setFont(font);
            buttonRow.add(tablesFilterButton);
        
        // Panel with two checkboxes Hide empty & full
        Container filterRow = new Panel(2);
        // Check box ids 1 and 2 become the preference key suffix in onItemEvent, giving
        // hidetables1 and hidetables2.
        hideFullCheckbox = createCheckbox(1, "3._hidefull");
        hideEmptyCheckbox = createCheckbox(2, "4._hideempty");
        filterRow.add(hideFullCheckbox);
        filterRow.add(hideEmptyCheckbox);

        (titleLabel = new ScrollingLabel("")).setFont(checkboxFont);
        titleLabel.textColor = 0xFFFFFF;
        titleLabel.setFocusable(true);
        mainPanel.setCell(titleLabel, 0, 2);
        
        // don't show create table button for commands game
        if(!TableManager.selectedGameType.equals("command"))
        {
            mainPanel.setCell(buttonRow, 0, 3);
        }
        mainPanel.setCell(filterRow, 0, 4);
        MenuFactory.getToolbar(cbLevel);
        addLabeledItem(mainPanel, "", 8, cbLevel, true);
        // This first build reads the check boxes before their saved state is applied from
        // Preferences below.
        refreshTableList();
        hideFullCheckbox.setChecked(Preferences.getBoolean(Keys.TABLES, "1.0.0", "hidetables1", false, true));
        hideEmptyCheckbox.setChecked(Preferences.getBoolean(Keys.TABLES, "1.0.0", "hidetables2", false, true));
    }

    /**
     * Each check box reports its clicks to this screen, which saves the new state and rebuilds the
     * list.
     */
    private CheckBoxWidget createCheckbox(int id, String key)
    {
        CheckBoxWidget cb = new CheckBoxWidget(key);
        cb.setId(id);
        cb.setClickable(true);
        cb.interactive = true;
        cb.setEventListener(this);
        cb.setFont(Resources.getFont(2));
        cb.setTextColor(0xFFFFFF);
        return cb;
    }

    /**
     * The key becomes the button label, and presses reach this screen's onItemEvent as action 1.
     */
    private ButtonWidget createButton(int id, String key)
    {
        ButtonWidget button;
        
        (button = MenuFactory.createClickableButton(key, -1, -1)).setHeight(50);
        button.setId(id);
        button.setSelectable(true);
        // not reached by focus moves: the digit keys 1 and 2 or a tap press it
        button.setFocusable(false);
        button.setEventListener(this);

        button.label.setFont(font);
        return button;
    }

    /**
     * Static entry for table list replies. It finds the open screen by window id 8 and returns at
     * once if that window is not open. Each batch is appended, so several replies add up to one
     * list.
     */
    public static void addTables(TableInfo[] tables)
    {
        TableListScreen screen;
        if((screen = (TableListScreen)WindowManager.getWindowById(8)) == null) return;

        if(screen.tables == null)
        {
            screen.tables = new Vector();
        }
        // Tables are only appended and are not checked for duplicates here, unlike
        // onTableCreated.
        for(int i = 0; i < tables.length; i++)
        {
            screen.tables.addElement(tables[i]);
        }

        // Remove status text from title
        screen.setStatus("");
        screen.refreshTableList();
    }

    /**
     * Builds a new TableListPanel from tables and the two hide flags and places its container in
     * cell (0,1). If the panel has no container, the old cell stays and focus does not move.
     */
    final void refreshTableList()
    {
        // Recreate table list with new filter parameters
        tableListView = new TableListPanel(tables, hideFullCheckbox.isChecked(), hideEmptyCheckbox.isChecked(), this, true);
        tableListView.visible = true;
        TableView container;
        if((container = tableListView.container) != null)
        {
            mainPanel.setCell(container, 0, 1);
            container.invalidateLayout();
            refreshLayout();
            Input.requestFocus(container);
        }
    }

    /**
     * Linear search comparing tableId with equals; returns null when tables is null or no id
     * matches.
     */
    private static TableInfo findTable(Vector tables, Integer tableId)
    {
        if(tables == null)
        {
            AppContext.getLogger().info("Warning: attemp to get table before tables list creation!");
        }
        else
        {
            for(int i = 0; i < tables.size(); i++)
            {
                TableInfo table;
                if((table = (TableInfo)tables.elementAt(i)).tableId.equals(tableId)) return table;
            }
        }
        return null;
    }

    /**
     * An id already in tables is skipped, so a create event for a table that came in a list batch
     * is not shown twice.
     */
    public final void onTableCreated(Integer tableId, TableInfo table)
    {
        if(tables == null)
        {
            AppContext.getLogger().info("Warning: attemp to add table before tables list creation!");
        }
        else
        {
            AppContext.getLogger().info("==========> onTableCreated(" + tableId + ")");
            if(containsTable(tableId))
            {
                AppContext.getLogger().info("Table with hashcode " + tableId + " already exists - skipping.");
            }
            else
            {
                tables.addElement(table);
                // The current panel is updated for the new table instead of the whole list being
                // rebuilt.
                updateTableView(table);
            }
        }
    }

    /**
     * Only called after onTableCreated has checked tables for null.
     */
    private boolean containsTable(Integer tableId)
    {
        for(int i = 0; i < tables.size(); i++)
        {
            if(((TableInfo)tables.elementAt(i)).tableId.equals(tableId)) return true;
        }
        return false;
    }

    /**
     * An unknown id is logged and nothing changes.
     */
    public final void onTableDestroyed(Integer tableId)
    {
        AppContext.getLogger().info("==========> onTableDestroyed(" + tableId + ")");
        TableInfo table = findTable(tables, tableId);
        if(table == null)
        {
            AppContext.getLogger().error("onTableDestroyed(): unknown table " + tableId);
        }
        else
        {
            int pos;
            // The shown row is removed by its position in tableItems first; when indexOf gives -1,
            // only tables is changed.
            if((pos = tableListView.tableItems.indexOf(table)) != -1)
            {
                tableListView.removeItem(pos);
            }
            tables.removeElement(table);
        }
    }

    public final void onTableStarted(Integer tableId)
    {
        setTableRunning(tableId, Boolean.TRUE);
    }

    public final void onTableStopped(Integer tableId)
    {
        setTableRunning(tableId, Boolean.FALSE);
    }

    /**
     * Shared by onTableStarted and onTableStopped; an unknown id is logged and ignored.
     */
    private void setTableRunning(Integer tableId, Boolean running)
    {
        TableInfo table = findTable(tables, tableId);
        if(table != null)
        {
            table.running = running;
            tableListView.updateTable(table);
        }
        else
        {
            AppContext.getLogger().info("updateTableListRunningStatus(): unknown table with hashcode " + tableId);
        }
    }

    public final void onPlaceBusy(Integer tableId, String nick, int place)
    {
        int i;
        TableInfo table;
        if((table = findTable(tables, tableId)) != null)
        {
            // A seat was taken, so the count goes down and stops at 0.
            if(0 > (i = table.freeSeats.intValue() - 1)) i = 0;
            table.freeSeats = new Integer(i);
            // The first seat whose id equals place gets a new detail holding the nick. Example:
            // freeSeats 3 becomes 2, and that seat now shows the nick.
            for(i = 0; i < table.seats.length; i++)
            {
                ServiceResponse seat;
                if((seat = table.seats[i]).id.intValue() == place)
                {
                    seat.detail = new ServiceOption();
                    (seat.detail).name = nick;
                    break;
                }
            }
            updateTableView(table);
        }
        else
        {
            AppContext.getLogger().info("onPlaceBusy(): unknown table with hashcode " + tableId);
        }
    }

    /**
     * Example: with capacity 4 and freeSeats 3, the count becomes 4; with freeSeats already 4, it
     * stays 4.
     */
    public final void onPlaceEmpty(Integer tableId, int place)
    {
        int i;
        TableInfo table;
        if((table = findTable(tables, tableId)) != null)
        {
            // A seat was freed, so the count goes up but never above capacity.
            if((i = table.freeSeats.intValue() + 1) > table.capacity.intValue()) i = table.capacity.intValue();
            table.freeSeats = new Integer(i);
            // The first seat whose id equals place loses its detail, which removes the nick stored
            // for it.
            for(i = 0; i < table.seats.length; i++)
            {
                ServiceResponse seat;
                if((seat = table.seats[i]).id.intValue() == place)
                {
                    seat.detail = null;
                    break;
                }
            }
            updateTableView(table);
        }
        else
        {
            AppContext.getLogger().error("onPlaceEmpty(): unknown table " + tableId);
        }
    }

    private void updateTableView(TableInfo table)
    {
        tableListView.updateTable(table);
    }

    protected final void onSelect(int index)
    {
    }

    /**
     * After the superclass runs, action 7 simulates a press and release of the FIRE key. Action 8
     * destroys the window, action 9 saves a hide check box and rebuilds the list, action 12
     * switches tabs, and action 1 handles the two buttons.
     */
    public final void onItemEvent(int action, Component activeComponent, Component clickedComponent)
    {
        super.onItemEvent(action, activeComponent, clickedComponent);
        CheckBoxWidget cbw;
        boolean isSelected;
        switch(action)
        {
            case 7:
                Input.pressKey(Canvas.FIRE);
                Input.releaseKey(Canvas.FIRE);
                break;

            case 8:
                WindowManager.destroyWindow(getId(), true);
                break;

            case 9:
                if(clickedComponent instanceof CheckBoxWidget)
                {
                    cbw = (CheckBoxWidget)clickedComponent;
                    isSelected = cbw.isChecked();
                    // Example: the box with id 2 saves hidetables2, the key the constructor reads
                    // for hideEmptyCheckbox.
                    Preferences.putBoolean(Keys.TABLES, "1.0.0", "hidetables" + clickedComponent.getId(), isSelected, true);
                    refreshTableList();
                }
                break;

            case 12:
                // Only the panel of the selected tab stays visible, and the chosen index is stored
                // in preferences. A tab whose list was never loaded sends a request instead of
                // reloading.
                if(tabPages.size() != 0)
                {
                    int tabIndex = tabPanel.selectedIndex;
                    TableListPanel lst;
                    for(int i = 0; i < tabPages.size(); i++)
                    {
                        (lst = (TableListPanel)tabPages.elementAt(i)).visible = isSelected = i == tabIndex;
                    }
                    AppContext.getLogger().info("ACTION_TAB_CHANGED: tabIndex = " + tabIndex);
                    lst = (TableListPanel)tabPages.elementAt(tabIndex);
                    AppContext.getLogger().info("==================> Saving tab index: " + tabIndex);
                    Preferences.putInt(Keys.PARAMS, "1.0.0", "tabselectedindex", tabIndex, true);

                    if(!lst.loaded)
                    {
                        // Table list is left blank until the server replies.
                        setStatus("_loading");
                        TableClient.requestTableList(new Integer(14), TableManager.getTableListFilters(), new Boolean(true), new Integer(TableManager.tableFilterVersion));
                        break;
                    }
                    lst.reload();
                }
                break;

            case 1:
                int id = clickedComponent.getId();
                // Id 1 is the filter button. Cached filter parameters open the filter screen at
                // once; otherwise they are requested through TableClient.
                if(id == 1)
                {
                    if(TableManager.tableFilterParams != null)
                    {
                        AppContext.getLogger().info(">>> Tables filter parameters from cash!");
                        GameNavigator.showTablesFilter(TableManager.tableFilterParams);
                    }
                    else
                    {
                        TableClient.requestTableFilter(new Integer(14));
                    }
                }
                else if(id == 2)
                {
                    // For the create button, the current game type is sent as the only parameter
                    // of the create form request, after the filter key is set to 0.
                    ServiceEntry[] params = new ServiceEntry[1];
                    ServiceData value = new ServiceData();
                    value.stringValue = TableManager.selectedGameType;
                    params[0] = new ServiceEntry("gametype", value, 3, null, null);
                    TableManager.setFilterKey(0);
                    TableClient.requestCreateForm(new Integer(14), params);
                }
                break;
        }
    }

    /**
     * Leaving tables null makes the next onVisibilityChanged request the list again.
     */
    public final void destroyTableList()
    {
        TableClient.leaveTableList();
        tableListView.setActive(false);
        tables = null;
    }

    /**
     * Errors while leaving the list are logged and not rethrown.
     */
    protected final void onClosed() {
        try
        {
            destroyTableList();
        }
        catch(Throwable e)
        {
            AppContext.getLogger().error("GamesListScreen.onDestroy(): " + e.toString());
            e.printStackTrace();
        }
    }

    /**
     * Key codes 49 to 52 are the digit keys 1 to 4. Each is consumed even for the command game
     * type, where keys 1 and 2 do nothing because the buttons are not shown.
     */
    public final boolean keyPressed(int keyCode)
    {
        switch(keyCode)
        {
            case 49:
                if(!TableManager.selectedGameType.equals("command")) createTableButton.onPointerEnter();
                return true;

            case 50:
                if(!TableManager.selectedGameType.equals("command")) tablesFilterButton.onPointerEnter();
                return true;

            case 51:
                hideFullCheckbox.ownKey(1, 8);
                return true;

            case 52:
                hideEmptyCheckbox.ownKey(1, 8);
                return true;
        }
        return super.keyPressed(keyCode);
    }

    /**
     * Keys 1 and 2 release the button pressed through onPointerEnter in keyPressed.
     */
    public final boolean keyReleased(int keyCode)
    {
        switch(keyCode)
        {
            case 49:
                if(!TableManager.selectedGameType.equals("command")) createTableButton.release();
                return true;

            case 50:
                if(!TableManager.selectedGameType.equals("command")) tablesFilterButton.release();
                return true;
        }
        return super.keyReleased(keyCode);
    }

    /**
     * The label is changed under the Input lock, and the call does nothing while titleLabel is
     * still null.
     */
    public final void setStatus(String text) {
        if (titleLabel != null) {
            synchronized(Input.getLock()) {
                titleLabel.setLabel(text);
            }
        }
    }

    /**
     * Runs on every visibility change but sends a request only when tables is null. The empty
     * Vector is set first, so later calls do not request again while the reply is pending.
     */
    protected final void onVisibilityChanged(boolean toFront) {
        super.onVisibilityChanged(toFront);
        try
        {
            AppContext.getLogger().info("====================> TableListScreen.onShow() ");
            if(tables == null)
            {
                tables = new Vector();
                // Table list is left blank until the server replies.
                setStatus("_loading");
                TableClient.requestTableList(new Integer(14), TableManager.getTableListFilters(), new Boolean(true), new Integer(TableManager.tableFilterVersion));
            }
        }
        catch(Throwable e)
        {
            AppContext.getLogger().error("GamesListScreen.onShow(): " + e.toString());
            e.printStackTrace();
        }
    }
}
