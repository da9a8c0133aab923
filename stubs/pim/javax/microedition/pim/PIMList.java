/*
 * Stand-in for the JSR 75 PIM API (javax.microedition.pim), which no registry serves: only what
 * the program calls. The phone supplies the real API.
 */
package javax.microedition.pim;

import java.util.Enumeration;

public interface PIMList {

    Enumeration items() throws PIMException;

    void close() throws PIMException;
}
