/*
 * Keeps the player's account values in a preference store, one string or boolean key per value,
 * with a getter and setter for each. Every accessor goes through store(), so each read or write
 * opens the store by its name and version anew rather than holding a handle. Unset strings read as
 * "" and the registered flag as false.
 */
package unnamed;

/**
 * The player's account data, kept in RMS: login (phone), password, phone, session token and
 * whether this phone finished registration.
 */
public final class Credentials {
  private static final String STORE = "credentials";
  private static final String VERSION = "1";

  private Credentials() {
  }

  /**
   * Both the store name and the version are passed on each open, so every accessor reaches the
   * same store.
   */
  private static PreferenceStore store() {
    return Preferences.open(STORE, VERSION);
  }

  public static String getLogin() {
    return store().getString("login", "");
  }

  public static void setLogin(String login) {
    store().putString("login", login);
  }

  public static String getPassword() {
    return store().getString("password", "");
  }

  public static void setPassword(String password) {
    store().putString("password", password);
  }

  /** Never null: "" when unset. */
  public static String getPhone() {
    return store().getString("phone", "");
  }

  public static void setPhone(String phone) {
    store().putString("phone", phone);
  }

  public static String getToken() {
    return store().getString("token", "");
  }

  public static void setToken(String token) {
    store().putString("token", token);
  }

  /**
   * Reads false until setRegistered(true) has been stored.
   */
  public static boolean isRegistered() {
    return store().getBoolean("registered", false);
  }

  public static void setRegistered(boolean registered) {
    store().putBoolean("registered", registered);
  }
}
