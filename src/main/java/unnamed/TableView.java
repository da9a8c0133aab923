package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Container that arranges cells in rows and columns.
 */
public final class TableView extends ContentBox implements ItemEventListener {

	/** contains all the cells */
	public Container content = new Container();

	private int focusColumn = -1;
	int focusRow = -1;
	/** the background of the focused row */
	int highlightColor = 0xe06b1e;
	boolean focusEnabled = false;
	private boolean active = false;

	/** Color of the grid lines */
	public int gridColor = 0;

	/** column position of cursor */
	int cursorColumn = -1;
	/** row position of cursor */
	int cursorRow = -1;
	boolean horizontalMove = true;
	boolean verticalMove = true;
	public boolean keyNavigation = true;
	/** Highlights the focused cell with its own background. */
	boolean autoSelect = false;

	public GridModel model;
	/**
	 * Clips cell content that is larger than its cell.
	 */
	boolean showOverflow = true;

	private boolean drawBackground = true;
	private boolean actionPending = false;
	/** lets the cursor wrap around the table edges */
	public boolean wrap = false;
	/** Draws horizontal lines at the top and bottom of the rows. */
	boolean drawBorder = false;
	public boolean multiSelect = false;

	/** Determines if the user may 'walk' to the given index. 
	 * @param column number of the column starting at 0
	 * @param row number of the row starting at 0 */
	final boolean isCellOpen(int column, int row) {
		// Without wrap, any index outside the grid is closed; with wrap, negative and past-the-end
		// indices are folded back into range below.
		if (!wrap && (column < 0 || row < 0 || column >= model.columnCount || row >= model.rowCount)) {
			return false; // column / row doesnt exist
		}
		// Adding the count once before the modulo maps -1 to the last index; Java's % keeps the
		// sign of the dividend, so -1 % 3 would stay -1.
		if (column < 0) {
			column += model.columnCount;
		}
		column = column % model.columnCount;
		if (row < 0) {
			row += model.rowCount;
		}
		row = row % model.rowCount;
		CellView ref = (CellView) getCell(column, row);
		// A cell with content takes the focus; an empty one is only scrolled into view, and the
		// return value of that call decides whether the move counts.
		if (ref.isNonEmpty()) {
			return Input.requestFocus(ref);
		}
		
		return Input.scrollTo(ref);
	} 

	private CellView createCell(int column, int row) {
		CellView ref;
		ref = new CellView(this, column, row);
		ref.setEventListener(this);
		return ref; 
	}

	public TableView() {
		this(new int[0], new int[0]);
	}

	public TableView(int[] defColumnWidth, int[] defRowHeight) {
		this(defColumnWidth, defRowHeight, false, false);
	}

	/**
	 * Cells are stored row by row in content, so the cell at (column, row) sits at index column +
	 * row * columnCount; a 3x2 table puts (1, 1) at index 4.
	 */
	public TableView(final int[] defColumnWidth, final int[] defRowHeight, boolean fillX, boolean fillY) {
		final int defRows = defRowHeight.length;
		final int defColumns = defColumnWidth.length;
		this.model = new GridModel(defColumnWidth, defRowHeight, content);
		this.model.fillX = fillX;
		this.model.fillY = fillY;
		/* set panels */
		content.removeAll();
		content.setManualLayout (true);
		/* fill grid with cells */
		int numCells = defColumns * defRows;
		for (int mX = 0; mX < numCells; mX++) {
			// mX % defColumns is the column and mX / defColumns the row, matching the row-major
			// order of content; with no columns the loop never runs, since numCells is 0.
			CellView ref = createCell(mX % defColumns, mX / defColumns);
			content.add(ref);
		}
		
		/* load content, resize panels */
		setContent (content);
	}

	public final Component getCell(int column, int row) {
		return model.getCell(column, row);
	}

