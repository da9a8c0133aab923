package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * Shows its content clipped to its bounds and scrolls it vertically: by dragging, by keys while
 * attached to a window (UP/DOWN scroll when the content has nothing to focus), and to show the
 * focused component.
 */
public class ScrollArea extends ContentBox implements KeyListener {

    private static final int SCROLLBAR = 4;

    private int scrollStep = 32;
    private boolean smooth;
    private boolean wrap;
    private boolean attached;
    /**
     * -1 means no smooth scroll is running; otherwise it is the position tick glides toward.
     */
    private int target = -1;
    private Activatable activatable;

    public ScrollArea() {
        setScrollable(true);
    }

    /** A width or height of 0 makes the area take the space of its container. */
    public ScrollArea(Component content, int width, int height) {
        super(content);
        setScrollable(true);
        if (width > 0) {
            setWidth(width);
        } else {
            fillWidth = true;
        }
        if (height > 0) {
            setHeight(height);
        } else {
            expand = true;
        }
    }

    /** Pixels per key press; 0 scrolls to the next or previous item of the content. */
    public void setScrollStep(int step) {
        scrollStep = step;
    }

    /** Smooth scrolling glides to the new position over a few frames. */
    public void setSmooth(boolean smooth) {
        this.smooth = smooth;
    }

    /** Scrolling past one end continues at the other. */
    public void setWrap(boolean wrap) {
        this.wrap = wrap;
    }

    /** While attached, UP and DOWN keys reaching the window scroll this area. */
    public void setAttached(boolean attached) {
        this.attached = attached;
    }

    public void setOwner(Component owner) {
        this.owner = owner;
    }

    /** Told whenever the layout of the area becomes invalid. */
    public void setActivatable(Activatable a) {
        activatable = a;
    }

    public void invalidateLayout() {
        super.invalidateLayout();
        if (activatable != null) {
            activatable.activate();
        }
    }

    /** Largest scroll position: content height less the visible height. */
    public int getMaxScrollY() {
        // Example: content 300, height 120 and padding 20 give 200; content shorter than the view
        // gives 0.
        return Math.max(0, getContentHeight() - (getHeight() - getPaddingHeight()));
    }

    public void scrollBy(int delta) {
        scrollTo(getScrollY() + delta);
    }

    public void scrollToEnd() {
        scrollTo(getMaxScrollY());
    }

    private void scrollTo(int y) {
        if (smooth) {
            // The smooth target is clamped because tick keeps gliding until it is reached, and a
            // position outside the content could never be reached.
            target = Math.max(0, Math.min(y, getMaxScrollY()));
        } else {
            // A jump cancels any glide in progress so tick does not pull the view back.
            target = -1;
            setScroll(getScrollX(), y);
        }
    }

    /** Keeps the scroll position inside the content. */
    public void clampScroll() {
        // Setting the current position again lets setScroll bring it back into range after the
        // content or the size has changed.
        setScroll(getScrollX(), getScrollY());
    }

    public int getBottomMargin() {
        return marginBottom;
    }

    /** Width taken by the scroll bar: only while the content does not fit. */
    public int getScrollbarWidth() {
        return getMaxScrollY() > 0 ? SCROLLBAR : 0;
    }

    /** Scrolls so that c, a component inside the content, is fully visible if it fits. */
    void scrollToShow(Component c) {
        if (child == null || c == this) {
            return;
        }
        // top is c's offset from the top of the content, which does not depend on the current
        // scroll.
        int top = c.getScreenY() - (getScreenY() + getPaddingTop()) + getScrollY();
        int view = getHeight() - getPaddingHeight();
        int y = getScrollY();
        if (top + c.getHeight() > y + view) {
            y = top + c.getHeight() - view;
        }
        // This check runs after the bottom one, so a component taller than the view shows its top.
        if (top < y) {
            y = top;
        }
        target = -1;
        setScroll(getScrollX(), y);
    }

    protected void onShow() {
        super.onShow();
        clampScroll();
    }

