package unnamed;

/**
 * Reading the packed party results: the low 32 bits are the score, the bits above are flags.
 */
public final class ResultCodes {

    /** True when the player dealt that party (shown as a mark beside the score). */
    public static boolean hasMark(long result) {
        // Nonzero exactly when the DEALER bit is set, whatever else the value holds.
        return (result & Engine.DEALER) != 0;
    }
}
