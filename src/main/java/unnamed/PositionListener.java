package unnamed;

/**
 * Pointer callbacks of a component: onPointerMoved on press and drag, onPointerDragged on drag,
 * onPointerReleased on release and onPointerCancelled on cancel. Coordinates are those of the
 * pointer.
 */
public interface PositionListener {

    void onPointerReleased(Component component, int x, int y);

    void onPointerCancelled(Component component);

    void onPointerMoved(Component component, int x, int y, boolean pressed);

    void onPointerDragged(Component component, int x, int y, int dx);
}
