package unnamed;

/**
 * Utility class for 2D coordinates.
 */
public class Position2 {

    /** Column coordinate. */
    public int col;

    /** Row coordinate. */
    public int row;

    // ctors

    /** Creates an un-initialized position. */
    public Position2() {
        // Do nothing.
    }

    /**
     * Creates an position with the given coordinates.
     *
     * @param col column coordinate
     * @param row row coordinate
     */
    public Position2(int col, int row) {
        this.col = col;
        this.row = row;
    }

    // visitors

    /**
     * Determines whether this object is equal to another.
     * Two <code>Position2</code> are considered equal if they represent
     * the same coordinates.
     *
     * @param o The object to compare this <code>Position2</code> against.
     * @return  <code>true</code> if the <code>Object</code> are equal;
     *          <code>false</code> otherwise.
     */
    public boolean equals(Object o) {
        // Both coordinates must match; the instanceof check also makes null compare unequal.
        return o instanceof Position2 && (o == this ||
                col == ((Position2) o).col && row == ((Position2) o).row);
    }
}
