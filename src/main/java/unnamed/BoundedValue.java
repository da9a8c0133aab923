package unnamed;

/**
 * An integer between a minimum and a maximum, changed in steps, optionally wrapping at the ends.
 */
public interface BoundedValue {

    int getValue();

    void setValue(int value);

    int getMinValue();

    int getMaxValue();

    int getStep();

    boolean isWrapping();

    /** Adds one step; returns the new value. */
    int increment();

    /** Subtracts one step; returns the new value. */
    int decrement();

    /**
     * The new step applies to later increment and decrement calls only.
     */
    void setBaseStep(int step);

    void setListener(ValueListener listener);
}
