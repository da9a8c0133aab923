/*
 * Bundles a move's type, integer value and card into one printable record.
 */
package unnamed;

/**
 * Represents a single move.
 */
public final class Move {

    public int moveType;
    /**
     * Boxed, so it may be null; toString then prints "null".
     */
    public Integer intMove;
    public Card card;

    public final String toString() {
        return "ThMove: moveType = " + moveType + " intMove = " + intMove + " card = " + card;
    }
}