	/**
	 * Adds a cell at the given table's coordinate.
	 * @param item The cell to be added to the table.
	 * @param column The column of the cell to be added.
	 * @param row The row of the cell to be added.
	 */
	public final void setCell(Component item, int column, int row) {
		CellView cellContainer = (CellView) getCell(column, row);
		if (cellContainer == null) {
			cellContainer = createCell(column, row);
		}
		// Focus listeners are taken off the old content before it is replaced, so nodes that leave
		// the cell no longer report focus changes to it.
		if (getCellContent(column, row) != null) {
			ObjectVector nodes = new ObjectVector((byte) 0);
			Input.traverse(getCellContent(column, row), 2, nodes, true);
			for (int i = 0; i < nodes.size(); i++) {
				((Component)nodes.elementAt(i)).removeListener(cellContainer);
			}
		}
		cellContainer.setContent(item);
		if (item != null) {
			ObjectVector nodes = new ObjectVector((byte) 0);
			Input.traverse(item, 2, nodes, true);
			for (int i = 0; i < nodes.size(); i++) {
				((Component)nodes.elementAt(i)).addListener(cellContainer);
			}
		}
		
		// The position uses the row-major layout of content, so column and row must already lie
		// inside the grid.
		int pos = column + row * model.columnCount;
		this.content.replaceItem(cellContainer, pos);
		setLayoutValid(false);
	}

	public final Component getCellContent(int column, int row) {
		return model.getCellContent(column, row);
	}

	public final void setWidth(int w) {
		if (!model.hasFlexibleWidth()) {
			// A table without flexible width is never made wider than the sum of its columns; the
			// same rule applies to height below.
			w = Math.min(model.getTotalWidth(), w);
		}
		content.setWidth(w);
		super.setWidth(w);
	}

	public final void setHeight(int h) {
		if (!model.hasFlexibleHeight()) {
			h = Math.min(model.getTotalHeight(), h);
		}
		content.setHeight(h);
		super.setHeight(h);
	}

	public final int getColumnSize(int column) {
	    return model.columnWidths[column];
	}
	
	public final void setColumnSize(int column, int width) {
	    model.setColumnWidth(column, width);
	}

	public final void setRowSize(int h, int row) {
	    if (model.rowHeights[row] != h) {
	        model.rowHeights[row] = h;
	        model.updateSizes();
	        model.container.setLayoutValid(false);
	    }
	}

	public final void setActive(boolean enable) {
		// Focusability of the cells changes only when the active state really flips, so repeated
		// calls with the same value do nothing.
		boolean changed = active != enable;
		active = enable;
		if (changed) {
			if (!active) {
				CellView ref = null;
				for (int i = 0; i < content.children.size(); i++) {
					Component comp = content.getItem(i);
					if ((comp) .isNonEmpty() && comp.isFocused()) {
						ref = (CellView) comp;
						break;
					}
				}
				// When the table becomes inactive while one of its cells has the focus, the focus
				// moves up to the table itself before the cells stop being focusable.
				if (ref != null) {
					if (getParent() != null) {
						Input.requestFocus(this);
					}
				}
			}
			for (int i = 0; i < content.children.size(); i++) {
				content.getItem(i).setFocusable(active);
			}
		}
	}

	private void updateFocus (int row) {
		int oldCol = focusColumn;
		int oldRow = focusRow;
		// The column highlight is always cleared; only a row highlight is kept, and only while
		// focusEnabled is set.
		focusColumn = -1;
		focusRow = focusEnabled ? row : -1;
		// Both the old and the new column or row are repainted, so the former highlight is erased
		// and the new one drawn; -1 is skipped by the range checks.
		if (oldCol != focusColumn) {
			invalidateColumn(oldCol);
			invalidateColumn(focusColumn);
		}
		if (oldRow != focusRow) {
			invalidateRow(oldRow);
			invalidateRow(focusRow);
		}
	}

