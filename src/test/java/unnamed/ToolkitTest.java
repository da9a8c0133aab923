/*
 * Exercises the widget toolkit in isolation: each test builds a small tree of components and
 * containers with fixed sizes, runs layout or feeds keys, pointer events and focus requests
 * through it, and asserts positions, sizes, listener calls and the return values that say whether
 * an event was handled. Spy turns each listener callback into a string, so one assertion can
 * compare the order of calls. Focus is held in Input as static state that outlives a test, so
 * clearFocus resets it after each one. Tween and BoundedCounter are checked on their own against
 * traced values.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;

import org.junit.After;
import org.junit.Test;

/**
 * The rules of the widget toolkit that the screens rest on: layout, focus moves, key and pointer
 * dispatch, scrolling.
 */
public class ToolkitTest {

    /**
     * Builds a plain component whose size is set directly, so layout tests can predict every
     * coordinate from these numbers.
     */
    private static Component box(int w, int h) {
        Component c = new Component();
        c.setSize(w, h);
        return c;
    }

    /** Records the listener calls it gets, and consumes the keys it is told to. */
    private static final class Spy implements KeyListener, PositionListener, FocusListener,
            ItemEventListener {
        /**
         * One entry per callback, in arrival order; the tests compare it through Vector.toString,
         * so the strings built below must match the asserted text exactly.
         */
        final Vector log = new Vector();
        /**
         * The key code the key callbacks report as consumed; the default of -1 matches none of the
         * keys these tests send.
         */
        int consume = -1;

        public boolean onKeyPressed(Component c, int key) {
            log.addElement("press" + key);
            return key == consume;
        }

        public boolean onKeyReleased(Component c, int key) {
            log.addElement("release" + key);
            return key == consume;
        }

        public boolean onKeyRepeated(Component c, int key) {
            log.addElement("repeat" + key);
            return key == consume;
        }

        public void onPointerReleased(Component c, int x, int y) {
            log.addElement("placed " + x + "," + y);
        }

        public void onPointerCancelled(Component c) {
            log.addElement("removed");
        }

        public void onPointerMoved(Component c, int x, int y, boolean down) {
            log.addElement("moved " + x + "," + y + " " + down);
        }

        public void onPointerDragged(Component c, int x, int y, int dx) {
            log.addElement("dragged " + dx);
        }

        public void onFocusGained(Component c) {
            log.addElement("gained");
        }

        public void onFocusLost(Component c) {
            log.addElement("lost");
        }

        public void onScrollDone() {
            log.addElement("scrolled");
        }

        public void onItemEvent(int event, Component source, Component item) {
            log.addElement("event" + event);
        }
    }

    /**
     * Input keeps the focused component across tests, so it is cleared here to stop one test's
     * focus from changing another's results.
     */
    @After
    public void clearFocus() {
        Input.resetFocus();
    }

    /**
     * Worked numbers: padding is given as left 2, top 3, right 4, bottom 5, so a starts at (2,3)
     * and b at 3+10+6=19. The hidden child between them adds neither its 90 px nor a second
     * spacing gap, and the column grows to 76 by 44.
     */
    @Test
    public void columnStacksChildrenInsidePaddingAndSizesToThem() {
        Container col = new Container();
        col.setVertical(true);
        col.setPadding(2, 3, 4, 5);
        col.setSpacing(6);
        Component a = box(40, 10);
        Component b = box(70, 20);
        Component hidden = box(90, 90);
        hidden.setVisible(false);
        col.add(a);
        col.add(hidden);
        col.add(b);
        col.layout();
        assertEquals(2, a.getX());
        assertEquals(3, a.getY());
        assertEquals(3 + 10 + 6, b.getY());
        // the widest child plus left and right padding; the hidden one takes no space
        assertEquals(70 + 2 + 4, col.getWidth());
        assertEquals(3 + 10 + 6 + 20 + 5, col.getHeight());

        // a fixed-size column centres its children and stretches the ones that fill
        Container fixed = new Container();
        fixed.setVertical(true);
        fixed.setSize(100, 200);
        fixed.setAlign(javax.microedition.lcdui.Graphics.HCENTER | javax.microedition.lcdui.Graphics.TOP);
        // In a 100 px wide column a 20 px child is centred at (100-20)/2 = 40, and the column
        // keeps its set height of 200 instead of shrinking to its children.
        Component small = box(20, 10);
        Component wide = box(20, 10);
        wide.setFillWidth(true);
        fixed.add(small);
        fixed.add(wide);
        fixed.layout();
        assertEquals(40, small.getX());
        assertEquals(100, wide.getWidth());
        assertEquals(200, fixed.getHeight());
    }

