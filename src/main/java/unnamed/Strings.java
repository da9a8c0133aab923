package unnamed;

import java.util.Hashtable;

/**
 * The loaded language table. Texts carry translation keys: tokens of '_' followed by lower case
 * letters and digits ("_party #3 _started"); every known key is replaced by its text, anything
 * else stays as it is.
 */
public final class Strings {

    private static Hashtable table = new Hashtable();

    /**
     * Empty until a table loads.
     */
    private static String language = "";

    /** Loads the table of the language code; a missing table leaves the current one. */
    public static void load(String code, String name) {
        Hashtable t = Resources.readTable("/lang/" + code + ".txt");
        if (t != null) {
            table = t;
            language = name;
        } else {
            AppContext.getLogger().error("no language table for " + code);
        }
    }

    /** The display name of the loaded language. */
    public static String getCurrentLanguage() {
        return language;
    }

    public static String get(String text) {
        // No '_' means no key, so the text is returned as is without copying.
        if (text == null || text.indexOf('_') < 0) {
            return text;
        }
        // The table is read once, so a load that happens meanwhile cannot mix two languages in one
        // text.
        Hashtable t = table;
        StringBuffer out = new StringBuffer(text.length() + 16);
        int len = text.length();
        int i = 0;
        while (i < len) {
            char c = text.charAt(i);
            int end = i + 1;
            if (c == '_') {
                // A key ends at the first character outside a-z and 0-9, so "_ok!" looks up "_ok".
                while (end < len && isKeyChar(text.charAt(end))) {
                    end++;
                }
                // A lone '_' is no key, and an unknown key is copied as it stands.
                String value = end > i + 1 ? (String) t.get(text.substring(i, end)) : null;
                if (value != null) {
                    out.append(value);
                    i = end;
                    continue;
                }
            }
            out.append(c);
            i++;
        }
        return out.toString();
    }

    private static boolean isKeyChar(char c) {
        return (c >= 'a' && c <= 'z') || (c >= '0' && c <= '9');
    }
}
