package unnamed;

/**
 * A party result entry: the flag bits above bit 32 (dealer, doubled price, declarer, bolt, barrel
 * and so on) and the signed cumulative total in the low 32 bits.
 */
public final class Score {

    private Score() {
    }

    /** Replaces the total in prefix by value and keeps its flag bits. */
    public static long encode(long prefix, int value) {
        // Masking value to 32 bits stops a negative total from setting the flag bits: -1 becomes
        // 0xFFFFFFFF in the low half only.
        return (prefix & ~0xFFFFFFFFL) | (value & 0xFFFFFFFFL);
    }
}
