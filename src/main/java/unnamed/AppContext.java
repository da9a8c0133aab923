package unnamed;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The running application: its MIDlet, display and global logger.
 */
public final class AppContext {

    /**
     * Created with the class, so logging works before init has set the MIDlet and display.
     */
    private static final MemoryLogger logger = new MemoryLogger();

    private static MIDlet midlet;

    private static Display display;

    private static boolean destroyed;

    public static void init(MIDlet m) {
        midlet = m;
        display = Display.getDisplay(m);
        logger.info("startup: " + System.getProperty("microedition.platform") + ", version " + getAppVersion());
    }

    public static MIDlet getMidlet() {
        return midlet;
    }

    public static Display getDisplay() {
        return display;
    }

    /** The global logger; there from the first call on, before the start has run. */
    public static Logger getLogger() {
        return logger;
    }

    public static boolean hasPointerEvents() {
        return Input.getCanvas().hasPointerEvents();
    }

    /** The MIDlet-Version of the descriptor, "" when unknown. */
    public static String getAppVersion() {
        // Null before init or when the descriptor lacks it; callers then get "" instead of null.
        String v = midlet != null ? midlet.getAppProperty("MIDlet-Version") : null;
        return v != null ? v : "";
    }

    /**
     * Hands the url to the platform (an update download). When exit is set, or the platform can
     * only open it after the MIDlet ends, the MIDlet ends.
     */
    public static void openUrl(String url, boolean exit) {
        boolean mustExit = exit;
        try {
            // platformRequest returns true when the url can only be opened after the MIDlet ends,
            // which forces the exit even when exit is false.
            mustExit |= midlet.platformRequest(url);
        } catch (ConnectionNotFoundException e) {
            logger.error("openUrl(" + url + "): " + e);
            // On failure the MIDlet keeps running and a pane shows the url.
            WindowManager.createOptionPane("_err", url, null);
            return;
        }
        if (mustExit) {
            destroy();
            midlet.notifyDestroyed();
        }
    }

    /**
     * Ends the main loop, the backlight keeper and the services and closes the settings stores.
     * The caller ends the MIDlet.
     */
    public static void destroy() {
        // Later calls return at once, so the shutdown runs only once however many paths reach it.
        if (destroyed) {
            return;
        }
        destroyed = true;
        logger.info("destroy");
        Input.stop();
        Backlight.release();
        // A failing service stop is only logged, so the settings stores are still closed.
        try {
            if (UpdateManager.instance != null) {
                UpdateManager.instance.stop();
            }
            ServerConnection.disconnect();
        } catch (Throwable e) {
            logger.error("destroy: " + e);
        }
        Preferences.closeAll();
    }
}
