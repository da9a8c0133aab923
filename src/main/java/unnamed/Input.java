package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

/**
 * The full-screen canvas and the UI manager around it: the registry of top-level components
 * (windows, softkey screens, game hosts), the one focused component, key and pointer dispatch,
 * repaint and the main loop. Every change to the UI holds getLock(); the canvas callbacks only
 * queue their events, the main loop dispatches them under the lock.
 */
public final class Input extends Canvas {

    /** Frame time of the main loop in ms. */
    private static final int FRAME = 40;

    /** Pointer movement in pixels after which a press counts as a drag. */
    private static final int DRAG_THRESHOLD = 8;

    private static final int SOFTKEY_LEFT = -6;
    private static final int SOFTKEY_RIGHT = -7;

    /**
     * The one monitor for the UI state; paint, the main loop and most entries below take it.
     */
    private static final Object lock = new Object();

    private static Input canvas;

    /** Set by stop(); the main loop ends (or never starts). */
    private static volatile boolean stopped;

    /** A native screen (text box, log form) is current instead of the canvas. */
    private static boolean nativeShown;

    /** Registered top-level components in z-order, bottom first. */
    private static final Vector entries = new Vector();

    /** Components that get handleEvent from the main loop: {component, int[]{event, period, count}}. */
    private static final Vector receivers = new Vector();

    /** Events from the canvas callbacks: KeyEvent or int[]{type, x, y} (0 press, 1 drag, 2 release). */
    private static final Vector queue = new Vector();

    private static Component activeScreen;

    private static Window activeWindow;

    private static Component focused;

    /** The key whose press moved the focus; its release is consumed. */
    private static int navigationKey = Integer.MIN_VALUE;

    /**
     * Starts true on devices with a pointer; each non-softkey key sets it false and each pointer
     * event sets it true.
     */
    private static boolean pointerMode;

    private static Component pointerTarget;

    private static int pressX, pressY, lastX, lastY;

    private static boolean dragged;

    private static boolean pointerConsumed;

    /** One registered top-level component. */
    private static final class Entry {
        Component component;
        int id;
        int layer;
        FocusScroller scroller;
    }

    private Input() {
        setFullScreenMode(true);
        pointerMode = hasPointerEvents();
    }

    /** The canvas, created on first use. */
    static Input getCanvas() {
        // Created under the lock, so two first callers still get one canvas.
        synchronized (lock) {
            if (canvas == null) {
                canvas = new Input();
            }
            return canvas;
        }
    }

    /** Shows the canvas on the display. */
    public static void init(Display d) {
        d.setCurrent(getCanvas());
    }

    public static Object getLock() {
        return lock;
    }

    /** Makes sure the settings are loaded before they are read. */
    public static void openSettings() {
        Preferences.open(Preferences.store, "1.0.0");
    }

    /*--------------------------------------------------------------------*
     * main loop
     *--------------------------------------------------------------------*/

