/*
 * Keeps typed key-value settings in RMS record stores and caches them in memory. A store is named
 * from (store, version) by rmsName, opened through open with a per-name reference count, and read
 * fully on its first open into values, with each key's record id kept in recordIds so a later
 * write replaces the same record. Reads come only from the cache; writes update the cache and,
 * when persistent, serialize that single key into its record. Static helpers route default-store
 * and named-store calls through open.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.rms.RecordStore;

/**
 * Settings kept in RMS. Each (store, version) pair is one record store, one record per key; a
 * store is read once and cached. A write with persistent false changes only the cached value.
 */
public final class Preferences implements PreferenceStore {

    /** The default store of the application settings. */
    public static final String store = "settings";

    /**
     * Version part of the default store's RMS name, used by get and put.
     */
    private static final String VERSION = "1.0.0";

    /**
     * Type tag written after the key in each record; readValue switches on it.
     */
    private static final byte T_BOOLEAN = 0, T_INT = 1, T_LONG = 2, T_STRING = 3, T_BYTES = 4, T_BYTE = 5;

    /**
     * Instances by RMS name, guarded by its own monitor; open, close and closeAll share it.
     */
    private static final Hashtable openStores = new Hashtable();

    private final String rmsName;

    /**
     * Cache of every key read or written; all getters read only this table.
     */
    private final Hashtable values = new Hashtable();

    /**
     * Record id per key, so set can overwrite with setRecord and remove can delete.
     */
    private final Hashtable recordIds = new Hashtable();

    /**
     * Null when opening failed or after closeStore; set then only changes the cache.
     */
    private RecordStore rs;

    /** The opens of this store that are not closed yet. */
    private int opens;

    private Preferences(String rmsName) {
        this.rmsName = rmsName;
        try {
            rs = RecordStore.openRecordStore(rmsName, true);
            // Walks every id from the highest issued down to 1, since RMS ids start at 1 and
            // deleted ids leave gaps.
            for (int id = rs.getNextRecordID() - 1; id > 0; id--) {
                byte[] rec;
                try {
                    rec = rs.getRecord(id);
                } catch (Exception e) {
                    continue; // deleted record
                }
                DataInputStream in = new DataInputStream(new ByteArrayInputStream(rec));
                // Any failure other than a failing getRecord ends the whole scan in the outer
                // catch, keeping the keys read so far.
                String key = in.readUTF();
                values.put(key, readValue(in));
                recordIds.put(key, new Integer(id));
            }
        } catch (Exception e) {
            AppContext.getLogger().error("Preferences: can't read " + rmsName + ": " + e);
        }
    }

    /**
     * RMS names are 1..32 characters while the callers' store and version may be empty or long.
     */
    static String rmsName(String storeName, String version) {
        // Example: store settings with version 1.0.0 gives psettings_1.0.0, 15 characters; longer
        // names keep 23 characters, a # and up to 8 hex digits of the hash, at most 32.
        String name = "p" + storeName + "_" + version;
        if (name.length() > 32) {
            name = name.substring(0, 23) + "#" + Integer.toHexString(name.hashCode());
        }
        return name;
    }

    /**
     * Opens (or returns the already open) store of the given name and version. As with RMS, each
     * open is closed by its own close: the store stays open until the last one.
     */
    public static Preferences open(String storeName, String version) {
        String name = rmsName(storeName, version);
        synchronized (openStores) {
            Preferences p = (Preferences) openStores.get(name);
            if (p == null) {
                p = new Preferences(name);
                openStores.put(name, p);
            }
            // Counted per open; the record store is released only once close has been called as
            // many times.
            p.opens++;
            return p;
        }
    }

    /** Closes every open store; the next use reads it again. */
    public static void closeAll() {
        // Open counts are ignored here: all instances are dropped, and holders of an old instance
        // keep its cache but write no more records, since its rs is null.
        synchronized (openStores) {
            Enumeration e = openStores.elements();
            while (e.hasMoreElements()) {
                ((Preferences) e.nextElement()).closeStore();
            }
            openStores.clear();
        }
    }

