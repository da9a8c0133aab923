package unnamed;

import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

/**
 * Fonts, images and languages. Images are /img/N.png, loaded on first use and kept; the frame
 * layout of each sheet is in IMAGE_FRAMES. Languages are listed in /lang/index.txt ("code=Name"),
 * each language table is /lang/code.txt ("_key=text", UTF-8, "\n" for a line break).
 */
public final class Resources {

    /** {image index, columns, rows, colour sets}; images not listed are one frame. */
    private static final int[][] IMAGE_FRAMES = {
        {0, 4, 1, 1},   // cells, four side by side
        {1, 2, 1, 1},   // slider buttons: decrease, increase
        {5, 27, 1, 1},  // menu icons, one frame per icon
        {8, 2, 1, 1},   // main menu bar icon
        {18, 10, 1, 1}, // contact presence icons
        {27, 4, 1, 1},  // card faces, frame 3 is the back
        {28, 10, 2, 2}, // ranks 0-5 and suits 6-9, in two colour sets
        {30, 5, 1, 1},  // trump marker: suits 0-3, frame 4 the aces marriage
    };

    /** {face, style, size, colour} of font 0..5. */
    private static final int[][] FONTS = {
        {Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL, 0xffffff},  // table rows, labels
        {Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_MEDIUM, 0xffffff}, // window text
        {Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM, 0xffffff},  // menus, check boxes
        {Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL, 0xffff99},  // chat
        {Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL, 0xffffff},   // game window
        {Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL, 0xcce0ff},  // game info
    };

    /**
     * Image index (Integer) to its sheet; loaded sheets are never evicted.
     */
    private static final Hashtable images = new Hashtable();

    private static final TextStyle[] fonts = new TextStyle[FONTS.length];

    /**
     * codes and names are parallel: one index is one language.
     */
    private static String[] codes = new String[0];

    private static String[] names = new String[0];

    /**
     * Reads the language list and loads the stored language, else the device's, else the first.
     */
    public static void init() {
        Vector c = new Vector();
        Vector n = new Vector();
        String index = readText("/lang/index.txt");
        int pos = 0;
        // A missing index leaves no languages; a last line without '\n' is still read.
        while (index != null && pos < index.length()) {
            int eol = index.indexOf('\n', pos);
            if (eol < 0) {
                eol = index.length();
            }
            String line = index.substring(pos, eol).trim();
            int eq = line.indexOf('=');
            // Lines without '=' or with nothing before it are skipped.
            if (eq > 0) {
                c.addElement(line.substring(0, eq).trim());
                n.addElement(line.substring(eq + 1).trim());
            }
            pos = eol + 1;
        }
        codes = new String[c.size()];
        names = new String[n.size()];
        c.copyInto(codes);
        n.copyInto(names);

        String code = (String) Preferences.get("lang", null);
        if (code == null) {
            code = System.getProperty("microedition.locale");
        }
        int chosen = 0;
        for (int i = 0; i < codes.length; i++) {
            // Prefix match on the lowercased code: locale "en-US" matches code "en", so index
            // codes must be lowercase; the first matching code wins, and with none the first
            // language is used.
            if (code != null && code.toLowerCase().startsWith(codes[i])) {
                chosen = i;
                break;
            }
        }
        // With no languages nothing is loaded.
        if (codes.length > 0) {
            useLanguage(chosen);
        }
    }

    public static String[] getLanguageNames() {
        return names;
    }

    /** Loads language index, stores the choice and redraws. */
    public static void setLanguage(int index) {
        // An index out of range is ignored.
        if (index < 0 || index >= codes.length) {
            return;
        }
        useLanguage(index);
        Preferences.put("lang", codes[index]);
        Input.requestFullRepaint();
    }

    private static void useLanguage(int index) {
        Strings.load(codes[index], names[index]);
        UserSession.setLocale(codes[index]);
    }