    /** Runs until stop(): dispatches queued input, ticks the components, repaints animations. */
    public static void loop() {
        // The first frame sees dt near 0; after that, dt is the real time since the previous
        // frame.
        long last = System.currentTimeMillis();
        while (!stopped) {
            long now = System.currentTimeMillis();
            int dt = (int) (now - last);
            last = now;
            boolean animating = false;
            try {
                synchronized (lock) {
                    // Only this loop removes from queue and the callbacks only append, so the
                    // element taken is always the oldest. An event that throws has already been
                    // removed, so it is dropped and the rest run next frame.
                    while (!queue.isEmpty()) {
                        Object ev = queue.elementAt(0);
                        queue.removeElementAt(0);
                        dispatch(ev);
                    }
                    // A snapshot, since ticks and dispatch may add or remove entries; the contains
                    // check skips an entry removed earlier in this same frame.
                    Entry[] all = new Entry[entries.size()];
                    entries.copyInto(all);
                    for (int i = 0; i < all.length; i++) {
                        Entry e = all[i];
                        if (e.component.isVisible() && entries.contains(e)) {
                            animating |= e.scroller.animating;
                            // An idle scroller is updated with 0, so it does not advance.
                            e.scroller.update(e.scroller.animating ? dt : 0);
                            e.component.tick(dt);
                        }
                    }
                    Object[][] rec = new Object[receivers.size()][];
                    receivers.copyInto(rec);
                    for (int i = 0; i < rec.length; i++) {
                        // The array is {event, period, count}: count runs down each frame and is
                        // reset to period, so period 5 fires on frames 5, 10, 15, and period 1 or
                        // less fires every frame.
                        int[] r = (int[]) rec[i][1];
                        if (--r[2] <= 0) {
                            r[2] = r[1];
                            ((Component) rec[i][0]).handleEvent(r[0]);
                        }
                    }
                }
            } catch (Throwable t) {
                // Catching Throwable keeps the loop running; the rest of this frame's work is
                // lost.
                AppContext.getLogger().error("main loop: " + t);
                t.printStackTrace();
            }
            // The repaint is requested outside the lock, and only while a scroller slides.
            if (animating && canvas != null) {
                canvas.repaint();
            }
            // Sleeps whatever is left of the 40 ms frame, at least 5 ms: work of 30 ms sleeps 10,
            // work of 50 ms sleeps 5.
            long sleep = FRAME - (System.currentTimeMillis() - now);
            try {
                Thread.sleep(sleep > 5 ? sleep : 5);
            } catch (InterruptedException e) {
                // An interrupt ends the loop like stop().
                stopped = true;
            }
        }
    }

    public static void stop() {
        stopped = true;
    }

    /**
     * Registers c to get handleEvent(event) from the main loop every period frames.
     */
    public static void scheduleEvent(Component c, int event, int period) {
        synchronized (lock) {
            receivers.addElement(new Object[] {c, new int[] {event, period, period}});
        }
    }

    /*--------------------------------------------------------------------*
     * canvas callbacks
     *--------------------------------------------------------------------*/

    private static void enqueue(Object ev) {
        // Callbacks take only the queue's monitor, never the UI lock, so they need not wait for a
        // frame the loop is running.
        synchronized (queue) {
            queue.addElement(ev);
        }
    }

    private static void enqueueKey(int keyCode, int action) {
        KeyEvent ev = new KeyEvent();
        ev.keyCode = keyCode;
        // 0 press, 1 release, 2 repeat, the codes deliverKey expects.
        ev.actionType = (byte) action;
        enqueue(ev);
    }

    protected void keyPressed(int keyCode) {
        enqueueKey(keyCode, 0);
    }

    protected void keyReleased(int keyCode) {
        enqueueKey(keyCode, 1);
    }

    protected void keyRepeated(int keyCode) {
        enqueueKey(keyCode, 2);
    }

    protected void pointerPressed(int x, int y) {
        enqueue(new int[] {0, x, y});
    }

    protected void pointerDragged(int x, int y) {
        enqueue(new int[] {1, x, y});
    }

    protected void pointerReleased(int x, int y) {
        enqueue(new int[] {2, x, y});
    }

    protected void showNotify() {
        // The canvas is back on the display, so no native screen is current.
        nativeShown = false;
        repaint();
    }

    /** The bottom band that the windows leave to the softkey bar (windows are 597 of 640 high). */
    private static final int BAR_BAND = 43;

