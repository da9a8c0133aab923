package unnamed;

/**
 * A bounded value starting at its minimum. Values past an end are clamped, or wrap to the other
 * end when wrapping; every change is reported to the listener.
 */
public final class BoundedCounter implements BoundedValue {

    private final int min;
    private final int max;
    private int step;
    private final boolean wrap;
    private int value;
    private ValueListener listener;

    public BoundedCounter(int min, int max, int step, boolean wrap) {
        this.min = min;
        this.max = max;
        this.step = step;
        this.wrap = wrap;
        // Starting at min reports nothing to a listener.
        value = min;
    }

    public int getValue() {
        return value;
    }

    public void setValue(int v) {
        if (v > max) {
            // Any overshoot is dropped: with min 0, max 10 and value 12, wrapping gives 0 and
            // clamping gives 10.
            v = wrap ? min : max;
        } else if (v < min) {
            v = wrap ? max : min;
        }
        // Setting the current value again reports nothing.
        if (v != value) {
            value = v;
            if (listener != null) {
                listener.onValueChanged();
            }
        }
    }

    public int getMinValue() {
        return min;
    }

    public int getMaxValue() {
        return max;
    }

    public int getStep() {
        return step;
    }

    public boolean isWrapping() {
        return wrap;
    }

    public int increment() {
        // a step that overshoots the maximum stops there first, then wraps on the next step
        setValue(value < max && value + step > max ? max : value + step);
        return value;
    }

    public int decrement() {
        // Mirrors increment: with min 0 and step 3, 2 stops at 0 first, and the next step wraps to
        // max.
        setValue(value > min && value - step < min ? min : value - step);
        return value;
    }

    public void setBaseStep(int step) {
        this.step = step;
    }

    public void setListener(ValueListener listener) {
        this.listener = listener;
    }
}
