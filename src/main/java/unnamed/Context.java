package unnamed;

import java.util.Random;

/**
 * Shared context of one game: the random source of the engine and its bots.
 */
public final class Context {

    /**
     * The engine takes this source, so every user of one context draws from the same sequence.
     */
    public final Random rng = new Random();
}