	private void invalidateColumn(int column) {
		if (column >= 0 && column < this.model.columnCount) {
			Component ref = getCell(column, 0);
			int x = ref.getBounds().left();
			int y = ref.getBounds().top();
			int w = ref.getWidth();
			int h = getHeight();
			Input.repaintArea(new Rect(x, y, w, h), ref.getScreenX(), ref.getScreenY());
		}
	}

	private void invalidateRow(int row) {
		if (row >= 0 && row < this.model.rowCount) {
			Component ref = getCell(0, row);
			int x = ref.getBounds().left();
			int y = ref.getBounds().top();
			int w = getWidth();
			int h = ref.getHeight();
			Input.repaintArea(new Rect(x, y, w, h), ref.getScreenX(), ref.getScreenY());
		}
	}

	public final void setCellBackground(int column, int row, int value) {
		Component ref = getCell(column, row);
		ref.setTransparent(false);
		ref.setBackgroundColor(value);
	}

	public final void setGridLines(boolean enabled) {
		if (enabled != model.showGridLines) {
			setLayoutValid(false);
			model.showGridLines = enabled;
			repaint();
		}
	}

	public final void paint(Graphics g) {
		if (!isVisible()) {
			return;
		}
		super.paint(g);
		// The border flag adds horizontal lines only; vertical lines depend on the grid flag
		// alone.
		boolean horizontal = model.showGridLines | drawBorder;
		boolean vertical = model.showGridLines;
		if (horizontal || vertical) {
			int x = this.getX() + content.getX();
			int y = this.getY() + content.getY();
			int w = content.getWidth() - content.getInsetWidth();
			int h = content.getHeight() - content.getInsetHeight(); 
			if (h <= 0 || w <= 0) {
				return;
			}
			
			if (model.showGridLines) {
				if (drawBackground) {
					GraphicsUtil.drawRectBorder(g, x, y, w, h, gridColor);
				}
			}
			
			int color = g.getColor();
			g.setColor(gridColor);
			int line;
			Component first;
			if (vertical) {
				for (int i = 1; i < this.model.columnCount; i++) {
					if (!this.model.hasColumnLine(i - 1)) {
						continue;
					}
					first = getCell(i - 1, 0);
					// The line is drawn halfway through the spacing, at the average of the
					// previous cell's right edge and the next cell's left edge: edges at 40 and 44
					// give 84 >> 1 = 42.
					line = first.getBounds().right() + getCell(i, 0).getBounds().left(); 
					line = (line >> 1) + x;
					g.drawLine(line, y, line, (y + h) - 1);
				}
			}
			// rows
			if (horizontal) {
				for (int i = 1; i < this.model.rowCount; i++) {
					if (!this.model.hasRowLine(i - 1)) {
						continue;
					}
					first = getCell(0, i - 1);
					line = first.getBounds().bottom() + getCell(0, i).getBounds().top();
					line = (line >> 1) + y;
					g.drawLine(x, line, x + w  - 1, line);
				}
				if (this.drawBorder) {
					int f = -1;
					int l = -1;
					// f and l end up as the first and last rows that have a row line, and the
					// outer top and bottom lines are drawn at those rows.
					for (int i = 0; i < this.model.rowCount; i++) {
						if (!this.model.hasRowLine(i)) {
							continue;
						}
						if (f< 0) {
							f = i;
						}
						l = i;
					}
					if (f >= 0) {
						first = getCell(0, f);
						line = first.getBounds().top() + y;
						g.drawLine(x, line, x + w - 1, line);
					}
					if (l >= 0) {
						first = getCell(0, l);
						line = first.getBounds().bottom() + y;
						g.drawLine(x, line, x + w - 1, line);
					}
				}
			}
			g.setColor(color);			
		}
	}

	protected final int getContentWidth() {
		int r;
		if ((r = model.getTotalWidth()) > 0) {
			return r;
		}
		return super.getContentWidth();
	}
	
	protected final int getContentHeight() {
		int r;
		if ((r = model.getTotalHeight()) > 0) {
			return r;
		}
		return super.getContentHeight();
	}

