package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Base widget. Bounds are relative to the parent's top-left corner (screen coordinates for a
 * window); paint(g) draws in the parent's coordinate space. Keys are delivered to the focused
 * component and bubble up to the parents until one consumes them; pointer events travel down
 * from the window, in the parent's coordinates of each component.
 */
public class Component {

    /** the font (style) of the component; null takes the default font. */
    public TextStyle font;

    private int id = -1;
    private ItemEventListener eventListener;
    Container parent;
    /** logical parent of a component that is painted by another one outside the tree. */
    Component owner;
    private final Rect bounds = new Rect();
    private int maxWidth = -1;
    private int maxHeight = -1;
    /** true until the size of that axis is set from outside; layout then sizes it to content. */
    boolean autoWidth = true;
    boolean autoHeight = true;
    private int padLeft, padTop, padRight, padBottom;
    int marginLeft, marginTop, marginRight, marginBottom;
    private int align = Graphics.TOP | Graphics.LEFT;

    private boolean layoutValid;
    private boolean enabled = true;
    private boolean active = true;
    private boolean visible = true;
    private boolean focusable;
    private boolean focused;
    private boolean selectable = true;
    private boolean clickable;
    private boolean transparent = true;
    private boolean borderVisible;
    private boolean highlighted;
    private boolean overlay;
    private boolean decorated = true;
    private boolean shadow;
    boolean fillWidth;
    boolean expand;
    boolean stretch;
    private boolean styled;
    private boolean pointerDown;

    private int backgroundColor = 0x276A95;
    private int borderColor = 0x0D4B7B;
    private ImageSheet backgroundImage;
    private Painter painter;

    private ObjectVector keyListeners;
    private ObjectVector positionListeners;
    private ObjectVector focusListeners;

    public Component() {
    }

    /*--------------------------------------------------------------------*
     * identity and events
     *--------------------------------------------------------------------*/

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public ItemEventListener getEventListener() {
        return eventListener;
    }

    public void setEventListener(ItemEventListener l) {
        eventListener = l;
    }

    /** Sends an item event with this component as source and item. */
    public void fireEvent(int code) {
        if (eventListener != null) {
            eventListener.onItemEvent(code, this, this);
        }
    }

    /** Forwards an event about item to this component's listener, this being the source. */
    public void notifyItemEvent(int code, Component item) {
        if (eventListener != null) {
            eventListener.onItemEvent(code, this, item);
        }
    }

    /** Receives events sent by Input.scheduleEvent; unhandled ones go to the listener. */
    protected void handleEvent(int code) {
        fireEvent(code);
    }

    public void setEnabled(boolean enabled) {
        if (this.enabled != enabled) {
            int old = getStateCode();
            this.enabled = enabled;
            onStateChange(old);
            repaint();
        }
    }

    public boolean isEnabled() {
        return enabled;
    }

    /** An inactive component takes no key or pointer input. */
    public void setActive(boolean active) {
        this.active = active;
    }

    public boolean isActive() {
        return active;
    }

    /*--------------------------------------------------------------------*
     * geometry
     *--------------------------------------------------------------------*/

    /** The live bounds: x/y (= offsetX/offsetY) relative to the parent, width and height. */
    public Rect getBounds() {
        // This is the same Rect, not a copy. Changing it directly leaves layoutValid as it was.
        return bounds;
    }

    public int getX() {
        return bounds.x;
    }

    public int getY() {
        return bounds.y;
    }

    public int getWidth() {
        return bounds.width;
    }

    public int getHeight() {
        return bounds.height;
    }

    public void setWidth(int width) {
        // A fixed size also becomes the cap, and layoutContent stops sizing this axis. Only this
        // component is marked invalid; the parent is not asked to lay out again.
        autoWidth = false;
        maxWidth = width;
        if (bounds.width != width) {
            bounds.width = width;
            layoutValid = false;
        }
    }

    public void setHeight(int height) {
        autoHeight = false;
        maxHeight = height;
        if (bounds.height != height) {
            bounds.height = height;
            layoutValid = false;
        }
    }

