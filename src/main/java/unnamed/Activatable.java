/*
 * Declares one method, activate, with no arguments and no result.
 */
package unnamed;

public interface Activatable {

    void activate();
}
