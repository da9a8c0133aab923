package unnamed;

/**
 * The game server's address, kept in the settings as typed (the connection trims it).
 */
public final class ServerSettings {

    /**
     * Kept as a string; both values come back exactly as stored, untrimmed, and the defaults apply
     * only while nothing is stored.
     */
    private static final String DEFAULT_HOST = "gameserver.example";

    private static final String DEFAULT_PORT = "7760";

    public static String getHost() {
        return (String) Preferences.get("srvhost", DEFAULT_HOST);
    }

    /**
     * The port stays a string as typed; nothing here parses or checks it.
     */
    public static String getPort() {
        return (String) Preferences.get("srvport", DEFAULT_PORT);
    }

    public static void setHost(String host) {
        Preferences.put("srvhost", host);
    }

    public static void setPort(String port) {
        Preferences.put("srvport", port);
    }
}