    public void setSize(int width, int height) {
        setWidth(width);
        setHeight(height);
    }

    public void setPosition(int x, int y) {
        bounds.setPosition(x, y);
    }

    /** Moves the component by a drag delta. */
    public void translate(int dx, int dy) {
        setPosition(bounds.x + dx, bounds.y + dy);
        repaint();
    }

    /** Sizes one axis from a layout without fixing it: later layouts may size it again. */
    final void resize(int width, int height) {
        // Unlike setWidth, this keeps autoWidth, autoHeight and the caps, so the next
        // layoutContent may size the component again.
        if (bounds.width != width || bounds.height != height) {
            bounds.width = width;
            bounds.height = height;
            layoutValid = false;
        }
    }

    /**
     * For a plain component this gives back the current width unless the padding exceeds it. Width
     * 50 with padding 4 + 4 gives 42 + 8 = 50; width 5 with the same padding gives 8.
     */
    public int getPreferredWidth() {
        return getContentWidth() + getPaddingWidth();
    }

    public int getPreferredHeight() {
        return getContentHeight() + getPaddingHeight();
    }

    /** Width of the content; for a plain component the space inside the padding. */
    protected int getContentWidth() {
        // Never negative: padding wider than the bounds gives 0.
        return Math.max(0, bounds.width - getPaddingWidth());
    }

    protected int getContentHeight() {
        return Math.max(0, bounds.height - getPaddingHeight());
    }

    public int getMaxWidth() {
        // -1 means no cap, and the current width stands in.
        return maxWidth >= 0 ? maxWidth : bounds.width;
    }

    public int getMaxHeight() {
        return maxHeight >= 0 ? maxHeight : bounds.height;
    }

    public boolean hasMaxWidth() {
        return maxWidth >= 0;
    }

    /** Caps the width; a wider component shrinks to the cap. */
    public void setMaxWidth(int max) {
        maxWidth = max;
        // Only shrinks; a narrower component is not widened.
        if (bounds.width > max) {
            bounds.width = max;
            layoutValid = false;
        }
    }

    public void setMaxHeight(int max) {
        maxHeight = max;
        if (bounds.height > max) {
            bounds.height = max;
            layoutValid = false;
        }
    }

    /** Sets the max width without touching the current width. */
    public void setMaxWidthHint(int max) {
        // Unlike setMaxWidth, this never shrinks the current bounds.
        maxWidth = max;
    }

    /** Sets the padding: left, top, right, bottom. */
    public void setPadding(int left, int top, int right, int bottom) {
        padLeft = left;
        padTop = top;
        padRight = right;
        padBottom = bottom;
        layoutValid = false;
    }

    public int getPaddingLeft() {
        return padLeft;
    }

    public int getPaddingRight() {
        return padRight;
    }

    public int getPaddingTop() {
        return padTop;
    }

    public int getPaddingBottom() {
        return padBottom;
    }

    public int getPaddingWidth() {
        return padLeft + padRight;
    }

    public int getPaddingHeight() {
        return padTop + padBottom;
    }

    /** Padding plus the one-pixel border when it is drawn. */
    public int getInsetWidth() {
        return getPaddingWidth() + (borderVisible ? 2 : 0);
    }

    public int getInsetHeight() {
        return getPaddingHeight() + (borderVisible ? 2 : 0);
    }

    /** Space kept free around the component by the container: left, top, right, bottom. */
    public void setMargins(int left, int top, int right, int bottom) {
        marginLeft = left;
        marginTop = top;
        marginRight = right;
        marginBottom = bottom;
        invalidateLayout();
    }

    /** x of the content area (inside the padding) in the parent's coordinates. */
    public int getContentX() {
        return bounds.x + padLeft;
    }

    public int getContentY() {
        return bounds.y + padTop;
    }

