package unnamed;

/**
 * A rectangle: position (x, y, also read as offsetX, offsetY) and size. right() and bottom() are
 * inclusive, so a rect at 10 with width 5 spans 10..14.
 */
public class Rect {

    public int x;
    public int y;
    public int width;
    public int height;
    /** The same position as x and y; setPosition and set keep both pairs equal. */
    public int offsetX;
    /**
     * Same value as y.
     */
    public int offsetY;

    public Rect() {
    }

    public Rect(int x, int y, int width, int height) {
        set(x, y, width, height);
    }

    public final void set(int x, int y, int width, int height) {
        setPosition(x, y);
        this.width = width;
        this.height = height;
    }

    public final void setPosition(int x, int y) {
        this.x = offsetX = x;
        this.y = offsetY = y;
    }

    public final int left() {
        return x;
    }

    public final int top() {
        return y;
    }

    public final int right() {
        return x + width - 1;
    }

    public final int bottom() {
        return y + height - 1;
    }

    /** Depth for painting order: a rect reaching lower on the screen lies in front. */
    public final int getZOrder() {
        return bottom();
    }

    public final boolean contains(int px, int py) {
        // x + width is exclusive, so right() is inside and right() + 1 is not; a zero or negative
        // size contains nothing.
        return px >= x && py >= y && px < x + width && py < y + height;
    }

    public final boolean intersects(Rect r) {
        // Touching edges do not count: a rect at 0 with width 10 and one at 10 do not intersect.
        return r.x < x + width && x < r.x + r.width && r.y < y + height && y < r.y + r.height;
    }

    /**
     * Stores the overlap of a and b in out; false (and an empty out) when they do not overlap.
     */
    public static boolean intersect(Rect a, Rect b, Rect out) {
        int l = Math.max(a.x, b.x);
        int t = Math.max(a.y, b.y);
        // r and btm are exclusive edges: 0 width 10 and 5 width 15 overlap from 5 with width 5.
        int r = Math.min(a.x + a.width, b.x + b.width);
        int btm = Math.min(a.y + a.height, b.y + b.height);
        if (r <= l || btm <= t) {
            // out keeps the position l, t even when empty.
            out.set(l, t, 0, 0);
            return false;
        }
        out.set(l, t, r - l, btm - t);
        return true;
    }

    public final String describe() {
        return "[" + x + "," + y + " " + width + "x" + height + "]";
    }
}
