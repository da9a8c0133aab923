package unnamed;

import java.util.Vector;

/**
 * Supplies the rows of a popup menu and carries out the chosen command.
 */
public interface ActionHandler {

    /** The menu rows of a page for the context object. */
    Vector getMenuItems(int page, Object context);

    /** Carries out the command of a chosen row. */
    void onCommand(String command, Object context);

    /** Number of menu pages. */
    int getPageCount();
}
