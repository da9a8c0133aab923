package unnamed;

/**
 * Application records in the settings: the newer version offered by the server with its
 * download url, and the nick of the local player.
 */
public final class AppPrefs {

    /** The version of a regular update offered earlier, "" when none. */
    public static String getPendingVersion() {
        // This and getPendingUrl both give "" when nothing is stored.
        return (String) Preferences.get("updversion", "");
    }

    public static void setPendingVersion(String version) {
        Preferences.put("updversion", version);
    }

    public static String getPendingUrl() {
        return (String) Preferences.get("updurl", "");
    }

    public static void setPendingUrl(String url) {
        Preferences.put("updurl", url);
    }

    /** Stores the nick of the local player typed in the nick window. */
    public static void setLastNick(String nick) {
        Preferences.put("localnick", nick);
    }

    /** The nick of the local player, AppConfig.playerName until one is typed. */
    public static String getLastNick() {
        // The default is read on each call until a nick is stored; after that the stored nick
        // always wins.
        return (String) Preferences.get("localnick", AppConfig.playerName);
    }
}