	public final void setCellBounds (int column, int row, int x, int y, int w, int h) {
		getCell(column, row).setPadding(x, y, w, h);
	}	

	public final void addColumn (int w) {
		insertColumn(model.columnCount, w);
	}

	public final void addRow(int h) {
		insertRow(model.rowCount, h);
	}

	public final void updateSelection () {
		int sCol = -1;
		int sRow = -1;
		CellView c;
		// Cells can shift in content after an insert, so each cell gets its current grid
		// coordinates again, and the cursor is moved to wherever the cell it pointed at now sits.
		for (int y = 0; y < this.model.rowCount; y++) {
			for (int x = 0; x < this.model.columnCount; x++) {
				c = (CellView) getCell(x, y);
				// This test runs before c.column is overwritten, so it still sees the cell's old
				// coordinate. An inserted cell carries the coordinate it was inserted at and comes
				// before the cell it pushed on, so a cursor on that cell follows it.
				if (c.column == cursorColumn)
					sCol = x;
				if (c.row == cursorRow)
					sRow = y;
				c.column = x;
				c.row = y;
			}
		}
		cursorColumn = sCol;
		cursorRow = sRow;
		
		updateFocus(sRow);
	}
	
	/** Expects table data to be setup - inserts one additional column.
	 * @param column the index of the column after insertion
	 * @param w the width of the new column */
	public final void insertColumn(int column, int w) {
		// insert column cells
		for (int y = this.model.rowCount - 1; y >= 0; y--) {
			int pos = y * this.model.columnCount + column;
			this.content.addItem(createCell(column, y), pos);
		}
		this.model.insertColumn(column, w);
		updateSelection();
	}

	/** Expects table data to be setup - inserts one additional row.
	 * @param row the index of the row after insertion
	 * @param h the height of the new row */
	public final void insertRow(int row, int h)  {
		// insert row cells
		int pos = row * this.model.columnCount;
		for (int x = 0; x < this.model.columnCount; x++) {
			content.addItem(createCell(x, row), pos + x);
		}
		// The height array grows by one, and the given height is placed at row while later rows
		// move one slot down.
		model.rowOffsets = new int[this.model.rowCount + 1];
		int[] dst = new int[this.model.rowCount + 1];
		System.arraycopy(this.model.rowHeights, 0, dst, 0, row);
		System.arraycopy(this.model.rowHeights, row, dst, row + 1, this.model.rowCount - row);
		dst[row] = h;
		this.model.rowHeights = dst;
		this.model.rowCount++;
		model.updateSizes();
		
		updateSelection();
	}

	public final boolean handleKey(int keyCode) {
		if (!moveCursor(keyCode, true)) {
			if (!super.handleKey (keyCode)) {
				return false;
			}
		}
		return true;
	}

	private boolean moveCursor(int keyCode, boolean repeated) {
		boolean retValue = false;
		if (keyNavigation) {
			int dx = 0;
			int dy = 0;
			switch (keyCode) {
			// Key 8 only sets actionPending here; the action event itself is sent by handleAction
			// on a following key call.
			case 8: {
			    retValue = true;
			    actionPending = true;
			    break;
			}
			case 1: {
				dy = -1;
				break;
			}
			case 6: {
				dy = 1;
				break;
			}
			case 2: {
				dx = -1;
				break;
			}
			case 5: {
				dx = 1;
				break;
			}
			}
			if (!horizontalMove) {
				dx = 0;
			}
			if (!verticalMove) {
				dy = 0;
			}
			if (dx != 0 || dy != 0) {
				int len = 0;
				// A single press searches only up to the table edge in the direction of the move;
				// a repeated key searches a whole row or column length.
				if (!repeated) {
					// search from the cursor up to the table edge
					if (dy != 0) {
						len = (dy < 0) ? (cursorRow + 1) : (model.rowCount - cursorRow); 
					} else if (dx != 0) {
						len = (dx < 0) ? (cursorColumn + 1) : (model.columnCount - cursorColumn); 
					}
				} else {
					// search the whole column / row length
					if (dx != 0) {
						len = model.columnCount;
					} else {
						len = model.rowCount;
					}
				}
				// i starts at 1 so the cursor's own cell is skipped; the first open cell in that
				// direction takes the move.
				for (int i = 1; i < len; i++) {
					if (isCellOpen(cursorColumn + i * dx, cursorRow + i * dy)) {
						retValue = true;
						break;
					}
				}
				// no cell reached - scroll instead
				if (!retValue && !wrap && dy != 0 && repeated) {
					Component last = Input.getFocused();
					if (dy < 0) {
						Input.scrollUp(this);
					} else {
						Input.scrollDown(this);
					}
					retValue = Input.getFocused() != last;
				}
				if (wrap && !repeated) {
					retValue = true;
				}
			}
		}
		return retValue;
	}
	