    /**
     * Panel(5) puts a 5 px gap between items: b sits at 30+5 = 35, and the row is 75 wide. a is 10
     * tall in a 20 px row, so it is centred at y 5.
     */
    @Test
    public void panelPlacesRowWithGapAndWrapsAtItsWidth() {
        Panel row = new Panel(5);
        Component a = box(30, 10);
        Component b = box(40, 20);
        row.add(a);
        row.add(b);
        row.layout();
        assertEquals(0, a.getX());
        assertEquals(35, b.getX());
        assertEquals(75, row.getWidth());
        // vertically centred in the row
        assertEquals(5, a.getY());

        // At width 50, b would end at 75, so it wraps to a second line that starts after a's 10 px
        // line and the 5 px gap. The height is 10+5+20 = 35.
        row.setWidth(50);
        row.layout();
        assertEquals(0, b.getX());
        assertEquals(10 + 5, b.getY());
        assertEquals(35, row.getHeight());

        // With word wrap off, b returns to x 35 even though the row is still only 50 wide.
        row.setWordWrap(false);
        row.layout();
        assertEquals(35, b.getX());
    }

    /**
     * Width 300 is shared as 50 fixed, 33 from the widest cell in the fit column, 0 hidden and 30
     * for the percent column (10 % of 300). The two fill columns split the remaining 187 with
     * integer division, 93 each. Column 3 therefore starts at 50+33+0 = 83.
     */
    @Test
    public void gridResolvesSizeCodes() {
        // fixed, fit, hidden, percent and two fill columns sharing what is left
        TableView t = new TableView(new int[] {50, -201, 0, -10, -200, -200}, new int[] {-201, 30});
        t.setCell(box(33, 12), 1, 0);
        t.setCell(box(5, 18), 4, 0);
        t.setSize(300, 100);
        t.layout();
        assertEquals(50, t.getCell(0, 0).getWidth());
        assertEquals(33, t.getCell(1, 0).getWidth());
        assertEquals(0, t.getCell(2, 0).getWidth());
        assertEquals(30, t.getCell(3, 0).getWidth());
        assertEquals((300 - 50 - 33 - 30) / 2, t.getCell(4, 0).getWidth());
        assertEquals(83, t.getCell(3, 0).getX());
        // the fit row takes the tallest cell; rows follow each other
        assertEquals(18, t.getCell(0, 0).getHeight());
        assertEquals(18, t.getCell(0, 1).getY());
        assertEquals(48, t.getHeight());
        // the content is stretched over its cell
        assertEquals(93, t.getCellContent(4, 0).getWidth());
    }

    /**
     * Each added item is wrapped in its own Container, so getItem returns the wrapper and the
     * content is one level down. The list is as wide as its widest item (60) and stacks the rows
     * with no gap: 10+15 = 25.
     */
    @Test
    public void columnContainerWrapsItemsAndRemovesThemByContent() {
        ColumnContainer list = new ColumnContainer();
        Component a = box(30, 10);
        Component b = box(60, 15);
        list.add(a);
        list.add(b);
        list.layout();
        assertSame(a, ((Container) list.getItem(0)).getItem(0));
        assertEquals(60, list.getWidth());
        assertEquals(10, list.getItem(1).getY());
        assertEquals(25, list.getHeight());
        // removeItem matches the wrapped content, not the wrapper, and returns false once the item
        // is gone.
        assertTrue(list.removeItem(a));
        assertEquals(1, list.getChildCount());
        assertFalse(list.removeItem(a));
    }

