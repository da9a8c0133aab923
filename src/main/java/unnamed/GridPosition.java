package unnamed;

/**
 * Utility class for 2D coordinates.
 */
public class GridPosition {

    /** Column coordinate. */
    public int col;

    /** Row coordinate. */
    public int row;

    /** Creates an un-initialized position. */
    public GridPosition() {
        // Do nothing.
    }

    /**
     * Creates a position with the given coordinates.
     *
     * @param col column coordinate
     * @param row row coordinate
     */
    public GridPosition(int col, int row) {
        // Coordinates are kept as given, with no bounds check. The no-argument constructor leaves
        // both at 0.
        this.col = col;
        this.row = row;
    }

    /**
     * Determines whether this object is equal to another.
     * Two <code>GridPosition</code> are considered equal if they represent
     * the same coordinates.
     *
     * @param o The object to compare this <code>GridPosition</code> against.
     * @return  <code>true</code> if the <code>Object</code> are equal;
     *          <code>false</code> otherwise.
     */
    public boolean equals(Object o) {
        // Both coordinates must match; the instanceof check also makes null compare unequal.
        return o instanceof GridPosition && (o == this ||
                col == ((GridPosition) o).col && row == ((GridPosition) o).row);
    }
}