    protected void paint(Graphics g) {
        synchronized (lock) {
            // Only the clip area is cleared and repainted.
            int cx = g.getClipX(), cy = g.getClipY(), cw = g.getClipWidth(), ch = g.getClipHeight();
            g.setColor(AppConfig.backgroundColor);
            g.fillRect(cx, cy, cw, ch);
            try {
                if (activeScreen != null && activeScreen.isVisible()) {
                    activeScreen.layout();
                    activeScreen.paint(g);
                }
                // Paint order is screen, layer 0 windows, the screen's softkey band over them,
                // then layer 1 windows over everything.
                for (int layer = 0; layer < 2; layer++) {
                    for (int i = 0; i < entries.size(); i++) {
                        Entry e = (Entry) entries.elementAt(i);
                        if (e.layer == layer && e.component instanceof Window && e.component.isVisible()) {
                            // Translation and clip are reset before each window, since the
                            // previous paint may have changed both.
                            g.translate(-g.getTranslateX(), -g.getTranslateY());
                            g.setClip(cx, cy, cw, ch);
                            e.component.layout();
                            e.component.paint(g);
                        }
                    }
                    if (layer == 0 && activeScreen != null && activeScreen.isVisible()) {
                        // the softkey bar lies over the windows that reach into its band (the bottom 43 of 640)
                        g.translate(-g.getTranslateX(), -g.getTranslateY());
                        g.setClip(cx, cy, cw, ch);
                        g.clipRect(0, activeScreen.getHeight() - BAR_BAND, activeScreen.getWidth(), BAR_BAND);
                        activeScreen.paint(g);
                    }
                }
            } catch (Throwable t) {
                AppContext.getLogger().error("paint: " + t);
                t.printStackTrace();
            }
        }
    }

    /*--------------------------------------------------------------------*
     * repaint and native screens
     *--------------------------------------------------------------------*/

    /** Repaints everything; brings the canvas back when the platform shows something else. */
    public static void requestFullRepaint() {
        if (canvas == null) {
            return;
        }
        Display display = AppContext.getDisplay();
        // While a native screen is up, the canvas is not put back; restoreFocus clears the flag
        // first.
        if (display != null && !nativeShown && display.getCurrent() != canvas) {
            display.setCurrent(canvas);
        }
        canvas.repaint();
    }

    /** Repaints r, given relative to the screen point sx, sy. */
    public static void repaintArea(Rect r, int sx, int sy) {
        repaintScreenArea(sx + r.x, sy + r.y, r.width, r.height);
    }

    /** Repaints the screen area x, y, w, h. */
    public static void repaintScreenArea(int x, int y, int w, int h) {
        if (canvas != null) {
            canvas.repaint(x, y, w, h);
        }
    }

    /** Shows a native screen (a text box) in place of the canvas. */
    public static void show(Displayable d) {
        nativeShown = true;
        AppContext.getDisplay().setCurrent(d);
    }

    /** Returns from a native screen to the canvas. */
    public static void restoreFocus() {
        nativeShown = false;
        requestFullRepaint();
    }

    /** True while a native screen is up or a window slides: no new window may open then. */
    public static boolean isLocked() {
        synchronized (lock) {
            if (nativeShown) {
                return true;
            }
            for (int i = 0; i < entries.size(); i++) {
                if (((Entry) entries.elementAt(i)).scroller.animating) {
                    return true;
                }
            }
            return false;
        }
    }

    /** Gradient window backgrounds need a display of at least 4096 colours. */
    public static boolean isHighQuality() {
        Display display = AppContext.getDisplay();
        return display != null && display.isColor() && display.numColors() >= 4096;
    }

    /** True when the last input came from the pointer. */
    public static boolean isPointerMode() {
        return pointerMode;
    }

    /*--------------------------------------------------------------------*
     * registry of windows and screens
     *--------------------------------------------------------------------*/

    private static Entry entryOf(Component c) {
        // Searches top first; addWindow keeps at most one entry per component.
        for (int i = entries.size() - 1; i >= 0; i--) {
            Entry e = (Entry) entries.elementAt(i);
            if (e.component == c) {
                return e;
            }
        }
        return null;
    }

