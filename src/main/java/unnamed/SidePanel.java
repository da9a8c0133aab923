package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Slides a panel in from the left edge when opened and out again when closed; a tap on the panel
 * asks its owner to open the sub window. The slide advances each time the panel is painted.
 */
public final class SidePanel implements Painter, PositionListener {

    private final Container content;
    private final MenuCallback owner;
    private final boolean animate;
    private final int closedX;
    private final Tween slide = new Tween();
    private long lastPaint;

    /** content starts at its closed position; animate slides it rather than jumping. */
    public SidePanel(Container content, MenuCallback owner, boolean animate) {
        this.content = content;
        this.owner = owner;
        this.animate = animate;
        // The panel's x at creation is its closed position; open is x 0, the left edge.
        closedX = content.getX();
        // Starts at rest at closedX, so paints before the first setOpen leave the panel in place.
        slide.start(0, closedX, closedX, 0);
        content.setPainter(this);
        content.addListener(this);
    }

    public void setOpen(boolean open) {
        int target = open ? 0 : closedX;
        // Slides from the current x, so a reversal mid-slide continues from where the panel is.
        // Without animate the duration is 0 and the panel jumps.
        slide.start(2, content.getX(), target, animate ? UiSettings.getAnimationDelay() : 0);
        // The clock restarts here so the first step is not measured from an old paint.
        lastPaint = System.currentTimeMillis();
        content.setPosition(slide.getValue(), content.getY());
        Input.requestFullRepaint();
    }

    public void paintWidget(Component c, Graphics g) {
        if (!slide.isFinished()) {
            long now = System.currentTimeMillis();
            // Steps by the real time since the last paint, so the slide speed does not depend on
            // the frame rate.
            slide.update((int) (now - lastPaint));
            lastPaint = now;
            c.setPosition(slide.getValue(), c.getY());
            // Painting drives the slide, so it keeps asking for paints until the slide finishes.
            Input.requestFullRepaint();
        }
        c.paint(g);
    }

    public void onPointerReleased(Component c, int x, int y) {
        if (c.contains(x, y)) {
            owner.openSubWindow();
        }
    }

    public void onPointerCancelled(Component c) {
    }

    public void onPointerMoved(Component c, int x, int y, boolean pressed) {
    }

    public void onPointerDragged(Component c, int x, int y, int dx) {
    }
}