    /**
     * Order of dispatch: the component's own listeners first, then handleKey on each ancestor. A
     * key a listener consumes stops there, which is why handled stays empty for key 5.
     */
    @Test
    public void keysGoToListenersThenBubbleToParents() {
        final Vector handled = new Vector();
        Container outer = new Container() {
            public boolean handleKey(int key) {
                handled.addElement(new Integer(key));
                return key == 48;
            }
        };
        Container inner = new Container();
        Component leaf = box(10, 10);
        outer.add(inner);
        inner.add(leaf);
        Spy spy = new Spy();
        spy.consume = 5;
        leaf.addListener((KeyListener) spy);

        assertTrue(leaf.keyPressed(5));
        assertTrue(handled.isEmpty());
        assertTrue(leaf.keyReleased(5));
        assertTrue(leaf.keyRepeated(5));
        assertEquals("[press5, release5, repeat5]", spy.log.toString());

        // not consumed below: the container's own handleKey takes presses and repeats
        assertTrue(leaf.keyPressed(48));
        assertTrue(leaf.keyRepeated(48));
        assertFalse(leaf.keyReleased(48));
        assertFalse(leaf.keyPressed(1));
        assertEquals(3, handled.size());

        // an inactive component passes keys on without its listeners
        spy.log.removeAllElements();
        leaf.setActive(false);
        assertFalse(leaf.keyPressed(5));
        assertTrue(spy.log.isEmpty());
    }

    /**
     * Every focus change is logged: each side gets "gained" followed by "scrolled", and the old
     * holder gets "lost" only after the new one has gained focus. The ancestor records which child
     * holds the focus.
     */
    @Test
    public void focusChangeNotifiesBothSidesAndAncestorsKnow() {
        Container root = new Container();
        Component a = box(10, 10);
        Component b = box(10, 10);
        a.setFocusable(true);
        b.setFocusable(true);
        root.add(a);
        root.add(b);
        Spy spyA = new Spy();
        Spy spyB = new Spy();
        a.addListener((FocusListener) spyA);
        b.addListener((FocusListener) spyB);

        assertTrue(Input.requestFocus(a));
        assertTrue(a.isFocused());
        assertTrue(root.hasFocus());
        assertSame(a, root.getFocusedChild());
        assertTrue(Input.requestFocus(b));
        assertFalse(a.isFocused());
        assertEquals("[gained, scrolled, lost]", spyA.log.toString());
        assertEquals("[gained, scrolled]", spyB.log.toString());

        // removing the focused child takes the focus with it
        root.removeItem(b);
        assertFalse(b.isFocused());
        assertFalse(root.hasFocus());
    }

    /**
     * The table is 3 columns by 2 rows of 20x10 cells holding 5x5 boxes, with a focused cell
     * acting as the cursor. Arrow keys sent to the focused cell bubble up to the table, which
     * moves the focus to the neighbouring cell and returns true.
     */
    @Test
    public void tableCursorMovesFocusBetweenCells() {
        TableView t = new TableView(new int[] {20, 20, 20}, new int[] {10, 10});
        t.setActive(true);
        for (int c = 0; c < 3; c++) {
            for (int r = 0; r < 2; r++) {
                t.setCell(box(5, 5), c, r);
            }
        }
        t.setSize(60, 20);
        t.layout();
        Spy spy = new Spy();
        t.setEventListener(spy);
        assertTrue(Input.requestFocus(t.getCell(0, 0)));

        // keys reach the table from the focused cell and move the cursor
        assertTrue(t.getCell(0, 0).keyPressed(Canvas.RIGHT));
        assertSame(t.getCell(1, 0), Input.getFocused());
        assertTrue(Input.getFocused().keyPressed(Canvas.DOWN));
        assertSame(t.getCell(1, 1), Input.getFocused());
        // FIRE marks the action, its next key event sends event 10 for the cursor cell
        Input.getFocused().keyPressed(Canvas.FIRE);
        Input.getFocused().keyReleased(Canvas.FIRE);
        assertTrue(spy.log.contains("event10"));
        // a second FIRE sends its one event on the release, not on the press as well
        spy.log.removeAllElements();
        Input.getFocused().keyPressed(Canvas.FIRE);
        assertFalse(spy.log.contains("event10"));
        Input.getFocused().keyReleased(Canvas.FIRE);
        assertTrue(spy.log.contains("event10"));

        // a held key searches the whole column
        assertTrue(Input.getFocused().keyRepeated(Canvas.UP));
        assertSame(t.getCell(1, 0), Input.getFocused());

        // a column inserted before and a row added below keep the cursor on the focused cell
        t.insertColumn(0, 20);
        t.addRow(10);
        assertSame(Input.getFocused(), t.getCursorCell());
        assertSame(t.getCell(2, 0), t.getCursorCell());
    }