	private boolean handleAction (int keyCode) {
	    if (!keyNavigation || !actionPending) {
	        actionPending = false;
	        return false;
	    }
        switch (keyCode) {
        case 8: 
            // The cursor is turned into an index in row-major order; with no cursor set the index
            // is negative and no event is sent.
            int index = cursorRow * model.columnCount + cursorColumn;
            // The action is used up, so the next press only marks it again.
            actionPending = false;
            if (index >= 0 && index < content.children.size()) {
                content.getItem(index).fireEvent(10);
            }
            return true;
        }
        actionPending = false;
	    return false;
	}
	
	public final boolean keyPressed(int keyCode) {
	    handleAction(keyCode);
		if (!moveCursor(keyCode, false)) {
			if (!super.keyPressed (keyCode)) {
				return false;
			}
		}
		return true;
	}
	
	public final boolean keyReleased(int keyCode) {
	    handleAction(keyCode);
		return super.keyReleased(keyCode);
	}
	
	public final void onItemEvent (int eventId, Component source, Component target) {
		notifyItemEvent(eventId, target);
	}
	
	public final void layout() {
		if (!isLayoutValid()) {
		    // sync panel
		    if (content.getWidth() != getWidth()) {
		        content.setWidth(getWidth());
		    }
            if (content.getHeight() != getHeight()) {
                content.setHeight(getHeight());
            }
            // layout panel
            model.doLayout();
            // sync parent
            if (content.getWidth() != getWidth()) {
                setWidth(content.getWidth());
            }
            if (content.getHeight() != getHeight()) {
                setHeight(content.getHeight());
            }
            content.setLayoutValid(true);
            content.validate();
		}
		setLayoutValid(true);
	}
	
	public final int getContentRows() {
		return model.getTotalWidth();
	}
	
	public final int getContentColumns() {
		return model.getTotalHeight();
	}
	
	public final void setSpacing(int d) {
		model.spacing = d;
	}
	
	public final void setCellPadding(int l, int r, int t, int b) {
		if (super.child != null) {
			super.child.setPadding(l, r, t, b);
		}
	}
	
	public static int[] createFilledArray(int length) {
		int[] arr = new int[length];
		for (int i = 0; i < arr.length; i++) {
			// Every slot is set to -200.
			arr[i] = -200;
		}
		return arr;	
	}

	public final void setHorizontalScroll(boolean enabled) {
		content.setHorizontalScroll(enabled);
	}

	public final void setVerticalScroll(boolean enabled) {
		content.setScrollable(enabled);
	}

	public final Component getCursorCell() {
		if (cursorColumn >= 0 && cursorRow >= 0) {
			return getCell(cursorColumn, cursorRow);
		}
		return null;
	}

	static void setFocusedRow(TableView table, int row, boolean focused) {
		table.updateFocus(focused ? row : -1);
	}

	static void refreshFocusedRow(TableView table, int column, boolean focused) {
		// The focused row is passed back unchanged, so only a repaint check runs; the column
		// argument and the focus flag are not used.
		table.updateFocus(table.focusRow);
	}

}
