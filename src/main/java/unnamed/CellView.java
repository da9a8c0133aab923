/*
 * Represents one table cell and passes its selection, taps and keys on to its owning TableView.
 * Focus changes, including those reached through onScrollDone and onFocusLost, write the cursor
 * position and focused row into the owner, which repaints the affected rows. A tap fires event 10
 * only if both press and release land inside the cell. Painting swaps the background for a moment
 * to show focus, then restores it.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

final class CellView extends ContentBox implements FocusListener {

	/**
	 * TableView.updateSelection rewrites row and column after inserts, so they follow the cell's
	 * current grid position.
	 */
	int row;
	int column;
	/**
	 * Set by a press inside the cell and cleared on exit or release, so a drag out and back in
	 * never fires event 10.
	 */
	private boolean pressed;
	
	private final TableView owner;
	
	public CellView (TableView panel, int x, int y) {
		this.owner = panel;
		pressed = false;
		column = x;
		row = y;
		setFocusable(owner.focusEnabled);
	}

	protected final void onSelect() {
		owner.cursorColumn = this.column;
		owner.cursorRow = this.row;
		if (owner.autoSelect) {
		    repaint();
		}
		TableView.setFocusedRow(owner, row, true);
		TableView.refreshFocusedRow(owner, column, true);
		fireEvent(11);
		scrollIntoView();
	};
	
	protected final void onDeselect() {
		owner.cursorColumn = -1;
		owner.cursorRow = -1;
		if (owner.autoSelect) {
		    repaint();
		}
		TableView.setFocusedRow(owner, row, false);
		TableView.refreshFocusedRow(owner, column, false);
	}
	
	public final boolean onPointer(int ptrX, int ptrY) {
		// store if in cell bounds
		pressed = contains(ptrX, ptrY);
		if (pressed) {
			if (owner.multiSelect) {
				// With multiSelect, a press counts only on a cell that is already focused or in
				// the highlighted row, so tapping another cell moves focus without firing event
				// 10.
				pressed = isFocused() || owner.focusEnabled && owner.focusRow == row;
			}
			if (isNonEmpty()) {
				Input.resetFocus();
				// The owner either focuses this cell or scrolls to it; the returned result is
				// ignored here.
				owner.isCellOpen(column, row);
			}
		}
		return super.onPointer(ptrX, ptrY);
	}
	
	public final void onPointerExit() {
		pressed = false;
		super.onPointerExit();
	}
	
	public final boolean onRelease(int ptrX, int ptrY) {
		if (pressed && contains(ptrX, ptrY)) {
			fireEvent(10);
		}
		pressed = false;
		return super.onRelease(ptrX, ptrY);
	}
	
	public final void paint(Graphics g) {
		boolean clipped = true;
		if (getChildCount() <= 0) {
			clipped = false;
		} else {
			// clip if the content is larger than the cell
			clipped = owner.showOverflow && (child.getWidth() > getWidth() || child.getHeight() > getHeight());
			if (clipped) {
				GraphicsUtil.pushClip(g);
				GraphicsUtil.clipTo(g, getBounds());
			}
		}
		// The catch pops the clip before rethrowing, so a failing paint leaves the clip stack
		// balanced.
		try {
			int oldColor = getBackgroundColor();
			boolean wasTransparent = isTransparent();
			// The focused-cell color takes priority over the row highlight.
			if (owner.autoSelect && isFocused()) {
				setTransparent(false);
				setBackgroundColor(0xa42f5a);
			} else {
				if (owner.focusEnabled &&
				        owner.focusRow == row) {
					setTransparent(false);
			        setBackgroundColor(owner.highlightColor);
			    } else {
			        setTransparent(wasTransparent);
			    }
			}
			super.paint(g);
			// Restoring keeps any color set through setCellBackground after the highlight.
			setTransparent(wasTransparent);
			setBackgroundColor(oldColor);
		} catch (Throwable e) {
			if (clipped) {
				GraphicsUtil.popClip(g);
			}
			throw e;
		}
		if (clipped) {
			GraphicsUtil.popClip(g);
		}
	}
	
	public final void layout() {
		// restore the content position if the cell collapsed
		Component ref;
		if ((ref = this.child) != null) {
			Rect r; 
			int x = (r = ref.getBounds()).x; 
			int y = r.y;
			super.layout();
			// When layout collapses the cell to zero width or height, the child keeps its earlier
			// position.
			if (getWidth() == 0 || getHeight() == 0) {
				this.child.setPosition (x,y);
			}
			return;
		}
		super.layout();
	}
	
	public final void onScrollDone() {
		onSelect();
	}

	public final void onFocusLost(Component source) {
        onDeselect();
    }
	
    public final void onFocusGained(Component target) {
    };
    
    public final boolean handleKey(int keyCode) {
        // Keys go to the parent so the table moves the cursor; with no parent the key counts as
        // unhandled.
        if (owner.keyNavigation) {
            if (getParent() != null) {
                return getParent().handleKey(keyCode);
            }
            return false;
        }
        return super.handleKey (keyCode);
    }
    
    public final boolean keyReleased(int keyCode) {
        if (owner.keyNavigation) {
            if (getParent() != null) {
                return getParent().keyReleased(keyCode);
            }
            return false;
        }
        return super.keyReleased(keyCode);
    }

    public final boolean keyPressed(int keyCode) {
        if (owner.keyNavigation) {
            if (getParent() != null) {
                return getParent().keyPressed (keyCode);
            }
            return false;
        }
        return super.keyPressed(keyCode);
    }
	
}
