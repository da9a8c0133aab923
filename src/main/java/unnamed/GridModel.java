package unnamed;

/**
 * Column and row sizes of a TableView and the placement of its cells, which its container holds
 * row by row. Size codes: a positive size is fixed pixels; 0 hides the track; -1 to -100 take
 * that percentage of the available size; -200 share what is left equally; -201 fit the largest
 * preferred size of the track's cells.
 */
public final class GridModel {

    public int columnCount;
    public int rowCount;
    public int[] columnWidths;
    public int[] rowHeights;
    /** top of each row inside the container. */
    public int[] rowOffsets;
    private int[] columnOffsets;
    private int[] widths;
    private int[] heights;
    /** stretch the tracks to the container when no track fills. */
    public boolean fillX;
    public boolean fillY;
    public boolean showGridLines;
    /** space between two tracks. */
    public int spacing;
    public Container container;
    private int totalWidth;
    private int totalHeight;

    public GridModel(int[] columnWidths, int[] rowHeights, Container container) {
        this.columnWidths = columnWidths;
        this.rowHeights = rowHeights;
        this.container = container;
        columnCount = columnWidths.length;
        rowCount = rowHeights.length;
        updateSizes();
    }

    public Component getCell(int column, int row) {
        // Cells are stored row by row. With 3 columns, cell (1, 2) is child 1 + 2*3 = 7. An index
        // outside the children gives null.
        int i = column + row * columnCount;
        return i >= 0 && i < container.children.size() ? container.getItem(i) : null;
    }

    /** The component inside the cell, or null. */
    public Component getCellContent(int column, int row) {
        Component c = getCell(column, row);
        return c instanceof ContentBox ? ((ContentBox) c).child : null;
    }

    public int getTotalWidth() {
        return totalWidth;
    }

    public int getTotalHeight() {
        return totalHeight;
    }

    private static boolean flexible(int[] sizes, boolean fill) {
        for (int i = 0; i < sizes.length; i++) {
            // -201 follows its content, so only percentage and -200 tracks can grow. fill makes
            // any grid flexible.
            if (sizes[i] < 0 && sizes[i] != -201) {
                return true;
            }
        }
        return fill;
    }

    public boolean hasFlexibleWidth() {
        return flexible(columnWidths, fillX);
    }

    public boolean hasFlexibleHeight() {
        return flexible(rowHeights, fillY);
    }

    /** A line follows a track that is shown. */
    public boolean hasColumnLine(int column) {
        return widths[column] > 0;
    }

    public boolean hasRowLine(int row) {
        return heights[row] > 0;
    }

    public void insertColumn(int column, int width) {
        int[] w = new int[columnCount + 1];
        // Only the size codes move. The container's children keep their order and their indexes.
        System.arraycopy(columnWidths, 0, w, 0, column);
        System.arraycopy(columnWidths, column, w, column + 1, columnCount - column);
        w[column] = width;
        columnWidths = w;
        columnCount++;
        updateSizes();
    }

    public void setColumnWidth(int column, int width) {
        // Sizes are recomputed only when the code actually changes.
        if (columnWidths[column] != width) {
            columnWidths[column] = width;
            updateSizes();
        }
    }

    /** Preferred size of the largest cell of a track. */
    private int fit(int track, boolean column) {
        int max = 0;
        int n = column ? rowCount : columnCount;
        for (int k = 0; k < n; k++) {
            Component c = column ? getCell(track, k) : getCell(k, track);
            if (c != null && c.isVisible()) {
                max = Math.max(max, column ? c.getPreferredWidth() : c.getPreferredHeight());
                // a cell squeezed by an earlier layout (its content put in while the row was
                // empty) still asks for its content's own height
                if (!column && c instanceof ContentBox && ((ContentBox) c).child != null) {
                    max = Math.max(max, ((ContentBox) c).child.getPreferredHeight() + c.getPaddingHeight());
                }
            }
        }
        return max;
    }

