/*
 * Logger that prints debug messages with the prefix [D] and errors with the prefix [E] to standard
 * output.
 */
package unnamed;

final class DebugLogger extends Logger {

    public final void logDebug(final String message) {
        System.out.println(new StringBuffer().append("[D]").append(message)
                .toString());
    }

    public final void logError(final String error) {
        System.out.println(new StringBuffer().append("[E]").append(error)
                .toString());
    }

}