    /**
     * Manual layout keeps the positions set here. over is added after under and covers it from
     * (30,30) to (80,80), so the press at root-local (40,40) goes only to over. The listener
     * receives the point without the root's (100,50) offset.
     */
    @Test
    public void pointerReachesTopmostChildInItsCoordinates() {
        Container root = new Container();
        root.setManualLayout(true);
        root.setPosition(100, 50);
        root.setSize(200, 200);
        Component under = box(50, 50);
        Component over = box(50, 50);
        under.setPosition(10, 10);
        over.setPosition(30, 30);
        root.add(under);
        root.add(over);
        Spy spyUnder = new Spy();
        Spy spyOver = new Spy();
        under.addListener((PositionListener) spyUnder);
        over.addListener((PositionListener) spyOver);
        over.setClickable(true);

        assertTrue(root.onPointer(100 + 40, 50 + 40));
        // The drag is logged as a move with down false plus a "dragged" entry carrying 5, yet
        // onDrag itself returns false.
        assertFalse(root.onDrag(100 + 45, 50 + 41, 5, 1));
        assertTrue(root.onRelease(100 + 45, 50 + 41));
        assertEquals("[moved 40,40 true, moved 45,41 false, dragged 5, placed 45,41]",
                spyOver.log.toString());
        assertTrue(spyUnder.log.isEmpty());

        // a press outside every child reaches none; a cancel reaches the pressed one
        assertFalse(root.onPointer(100 + 190, 50 + 190));
        root.onPointer(100 + 15, 50 + 15);
        root.onPointerExit();
        assertEquals("[moved 15,15 true, removed]", spyUnder.log.toString());
    }

    /**
     * Ten 30 px rows make 300 px of content in a 90 px view, so the scroll range is 0..210.
     */
    @Test
    public void scrollAreaScrollsByDragAndToShowFocusedItem() {
        Container list = new Container();
        list.setVertical(true);
        Component[] rows = new Component[10];
        for (int i = 0; i < rows.length; i++) {
            rows[i] = box(50, 30);
            rows[i].setFocusable(true);
            list.add(rows[i]);
        }
        ScrollArea area = new ScrollArea(list, 100, 90);
        area.layout();
        assertEquals(300 - 90, area.getMaxScrollY());

        assertTrue(Input.requestFocus(rows[5]));
        // row 5 spans 150..180 and must end at the bottom of the 90 px view
        assertEquals(90, area.getScrollY());
        assertEquals(rows[5].getScreenY(), 150 - 90);

        // dragging up scrolls down, kept within the content
        area.onPointer(10, 10);
        area.onDrag(10, 0, 0, -500);
        assertEquals(210, area.getScrollY());
        area.onRelease(10, 0);

        // a press lands on the row under the pointer, scroll included
        Spy spy = new Spy();
        rows[9].addListener((PositionListener) spy);
        // With scroll 210, view y 60 maps to content y 270, inside row 9's span 270..300. The
        // listener is given 270, so the scroll offset has been added to the point.
        area.onPointer(20, 60);
        assertEquals("[moved 20,270 true]", spy.log.toString());
    }

