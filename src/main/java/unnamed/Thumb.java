package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The knob of a slider. Dragging it reports onPointerMoved(.., true) and onPointerDragged(.., dx)
 * to its position listeners; a draggable thumb also moves itself along its container.
 */
public final class Thumb extends Component {

    private final ImageSheet skin;
    private boolean draggable = true;
    private boolean sticky;
    private boolean capturing = true;

    public Thumb(ImageSheet skin, byte style) {
        this.skin = skin;
        setClickable(true);
        // The background and border colours show when there is no skin; only a skinned thumb is
        // transparent.
        setBackgroundColor(0xf6a42d);
        setTransparent(skin != null);
        setBackgroundImage(skin);
        setBorderVisible(true);
        setBorderColor(0x872015);
        if (skin != null) {
            // Sized from frame 0 of the skin; without one, a square the height of the default
            // font.
            setSize(skin.getFrameWidth(), skin.getFrameHeight(0));
        } else {
            setSize(TextStyle.getDefault().getHeight(), TextStyle.getDefault().getHeight());
        }
    }

    /** A draggable thumb follows the pointer itself. */
    public void setDraggable(boolean draggable) {
        this.draggable = draggable;
    }

    /** A sticky thumb keeps the drag when the pointer leaves it. */
    public void setSticky(boolean sticky) {
        this.sticky = sticky;
    }

    /** A capturing thumb keeps its press from other components. */
    public void setCapturing(boolean capturing) {
        this.capturing = capturing;
    }

    public boolean onPointer(int x, int y) {
        boolean hit = super.onPointer(x, y);
        if (hit && capturing) {
            // Keeps the same press from reaching other components.
            Input.consumePointer();
        }
        return hit;
    }

    public boolean onDrag(int x, int y, int dx, int dy) {
        if (!isPointerDown()) {
            return false;
        }
        // A thumb that is not sticky ends the drag once the pointer leaves it, and reports no
        // position.
        if (!sticky && !contains(x, y)) {
            onPointerExit();
            return false;
        }
        if (draggable && getParent() != null) {
            Container p = getParent();
            // The largest x keeps the thumb inside the parent's right padding. min is applied
            // before max, so the left padding wins when the parent is narrower than the thumb.
            int max = p.getWidth() - p.getPaddingRight() - getWidth();
            int nx = Math.max(p.getPaddingLeft(), Math.min(max, getX() + dx));
            setPosition(nx, getY());
            repaint();
        }
        // Reported even when the thumb is not draggable, so listeners can move it themselves.
        firePosition(4, x, y, dx, dy);
        return true;
    }

    public void paintContent(Graphics g) {
        // The pressed outline is drawn only without a skin.
        if (skin == null && isPointerDown()) {
            GraphicsUtil.drawRectBorderOf(g, getBounds(), 0xffffff);
        }
        super.paintContent(g);
    }
}
