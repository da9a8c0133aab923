package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A form row: one component, or several side by side, in a framed box that spans the width of
 * its column.
 */
public class Cell extends Container {

    /** draws the frame around the row; false leaves it plain. */
    public boolean drawBorder = true;

    public Cell(Component c) {
        init();
        add(c);
        // A single-component row takes that component's id so it can be found by it; a row of
        // several gets no id here.
        setId(c.getId());
    }

    public Cell(Component[] cs) {
        init();
        addAll(cs);
    }

    private void init() {
        setSpacing(4);
        setPadding(2, 2, 2, 2);
        setAlign(Graphics.VCENTER | Graphics.LEFT);
        // fillWidth makes the row span its column.
        fillWidth = true;
    }

    protected void paintBackground(Graphics g) {
        // The frame is drawn after the background so the background does not cover it.
        super.paintBackground(g);
        if (drawBorder) {
            GraphicsUtil.drawRectBorderOf(g, getBounds(), 0x5a9ec8);
        }
    }
}
