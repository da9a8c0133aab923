package unnamed;

/**
 * The look of GridView tables: header colours and rows in alternating shades.
 */
public final class CellStyler {

    private CellStyler() {
    }

    /** Styles the header and every body cell of the grid. */
    public static void styleTable(GridView grid) {
        for (int c = 0; c < grid.header.model.columnCount; c++) {
            Component h = grid.header.getCell(c, 0);
            // Header cells are made opaque so their dark background shows.
            h.setTransparent(false);
            h.setBackgroundColor(0x0D4B7B);
        }
        TableView body = grid.body;
        for (int r = 0; r < body.model.rowCount; r++) {
            for (int c = 0; c < body.model.columnCount; c++) {
                styleCell(grid, c, r);
            }
        }
    }

    /** Odd rows get a lighter shade; the first column is kept transparent. */
    public static void styleCell(GridView grid, int column, int row) {
        Component cell = grid.getCell(column, row);
        // Cells missing from the grid are skipped.
        if (cell == null) {
            return;
        }
        // Only even rows of the first column stay transparent; row 0 column 0 is transparent, row
        // 1 column 0 is opaque in the lighter shade.
        cell.setTransparent(column == 0 && row % 2 == 0);
        cell.setBackgroundColor(row % 2 == 0 ? 0x276A95 : 0x2C7FB4);
    }
}
