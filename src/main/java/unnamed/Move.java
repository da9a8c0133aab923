package unnamed;

/**
 * Represents a single move.
 */
public final class Move {

    public int moveType;
    public Integer intMove;
    public Card card;

    public final String toString() {
        // Null intMove or card is printed as "null".
        return new StringBuffer().append("ThMove: ").append("moveType = ").append(moveType)
                .append(" intMove = ").append(intMove).append(" card = ").append(card).toString();
    }
}
