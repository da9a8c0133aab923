/*
 * Window that shows a table's stake and minimum buy-in as two label/value rows. It is sized by
 * relayout plus 43 pixels and placed so that its bottom edge sits at y 640. Action 7 buys in with
 * the settings' minbuyin value. Action 8 leaves the table and sets state 0.
 */
package unnamed;

public final class TableInfoScreen extends TitledWindow {

    private TableInfo info;

    public TableInfoScreen(TableInfo info) {
        this.info = info;
        font = Resources.getFont(1);

        int[] columnWidths;
        GridView dataTable;
        columnWidths = new int[2];
        
        for (int i = 0; i < 2; i++) {
            columnWidths[i] = -50;
        }
        dataTable = new GridView(columnWidths, new int[0]);
        dataTable.initGrid();
        dataTable.setStyle(1);
        dataTable.setHighlightColor(0);
        // Each row is twice the font height.
        dataTable.setRowHeight(font.getHeight() << 1);
        dataTable.appendRow();

        
        addRow(dataTable, 0, 0, "_bet");
        // getStake must return a non-null value here, or intValue throws.
        addRow(dataTable, 0, 1, ProfileUtil.getStake(this.info.settings).intValue() + "");
        dataTable.appendRow();
        addRow(dataTable, 1, 0, "_limit");
        addRow(dataTable, 1, 1, ProfileUtil.getMinBuyIn(this.info.settings) + "");

        MenuFactory.getToolbar(-11);
        addTitledItem(dataTable, "_getmoney", 109);

        resetRootItem();
        relayoutHeight();
        // The height grows after relayout, and the position is computed from the enlarged height.
        setHeight(getHeight() + 43);
        setPosition(0, 640 - getHeight());
    }

    protected final void onSelect(int key) {
    }

    /**
     * Labels in column 0 are padded, values in column 1 use a different alignment.
     */
    private static void addRow(GridView table, int row, int column, String text) {
        Label label = new Label(text);
        label.setAlign(column != 0 ? 3 : 6);
        table.setCell(label, column, row);
        if (column == 0) {
            table.getCell(column, row).setPadding(5, 5, 5, 5);
        }
        CellStyler.styleCell(table, column, row);
    }

    public final void onItemEvent(int action, Component source, Component data) {
        
        switch(action) {
            case 7:
                // The amount is the settings' minbuyin attribute read as an int.
                TableClient.buyIn(info.tableId, ProfileUtil.getIntAttr(info.settings, "minbuyin"));
                break;
            case 8:
                TableClient.leaveTable(info.tableId);
                setState(0);
                break;

        }
    }
}