    /**
     * Registers a top-level component under id on layer 0 (normal) or 1 (modal). It stays hidden
     * until it is shown as a window or a screen.
     */
    public static void addWindow(Component c, int id, int layer) {
        synchronized (lock) {
            // Registering again keeps the entry's z-order position and scroller and only changes
            // id and layer; a new entry goes on top.
            Entry e = entryOf(c);
            if (e == null) {
                e = new Entry();
                e.component = c;
                e.scroller = new FocusScroller(c, c.getX(), c.getY());
                c.setVisible(false);
                entries.addElement(e);
            }
            e.id = id;
            e.layer = layer;
        }
    }

    public static void removeWindow(Component c) {
        synchronized (lock) {
            Entry e = entryOf(c);
            if (e == null) {
                return;
            }
            // Every reference to c is dropped, so keys, focus and the pointer never reach a
            // removed component.
            entries.removeElement(e);
            if (activeWindow == c) {
                activeWindow = null;
            }
            if (activeScreen == c) {
                activeScreen = null;
            }
            if (focused != null && isDescendant(c, focused)) {
                resetFocus();
            }
            if (pointerTarget == c) {
                pointerTarget = null;
            }
            requestFullRepaint();
        }
    }

    /**
     * The registered screen (softkey layer, game host) of id; windows, which may share ids with
     * screens, are not screens.
     */
    public static Component getScreen(int id) {
        synchronized (lock) {
            for (int i = entries.size() - 1; i >= 0; i--) {
                Entry e = (Entry) entries.elementAt(i);
                // Searches top first, so the latest screen registered for an id wins.
                if (e.id == id && !(e.component instanceof Window)) {
                    return e.component;
                }
            }
            return null;
        }
    }

    /**
     * Slides the window in: the first time from hidden, later back from where it went; a window
     * shown again gets back the focus it had.
     */
    public static void showWindow(Window w, int effect, boolean animated) {
        synchronized (lock) {
            Entry e = entryOf(w);
            // An unregistered window only becomes visible, with no slide and no focus restore.
            if (e == null) {
                w.setVisible(true);
            } else if (!e.scroller.started) {
                e.scroller.startScroll(effect, animated);
            } else {
                w.setVisible(true);
                e.scroller.scrollPage(effect, true, animated);
                // The saved focus is restored only if it can still take focus and still lies
                // inside w; the saved value is cleared either way.
                Component last = e.scroller.focusedChild;
                e.scroller.focusedChild = null;
                if (last != null && last.isFocusable() && isDescendant(w, last)) {
                    requestFocus(last);
                    last.scrollIntoView();
                }
            }
            requestFullRepaint();
        }
    }

    /** Slides the window out; it is hidden when the slide ends. */
    public static void hideWindow(Window w, int effect, boolean animated) {
        synchronized (lock) {
            Entry e = entryOf(w);
            // A window that never slid in is hidden at once; an already hidden window is left
            // alone.
            if (e == null || !e.scroller.started) {
                w.setVisible(false);
            } else if (w.isVisible()) {
                e.scroller.scrollPage(effect, false, animated);
            }
            // Keys leave the window at once, even while it is still sliding out.
            if (activeWindow == w) {
                activeWindow = null;
            }
            requestFullRepaint();
        }
    }

    /** Puts the window on top of its layer and makes it the receiver of keys. */
    public static void updateFocus(TitledWindow w) {
        synchronized (lock) {
            Entry e = entryOf(w);
            if (e != null) {
                // Moving the entry to the end puts it on top of its own layer; layer 1 still stays
                // above layer 0.
                entries.removeElement(e);
                entries.addElement(e);
            }
            activeWindow = w;
        }
    }

    /** The window that gets the keys: the last one brought up, else the topmost visible one. */
    public static Window getActiveWindow() {
        synchronized (lock) {
            // The remembered window counts only while it is visible and registered; otherwise the
            // topmost visible window wins, modal layer first.
            if (activeWindow != null && activeWindow.isVisible() && entryOf(activeWindow) != null) {
                return activeWindow;
            }
            for (int layer = 1; layer >= 0; layer--) {
                for (int i = entries.size() - 1; i >= 0; i--) {
                    Entry e = (Entry) entries.elementAt(i);
                    if (e.layer == layer && e.component instanceof Window && e.component.isVisible()) {
                        return (Window) e.component;
                    }
                }
            }
            return null;
        }
    }