    /** y at which item of the given height is placed by this component's vertical alignment. */
    public int getAlignedY(Component item) {
        // free is negative when the item is taller than the content area. For example, with height
        // 40, padding 4 + 4 and item height 12, free is 20. VCENTER then gives 14 and BOTTOM gives
        // 24, relative to this component's top.
        int free = bounds.height - getPaddingHeight() - item.getHeight();
        if ((align & Graphics.VCENTER) != 0) {
            return padTop + free / 2;
        }
        if ((align & Graphics.BOTTOM) != 0) {
            return padTop + free;
        }
        return padTop;
    }

    /** Graphics anchor bits (HCENTER, VCENTER, LEFT, RIGHT, TOP, BOTTOM). */
    public void setAlign(int anchor) {
        align = anchor;
        invalidateLayout();
    }

    public int getAlign() {
        return align;
    }

    /** Stretches the component to the width of its container. */
    public void setFillWidth(boolean fill) {
        fillWidth = fill;
        invalidateLayout();
    }

    /** Lets the component take the space its container has left in the layout direction. */
    public void setExpand(boolean expand) {
        this.expand = expand;
        invalidateLayout();
    }

    /** Stretches the component to the height of its container. */
    public void setStretch(boolean stretch) {
        this.stretch = stretch;
        invalidateLayout();
    }

    /*--------------------------------------------------------------------*
     * layout
     *--------------------------------------------------------------------*/

    public void layout() {
        // onLayoutDone runs after the flag is set. An invalidation made inside it therefore stays
        // in force and is not overwritten.
        if (!layoutValid) {
            layoutContent();
            layoutValid = true;
            onLayoutDone();
        }
    }

    /** Lays out the content; a plain component sizes its free axes to its preferred size. */
    public void layoutContent() {
        // An axis fixed by setWidth or setHeight keeps its size.
        if (autoWidth) {
            bounds.width = getPreferredWidth();
        }
        if (autoHeight) {
            bounds.height = getPreferredHeight();
        }
    }

    /** Called after every completed layout. */
    protected void onLayoutDone() {
        repaint();
    }

    public boolean isLayoutValid() {
        return layoutValid;
    }

    public void setLayoutValid(boolean valid) {
        layoutValid = valid;
    }

    /** Marks the layout valid without laying out. */
    public void validate() {
        layoutValid = true;
    }

    /** Invalidates this layout and asks the parent to lay out again. */
    public void invalidateLayout() {
        // requestLayout calls invalidateLayout here, so the mark climbs through every ancestor to
        // the root.
        layoutValid = false;
        if (parent != null) {
            parent.requestLayout();
        }
    }

    /** Called when a child asks for a new layout. */
    protected void requestLayout() {
        invalidateLayout();
    }

    /** Invalidates and lays out again at once. */
    public void refreshLayout() {
        invalidateLayout();
        layout();
        repaint();
    }

    /*--------------------------------------------------------------------*
     * painting
     *--------------------------------------------------------------------*/

    public void paint(Graphics g) {
        if (!visible) {
            return;
        }
        paintBackground(g);
        paintContent(g);
    }

    /** Fills the bounds with the background colour or image, then draws the border. */
    protected void paintBackground(Graphics g) {
        // The shadow is drawn first, 3 pixels right and down, so the background covers all of it
        // but the offset strip.
        if (shadow) {
            g.setColor(0x000000);
            g.fillRect(bounds.x + 3, bounds.y + 3, bounds.width, bounds.height);
        }
        // An image wins over the colour. The colour is filled only when the component is opaque or
        // highlighted.
        if (backgroundImage != null) {
            GraphicsUtil.drawNinePatchIn(g, bounds, backgroundImage);
        } else if (!transparent || highlighted) {
            GraphicsUtil.fillRect(g, bounds, backgroundColor);
        }
        if (borderVisible) {
            GraphicsUtil.drawRectBorderOf(g, bounds, borderColor);
        }
    }

    /** Paints what lies inside the background; containers paint their children. */
    public void paintContent(Graphics g) {
        // Uses the raw focusable flag, so a disabled component that still holds the focus keeps
        // its frame.
        if (focused && decorated && focusable) {
            GraphicsUtil.drawRectBorderOf(g, bounds, 0xf6a42d);
        }
    }

