package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * Tabs: a strip of tab headers above the selected pane. LEFT/RIGHT keys or a tap on a header
 * switch the pane and send event 12 (tab changed) to the listener.
 */
public class TabContainer extends Container {

    /** index of the shown pane, -1 while there is none. */
    public int selectedIndex = -1;
    private final Panel strip = new Panel(2);
    /**
     * Kept in header order: pane i belongs to header i of the strip.
     */
    private final ObjectVector panes = new ObjectVector((byte) 0);
    private final int tabHeight;
    private final boolean evenTabs;
    private boolean circular;

    public TabContainer() {
        this(0, false);
    }

    /**
     * tabHeight: least height of the header strip (0 fits the headers); evenTabs: the headers
     * share the width equally.
     */
    public TabContainer(int tabHeight, boolean evenTabs) {
        this.tabHeight = tabHeight;
        this.evenTabs = evenTabs;
        setVertical(true);
        strip.setFillWidth(true);
        strip.setAlign(Graphics.BOTTOM | Graphics.LEFT);
        // The strip is always child 0, and the shown pane is child 1.
        add(strip);
    }

    /** Switching past the last tab goes to the first and back. */
    public void setCircular(boolean circular) {
        this.circular = circular;
    }

    public void addPane(Component pane, Component header) {
        panes.addElement(pane);
        header.setClickable(true);
        strip.add(header);
        if (tabHeight > 0) {
            // The strip only grows, to the largest of tabHeight, its current height and each
            // header's height.
            strip.setHeight(Math.max(Math.max(tabHeight, strip.getHeight()), header.getPreferredHeight()));
        }
        if (evenTabs) {
            header.setExpand(true);
        }
        if (selectedIndex < 0) {
            // The first pane added is shown at once; later panes only restyle the headers.
            selectTab(0);
        } else {
            markHeaders();
        }
    }

    /** Puts pane in place of replaced, or adds it with a header of title. */
    public void addTab(Component pane, String title, Component replaced) {
        int i = replaced != null ? indexOfPane(replaced) : -1;
        if (i < 0) {
            Label header = new Label(title);
            header.setPadding(4, 2, 4, 2);
            addPane(pane, header);
            return;
        }
        // Same index, so the header stays; only a shown pane is swapped on screen.
        panes.setElementAt(pane, i);
        if (i == selectedIndex) {
            show(pane);
        }
    }

    public int indexOfPane(Component pane) {
        return panes.indexOf(pane);
    }

    public boolean isSelectedPane(Component pane) {
        return selectedIndex >= 0 && selectedIndex == indexOfPane(pane);
    }

    private void show(Component pane) {
        // Removes everything after the strip, so only the new pane is shown.
        while (getChildCount() > 1) {
            removeItem(getItem(1));
        }
        pane.setFillWidth(true);
        pane.setExpand(true);
        add(pane);
    }

    private void markHeaders() {
        for (int i = 0; i < strip.getChildCount(); i++) {
            Component h = strip.getItem(i);
            // Only the selected header is opaque, so only it shows the color.
            h.setTransparent(i != selectedIndex);
            h.setBackgroundColor(0xe06b1e);
            h.setBorderVisible(true);
        }
    }

    /** Shows pane i and sends event 12 when the tab changed. */
    public void selectTab(int i) {
        if (i < 0 || i >= panes.size()) {
            return;
        }
        // Reselecting the shown tab shows its pane again but sends no event.
        boolean changed = i != selectedIndex;
        selectedIndex = i;
        show((Component) panes.elementAt(i));
        // the window frames the items of the pane now shown (and hears their events)
        for (Component p = getParent(); p != null; p = p.getParent()) {
            if (p instanceof TitledWindow) {
                ((TitledWindow) p).updateFrames();
                break;
            }
        }
        markHeaders();
        if (changed) {
            notifyItemEvent(12, (Component) panes.elementAt(i));
        }
    }

    /** Moves to the next (forward) or previous tab; false at an end unless circular. */
    private boolean step(boolean forward) {
        int n = panes.size();
        int i = selectedIndex + (forward ? 1 : -1);
        if (i < 0 || i >= n) {
            // A strip that is not circular, or that has a single tab, stops at its ends.
            if (!circular || n < 2) {
                return false;
            }
            // Wraps around: -1 becomes n-1 and n becomes 0. E.g. with 3 tabs, going back from 0
            // gives 2.
            i = (i + n) % n;
        }
        selectTab(i);
        return true;
    }

    public boolean handleKey(int key) {
        if (key == Canvas.LEFT) {
            return step(false);
        }
        if (key == Canvas.RIGHT) {
            return step(true);
        }
        // LEFT and RIGHT never reach the pane: at an end of a strip that is not circular they
        // return false.
        return super.handleKey(key);
    }

    public boolean onPointer(int x, int y) {
        // Converts the point into the strip's coordinates: minus this container's position, plus
        // its scroll, minus the strip's offset.
        int sx = x - getX() + getScrollX() - strip.getX();
        int sy = y - getY() + getScrollY() - strip.getY();
        for (int i = 0; i < strip.getChildCount(); i++) {
            if (strip.getItem(i).contains(sx, sy)) {
                selectTab(i);
                return true;
            }
        }
        // A tap off the headers goes on to the pane.
        return super.onPointer(x, y);
    }
}
