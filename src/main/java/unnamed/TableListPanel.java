package unnamed;

import java.util.Vector;

/**
 * The rows of the lobby list (window 8): one row per table of the owner's list that passes the
 * hide-full / hide-empty filters, drawn by TableRowInfo. Focusing a row shows the table's
 * description in the owner's status line; pressing it enters the table as spectator.
 */
final class TableListPanel implements ItemEventListener
{
    public boolean visible;
    /** The list has been filled from a server reply. */
    public boolean loaded;
    /** Holds the grid; stays the same object while the grid is rebuilt. */
    public TableView container;
    /** Tables shown, in row order (row i + 1 of the grid; row 0 is the header). */
    public Vector tableItems = new Vector();

    private final Vector tables;
    private final boolean hideFull;
    private final boolean hideEmpty;
    private final TableListScreen owner;
    private final TableRowInfo rowInfo;
    private boolean active;
    private TableView grid;

    TableListPanel(Vector tables, boolean hideFull, boolean hideEmpty, TableListScreen owner, boolean active)
    {
        this.tables = tables;
        this.hideFull = hideFull;
        this.hideEmpty = hideEmpty;
        this.owner = owner;
        this.active = active;
        rowInfo = new TableRowInfo(owner);
        container = new TableView(new int[]{-200}, new int[]{-200});
        reload();
    }

    private boolean accepts(TableInfo info)
    {
        int free = info.freeSeats == null ? 0 : info.freeSeats.intValue();
        int capacity = info.capacity == null ? 0 : info.capacity.intValue();
        return !(hideFull && free == 0) && !(hideEmpty && free == capacity);
    }

    /** Builds the grid anew from the owner's tables. */
    public void reload()
    {
        Vector shown = new Vector();
        if (tables != null)
        {
            for (int i = 0; i < tables.size(); i++)
            {
                TableInfo info = (TableInfo) tables.elementAt(i);
                if (accepts(info)) shown.addElement(info);
            }
            loaded = true;
        }
        build(shown);
    }

    private void build(Vector shown)
    {
        int[] sizes = rowInfo.getColumnSizes();
        grid = new TableView(sizes, new int[]{-201});
        grid.focusEnabled = true;
        grid.setEventListener(this);
        for (int c = 0; c < sizes.length; c++)
        {
            Component header = rowInfo.createHeaderCell(c);
            if (header != null) grid.setCell(header, c, 0);
        }
        tableItems = new Vector();
        for (int i = 0; i < shown.size(); i++)
        {
            appendRow((TableInfo) shown.elementAt(i));
        }
        container.setCell(grid, 0, 0);
    }

    private void appendRow(TableInfo info)
    {
        grid.addRow(-201);
        tableItems.addElement(info);
        fillRow(info, tableItems.size());
    }

    private void fillRow(TableInfo info, int row)
    {
        int columns = rowInfo.getColumnSizes().length;
        for (int c = 0; c < columns; c++)
        {
            grid.setCell(rowInfo.createCell(info, c), c, row);
        }
    }

    /** Removes the row at index row of tableItems. */
    public void removeItem(int row)
    {
        tableItems.removeElementAt(row);
        build(tableItems);
    }

    /** Adds, redraws or removes the row of one table after a change. */
    public void updateTable(TableInfo info)
    {
        if (!active) return;
        int index = tableItems.indexOf(info);
        if (accepts(info))
        {
            if (index == -1) appendRow(info);
            else fillRow(info, index + 1);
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
                ListView open = TableManager.getTableByTableId(info.tableId.intValue());
                if (open != null)
                {
                    TableManager.setCurrentTableIndex(TableManager.getTables().indexOf(open));
                    WindowManager.showWindow(open.view, true, 16, false);
                }
                else
                {
                    ChatManager.requestEnterTable(info.tableId, "", null, false, null);
                }
                break;
        }
    }
}
