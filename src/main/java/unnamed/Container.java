/*
 * Keeps an ordered list of child components, owns their parent link, and lays them out as a
 * column, as a row flow that can wrap, or not at all when manual layout is on. layoutContent lays
 * each child out, sizes the fill, stretch and expand children, shares leftover space among the
 * expanders, then positions them with placeColumn or flow and resizes an auto-sized container to
 * fit. Painting and pointer input use the same shift: child coordinates are the container's
 * position minus the scroll offset. Overlay children are painted in a second pass and asked first
 * on a press. pointerChild routes the drags and the release that follow a press to the child that
 * took it.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Component holding children. Lays them out in a row (default) or a column with spacing, or
 * leaves their placement to someone else (manual layout). Children's bounds are relative to the
 * container's top-left corner, shifted by the scroll offset.
 */
public class Container extends Component {

    /** the children, in painting order. */
    public ObjectVector children = new ObjectVector((byte) 0);
    /** set by containers that size themselves in their own layout. */
    public boolean autoLayout;

    /**
     * Column when true, row flow when false; it chooses both the measuring and the placing path.
     */
    private boolean vertical;
    /**
     * When set, layout only lays out each child, and the content size comes from where the
     * children already are.
     */
    private boolean manualLayout;
    /**
     * Only used for rows whose width is not automatic; an auto-width row never breaks.
     */
    private boolean wordWrap = true;
    private int spacing;
    private boolean hScroll;
    boolean vScroll;
    private int scrollX;
    private int scrollY;
    /**
     * The child that took the last press; cleared at each new press, on release, on exit, and when
     * that child is removed.
     */
    private Component pointerChild;

    public Container() {
    }

    /*--------------------------------------------------------------------*
     * children
     *--------------------------------------------------------------------*/

    public void add(Component c) {
        // Appends by inserting at the current end.
        addItem(c, children.size());
    }

    /** Inserts c at pos; every append goes through here. */
    public void addItem(Component c, int pos) {
        // A component has one parent, so it is first taken out of its old one. When it was already
        // here, pos counts the list without it.
        if (c.parent != null) {
            c.parent.removeItem(c);
        }
        c.parent = this;
        children.insertElementAt(c, pos);
        invalidateLayout();
    }

    public void addAll(Component[] cs) {
        for (int i = 0; i < cs.length; i++) {
            add(cs[i]);
        }
    }

    public Component getItem(int index) {
        return (Component) children.elementAt(index);
    }

    public int getChildCount() {
        return children.size();
    }

    /** Puts c at pos in place of what was there. */
    protected void replaceItem(Component c, int pos) {
        // Giving back the same component does nothing, so it keeps its focus and gets no removal
        // notice.
        Component old = getItem(pos);
        if (old == c) {
            return;
        }
        loseFocusOf(old);
        tellRemoved(old);
        old.parent = null;
        // A component from another container is first taken out of it.
        if (c.parent != null && c.parent != this) {
            c.parent.removeItem(c);
        }
        c.parent = this;
        children.setElementAt(c, pos);
        invalidateLayout();
    }

    /**
     * Removes c, or the child that wraps it (a container whose first item is c); false when c is
     * not here.
     */
    public boolean removeItem(Component c) {
        // Direct children are matched first. Otherwise the search stops at the first wrapper
        // container whose item 0 is c, and that whole wrapper is removed, not only c.
        int i = children.indexOf(c);
        if (i < 0) {
            for (int k = 0; k < children.size() && i < 0; k++) {
                Component w = getItem(k);
                if (w instanceof Container && ((Container) w).children.size() > 0
                        && ((Container) w).getItem(0) == c) {
                    i = k;
                }
            }
        }
        if (i < 0) {
            return false;
        }
        Component w = getItem(i);
        // Focus and the removal notice go out while the child is still attached.
        loseFocusOf(w);
        tellRemoved(w);
        children.removeElementAt(i);
        w.parent = null;
        // Without this, a later drag or release could still be sent to a detached child.
        if (pointerChild == w) {
            pointerChild = null;
        }
        invalidateLayout();
        return true;
    }