    /**
     * Makes the screen of id the visible full-screen layer (softkeys and background). True when it
     * is the active screen now.
     */
    public static boolean showScreen(int screenId) {
        synchronized (lock) {
            Component s = getScreen(screenId);
            if (s == null) {
                return false;
            }
            // Showing the current screen again does nothing but still returns true.
            if (s != activeScreen) {
                if (activeScreen != null) {
                    activeScreen.setVisible(false);
                }
                activeScreen = s;
                s.setActive(true);
                s.show();
                requestFullRepaint();
            }
            return true;
        }
    }

    /** The listener of the active screen's softkey events 7 and 8. */
    public static void setListener(ItemEventListener l) {
        synchronized (lock) {
            if (activeScreen != null) {
                activeScreen.setEventListener(l);
            }
        }
    }

    /*--------------------------------------------------------------------*
     * focus
     *--------------------------------------------------------------------*/

    private static Component parentOf(Component c) {
        // A component without a parent continues through its owner, so owned components count as
        // inside the owner's window.
        return c.parent != null ? (Component) c.parent : c.owner;
    }

    private static Component topOf(Component c) {
        Component p;
        while ((p = parentOf(c)) != null) {
            c = p;
        }
        return c;
    }

    /** Gives c the focus; false when it can't take it. */
    public static boolean requestFocus(Component c) {
        synchronized (lock) {
            // A disabled or hidden component leaves the focus where it was.
            if (c == null || !c.isEnabled() || !c.isVisible()) {
                return false;
            }
            if (c != focused) {
                Component old = focused;
                focused = c;
                if (old != null) {
                    // The old component is deselected before the new one is selected.
                    old.setSelected(false);
                }
                c.setSelected(true);
            }
            // The window's scroller is told even when c already had the focus.
            Entry e = entryOf(topOf(c));
            if (e != null) {
                e.scroller.setFocused(c);
            }
            return true;
        }
    }

    public static void resetFocus() {
        synchronized (lock) {
            Component old = focused;
            focused = null;
            if (old != null) {
                old.setSelected(false);
                Entry e = entryOf(topOf(old));
                // The window's saved focus is cleared only when it is the component losing focus.
                if (e != null && e.scroller.focusedChild == old) {
                    e.scroller.focusedChild = null;
                }
            }
        }
    }

    public static Component getFocused() {
        return focused;
    }

    public static boolean isFocused(Component c) {
        return c != null && c == focused;
    }

    /** The focused component inside w (not w itself), or null. */
    public static Component getFocusedItem(Component w) {
        synchronized (lock) {
            Component f = focused;
            return f != null && f != w && isDescendant(w, f) ? f : null;
        }
    }

    /** The component that takes the focus for c: c itself, else its first focusable descendant. */
    public static Component getFocusTarget(Component c) {
        synchronized (lock) {
            if (c == null || c.isFocusable()) {
                return c;
            }
            ObjectVector v = new ObjectVector((byte) 0);
            traverse(c, 4, v, true);
            // With nothing focusable inside, c itself is returned.
            return v.isEmpty() ? c : (Component) v.firstElement();
        }
    }

    /** True when c is ancestor or lies inside it. */
    public static boolean isDescendant(Component ancestor, Component c) {
        while (c != null) {
            if (c == ancestor) {
                return true;
            }
            c = parentOf(c);
        }
        return false;
    }

    /** Focuses the first focusable component in c when c is the active window without focus. */
    public static void focusDefault(Component c) {
        synchronized (lock) {
            // Acts only for the active window, and an existing focus inside c is kept.
            if (c != getActiveWindow() || (focused != null && isDescendant(c, focused))) {
                return;
            }
            ObjectVector v = new ObjectVector((byte) 0);
            traverse(c, 4, v, true);
            if (!v.isEmpty()) {
                requestFocus((Component) v.firstElement());
            }
        }
    }