    /** Paints this component through its painter when one is set. */
    final void paintWidget(Graphics g) {
        if (painter != null) {
            painter.paintWidget(this, g);
        } else {
            paint(g);
        }
    }

    /** True when visible and the bounds meet the clip of g. */
    public boolean canPaint(Graphics g) {
        return visible && GraphicsUtil.intersectsClip(g, bounds);
    }

    /** Asks the canvas to paint this component's area again. */
    public void repaint() {
        // Inside a parent, an invisible or zero-sized component repaints nothing. A component with
        // an owner but no parent repaints nothing either. Only one with neither a parent nor an
        // owner asks for a full repaint.
        if (visible && bounds.width > 0 && bounds.height > 0 && parent != null) {
            Input.repaintArea(new Rect(0, 0, bounds.width, bounds.height), getScreenX(), getScreenY());
        } else if (parent == null && owner == null) {
            Input.requestFullRepaint();
        }
    }

    public void setTransparent(boolean transparent) {
        this.transparent = transparent;
    }

    public boolean isTransparent() {
        return transparent;
    }

    public void setBackgroundColor(int color) {
        backgroundColor = color;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public void setBorderColor(int color) {
        borderColor = color;
    }

    public int getBorderColor() {
        return borderColor;
    }

    public void setBorderVisible(boolean visible) {
        borderVisible = visible;
    }

    public void setBackgroundImage(ImageSheet image) {
        backgroundImage = image;
    }

    public ImageSheet getBackgroundImage() {
        return backgroundImage;
    }

    /** Sets the font with its colours as this component's style. */
    public void setStyle(TextStyle style) {
        font = style;
        styled = style != null;
        invalidateLayout();
    }

    public boolean hasStyle() {
        return styled;
    }

    /** Takes the default font when none is set. */
    protected void initStyle() {
        if (font == null) {
            font = TextStyle.getDefault();
        }
    }

    public TextStyle getFont() {
        return font != null ? font : TextStyle.getDefault();
    }

    public void setFont(TextStyle font) {
        this.font = font;
        invalidateLayout();
    }

    /** Applies a theme: its image becomes the background, none restores the plain colours. */
    public void applyTheme(ImageSheet theme) {
        backgroundImage = theme;
        // A theme makes the component opaque. Passing null keeps the current flag, so a component
        // that had a theme stays opaque.
        transparent = theme == null && transparent;
        repaint();
    }

    public void setHighlighted(boolean highlighted) {
        this.highlighted = highlighted;
        repaint();
    }

    /** An overlay paints above its siblings and is not clipped to its container. */
    public void setOverlay(boolean overlay) {
        this.overlay = overlay;
        repaint();
    }

    public boolean isOverlay() {
        return overlay;
    }

    /** An undecorated component shows no focus highlight. */
    public void setDecorated(boolean decorated) {
        this.decorated = decorated;
    }

    public boolean isPlain() {
        return !decorated;
    }

    public void setShadow(boolean shadow) {
        this.shadow = shadow;
    }

    /** A painter, when set, paints the component instead of paint(g). */
    public void setPainter(Painter painter) {
        this.painter = painter;
    }

    /*--------------------------------------------------------------------*
     * coordinates
     *--------------------------------------------------------------------*/

    /** Hit test with x, y in the parent's coordinates. */
    public boolean contains(int x, int y) {
        return visible && bounds.contains(x, y);
    }

    /** Turns a point in the parent's coordinates into one relative to the content area. */
    public int toLocalX(int x) {
        return x - getContentX();
    }

    public int toLocalY(int y) {
        return y - getContentY();
    }

    public int getScreenX() {
        if (parent != null) {
            // Each parent's scroll offset is subtracted. A chain through owners adds positions
            // without any scroll offset.
            return parent.getScreenX() - parent.getScrollX() + bounds.x;
        }
        return owner != null ? owner.getScreenX() + bounds.x : bounds.x;
    }

    public int getScreenY() {
        if (parent != null) {
            return parent.getScreenY() - parent.getScrollY() + bounds.y;
        }
        return owner != null ? owner.getScreenY() + bounds.y : bounds.y;
    }

    /** Offset of the parent's origin from ancestor's content area. */
    public int getRelativeX(Component ancestor) {
        // For example, if the parent's screen x is 100 with scroll 20, and the ancestor is at 30
        // with left padding 5, the result is 45.
        int px = parent != null ? parent.getScreenX() - parent.getScrollX() : getScreenX() - bounds.x;
        return px - ancestor.getScreenX() - ancestor.getPaddingLeft();
    }

    public int getRelativeY(Component ancestor) {
        int py = parent != null ? parent.getScreenY() - parent.getScrollY() : getScreenY() - bounds.y;
        return py - ancestor.getScreenY() - ancestor.getPaddingTop();
    }

    /*--------------------------------------------------------------------*
     * tree, focus, visibility
     *--------------------------------------------------------------------*/

    public Container getParent() {
        return parent;
    }

    /** The nearest enclosing scroll area, through owners as well. */
    public ScrollArea getScrollParent() {
        // Follows the parent where there is one and the owner otherwise, so components painted
        // outside the tree still find their scroll area.
        Component c = parent != null ? (Component) parent : owner;
        while (c != null) {
            if (c instanceof ScrollArea) {
                return (ScrollArea) c;
            }
            c = c.parent != null ? (Component) c.parent : c.owner;
        }
        return null;
    }

    /**
     * A change is told to the focus listeners through onFocusGained; they tell it from a real
     * focus gain by isFocusable().
     */
    public void setFocusable(boolean focusable) {
        if (this.focusable != focusable) {
            this.focusable = focusable;
            fireFocus(1);
        }
    }

    public boolean isFocusable() {
        // Focus also needs the component to be visible, enabled and active.
        return focusable && visible && enabled && active;
    }

    public boolean isFocused() {
        return focused;
    }

    /** True when this component or one inside it has the focus. */
    public boolean hasFocus() {
        return focused;
    }

    /** True when there is something to show. */
    public boolean isNonEmpty() {
        return visible;
    }

    /** A component that is not selectable gets no selection frame of its window (it keeps its focus). */
    public void setSelectable(boolean selectable) {
        this.selectable = selectable;
    }

    public boolean isSelectable() {
        return selectable;
    }

    /**
     * Gives or takes the focus: calls onSelect/onDeselect and the focus listeners. Used by the
     * focus manager; scrolling into view reports onScrollDone.
     */
    public void setSelected(boolean selected) {
        // Setting the same state again calls no listener and no hook.
        if (focused == selected) {
            return;
        }
        // The old state is taken before the flag changes, so onStateChange can compare the two.
        int old = getStateCode();
        focused = selected;
        // Listeners hear of the gain before onSelect scrolls, so they see onFocusGained before
        // onScrollDone.
        if (selected) {
            fireFocus(1);
            onSelect();
        } else {
            fireFocus(0);
            onDeselect();
            // onFocusLost clears the pressed state, so a release after the focus moved does not
            // count as a tap.
            onFocusLost();
        }
        onStateChange(old);
        repaint();
    }

    public boolean isSelected() {
        return focused;
    }

    public void setClickable(boolean clickable) {
        this.clickable = clickable;
    }

    public void setVisible(boolean visible) {
        if (this.visible != visible) {
            this.visible = visible;
            // A change of visibility asks the parents to lay out again.
            invalidateLayout();
        }
    }

    public boolean isVisible() {
        return visible;
    }

    /** Makes the component visible and calls onShow. */
    public void show() {
        setVisible(true);
        // setVisible comes first, so onShow sees the component already visible.
        onShow();
    }

    /** Scrolls the enclosing scroll area so that this component is visible. */
    public void scrollIntoView() {
        ScrollArea area = getScrollParent();
        if (area != null) {
            area.scrollToShow(this);
        }
        // Scroll done is reported even when there is no scroll area.
        fireFocus(2);
    }

    /*--------------------------------------------------------------------*
     * listeners
     *--------------------------------------------------------------------*/

    private static ObjectVector add(ObjectVector v, Object o) {
        // A null listener is ignored, the vector is created on the first add, and duplicates are
        // dropped.
        if (o == null) {
            return v;
        }
        if (v == null) {
            v = new ObjectVector((byte) 0);
        }
        if (!v.contains(o)) {
            v.addElement(o);
        }
        return v;
    }

    /** Key listener: onKeyPressed on press, onKeyReleased on release, onKeyRepeated on repeat. */
    public void addListener(KeyListener l) {
        keyListeners = add(keyListeners, l);
    }

    /**
     * Pointer listener: onPointerMoved on press and drag, onPointerDragged on drag,
     * onPointerReleased on release.
     */
    public void addListener(PositionListener l) {
        positionListeners = add(positionListeners, l);
    }

    public void addListener(FocusListener l) {
        focusListeners = add(focusListeners, l);
    }

    public void removeListener(KeyListener l) {
        if (keyListeners != null) {
            keyListeners.removeElement(l);
        }
    }

    public void removeListener(PositionListener l) {
        if (positionListeners != null) {
            positionListeners.removeElement(l);
        }
    }

    public void removeListener(FocusListener l) {
        if (focusListeners != null) {
            focusListeners.removeElement(l);
        }
    }

    /** 0 lost, 1 gained, 2 scroll done. */
    private void fireFocus(int what) {
        if (focusListeners == null) {
            return;
        }
        // Walks backwards and rechecks the size, so a listener that removes itself or others
        // during the call does not make the loop read past the end.
        for (int i = focusListeners.size() - 1; i >= 0; i--) {
            if (i >= focusListeners.size()) {
                continue;
            }
            FocusListener l = (FocusListener) focusListeners.elementAt(i);
            if (what == 0) {
                l.onFocusLost(this);
            } else if (what == 1) {
                l.onFocusGained(this);
            } else {
                l.onScrollDone();
            }
        }
    }

    /** 0 press, 1 release, 2 repeat; true when a policy consumed the key. */
    private boolean firePolicies(int type, int key) {
        if (keyListeners == null) {
            return false;
        }
        // The first listener that consumes the key stops the loop; later listeners are not called.
        for (int i = 0; i < keyListeners.size(); i++) {
            KeyListener p = (KeyListener) keyListeners.elementAt(i);
            boolean used = type == 0 ? p.onKeyPressed(this, key)
                : type == 1 ? p.onKeyReleased(this, key) : p.onKeyRepeated(this, key);
            if (used) {
                return true;
            }
        }
        return false;
    }

    /** 0 press, 1 drag, 2 release, 3 cancel, 4 drag reported as held (onPointerMoved true). */
    final void firePosition(int type, int x, int y, int dx, int dy) {
        if (positionListeners == null) {
            return;
        }
        for (int i = 0; i < positionListeners.size(); i++) {
            PositionListener l = (PositionListener) positionListeners.elementAt(i);
            if (type == 0) {
                l.onPointerMoved(this, x, y, true);
            } else if (type == 1 || type == 4) {
                // Type 4 reports held as true and type 1 as false. Both then report the drag with
                // dx only.
                l.onPointerMoved(this, x, y, type == 4);
                l.onPointerDragged(this, x, y, dx);
            } else if (type == 2) {
                l.onPointerReleased(this, x, y);
            } else {
                l.onPointerCancelled(this);
            }
        }
    }

    /*--------------------------------------------------------------------*
     * input
     *--------------------------------------------------------------------*/

    final boolean takesInput() {
        return visible && enabled && active;
    }

    /** Key press: the key listeners, the component's own keys, then the parent. */
    public boolean keyPressed(int key) {
        return dispatchKey(0, key);
    }

    public boolean keyReleased(int key) {
        return dispatchKey(1, key);
    }

    /** Key repeat. */
    public boolean keyRepeated(int key) {
        return dispatchKey(2, key);
    }

    /** 0 press, 1 release, 2 repeat: consumed here or passed on to the parent. */
    final boolean dispatchKey(int type, int key) {
        // Listeners are asked before ownKey. An inactive, hidden or disabled component skips both,
        // but its parent still gets the key.
        if (takesInput() && (firePolicies(type, key) || ownKey(type, key))) {
            return true;
        }
        Container p = parent;
        if (p == null) {
            return false;
        }
        return type == 0 ? p.keyPressed(key) : type == 1 ? p.keyReleased(key) : p.keyRepeated(key);
    }

    /** The component's own handling of a key that no listener took; none for a plain one. */
    boolean ownKey(int type, int key) {
        return false;
    }

    /** Called every frame with the elapsed time; key-hold timing hooks in here. */
    protected void updateHold(int ms) {
        // nothing is held by a plain component
    }

    /**
     * Pointer press at x, y in the parent's coordinates. The pointer listeners hear of it; true
     * when the press lands on a clickable or focusable component.
     */
    public boolean onPointer(int x, int y) {
        if (!takesInput()) {
            return false;
        }
        // A press outside the bounds clears the pressed state, so the later drag and release of
        // that gesture are ignored here. The listeners still hear the press.
        pointerDown = contains(x, y);
        firePosition(0, x, y, 0, 0);
        // Tests the raw focusable flag, not isFocusable().
        return pointerDown && (clickable || focusable);
    }

    /**
     * Drag to x, y by dx, dy since the last pointer event; the listeners hear of it. A plain
     * component leaves the drag to its scrolling containers (false).
     */
    public boolean onDrag(int x, int y, int dx, int dy) {
        // Only drags of a press that landed inside are reported. The drag is always left to the
        // containers.
        if (pointerDown) {
            firePosition(1, x, y, dx, dy);
        }
        return false;
    }

    public boolean onRelease(int x, int y) {
        if (!pointerDown) {
            return false;
        }
        // Cleared before the listeners run, so a listener that re-enters sees the pointer as up.
        pointerDown = false;
        firePosition(2, x, y, 0, 0);
        return true;
    }

    /** The pointer gesture was cancelled. */
    public void onPointerExit() {
        if (pointerDown) {
            pointerDown = false;
            firePosition(3, 0, 0, 0, 0);
        }
    }

    final boolean isPointerDown() {
        return pointerDown;
    }

    /*--------------------------------------------------------------------*
     * lifecycle
     *--------------------------------------------------------------------*/

    /** Called when the component is shown. */
    protected void onShow() {
        invalidateLayout();
    }

    /** Called on each component inside a window that closes (and is destroyed). */
    protected void onDestroy() {
    }

    /** Called after the focus left this component. */
    protected void onFocusLost() {
        pointerDown = false;
    }

    /** 0 normal, 1 focused, 2 disabled. */
    private int getStateCode() {
        // Disabled outranks focused.
        return !enabled ? 2 : focused ? 1 : 0;
    }

    /** Called when enabled or focus state changed. */
    protected void onStateChange(int oldState) {
        // refreshState runs only when the code changes. Focusing a disabled component keeps code 2
        // and refreshes nothing.
        if (oldState != getStateCode()) {
            refreshState();
        }
    }

    /** Brings the look in line with the state. */
    protected void refreshState() {
        repaint();
    }

    /** Called when the component gets the focus. */
    protected void onSelect() {
        scrollIntoView();
    }

    /** Called when the component loses the focus. */
    protected void onDeselect() {
        repaint();
    }

    /** Frame update with the elapsed milliseconds. */
    protected void update(int time) {
        // Hold timing runs through tick, so an override of tick that skips super stops updateHold.
        tick(time);
    }

    /** Per-frame work: key-hold timing. */
    protected void tick(int dt) {
        updateHold(dt);
    }
}