    public void removeAll() {
        // Removes from the end, so each removal shifts no other index.
        while (children.size() > 0) {
            Component w = getItem(children.size() - 1);
            loseFocusOf(w);
            tellRemoved(w);
            w.parent = null;
            children.removeElementAt(children.size() - 1);
        }
        pointerChild = null;
        scrollX = scrollY = 0;
        invalidateLayout();
    }

    /** Tells the labels in c that they were taken out (a BoundLabel stops listening). */
    private static void tellRemoved(Component c) {
        // Goes depth first through nested containers, so labels at any depth get onRemoved.
        if (c instanceof Label) {
            ((Label) c).onRemoved();
        } else if (c instanceof Container) {
            Container k = (Container) c;
            for (int i = 0; i < k.children.size(); i++) {
                tellRemoved(k.getItem(i));
            }
        }
    }

    /** Takes the focus from c and everything inside it. */
    private static void loseFocusOf(Component c) {
        // Clears the focus at every level, so no focused component is left inside a detached
        // subtree.
        if (c.isFocused()) {
            c.setSelected(false);
        }
        if (c instanceof Container) {
            Container k = (Container) c;
            for (int i = 0; i < k.children.size(); i++) {
                loseFocusOf(k.getItem(i));
            }
        }
    }

    /** Empties the container and resets its scroll position. */
    public void initContainer() {
        // Also marks the layout invalid, so the next validation lays the empty container out
        // again.
        removeAll();
        setLayoutValid(false);
    }

    /** The child that has the focus or holds it, or null. */
    public Component getFocusedChild() {
        // Returns the first child in list order whose hasFocus holds; for a container child this
        // check descends into it.
        for (int i = 0; i < children.size(); i++) {
            Component c = getItem(i);
            if (c.hasFocus()) {
                return c;
            }
        }
        return null;
    }

    public boolean hasFocus() {
        return isFocused() || getFocusedChild() != null;
    }

    /** True when a focusable component lies inside. */
    public boolean hasFocusable() {
        for (int i = 0; i < children.size(); i++) {
            Component c = getItem(i);
            // A focusable direct child counts whatever its visibility, but a nested container is
            // searched only when it is visible.
            if (c.isFocusable() || c instanceof Container && c.isVisible() && ((Container) c).hasFocusable()) {
                return true;
            }
        }
        return false;
    }

    /** A container holding an overlay paints and takes presses above its siblings too. */
    public boolean isOverlay() {
        // True when this container or any direct child is an overlay; a child container applies
        // the same test itself, so an overlay at any depth counts.
        if (super.isOverlay()) {
            return true;
        }
        for (int i = 0; i < children.size(); i++) {
            if (getItem(i).isOverlay()) {
                return true;
            }
        }
        return false;
    }

    public boolean isNonEmpty() {
        return children.size() > 0;
    }

    /*--------------------------------------------------------------------*
     * layout
     *--------------------------------------------------------------------*/

    public void setVertical(boolean vertical) {
        this.vertical = vertical;
        invalidateLayout();
    }

    /** Children are placed by someone else (a grid model); layout only lays them out. */
    public void setManualLayout(boolean manual) {
        // Does not call invalidateLayout itself.
        manualLayout = manual;
    }

    /** A row breaks onto the next line when the next child does not fit. */
    public void setWordWrap(boolean wrap) {
        wordWrap = wrap;
        invalidateLayout();
    }

    public void setSpacing(int spacing) {
        this.spacing = spacing;
        invalidateLayout();
    }

    public void clearBorder() {
        setBorderVisible(false);
    }

    public void setHorizontalScroll(boolean enabled) {
        hScroll = enabled;
    }