    /**
     * Collects components below root into out. Modes: 2 every component from root down; 3 and 4
     * the focusable components (not those inside a focusable one); 5 like 4, but the component
     * already first in out is taken at its own level, its ancestors being opened; 13 (out null)
     * the subtree is closing: it gives up the focus and the pointer, and each component below root
     * is told (onDestroy).
     */
    public static void traverse(Component root, int mode, ObjectVector out, boolean deep) {
        synchronized (lock) {
            // Mode 13 ignores out; onDestroy reaches every component below root but not root
            // itself.
            if (mode == 13) {
                if (focused != null && isDescendant(root, focused)) {
                    resetFocus();
                }
                if (pointerTarget != null && isDescendant(root, pointerTarget)) {
                    pointerTarget.onPointerExit();
                    pointerTarget = null;
                }
                ObjectVector all = new ObjectVector((byte) 0);
                collect(root, 2, all, null, true);
                for (int i = 0; i < all.size(); i++) {
                    ((Component) all.elementAt(i)).onDestroy();
                }
                return;
            }
            if (mode == 2) {
                // Mode 2 lists root first, then its descendants depth-first in child order.
                out.addElement(root);
            }
            Component ref = mode == 5 && !out.isEmpty() ? (Component) out.firstElement() : null;
            collect(root, mode, out, ref, deep);
        }
    }

    private static void collect(Component c, int mode, ObjectVector out, Component ref, boolean deep) {
        if (!(c instanceof Container)) {
            return;
        }
        ObjectVector children = ((Container) c).children;
        for (int i = 0; i < children.size(); i++) {
            Component child = (Component) children.elementAt(i);
            // Mode 2 takes every child, visible or not, and descends when deep.
            if (mode == 2) {
                out.addElement(child);
            } else if (child == ref) {
                out.addElement(child);
                continue;
            } else if (ref != null && isDescendant(child, ref)) {
                collect(child, mode, out, ref, true);
                continue;
            } else if (child.isFocusable() && (mode != 3 || child.isSelectable())) {
                out.addElement(child);
                continue;
            } else if (!child.isVisible()) {
                continue;
            }
            if (deep) {
                collect(child, mode, out, ref, deep);
            }
        }
    }

    /** Moves the focus to the next or previous focusable component of root. */
    private static boolean moveFocus(Component root, boolean forward, boolean wrap) {
        Entry e = entryOf(root);
        // An unregistered root gets a throw-away scroller, so nothing it remembers outlives this
        // call.
        FocusScroller s = e != null ? e.scroller : new FocusScroller(root, root.getX(), root.getY());
        Component before = focused;
        // The current focus is the starting point only when it lies inside root and is not root
        // itself.
        s.moveFocus(forward, before != null && before != root && isDescendant(root, before) ? before : null, wrap);
        if (s.focusedChild != null) {
            requestFocus(s.focusedChild);
        }
        return focused != before;
    }

    /** Leaves a table upwards: the focus goes to the previous component of its window. */
    public static void scrollUp(TableView t) {
        synchronized (lock) {
            // No wrap: at the first component the focus stays.
            moveFocus(topOf(t), false, false);
        }
    }

    public static void scrollDown(TableView t) {
        synchronized (lock) {
            // No wrap: at the last component the focus stays.
            moveFocus(topOf(t), true, false);
        }
    }

    /** Scrolls c into view; false when it is hidden. */
    public static boolean scrollTo(CellView c) {
        if (c == null || !c.isVisible()) {
            return false;
        }
        c.scrollIntoView();
        return true;
    }

    /*--------------------------------------------------------------------*
     * keys
     *--------------------------------------------------------------------*/