    public static TextStyle getFont(int idx) {
        // idx must be 0..5; any other index throws ArrayIndexOutOfBoundsException.
        if (fonts[idx] == null) {
            int[] f = FONTS[idx];
            fonts[idx] = new TextStyle(Font.getFont(f[0], f[1], f[2]), f[3]);
            // font 5 shows the codes of the result table (GameInfoScreen)
            fonts[idx].digits = idx == 5;
        }
        return fonts[idx];
    }

    /** The image; a missing one is logged and gives null. */
    public static ImageSheet getImage(int idx) {
        ImageSheet img = loadImage(idx);
        if (img == null) {
            AppContext.getLogger().error("missing image " + idx);
        }
        return img;
    }

    /** The image, or null when the program has none (optional images). */
    public static ImageSheet loadImage(int idx) {
        Integer key = new Integer(idx);
        ImageSheet img = (ImageSheet) images.get(key);
        if (img == null) {
            Image image;
            try {
                image = Image.createImage("/img/" + idx + ".png");
            } catch (Exception e) {
                // A missing image is not cached, so every later call tries to load it again.
                return null;
            }
            int[] layout = {idx, 1, 1, 1};
            // No break: the last matching entry wins.
            for (int i = 0; i < IMAGE_FRAMES.length; i++) {
                if (IMAGE_FRAMES[i][0] == idx) {
                    layout = IMAGE_FRAMES[i];
                }
            }
            // Columns, rows and colour sets from the table, else 1 each.
            img = new ImageSheet(image, layout[1], layout[2], layout[3]);
            images.put(key, img);
        }
        return img;
    }

    /** The text of a UTF-8 resource, or null. */
    static String readText(String path) {
        InputStream in = Resources.class.getResourceAsStream(path);
        if (in == null) {
            return null;
        }
        try {
            java.io.ByteArrayOutputStream bos = new java.io.ByteArrayOutputStream();
            byte[] buf = new byte[1024];
            int n;
            // read gives -1 at the end of the stream, which ends the loop.
            while ((n = in.read(buf)) > 0) {
                bos.write(buf, 0, n);
            }
            // Decoded only after all bytes are in, so a UTF-8 character split across two reads
            // stays whole.
            return new String(bos.toByteArray(), "UTF-8");
        } catch (Exception e) {
            AppContext.getLogger().error("can't read " + path + ": " + e);
            return null;
        } finally {
            try {
                in.close();
            } catch (Exception e) {
            }
        }
    }

    /**
     * A "key=value" table: one entry a line, lines starting with '#' are comments, "\n" in a
     * value is a line break. null when the resource is missing.
     */
    static Hashtable readTable(String path) {
        String text = readText(path);
        if (text == null) {
            return null;
        }
        Hashtable t = new Hashtable();
        int pos = 0;
        while (pos < text.length()) {
            int eol = text.indexOf('\n', pos);
            if (eol < 0) {
                eol = text.length();
            }
            String line = text.substring(pos, eol);
            pos = eol + 1;
            // Lines ending in CRLF lose the '\r'.
            if (line.endsWith("\r")) {
                line = line.substring(0, line.length() - 1);
            }
            int eq = line.indexOf('=');
            // Lines without '=', starting with '=' or starting with '#' are skipped; the key is
            // not trimmed and later '=' stay in the value.
            if (eq <= 0 || line.startsWith("#")) {
                continue;
            }
            StringBuffer v = new StringBuffer();
            for (int i = eq + 1; i < line.length(); i++) {
                char ch = line.charAt(i);
                // Only backslash followed by 'n' becomes a line break; any other backslash is
                // kept.
                if (ch == '\\' && i + 1 < line.length() && line.charAt(i + 1) == 'n') {
                    v.append('\n');
                    i++;
                } else {
                    v.append(ch);
                }
            }
            // A repeated key takes the value of its last line.
            t.put(line.substring(0, eq), v.toString());
        }
        return t;
    }
}