    /** Vertical scrolling: the content is clipped to the bounds and can be dragged. */
    public void setScrollable(boolean enabled) {
        vScroll = enabled;
    }

    public int getScrollX() {
        return scrollX;
    }

    public int getScrollY() {
        return scrollY;
    }

    /** Scrolls the content to x, y, kept between 0 and the content overflow. */
    public void setScroll(int x, int y) {
        // The largest scroll is the content size minus the inner size. Example: content height
        // 300, height 120, padding height 20 gives my = 200, so y 250 becomes 200 and y -5 becomes
        // 0. It repaints only when a value changes.
        int mx = Math.max(0, getContentWidth() - (getWidth() - getPaddingWidth()));
        int my = Math.max(0, getContentHeight() - (getHeight() - getPaddingHeight()));
        x = x < 0 ? 0 : x > mx ? mx : x;
        y = y < 0 ? 0 : y > my ? my : y;
        if (x != scrollX || y != scrollY) {
            scrollX = x;
            scrollY = y;
            repaint();
        }
    }

    /** y of the children's origin in the parent's coordinates (scroll included). */
    public int getOffsetY() {
        // Same as the children's origin used by paint, without the horizontal part.
        return getY() - scrollY;
    }

    private int prefW(Component c) {
        // An auto-width child counts its preferred width, others their current width, plus both
        // margins.
        return (c.autoWidth ? c.getPreferredWidth() : c.getWidth()) + c.marginLeft + c.marginRight;
    }

    private int prefH(Component c) {
        return (c.autoHeight ? c.getPreferredHeight() : c.getHeight()) + c.marginTop + c.marginBottom;
    }

    /**
     * Manual layout takes the furthest right edge minus the left padding, a column takes the
     * widest child, and a row sums the widths with spacing between them. Example: widths 30 and
     * 40, spacing 4 give 74. Spacing is added only once w > 0, so a zero-width first child gets
     * none after it.
     */
    protected int getContentWidth() {
        int w = 0;
        for (int i = 0; i < children.size(); i++) {
            Component c = getItem(i);
            if (!c.isVisible()) {
                continue;
            }
            if (manualLayout) {
                w = Math.max(w, c.getX() + c.getWidth() - getPaddingLeft());
            } else if (vertical) {
                w = Math.max(w, prefW(c));
            } else {
                w += prefW(c) + (w > 0 ? spacing : 0);
            }
        }
        return w;
    }

    protected int getContentHeight() {
        int h = 0;
        for (int i = 0; i < children.size(); i++) {
            Component c = getItem(i);
            if (!c.isVisible()) {
                continue;
            }
            if (manualLayout) {
                h = Math.max(h, c.getY() + c.getHeight() - getPaddingTop());
            } else if (vertical) {
                h += prefH(c) + (h > 0 ? spacing : 0);
            } else {
                h = Math.max(h, prefH(c));
            }
        }
        // A wrapping row with a known width can be taller than its tallest child, so the height
        // measured by flow(false), which counts every wrapped line, is taken when it is larger.
        return !manualLayout && !vertical && wordWrap && !autoWidth ? Math.max(h, flow(false)) : h;
    }