    /** Digits, '*' and '#' stay raw codes, other keys become game actions where they have one. */
    private static int toKey(int raw) {
        // Digits stay raw so they never turn into game actions; direction() maps 2, 4, 6 and 8
        // itself.
        if ((raw >= KEY_NUM0 && raw <= KEY_NUM9) || raw == KEY_POUND || raw == KEY_STAR) {
            return raw;
        }
        int action = 0;
        try {
            action = canvas.getGameAction(raw);
        } catch (IllegalArgumentException e) {
            action = 0;
        }
        return action != 0 ? action : raw;
    }

    /** -1 backward, 1 forward, 0 no navigation key. */
    private static int direction(int key) {
        switch (key) {
        case UP:
        case LEFT:
        case KEY_NUM2:
        case KEY_NUM4:
            return -1;
        case DOWN:
        case RIGHT:
        case KEY_NUM8:
        case KEY_NUM6:
            return 1;
        default:
            return 0;
        }
    }

    private static void dispatch(Object ev) {
        if (ev instanceof KeyEvent) {
            KeyEvent k = (KeyEvent) ev;
            // Softkeys bypass the windows: only the press acts, release and repeat are dropped,
            // and pointerMode stays as it was.
            if (k.keyCode == SOFTKEY_LEFT || k.keyCode == SOFTKEY_RIGHT) {
                if (k.actionType == 0) {
                    softkey(k.keyCode);
                }
                return;
            }
            pointerMode = false;
            deliverKey(toKey(k.keyCode), k.actionType);
        } else {
            int[] p = (int[]) ev;
            pointer(p[0], p[1], p[2]);
        }
    }

    /** A softkey goes to the active screen, else to its listener as event 7 (left) or 8 (right). */
    private static void softkey(int raw) {
        Component s = activeScreen;
        // The screen may take the softkey itself; otherwise its listener gets 7 or 8, with the
        // screen as both source and item.
        if (s != null && s.isVisible() && !s.keyPressed(raw)) {
            ItemEventListener l = s.getEventListener();
            if (l != null) {
                l.onItemEvent(raw == SOFTKEY_LEFT ? 7 : 8, s, s);
            }
        }
    }

    /** A key (already translated) to the focused component of the active window, then defaults. */
    private static void deliverKey(int key, int action) {
        Window w = getActiveWindow();
        if (w == null) {
            return;
        }
        // a table window (Screen) takes its keys itself: the game and its buttons come first
        Component target = !(w instanceof Screen) && focused != null && isDescendant(w, focused) ? focused : w;
        // A repeat that no component takes is handled like a press, so holding a navigation key
        // keeps moving the focus.
        if (action == 0) {
            if (!target.keyPressed(key)) {
                handleKey(w, target, key);
            }
        } else if (action == 1) {
            if (!target.keyReleased(key)) {
                handleKeyRelease(w, target, key);
            }
        } else if (!target.keyRepeated(key)) {
            handleKey(w, target, key);
        }
        // a widget that a key changed may only have asked for a new layout (a combo box's value, its list)
        requestFullRepaint();
    }

    /**
     * The default handling of a key press in root that no component took: navigation keys move
     * the focus among the focusable components of root (from src when nothing in root has the
     * focus). True when the focus moved.
     */
    public static boolean handleKey(Component root, Component src, int key) {
        synchronized (lock) {
            int dir = direction(key);
            if (dir == 0) {
                return false;
            }
            // With no focus inside root, the focus first goes to src, so the move starts from it.
            if ((focused == null || !isDescendant(root, focused)) && src != root && src != null) {
                requestFocus(src);
            }
            if (moveFocus(root, dir > 0, true)) {
                // Remembered so the matching release is used up and reaches nothing else.
                navigationKey = key;
                return true;
            }
            return false;
        }
    }

    /** The release of a key whose press moved the focus is used up here. */
    public static boolean handleKeyRelease(Component root, Component src, int key) {
        synchronized (lock) {
            // Only one release per moved press is consumed; other releases pass.
            if (key == navigationKey) {
                navigationKey = Integer.MIN_VALUE;
                return true;
            }
            return false;
        }
    }

