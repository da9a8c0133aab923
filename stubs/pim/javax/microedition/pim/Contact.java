/*
 * Stand-in for the JSR 75 PIM API (javax.microedition.pim), which no registry serves: only what
 * the program calls. The phone supplies the real API.
 */
package javax.microedition.pim;

public interface Contact extends PIMItem {

    /** String array field: index 0 family name, 1 given name. */
    int NAME = 106;

    /** Telephone number field. */
    int TEL = 115;
}