    public void layoutContent() {
        int n = children.size();
        // Children are laid out first so their preferred and current sizes are up to date before
        // they are measured here.
        for (int i = 0; i < n; i++) {
            getItem(i).layout();
        }
        if (manualLayout) {
            return;
        }
        int innerW = autoWidth ? getContentWidth() : getWidth() - getPaddingWidth();
        // With auto height innerH is 0, which turns the stretch case below off.
        int innerH = autoHeight ? 0 : getHeight() - getPaddingHeight();
        int used = 0;
        int expanders = 0;
        for (int i = 0; i < n; i++) {
            Component c = getItem(i);
            if (!c.isVisible()) {
                continue;
            }
            // In a row fillWidth means growing along the row; in a column it means taking the full
            // inner width.
            boolean grows = vertical ? c.expand : c.expand || c.fillWidth;
            if (vertical && c.fillWidth) {
                c.setWidth(Math.max(0, innerW - c.marginLeft - c.marginRight));
            } else if (!vertical && c.stretch && innerH > 0) {
                c.setHeight(Math.max(0, innerH - c.marginTop - c.marginBottom));
            } else if (grows) {
                // grows from its own size again, so a smaller container shrinks it back
                if (vertical) {
                    c.setHeight(c.getPreferredHeight());
                } else {
                    c.setWidth(c.getPreferredWidth());
                }
            }
            c.layout();
            // Sum of the main-axis sizes with margins, with spacing only between children.
            used += (vertical ? c.getHeight() + c.marginTop + c.marginBottom
                : c.getWidth() + c.marginLeft + c.marginRight) + (used > 0 ? spacing : 0);
            if (grows) {
                expanders++;
            }
        }
        int free = (vertical ? innerH : innerW) - used;
        // Free space is shared only when there is some and the main axis has a fixed size. Each
        // expander gets the rest divided by the expanders left, so the remainder goes to the later
        // ones: 50 over 3 gives 16, 17 and 17.
        if (expanders > 0 && free > 0 && !(vertical ? autoHeight : autoWidth)) {
            for (int i = 0; i < n; i++) {
                Component c = getItem(i);
                if (c.isVisible() && (c.expand || !vertical && c.fillWidth)) {
                    int share = free / expanders;
                    if (vertical) {
                        c.setHeight(c.getHeight() + share);
                    } else {
                        c.setWidth(c.getWidth() + share);
                    }
                    c.layout();
                    free -= share;
                    expanders--;
                }
            }
        }
        // The extent feeds only the auto-height resize; an auto-width container takes the content
        // width measured above plus padding.
        int extent = vertical ? placeColumn(innerW) : flow(true);
        if (autoWidth) {
            resize(innerW + getPaddingWidth(), getHeight());
        }
        if (autoHeight) {
            resize(getWidth(), extent + getPaddingHeight());
        }
    }

    private int placeColumn(int innerW) {
        int y = getPaddingTop();
        int innerH = getHeight() - getPaddingHeight();
        // A shorter column is moved down by the vertical alignment. Example: inner height 100,
        // content 60, VCENTER adds 20. Content height comes from preferred heights plus spacing.
        int total = getContentHeight();
        if (!autoHeight && total < innerH) {
            int a = getAlign();
            y += (a & Graphics.VCENTER) != 0 ? (innerH - total) / 2 : (a & Graphics.BOTTOM) != 0 ? innerH - total : 0;
        }
        int first = y;
        for (int i = 0; i < children.size(); i++) {
            Component c = getItem(i);
            if (!c.isVisible()) {
                continue;
            }
            int w = c.getWidth() + c.marginLeft + c.marginRight;
            // Each child is aligned on its own within the inner width, margins included.
            c.setPosition(getPaddingLeft() + c.marginLeft + alignOffset(innerW - w, true), y + c.marginTop);
            y += c.getHeight() + c.marginTop + c.marginBottom + spacing;
        }
        // Drops the spacing added after the last child. Heights 20 and 30 with spacing 5 give 55.
        // Returns 0 when no child is visible.
        return y > first ? y - first - spacing : 0;
    }

    private int alignOffset(int free, boolean horizontal) {
        // No room left, or too little, means no shift; HCENTER or VCENTER takes half the room,
        // RIGHT or BOTTOM takes all of it.
        if (free <= 0) {
            return 0;
        }
        int a = getAlign();
        if (horizontal) {
            return (a & Graphics.HCENTER) != 0 ? free / 2 : (a & Graphics.RIGHT) != 0 ? free : 0;
        }
        return (a & Graphics.VCENTER) != 0 ? free / 2 : (a & Graphics.BOTTOM) != 0 ? free : 0;
    }