    /** A key press made by the program (FIRE for the "select" softkey). */
    public static void pressKey(int key) {
        synchronized (lock) {
            // Takes the lock itself, so it may be called from any thread; Java monitors are
            // reentrant, so a caller already holding the lock is fine.
            deliverKey(key, 0);
        }
    }

    /** The release that goes with pressKey. */
    public static void releaseKey(int key) {
        synchronized (lock) {
            deliverKey(key, 1);
        }
    }

    /*--------------------------------------------------------------------*
     * pointer
     *--------------------------------------------------------------------*/

    private static void pointer(int type, int x, int y) {
        pointerMode = true;
        if (type == 0) {
            pointerPress(x, y);
        } else if (pointerTarget != null) {
            if (type == 1) {
                // Moving over 8 pixels on either axis sets dragged, which stays set until the next
                // press; the deltas are from the previous event.
                if (Math.abs(x - pressX) > DRAG_THRESHOLD || Math.abs(y - pressY) > DRAG_THRESHOLD) {
                    dragged = true;
                }
                pointerTarget.onDrag(x, y, x - lastX, y - lastY);
            } else {
                Component t = pointerTarget;
                // Cleared before onRelease, so whatever onRelease runs sees no pointer target.
                pointerTarget = null;
                t.onRelease(x, y);
            }
        }
        lastX = x;
        lastY = y;
    }

    /**
     * A press goes to the topmost visible component under it: modal windows, windows, then the
     * screen. One that neither uses nor consumes it passes it on to the next below.
     */
    private static void pointerPress(int x, int y) {
        if (UiSettings.isTactileFeedback() && AppContext.getDisplay() != null) {
            // A 30 ms vibration when tactile feedback is on.
            AppContext.getDisplay().vibrate(30);
        }
        pressX = lastX = x;
        pressY = lastY = y;
        dragged = false;
        pointerConsumed = false;
        pointerTarget = null;
        // Layer 1 windows go top first, then the softkey band (the bottom 43 pixels, y 597 and up
        // on a 640 screen), then layer 0 windows, then the whole screen; this matches the paint
        // order.
        for (int layer = 1; layer >= 0; layer--) {
            for (int i = entries.size() - 1; i >= 0; i--) {
                Entry e = (Entry) entries.elementAt(i);
                if (e.layer == layer && e.component instanceof Window && e.component.isVisible() && e.component.contains(x, y)
                        && press(e.component, x, y)) {
                    return;
                }
            }
            if (layer == 1 && activeScreen != null && activeScreen.isVisible()
                    && y >= activeScreen.getHeight() - BAR_BAND && press(activeScreen, x, y)) {
                return;
            }
        }
        if (activeScreen != null && activeScreen.isVisible()) {
            press(activeScreen, x, y);
        }
    }

    private static boolean press(Component c, int x, int y) {
        // The first component hit stays the target even if it declines, so drag and release still
        // go to it when nothing takes the press.
        if (pointerTarget == null) {
            pointerTarget = c;
        }
        // Calling consumePointer during onPointer counts as taking the press.
        if (c.onPointer(x, y) || pointerConsumed) {
            pointerTarget = c;
            return true;
        }
        return false;
    }

    /** True once the pointer moved past the drag threshold since the press. */
    public static boolean wasDragged() {
        return dragged;
    }

    /** The current press is taken: it goes to no component below. */
    public static void consumePointer() {
        pointerConsumed = true;
    }

    /** True when c may be picked by the pointer: enabled, focusable and in the active window. */
    public static boolean canSelect(Component c) {
        synchronized (lock) {
            // With no active window this is false.
            return c != null && c.isFocusable() && isDescendant(getActiveWindow(), c);
        }
    }

    /** Makes the pick visible: the picked component scrolls into view. */
    public static void commitSelection() {
        synchronized (lock) {
            if (focused != null) {
                focused.scrollIntoView();
            }
        }
    }
}
