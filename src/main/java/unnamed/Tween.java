package unnamed;

/**
 * Moves a value from one number to another over a span (milliseconds, or rows for gradients).
 * Curve 0 is linear, any other curve eases out (fast start, slow end).
 */
public final class Tween {

    /** how far the tween has gone, 0..span. */
    public int position;
    private int span;
    private int from;
    private int to;
    private int curve;

    public Tween() {
        init();
    }

    /** Resets to a finished tween at 0. */
    public void init() {
        position = span = from = to = curve = 0;
    }

    public void start(int curve, int from, int to, int span) {
        this.curve = curve;
        this.from = from;
        this.to = to;
        // A negative span becomes 0, so the tween is finished at once.
        this.span = span < 0 ? 0 : span;
        position = 0;
    }

    /** Goes to an absolute position, kept within 0..span. */
    public void seek(int pos) {
        position = pos < 0 ? 0 : pos > span ? span : pos;
    }

    /** Advances by elapsed; true while still running afterwards. */
    public boolean update(int elapsed) {
        seek(position + elapsed);
        return !isFinished();
    }

    public boolean isFinished() {
        return position >= span;
    }

    public int getValue() {
        // Also keeps a span of 0 from dividing below.
        if (position >= span) {
            return to;
        }
        int d = to - from;
        if (curve == 0) {
            // Computed in long so d * position cannot overflow. For example, 0 to 100 over 200 at
            // position 50 gives 25.
            return from + (int) ((long) d * position / span);
        }
        // ease out: 1 - (1 - t)^2
        long rest = span - position;
        // Halfway through, rest is span / 2, so the value is to - d / 4: already 75% of the way.
        return to - (int) ((long) d * rest * rest / ((long) span * span));
    }
}