    /**
     * Places the children in rows (breaking lines when word wrap is on and the width is known),
     * or only measures when place is false; returns the height used.
     */
    private int flow(boolean place) {
        int innerW = getWidth() - getPaddingWidth();
        boolean wrap = wordWrap && !autoWidth;
        int x = 0;
        int y = 0;
        int lineH = 0;
        int lineStart = 0;
        int n = children.size();
        // The extra pass with c null closes and aligns the last line.
        for (int i = 0; i <= n; i++) {
            Component c = i < n ? getItem(i) : null;
            if (c != null && !c.isVisible()) {
                continue;
            }
            int w = c == null ? 0 : c.getWidth() + c.marginLeft + c.marginRight;
            // A line breaks only when it holds something, so a child wider than the inner width
            // sits alone on its own line. Example: inner width 100, spacing 4, widths 40, 40, 30:
            // the second ends at 84, and the third would end at 118, so it starts a new line.
            boolean breakLine = c == null || wrap && x > 0 && x + spacing + w > innerW;
            if (breakLine && place) {
                // aligns the finished line
                int lineW = x;
                int dx = alignOffset(innerW - lineW, true);
                // Without wrapping and with a fixed height, children are aligned in the whole
                // inner height, otherwise in their line's height.
                int rowH = autoHeight || wrap ? lineH : getHeight() - getPaddingHeight();
                for (int k = lineStart; k < i; k++) {
                    Component d = getItem(k);
                    if (!d.isVisible()) {
                        continue;
                    }
                    int h = d.getHeight() + d.marginTop + d.marginBottom;
                    // Children are placed with y 0 first; their x shift for horizontal alignment
                    // and their final y are set when the line closes. In the example above, 16
                    // free pixels with HCENTER shift the first line by 8.
                    d.setPosition(d.getX() + dx, getPaddingTop() + y + d.marginTop + alignOffset(rowH - h, false));
                }
            }
            if (c == null) {
                break;
            }
            if (breakLine) {
                // Measuring counts the breaks too, so flow(false) returns the same height that
                // placing would give.
                y += lineH + spacing;
                x = 0;
                lineH = 0;
                lineStart = i;
            }
            if (place) {
                c.setPosition(getPaddingLeft() + x + (x > 0 ? spacing : 0) + c.marginLeft, 0);
            }
            x += w + (x > 0 ? spacing : 0);
            lineH = Math.max(lineH, c.getHeight() + c.marginTop + c.marginBottom);
        }
        return y + lineH;
    }

    public void validate() {
        // Validates this component and then each child, whose own validate descends further.
        super.validate();
        for (int i = 0; i < children.size(); i++) {
            getItem(i).validate();
        }
    }

    /*--------------------------------------------------------------------*
     * painting
     *--------------------------------------------------------------------*/

    /**
     * Paints background and own content, then the children (clipped to the bounds when the
     * container scrolls).
     */
    public void paint(Graphics g) {
        if (!isVisible()) {
            return;
        }
        super.paint(g);
        // Scrolling containers clip to their bounds in parent coordinates, so content scrolled out
        // is hidden.
        boolean clip = hScroll || vScroll;
        if (clip) {
            GraphicsUtil.pushClip(g);
            g.clipRect(getX(), getY(), getWidth(), getHeight());
        }
        try {
            paint(g, getX() - scrollX, getY() - scrollY);
        } finally {
            if (clip) {
                GraphicsUtil.popClip(g);
            }
        }
    }

    /** Paints the children with the origin moved to x, y; overlays come last. */
    protected void paint(Graphics g, int x, int y) {
        g.translate(x, y);
        try {
            // Pass 0 paints ordinary children and pass 1 paints overlays, so overlays end up on
            // top. Inside a pass, list order decides what is drawn over what.
            for (int pass = 0; pass < 2; pass++) {
                for (int i = 0; i < children.size(); i++) {
                    Component c = getItem(i);
                    if (c.isOverlay() == (pass == 1) && c.canPaint(g)) {
                        c.paintWidget(g);
                    }
                }
            }
        } finally {
            // The origin shift is always undone, so the caller's coordinates stay as they were.
            g.translate(-x, -y);
        }
    }

