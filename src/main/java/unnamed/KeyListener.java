/*
 * Receives a component's key presses, releases and repeats; KeyRelay forwards them only while
 * enabled.
 */
package unnamed;

public interface KeyListener {

    boolean onKeyPressed(final Component component, final int direction);

    boolean onKeyReleased(final Component component, final int direction);

    boolean onKeyRepeated(final Component component, final int direction);
}
