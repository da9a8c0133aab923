package unnamed;

import java.util.Vector;

/**
 * Score rounding, and the bot's estimate of what a hand will take.
 */
public final class ScoreUtil {

    /** Rounds points to the nearest multiple of 5 (62 gives 60, 63 gives 65); 0 stays 0. */
    public static int roundScore(int points) {
        if (points < 0) {
            // Negative points round the same way as positive ones: -63 gives -65.
            return -roundScore(-points);
        }
        return (points + 2) / 5 * 5;
    }

    /**
     * The points a bot expects to take with this hand: one and a half times its card points (its
     * own cards plus what it takes from the others) and the marriages it holds, rounded to 5.
     */
    public int score(Vector hand) {
        // Integer division rounds the card part down: 41 card points give 61. With 40 card points
        // and 20 from marriages the result is 60 + 20 = 80.
        return roundScore(3 * CardUtil.pointsOf(hand) / 2 + CardUtil.marriagesIn(hand));
    }
}
