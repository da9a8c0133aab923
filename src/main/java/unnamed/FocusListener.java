/*
 * Callbacks for a component gaining or losing focus, and for a finished scroll.
 */
package unnamed;

public interface FocusListener {

    void onFocusGained(final Component component);

    void onFocusLost(final Component component);

    void onScrollDone();
}