    private static Object readValue(DataInputStream in) throws Exception {
        switch (in.readByte()) {
        case T_BOOLEAN:
            return new Boolean(in.readBoolean());
        case T_INT:
            return new Integer(in.readInt());
        case T_LONG:
            return new Long(in.readLong());
        case T_STRING:
            return in.readUTF();
        case T_BYTE:
            return new Byte(in.readByte());
        // T_BYTES and any unknown tag land here and are read as a length-prefixed byte array.
        default:
            byte[] b = new byte[in.readInt()];
            in.readFully(b);
            return b;
        }
    }

    /** A null value removes the key. */
    private synchronized void set(String key, Object value, boolean persistent) {
        if (value == null) {
            remove(key);
            return;
        }
        // The cache is updated first, so a skipped or failed record write still leaves the new
        // value readable until the store is reread.
        values.put(key, value);
        if (!persistent || rs == null) {
            return;
        }
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bos);
            out.writeUTF(key);
            if (value instanceof Boolean) {
                out.writeByte(T_BOOLEAN);
                out.writeBoolean(((Boolean) value).booleanValue());
            } else if (value instanceof Integer) {
                out.writeByte(T_INT);
                out.writeInt(((Integer) value).intValue());
            } else if (value instanceof Long) {
                out.writeByte(T_LONG);
                out.writeLong(((Long) value).longValue());
            } else if (value instanceof Byte) {
                out.writeByte(T_BYTE);
                out.writeByte(((Byte) value).byteValue());
            } else if (value instanceof byte[]) {
                out.writeByte(T_BYTES);
                out.writeInt(((byte[]) value).length);
                out.write((byte[]) value);
            } else {
                // Strings and any other object type are stored as text via toString, and come back
                // as String.
                out.writeByte(T_STRING);
                out.writeUTF(value.toString());
            }
            byte[] rec = bos.toByteArray();
            Integer id = (Integer) recordIds.get(key);
            // A known key rewrites its own record; a new key gets an added record whose id is
            // remembered.
            if (id != null) {
                rs.setRecord(id.intValue(), rec, 0, rec.length);
            } else {
                recordIds.put(key, new Integer(rs.addRecord(rec, 0, rec.length)));
            }
        } catch (Exception e) {
            AppContext.getLogger().error("Preferences: can't write " + key + " to " + rmsName + ": " + e);
        }
    }

    private synchronized void closeStore() {
        try {
            if (rs != null) {
                rs.closeRecordStore();
            }
        } catch (Exception e) {
            AppContext.getLogger().error("Preferences: can't close " + rmsName + ": " + e);
        }
        // The cache stays, so reads on this instance keep working after the store is closed.
        rs = null;
    }

    // ---- PreferenceStore of one open store

    public void close() {
        synchronized (openStores) {
            // The count drops under the map's lock, but the record store is closed outside it,
            // after the instance is removed so a new open builds a fresh one.
            if (--opens > 0) {
                return;
            }
            openStores.remove(rmsName);
        }
        closeStore();
    }

    public synchronized boolean getBoolean(String key, boolean defaultVal) {
        Object v = values.get(key);
        if (v instanceof Boolean) {
            return ((Boolean) v).booleanValue();
        }
        // Text counts only when exactly "true": "TRUE" or "1" read as false, not as the default,
        // while an Integer gives the default.
        return v instanceof String ? "true".equals(v) : defaultVal;
    }

    public byte getByte(String key, byte defaultVal) {
        // Narrowed by a cast: a stored 300 reads as byte 44, keeping only the low 8 bits.
        return (byte) getLong(key, defaultVal);
    }

    public int getInt(String key, int defaultVal) {
        return (int) getLong(key, defaultVal);
    }

    /** Numbers stored as text (edit box values) are parsed. */
    public synchronized long getLong(String key, long defaultVal) {
        Object v = values.get(key);
        try {
            if (v instanceof Integer) {
                return ((Integer) v).intValue();
            } else if (v instanceof Long) {
                return ((Long) v).longValue();
            } else if (v instanceof Byte) {
                return ((Byte) v).byteValue();
            } else if (v instanceof String) {
                // Text is trimmed first, so " 42 " gives 42; unparsable text is logged and the
                // default returned. Booleans and byte arrays also give the default.
                return Long.parseLong(((String) v).trim());
            }
        } catch (NumberFormatException e) {
            AppContext.getLogger().error("Preferences: " + key + " is not a number: " + v);
        }
        return defaultVal;
    }

    public synchronized String getString(String key, String defaultVal) {
        Object v = values.get(key);
        // Any non-byte-array value is turned into text, so a stored Integer 5 reads as "5".
        return v == null || v instanceof byte[] ? defaultVal : v.toString();
    }

    public synchronized byte[] getBytes(String key, byte[] defaultVal) {
        Object v = values.get(key);
        // The cached array itself is returned, not a copy.
        return v instanceof byte[] ? (byte[]) v : defaultVal;
    }

    public void putBoolean(String key, boolean val) {
        set(key, new Boolean(val), true);
    }

    public void putByte(String key, byte val) {
        set(key, new Byte(val), true);
    }

    public void putInt(String key, int val) {
        set(key, new Integer(val), true);
    }

    public void putLong(String key, long val) {
        set(key, new Long(val), true);
    }

    public void putString(String key, String val) {
        set(key, val, true);
    }

    public void putBytes(String key, byte[] val) {
        set(key, val, true);
    }

    public synchronized void remove(String key) {
        values.remove(key);
        // The cache entry goes even when no record exists or the store is closed.
        Integer id = (Integer) recordIds.remove(key);
        if (id != null && rs != null) {
            try {
                rs.deleteRecord(id.intValue());
            } catch (Exception e) {
                AppContext.getLogger().error("Preferences: can't remove " + key + ": " + e);
            }
        }
    }

    // ---- the default store

    /** The stored value of key in the default store, or def. */
    public static Object get(String key, Object def) {
        Preferences p = open(store, VERSION);
        // Locks on the instance, matching its synchronized getters and setters.
        synchronized (p) {
            Object v = p.values.get(key);
            return v != null ? v : def;
        }
    }

    public static void put(String key, String value) {
        open(store, VERSION).set(key, value, true);
    }

    /**
     * Replaces each default in the table with the stored value of its key, when one of the same
     * type is stored.
     */
    public static void load(Hashtable defaults) {
        Enumeration keys = defaults.keys();
        while (keys.hasMoreElements()) {
            Object key = keys.nextElement();
            Object v = get((String) key, null);
            // The class must match exactly: a default Integer stays when the stored value is the
            // String "5".
            if (v != null && v.getClass() == defaults.get(key).getClass()) {
                defaults.put(key, v);
            }
        }
    }

    // ---- any store, by (store, version, key)

    public static boolean getBoolean(String storeName, String version, String key, boolean def, boolean persistent) {
        return open(storeName, version).getBoolean(key, def);
    }

    public static int getInt(String storeName, String version, String key, int def) {
        return open(storeName, version).getInt(key, def);
    }

    public static long getLong(String storeName, String version, String key, long def) {
        return open(storeName, version).getLong(key, def);
    }

    public static String getString(String storeName, String version, String key, String def) {
        return open(storeName, version).getString(key, def);
    }

    /** null when the key is not stored. */
    public static byte[] getBytes(String storeName, String version, String key) {
        return open(storeName, version).getBytes(key, null);
    }

    public static void putBoolean(String storeName, String version, String key, boolean v, boolean persistent) {
        open(storeName, version).set(key, new Boolean(v), persistent);
    }

    public static void putInt(String storeName, String version, String key, int v, boolean persistent) {
        open(storeName, version).set(key, new Integer(v), persistent);
    }

    public static void putBytes(String storeName, String version, String key, byte[] v, boolean persistent) {
        open(storeName, version).set(key, v, persistent);
    }

    /** Stores every entry of the table (Boolean, Integer, Long, String or byte[] values). */
    public static void saveAll(String storeName, String version, Hashtable nameToValue, boolean persistent) {
        Preferences p = open(storeName, version);
        Enumeration keys = nameToValue.keys();
        while (keys.hasMoreElements()) {
            String key = (String) keys.nextElement();
            // Values are written one key at a time, each into its own record.
            p.set(key, nameToValue.get(key), persistent);
        }
    }
}