    /*--------------------------------------------------------------------*
     * input
     *--------------------------------------------------------------------*/

    /** Repeated keys and keys no listener took; overriders return true when they used the key. */
    public boolean handleKey(int key) {
        // Returning true stops the superclass handling in ownKey.
        return false;
    }

    boolean ownKey(int type, int key) {
        // For type 1 handleKey is not asked; otherwise it goes first, and the superclass runs only
        // when it declines.
        return type != 1 && handleKey(key) || super.ownKey(type, key);
    }

    public boolean onPointer(int x, int y) {
        if (!takesInput()) {
            return false;
        }
        // The container's own handling always runs before any child is asked.
        boolean used = super.onPointer(x, y);
        pointerChild = null;
        // Turns the press into child coordinates, undoing the origin shift used by paint.
        int cx = x - getX() + scrollX;
        int cy = y - getY() + scrollY;
        // overlays lie above their siblings: they are asked first, wherever the press is
        for (int i = children.size() - 1; i >= 0; i--) {
            Component c = getItem(i);
            if (c.isOverlay()) {
                // Every overlay is asked, from last to first. One that uses the press or contains
                // the point keeps it, even outside its bounds.
                boolean r = c.onPointer(cx, cy);
                if (r || c.contains(cx, cy)) {
                    pointerChild = c;
                    return r || used;
                }
            }
        }
        // Then the topmost ordinary child containing the point takes it, matching the paint order,
        // which draws later children over earlier ones.
        for (int i = children.size() - 1; i >= 0; i--) {
            Component c = getItem(i);
            if (!c.isOverlay() && c.contains(cx, cy)) {
                pointerChild = c;
                return c.onPointer(cx, cy) || used;
            }
        }
        return used;
    }

    public boolean onDrag(int x, int y, int dx, int dy) {
        boolean used = false;
        if (pointerChild != null) {
            // The child that took the press gets the drag first, in its own coordinates.
            used = pointerChild.onDrag(x - getX() + scrollX, y - getY() + scrollY, dx, dy);
        }
        if (!used && (vScroll || hScroll) && isPointerDown()) {
            // Dragging moves the content with the finger: dy = +10 lowers scrollY by 10. setScroll
            // keeps the result in range.
            setScroll(hScroll ? scrollX - dx : scrollX, vScroll ? scrollY - dy : scrollY);
            used = true;
        }
        // The superclass handler always runs; the result is true when either part used the drag.
        return super.onDrag(x, y, dx, dy) || used;
    }

    public boolean onRelease(int x, int y) {
        boolean used = false;
        if (pointerChild != null) {
            Component c = pointerChild;
            // Cleared before forwarding, so each press ends in at most one release for its child.
            pointerChild = null;
            used = c.onRelease(x - getX() + scrollX, y - getY() + scrollY);
        }
        return super.onRelease(x, y) || used;
    }

    public void onPointerExit() {
        if (pointerChild != null) {
            // The child is told before the container's own exit handling.
            pointerChild.onPointerExit();
            pointerChild = null;
        }
        super.onPointerExit();
    }

    /*--------------------------------------------------------------------*
     * lifecycle
     *--------------------------------------------------------------------*/

    protected void onShow() {
        super.onShow();
        // Showing reaches every child, hidden ones included, which handle it themselves.
        for (int i = 0; i < children.size(); i++) {
            getItem(i).onShow();
        }
    }

    protected void tick(int dt) {
        super.tick(dt);
        for (int i = 0; i < children.size(); i++) {
            // Each child gets the same elapsed time dt after the container's own tick.
            getItem(i).tick(dt);
        }
    }
}
