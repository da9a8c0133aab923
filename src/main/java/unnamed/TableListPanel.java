package unnamed;

import java.util.Vector;

/**
 * The rows of the lobby list (window 8): one row per table of the owner's list that passes the
 * hide-full / hide-empty filters, drawn by TableRowInfo; rows left over after a removal are
 * hidden. Focusing a row shows the table's description in the owner's status line; pressing it
 * enters the table as spectator.
 */
final class TableListPanel implements ItemEventListener
{
    public boolean visible;
    /** The list has been filled from a server reply. */
    public boolean loaded;
    /** The grid: a header row, then one row per shown table. */
    public TableView container;
    /** Tables shown, in row order (row i + 1 of the grid). */
    public Vector tableItems = new Vector();

    /**
     * The owner's vector is held as given. reload reads it again each time.
     */
    private final Vector tables;
    private final boolean hideFull;
    private final boolean hideEmpty;
    private final TableListScreen owner;
    private final TableRowInfo rowInfo;
    private final int columns;
    private final int rowHeight;
    private boolean active;

    TableListPanel(Vector tables, boolean hideFull, boolean hideEmpty, TableListScreen owner, boolean active)
    {
        this.tables = tables;
        this.hideFull = hideFull;
        this.hideEmpty = hideEmpty;
        this.owner = owner;
        this.active = active;
        rowInfo = new TableRowInfo(owner);
        int[] sizes = rowInfo.getColumnSizes();
        columns = sizes.length;
        // Each row is one line of font 1 plus 8 pixels.
        rowHeight = Resources.getFont(1).getHeight() + 8;
        container = new TableView(sizes, new int[]{rowHeight});
        container.focusEnabled = true;
        container.setEventListener(this);
        for (int c = 0; c < columns; c++)
        {
            Component header = rowInfo.createHeaderCell(c);
            if (header != null) container.setCell(header, c, 0);
        }
        reload();
    }

    private boolean accepts(TableInfo info)
    {
        // A missing count is taken as 0, so a table with neither count looks full and empty at
        // once. For example, with hideEmpty set, capacity 6 and free 6 hide the table; with
        // hideFull set, free 0 hides it.
        int free = info.freeSeats == null ? 0 : info.freeSeats.intValue();
        int capacity = info.capacity == null ? 0 : info.capacity.intValue();
        return !(hideFull && free == 0) && !(hideEmpty && free == capacity);
    }

    /** Shows the owner's tables that pass the filters. */
    public void reload()
    {
        Vector shown = new Vector();
        // A null list leaves loaded false and hides every row.
        if (tables != null)
        {
            for (int i = 0; i < tables.size(); i++)
            {
                TableInfo info = (TableInfo) tables.elementAt(i);
                if (accepts(info)) shown.addElement(info);
            }
            loaded = true;
        }
        int old = tableItems.size();
        tableItems = shown;
        // Running up to the old size hides rows no longer used. For example, 5 old tables and 3
        // shown redraw indexes 0..2 and hide 3..4.
        for (int i = 0; i < shown.size() || i < old; i++)
        {
            fillRow(i);
        }
    }

    private void appendRow(TableInfo info)
    {
        tableItems.addElement(info);
        fillRow(tableItems.size() - 1);
    }

    /** Draws row index + 1 from tableItems; a row past the list is emptied and hidden. */
    private void fillRow(int index)
    {
        int row = index + 1;
        // The grid only grows, one row at a time, so rows must be filled in index order. Unused
        // rows are hidden with height 0, never deleted.
        if (row >= container.model.rowCount) container.addRow(rowHeight);
        TableInfo info = index < tableItems.size() ? (TableInfo) tableItems.elementAt(index) : null;
        for (int c = 0; c < columns; c++)
        {
            container.setCell(info == null ? null : rowInfo.createCell(info, c), c, row);
        }
        container.setRowSize(info == null ? 0 : rowHeight, row);
        // the list changed size: the lobby lays itself out again
        container.invalidateLayout();
        owner.refreshLayout();
    }

    /** Removes the row at index row of tableItems. */
    public void removeItem(int row)
    {
        tableItems.removeElementAt(row);
        // The loop runs up to and including size, so the last row, which no longer has a table, is
        // hidden. For example, removing index 1 of 4 redraws 1..2 and hides 3.
        for (int i = row; i <= tableItems.size(); i++)
        {
            fillRow(i);
        }
    }

    /** Adds, redraws or removes the row of one table after a change. */
    public void updateTable(TableInfo info)
    {
        if (!active) return;
        // TableInfo does not override equals, so only the instance already in the list is found.
        // Any other instance is appended as a new row.
        int index = tableItems.indexOf(info);
        if (accepts(info))
        {
            if (index == -1) appendRow(info);
            else fillRow(index);
        }
        else if (index != -1)
        {
            removeItem(index);
        }
    }

    /** An inactive list takes no more updates and ignores presses. */
    public void setActive(boolean active)
    {
        this.active = active;
    }

    public final void onItemEvent(int event, Component source, Component item)
    {
        // Grid row 0 is the header, so grid row n shows tableItems n - 1.
        if (!active || !(item instanceof CellView)) return;
        int row = ((CellView) item).row - 1;
        if (row < 0 || row >= tableItems.size()) return;
        TableInfo info = (TableInfo) tableItems.elementAt(row);
        switch (event)
        {
            case 11:
                owner.setStatus(rowInfo.describeTable(info));
                break;

            case 10:
                // An already open table is brought to front instead of being entered again.
                GameTable open = TableManager.getTableByTableId(info.tableId.intValue());
                if (open != null)
                {
                    TableManager.setCurrentTableIndex(TableManager.getTables().indexOf(open));
                    WindowManager.showWindow(open.view, true, 16, false);
                }
                else
                {
                    // Entering from the list sends an empty password.
                    TableClient.requestEnterTable(info.tableId, "", null, false, null);
                }
                break;
        }
    }
}