    /**
     * Up and down scroll the area only once it is attached. Worked values: a step of 32 moves 0 to
     * 32; the end of 200 px content in a 50 px view is 150; one step up gives 118. FIRE is left
     * unhandled.
     */
    @Test
    public void attachedScrollAreaScrollsTextOnUpAndDown() {
        Component text = box(50, 200);
        ScrollArea area = new ScrollArea(text, 100, 50);
        area.layout();
        assertFalse(area.onKeyPressed(area, Canvas.DOWN));
        area.setAttached(true);
        area.setScrollStep(32);
        assertTrue(area.onKeyPressed(area, Canvas.DOWN));
        assertEquals(32, area.getScrollY());
        area.scrollToEnd();
        assertEquals(150, area.getScrollY());
        assertTrue(area.onKeyPressed(area, Canvas.UP));
        assertEquals(118, area.getScrollY());
        assertFalse(area.onKeyPressed(area, Canvas.FIRE));
    }

    /**
     * RIGHT moves to the next pane and returns false at the last pane unless circular is on; with
     * circular on it wraps from index 1 to 0. Only the selected pane stays in the tree, so p1 has
     * no parent once the second header is tapped.
     */
    @Test
    public void tabsSwitchByKeysAndTapAndReportEvent12() {
        TabContainer tabs = new TabContainer();
        Spy spy = new Spy();
        tabs.setEventListener(spy);
        Component p1 = box(40, 40);
        Component p2 = box(40, 40);
        tabs.addPane(p1, box(20, 10));
        tabs.addPane(p2, box(20, 10));
        assertTrue(tabs.isSelectedPane(p1));
        tabs.layout();
        assertTrue(tabs.handleKey(Canvas.RIGHT));
        assertTrue(tabs.isSelectedPane(p2));
        assertFalse(tabs.handleKey(Canvas.RIGHT));
        tabs.setCircular(true);
        assertTrue(tabs.handleKey(Canvas.RIGHT));
        assertEquals(0, tabs.selectedIndex);
        tabs.layout();
        // a tap on the second header
        assertTrue(tabs.onPointer(25, 5));
        assertEquals(1, tabs.selectedIndex);
        assertNull(p1.getParent());
        assertEquals("[event12, event12, event12, event12]", spy.log.toString());
    }

    /**
     * Mode 0 moves linearly: after 100 of 400 ms the value is 100 + 100*100/400 = 125. Mode 2 is
     * already at 75 at half time. Once elapsed time passes the duration (50+80 > 100), update
     * returns false and the value stays at the end, 100. A zero duration is finished at once.
     */
    @Test
    public void tweenAndCounterFollowTheirRanges() {
        Tween t = new Tween();
        t.start(0, 100, 200, 400);
        assertTrue(t.update(100));
        assertEquals(125, t.getValue());
        t.start(2, 0, 100, 100);
        assertTrue(t.update(50));
        assertEquals(75, t.getValue());
        assertFalse(t.update(80));
        assertEquals(100, t.getValue());
        t.start(2, 0, 100, 0);
        assertTrue(t.isFinished());

        // Steps of 5 in 0..11 with wrapping: 0, 5, 10, then 11, because the top is reached before
        // wrapping. One more step wraps to 0, and a step down from 0 wraps to 11.
        BoundedCounter c = new BoundedCounter(0, 11, 5, true);
        assertEquals(5, c.increment());
        assertEquals(10, c.increment());
        assertEquals(11, c.increment());
        assertEquals(0, c.increment());
        assertEquals(11, c.decrement());
        // Without wrapping, an out-of-range value is clamped to 3 and further increments stay at
        // 3.
        BoundedCounter clamped = new BoundedCounter(0, 3, 2, false);
        clamped.setValue(9);
        assertEquals(3, clamped.getValue());
        assertEquals(3, clamped.increment());
    }
}