    /** Turns the size codes into pixels for the available size (unknown when <= 0). */
    private int[] resolve(int[] codes, int available, boolean column, boolean fill) {
        int n = codes.length;
        int[] out = new int[n];
        int shown = 0;
        int fills = 0;
        int used = 0;
        for (int i = 0; i < n; i++) {
            int c = codes[i];
            if (c > 0) {
                out[i] = c;
            } else if (c == -201 || c == -200 && available <= 0) {
                out[i] = fit(i, column);
            } else if (c < 0 && c >= -100) {
                // For example, -25 of 400 available gives 100. With an unknown size, it fits the
                // content.
                out[i] = available > 0 ? available * -c / 100 : fit(i, column);
            } else if (c == -200) {
                fills++;
            }
            if (c != 0) {
                shown++;
            }
            used += out[i];
        }
        if (available > 0) {
            // Spacing is counted only between shown tracks. For example, 300 available with 200
            // used and 3 shown tracks at spacing 5 leaves 300 - 200 - 10 = 90.
            int rest = available - used - (shown > 1 ? (shown - 1) * spacing : 0);
            // The rest goes to the -200 tracks. Without any, fill spreads it over all shown
            // tracks, and otherwise it stays unused.
            int share = fills > 0 ? fills : fill ? shown : 0;
            for (int i = 0; i < n && share > 0 && rest > 0; i++) {
                if (fills > 0 ? codes[i] == -200 : codes[i] != 0) {
                    // The share is recomputed at each step, so the remainder goes to the later
                    // tracks. For example, 10 over 3 tracks gives 3, 3 and 4.
                    int add = rest / share;
                    out[i] += add;
                    rest -= add;
                    share--;
                }
            }
        }
        return out;
    }

    private static int place(int[] sizes, int[] offsets, int start, int spacing) {
        int p = start;
        boolean first = true;
        for (int i = 0; i < sizes.length; i++) {
            // Spacing goes only before a shown track that follows another shown one. A hidden
            // track gets an offset but takes no room.
            if (sizes[i] > 0 && !first) {
                p += spacing;
            }
            offsets[i] = p;
            p += sizes[i];
            if (sizes[i] > 0) {
                first = false;
            }
        }
        // The result is the span without the start padding.
        return p - start;
    }

    /** Recomputes track sizes, offsets and totals for the container's size. */
    public void updateSizes() {
        int availW = container.getWidth() - container.getPaddingWidth();
        int availH = container.getHeight() - container.getPaddingHeight();
        widths = resolve(columnWidths, availW, true, fillX);
        heights = resolve(rowHeights, availH, false, fillY);
        columnOffsets = new int[columnCount];
        rowOffsets = new int[rowCount];
        totalWidth = place(widths, columnOffsets, container.getPaddingLeft(), spacing);
        totalHeight = place(heights, rowOffsets, container.getPaddingTop(), spacing);
        // The container must lay out again with the new sizes.
        container.setLayoutValid(false);
    }

    /** Sizes and places every cell and sizes the container to the tracks. */
    public void doLayout() {
        int availW = container.getWidth() - container.getPaddingWidth();
        widths = resolve(columnWidths, availW, true, fillX);
        columnOffsets = new int[columnCount];
        totalWidth = place(widths, columnOffsets, container.getPaddingLeft(), spacing);
        // widths first: a cell's preferred height may depend on its width
        for (int r = 0; r < rowCount; r++) {
            for (int c = 0; c < columnCount; c++) {
                Component cell = getCell(c, r);
                // a cell whose content changed is laid out before its height is measured
                if (cell != null && (cell.getWidth() != widths[c] || !cell.isLayoutValid())) {
                    cell.setWidth(widths[c]);
                    cell.layout();
                }
            }
        }
        int availH = container.getHeight() - container.getPaddingHeight();
        heights = resolve(rowHeights, availH, false, fillY);
        rowOffsets = new int[rowCount];
        totalHeight = place(heights, rowOffsets, container.getPaddingTop(), spacing);
        for (int r = 0; r < rowCount; r++) {
            for (int c = 0; c < columnCount; c++) {
                Component cell = getCell(c, r);
                if (cell != null) {
                    cell.setPosition(columnOffsets[c], rowOffsets[r]);
                    cell.setSize(widths[c], heights[r]);
                    cell.layout();
                }
            }
        }
        container.resize(totalWidth + container.getPaddingWidth(), totalHeight + container.getPaddingHeight());
    }
}
