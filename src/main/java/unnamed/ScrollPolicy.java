package unnamed;

/**
 * Decides whether focus may move from a component in a given direction.
 */
public interface ScrollPolicy {

    boolean canFocusNext(final Component component, final int direction);

    boolean canFocusPrev(final Component component, final int direction);

    boolean canFocusSide(final Component component, final int direction);
}
