/*
 * Holds the signed-in user's state in static fields shared across the app: authentication flag,
 * nick, country, two pairs of total and blocked balances, VIP expiry times and locale. Each setter
 * stores its value and then synchronously notifies every registered PropertyListener with a fixed
 * property name, so listeners can read the new value back already in place. getCountry falls back
 * to a built-in default country when none has been set.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Vector;

public final class UserSession {

    public static final String[] genders = {"", "_male", "_female"};

    private static boolean authenticated = false;
    private static Country country;
    private static String nick = "";
    private static int totalJm;
    private static int blockedJm;
    private static int totalChips;
    private static int blockedChips;
    /**
     * Maps a VIP type to its expiry time. A key is present only while its last setVipExpiry call
     * gave a positive time.
     */
    private static Hashtable vipExpiry = new Hashtable();
    private static String locale;
    /**
     * Registered PropertyListener objects in registration order; addListener keeps out duplicates
     * and null.
     */
    private static Vector listeners = new Vector();
    private static final Country defaultCountry = new Country("Россия", "ru", "7", new Integer(11));

    public static boolean hasVip(String vipType) {
        if (vipExpiry.get(vipType) != null) {
            return true;
        } else {
            return false;
        }
    }

    public static boolean isAuthenticated() {
        return authenticated;
    }

    public static void setAuthenticated(boolean authenticated) {
        UserSession.authenticated = authenticated;
        notifyListeners("authenticated", authenticated ? Boolean.TRUE : Boolean.FALSE);
    }

    public static void setCountry(Country country) {
        UserSession.country = country;
        notifyListeners("country", country);
    }

    public static Country getCountry() {
        // Never returns null. Before setCountry, or after setCountry(null), callers get the
        // default country.
        if (country == null) {
            return defaultCountry;
        } else {
            return country;
        }
    }

    public static void setNick(String nick) {
        UserSession.nick = nick;
        notifyListeners("nick", nick);
    }

    public static String getNick() {
        return nick;
    }

    public static void setTotalJm(int total) {
        totalJm = total;
        notifyListeners("totaljm", new Integer(total));
    }

    public static void setBlockedJm(int blocked) {
        blockedJm = blocked;
        notifyListeners("blockedjm", new Integer(blocked));
    }

    public static int getTotalJm() {
        return totalJm;
    }

    public static int getBlockedJm() {
        return blockedJm;
    }

    public static void setTotalChips(int total) {
        totalChips = total;
        notifyListeners("totalchips", new Integer(total));
    }

    public static void setBlockedChips(int blocked) {
        blockedChips = blocked;
        notifyListeners("blockedchips", new Integer(blocked));
    }

    public static int getTotalChips() {
        return totalChips;
    }

    public static int getBlockedChips() {
        return blockedChips;
    }

    /**
     * Calls each listener on the caller's thread, in registration order, before the setter
     * returns.
     */
    private static void notifyListeners(String propName, Object value) {
        for (int i = 0; i < listeners.size(); i++) {
            PropertyListener listener = (PropertyListener) listeners.elementAt(i);
            listener.onPropertyChanged(propName, value);
        }
    }

    public static void addListener(PropertyListener listener) {
        AppContext.getLogger().debug("add user properties listener: " + listener);
        if (!listeners.contains(listener) && listener != null) {
            listeners.addElement(listener);
        }
    }

    public static void removeListener(PropertyListener listener) {
        listeners.removeElement(listener);
    }

    public static String getLocale() {
        // Logs a warning but still returns null when no locale has been set.
        if (locale == null) {
            AppContext.getLogger().warn("locale is not set");
        }

        return locale;
    }

    public static void setLocale(String locale) {
        UserSession.locale = locale;
        notifyListeners("locale", locale);
    }

    public static void setVipExpiry(String vipType, Long expiryTime) {
        // A null or non-positive time removes the entry: 0 or -5 drops the type, while 1000 stores
        // it.
        long time = expiryTime == null ? 0L : expiryTime.longValue();
        if (time > 0L) {
            vipExpiry.put(vipType, expiryTime);
        } else {
            vipExpiry.remove(vipType);
        }

        // Listeners get the name vipexpiredtime with a null value and must read getVipMap or
        // hasVip themselves.
        notifyListeners("vipexpiredtime", null);
    }

    /**
     * Returns the live table rather than a copy, so changes made through it affect hasVip without
     * notifying listeners.
     */
    public static Hashtable getVipMap() {
        return vipExpiry;
    }
}
