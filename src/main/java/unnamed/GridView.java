package unnamed;

import javax.microedition.lcdui.Canvas;

/**
 * A table with a header row above its body. Registered with a window as a scroll policy, UP and
 * DOWN keys scroll the area around it one row at a time.
 */
public class GridView extends ContentBox implements KeyListener, ItemEventListener {

    /** the header row: one cell per column, hidden until a header is set. */
    public TableView header;
    TableView body;
    private TableView frame;
    /**
     * Kept as given; initGrid hands each table its own copy, so neither table shares this array
     * with the caller or with the other table.
     */
    private final int[] columnWidths;
    private final int[] rowHeights;
    private final boolean fill;
    private int rowHeight;
    private ItemEventListener itemListener;

    public GridView(int[] columnWidths, int[] rowHeights) {
        this(columnWidths, rowHeights, false);
    }

    /** fill: the columns stretch over the whole width. */
    public GridView(int[] columnWidths, int[] rowHeights, boolean fill) {
        this.columnWidths = columnWidths;
        this.rowHeights = rowHeights;
        this.fill = fill;
        // Default height of appended rows is one text line plus 4, e.g. a 16-pixel line gives
        // 20-pixel rows.
        rowHeight = TextStyle.getDefault().getLineHeight() + 4;
    }

    /** Builds the header and body tables. */
    public void initGrid() {
        // Must run before every other method except the constructors and setRowHeight; until then
        // header, body and frame are null.
        header = new TableView(copy(columnWidths), new int[] { -201 }, fill, false);
        body = new TableView(copy(columnWidths), copy(rowHeights), fill, false);
        header.keyNavigation = false;
        // One column with two rows; the header row starts at size 0, so it takes no space until
        // setHeader resizes it.
        frame = new TableView(new int[] { -200 }, new int[] { 0, -201 });
        frame.keyNavigation = false;
        frame.setTransparent(true);
        frame.setCell(header, 0, 0);
        frame.setCell(body, 0, 1);
        setContent(frame);
        setFillWidth(true);
    }

    private static int[] copy(int[] a) {
        int[] b = new int[a.length];
        System.arraycopy(a, 0, b, 0, a.length);
        return b;
    }

    /** 0: grid lines and the default colours. */
    public void setStyle(int style) {
        // Only style 0 draws grid lines; the colours below are set for every style.
        body.setGridLines(style == 0);
        header.setTransparent(false);
        header.setBackgroundColor(0x0D4B7B);
        body.gridColor = 0x5a9ec8;
    }

    /** The background of the focused row. */
    public void setHighlightColor(int color) {
        body.highlightColor = color;
    }

    /** Height of rows added by appendRow. */
    public void setRowHeight(int height) {
        rowHeight = height;
    }

    public void appendRow() {
        body.addRow(rowHeight);
    }

    public void setCell(Component c, int column, int row) {
        body.setCell(c, column, row);
    }

    public Component getCell(int column, int row) {
        return body.getCell(column, row);
    }

    public void setHeader(Component label, int column) {
        header.setCell(label, column, 0);
        // Every call resizes the header row again, so the first label set makes the header appear.
        frame.setRowSize(-201, 0);
    }

    /** The cursor wraps around the table edges. */
    public void setWrap(boolean wrap) {
        body.wrap = wrap;
    }

    /** Focusable: the body's cells take the focus, so keys move a highlighted row. */
    public void setFocusable(boolean focusable) {
        body.focusEnabled = focusable;
        body.setActive(focusable);
    }

    public int getRowCount() {
        return body.model.rowCount;
    }

    public int getColumnCount() {
        return body.model.columnCount;
    }

    /** Presses on the body's cells reach l with the pressed cell's content as item. */
    public void setItemEventListener(ItemEventListener l) {
        itemListener = l;
        // The body reports to this grid, which turns each cell into its content before passing it
        // on.
        body.setEventListener(this);
    }

    public void onItemEvent(int event, Component source, Component item) {
        // Only CellView items that hold content are passed on, and the source becomes this grid
        // rather than the body.
        if (itemListener != null && item instanceof CellView) {
            Component content = body.getCellContent(((CellView) item).column, ((CellView) item).row);
            if (content != null) {
                itemListener.onItemEvent(event, this, content);
            }
        }
    }

    /** Lays the table out again for its cells. */
    public void updateLayout() {
        // All three tables are marked; marking only the body would leave header and frame with
        // their old layout.
        body.setLayoutValid(false);
        header.setLayoutValid(false);
        frame.setLayoutValid(false);
        refreshLayout();
    }

    private boolean scroll(int key) {
        boolean down = key == Canvas.DOWN;
        ScrollArea area = getScrollParent();
        // Only UP and DOWN are handled, and only while the grid is visible inside a scroll area;
        // any other case leaves the key to others.
        if (!isVisible() || area == null || !down && key != Canvas.UP) {
            return false;
        }
        int before = area.getScrollY();
        area.scrollBy(down ? rowHeight : -rowHeight);
        // True only when the area moved, so at the top or bottom edge the key is not consumed.
        return area.getScrollY() != before;
    }

    public boolean onKeyPressed(Component c, int key) {
        return scroll(key);
    }

    public boolean onKeyReleased(Component c, int key) {
        return false;
    }

    public boolean onKeyRepeated(Component c, int key) {
        return scroll(key);
    }
}
