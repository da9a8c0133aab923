/*
 * Stand-in for the JSR 75 PIM API (javax.microedition.pim), which no registry serves: only what
 * the program calls. The phone supplies the real API.
 */
package javax.microedition.pim;

public class PIMException extends Exception {

    public PIMException() {
    }

    public PIMException(String message) {
        super(message);
    }
}
