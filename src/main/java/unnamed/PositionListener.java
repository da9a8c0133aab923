package unnamed;

/**
 * Callbacks for a component being placed, removed, moved or resized.
 */
public interface PositionListener {

    void onPlaced(final Component component, final int offsetX, final int offsetY);

    void onRemoved(final Component component);

    void onMoved(final Component component, final int offsetX, final int offsetY, final boolean depth);

    void onResized(final Component component, final int width, final int height, final int offsetY);
}
