package unnamed;

/**
 * Keeps the display's backlight on while it runs ("light" setting) by flashing it again before
 * the previous flash ends.
 */
public final class Backlight implements Runnable {

    /** Length of one flash; it is renewed every PERIOD ms. */
    private static final int FLASH = 10000;

    /**
     * Shorter than FLASH, so each new flash starts 2 s before the last one runs out and the light
     * never goes off in between.
     */
    private static final int PERIOD = 8000;

    private static Backlight instance;

    private volatile boolean running = true;


    /** The running keeper; started on the first call. */
    public static synchronized Backlight getInstance() {
        if (instance == null) {
            instance = new Backlight();
            new Thread(instance).start();
        }
        return instance;
    }

    /** Stops the running keeper, if any (application exit). */
    static synchronized void release() {
        if (instance != null) {
            instance.stop();
        }
    }

    /** Ends the keeper and lets the light go off; a later getInstance starts a new one. */
    public void stop() {
        // Clearing instance under the class lock lets a later getInstance start a fresh keeper
        // even while this thread is still ending.
        synchronized (Backlight.class) {
            running = false;
            if (instance == this) {
                instance = null;
            }
        }
        synchronized (this) {
            // Wakes the waiting loop so it ends at once instead of after up to PERIOD ms.
            notifyAll();
        }
        if (AppContext.getDisplay() != null) {
            // A flash of 0 ms turns the light off now.
            AppContext.getDisplay().flashBacklight(0);
        }
    }

    public void run() {
        while (running) {
            if (AppContext.getDisplay() != null) {
                AppContext.getDisplay().flashBacklight(FLASH);
            }
            synchronized (this) {
                try {
                    wait(PERIOD);
                } catch (InterruptedException e) {
                    // An interrupt ends the keeper like stop, but leaves instance set.
                    running = false;
                }
            }
        }
    }
}
