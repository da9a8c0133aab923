package unnamed;

/**
 * Base of the program's loggers. The level methods add a prefix and pass the text to the two
 * output methods a concrete logger writes with.
 */
public abstract class Logger {

    public abstract void logDebug(String message);

    public abstract void logError(String error);

    /**
     * debug adds no prefix.
     */
    public void debug(String message) {
        logDebug(message);
    }

    /**
     * info, log and warn all write through logDebug and differ only by their prefix.
     */
    public void info(String message) {
        logDebug("[I] " + message);
    }

    public void log(String message) {
        logDebug("[L] " + message);
    }

    public void warn(String message) {
        logDebug("[W] " + message);
    }

    /**
     * Errors go to logError unchanged.
     */
    public void error(String message) {
        logError(message);
    }
}
