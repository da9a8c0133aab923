package unnamed;

/**
 * Preference store to access persistent application records.
 */
public interface PreferenceStore {

    /**
     * Close the Preference store.
     */
    void close();

    /**
     * Get given key boolean value or default value.
     *
     * @param key        the key
     * @param defaultVal default boolean value
     * @return the boolean value or default one
     */
    boolean getBoolean(String key, boolean defaultVal);

    /**
     * Get given key byte value or default value.
     *
     * @param key        the key
     * @param defaultVal default byte value
     * @return the byte value or default one
     */
    byte getByte(String key, byte defaultVal);

    /**
     * Get given key integer value or default value.
     *
     * @param key        the key
     * @param defaultVal default integer value
     * @return the integer value or default one
     */
    int getInt(String key, int defaultVal);

    /**
     * Get given key long value or default value.
     *
     * @param key        the key
     * @param defaultVal default long value
     * @return the long value or default one
     */
    long getLong(String key, long defaultVal);

    /**
     * Get given key string value or default value.
     *
     * @param key        the key
     * @param defaultVal default string value
     * @return the string value or default one
     */
    String getString(String key, String defaultVal);

    /**
     * Get given key byte array value or default value.
     *
     * @param key        the key
     * @param defaultVal default byte array value
     * @return the array value or default one
     */
    byte[] getBytes(String key, byte[] defaultVal);

    /**
     * Set given key boolean value.
     *
     * @param key the key
     * @param val the boolean value
     */
    void putBoolean(String key, boolean val);

    /**
     * Set given key byte value.
     *
     * @param key the key
     * @param val byte value
     */
    void putByte(String key, byte val);

    /**
     * Set given key integer value.
     *
     * @param key the key
     * @param val the integer value
     */
    void putInt(String key, int val);

    /**
     * Set given key long value.
     *
     * @param key the key
     * @param val the long value
     */
    void putLong(String key, long val);

    /**
     * Set given key string value.
     *
     * @param key the key
     * @param val the string value
     */
    void putString(String key, String val);

    /**
     * Set given key value.
     *
     * @param key the key
     * @param val the value
     */
    void putBytes(String key, byte[] val);

    /**
     * Remove given key.
     *
     * @param key the key
     */
    void remove(String key);
}