    public void layoutContent() {
        if (child != null && !autoWidth) {
            // The first layout at full width shows whether the content overflows; if it does, it
            // is laid out again narrower to leave room for the bar.
            child.setWidth(Math.max(0, getWidth() - getPaddingWidth()));
            child.layout();
            if (getScrollbarWidth() > 0) {
                child.setWidth(Math.max(0, getWidth() - getPaddingWidth() - SCROLLBAR));
            }
            child.layout();
            child.setPosition(getPaddingLeft(), getPaddingTop());
            if (autoHeight) {
                // autoHeight makes the area grow to the content's height, so nothing is left to
                // scroll.
                resize(getWidth(), child.getHeight() + getPaddingHeight());
            }
            clampScroll();
            return;
        }
        super.layoutContent();
    }

    /** Paints the area and, while the content overflows, a scroll bar on the right. */
    public void paint(Graphics g) {
        super.paint(g);
        int max = getMaxScrollY();
        if (isVisible() && max > 0) {
            int h = getHeight();
            // The thumb length is in proportion to the visible share, at least 8 pixels: h 100 and
            // max 300 give 25.
            int bar = Math.max(8, h * h / (h + max));
            // max is known to be above 0 here, so the division is defined.
            int y = getY() + (h - bar) * getScrollY() / max;
            g.setColor(0xc0ffff);
            g.fillRect(getX() + getWidth() - SCROLLBAR, y, SCROLLBAR - 1, bar);
        }
    }

    protected void tick(int dt) {
        super.tick(dt);
        if (target >= 0) {
            int y = getScrollY();
            // Each tick halves the remaining distance and snaps once half rounds to 0. From 0 to
            // 10 the positions are 5, 7, 8, 9, 10.
            int d = (target - y) / 2;
            setScroll(getScrollX(), d == 0 ? target : y + d);
            if (getScrollY() == target) {
                target = -1;
            }
        }
    }

    /** Distance of the next step up (negative) or down. */
    private int step(boolean down) {
        int y = getScrollY();
        // A fixed pixel step is used when one is set, or 32 when the content is not a Container
        // that can be stepped item by item.
        if (scrollStep > 0 || !(child instanceof Container)) {
            int s = scrollStep > 0 ? scrollStep : 32;
            return down ? s : -s;
        }
        Container list = (Container) child;
        // Picks the nearest item top past y in the chosen direction, bounded by the end of the
        // range; if none lies between, the step goes to the end.
        int best = down ? getMaxScrollY() : 0;
        for (int i = 0; i < list.getChildCount(); i++) {
            int top = list.getItem(i).getY() - getPaddingTop();
            if (down ? top > y && top < best : top < y && top > best) {
                best = top;
            }
        }
        return best - y;
    }

    private boolean scrollKey(int key) {
        // Keys scroll only while attached and when the content has nothing focusable, so focus
        // navigation keeps UP and DOWN.
        if (!attached || !vScroll || child == null
                || child instanceof Container && ((Container) child).hasFocusable()) {
            return false;
        }
        boolean down;
        if (key == Canvas.DOWN || key == 56) {
            down = true;
        } else if (key == Canvas.UP || key == 50) {
            down = false;
        } else {
            return false;
        }
        int y = getScrollY();
        int max = getMaxScrollY();
        // With nothing to scroll, the key is left unconsumed for other handlers.
        if (max == 0) {
            return false;
        }
        // Wrapping happens only from the end in the direction of travel; elsewhere a normal step
        // is taken.
        if (wrap && (down ? y >= max : y <= 0)) {
            scrollTo(down ? 0 : max);
        } else {
            scrollBy(step(down));
        }
        return true;
    }

    public boolean onKeyPressed(Component c, int key) {
        return scrollKey(key);
    }

    public boolean onKeyReleased(Component c, int key) {
        return false;
    }

    public boolean onKeyRepeated(Component c, int key) {
        return scrollKey(key);
    }
}
