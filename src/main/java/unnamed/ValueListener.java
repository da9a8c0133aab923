package unnamed;

/**
 * Told when a bounded value changes.
 */
public interface ValueListener {

    /**
     * Carries no value, so the listener reads the new value itself.
     */
    void onValueChanged();
}
