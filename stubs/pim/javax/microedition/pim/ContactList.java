/*
 * Stand-in for the JSR 75 PIM API (javax.microedition.pim), which no registry serves: only what
 * the program calls. The phone supplies the real API.
 */
package javax.microedition.pim;

public interface ContactList extends PIMList {
}
