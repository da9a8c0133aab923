/*
 * Tests Preferences against an in-memory record store. freshRms installs a proxy MicroEmulator
 * whose getRecordStoreManager returns a new MemoryRecordStoreManager, then closes all stores, so
 * each test starts with empty storage. Values written with the last flag set to true go to RMS and
 * survive Preferences.closeAll, which the tests treat as a restart. The values are then read back
 * through Preferences and through the settings classes that use it.
 */
package unnamed;

import static org.junit.Assert.*;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Hashtable;

import org.junit.Before;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.MicroEmulator;
import org.microemu.RecordStoreManager;
import org.microemu.util.MemoryRecordStoreManager;

/** Settings are written to RMS and read back after a restart (all stores closed and reopened). */
public class PreferencesTest {

  /** Gives the RMS of microemulator a fresh in-memory record store manager. */
  static void freshRms() {
    final RecordStoreManager rms = new MemoryRecordStoreManager();
    MIDletBridge.setMicroEmulator((MicroEmulator) Proxy.newProxyInstance(
        PreferencesTest.class.getClassLoader(), new Class[] {MicroEmulator.class},
        new InvocationHandler() {
          public Object invoke(Object p, Method m, Object[] a) {
            // Answers getRecordStoreManager with rms and every other MicroEmulator method with
            // null.
            return m.getName().equals("getRecordStoreManager") ? rms : null;
          }
        }));
    // Drops stores opened against the previous manager, so later reads open them anew from the
    // fresh one.
    Preferences.closeAll();
  }

  @Before
  public void setUp() {
    freshRms();
  }

  @Test
  public void savedSettingsAreReadAgainAfterRestart() {
    Preferences.putBoolean(Keys.TABLES, "1.0.0", "hidetables1", true, true);
    Preferences.putInt(Keys.PARAMS, "1.0.0", "tabselectedindex", 2, true);
    Preferences.putBytes(Keys.FILTERS, "1.0.0", "keys_1", new byte[] {1, 2, 3}, true);
    Preferences.put("srvhost", "127.0.0.1");
    Hashtable fx = new Hashtable();
    fx.put("fxsndvollvl", new Integer(3));
    fx.put("1fxmove", Boolean.FALSE);
    // Writes each entry of the table into Preferences.store in one call; the Integer and Boolean
    // values are read back below through SoundSettings and getBoolean.
    Preferences.saveAll(Preferences.store, "1.0.0", fx, true);
    // a second write of a key replaces its record
    Preferences.putInt(Keys.PARAMS, "1.0.0", "tabselectedindex", 1, true);

    Preferences.closeAll();

    assertTrue(Preferences.getBoolean(Keys.TABLES, "1.0.0", "hidetables1", false, true));
    // Reads 1 because the second putInt replaced the first value.
    assertEquals(1, Preferences.getInt(Keys.PARAMS, "1.0.0", "tabselectedindex", 0));
    assertArrayEquals(new byte[] {1, 2, 3}, Preferences.getBytes(Keys.FILTERS, "1.0.0", "keys_1"));
    assertEquals("127.0.0.1", ServerSettings.getHost());
    assertEquals(3, SoundSettings.getVolumeLevel());
    assertFalse(Preferences.getBoolean(Preferences.store, "1.0.0", "1fxmove", true, true));
  }

  @Test
  public void missingValuesGiveDefaultsAndMemoryOnlyWritesAreLost() {
    assertNull(Preferences.getBytes(Keys.FILTERS, "1.0.0", "keys_9"));
    assertEquals(-1, Preferences.getInt(Keys.FILTERS, "1.0.0", "tlfversion", -1));
    // With nothing stored, getHost gives its built-in host and getLastNick gives "Player".
    assertEquals("gameserver.example", ServerSettings.getHost());
    assertEquals("Player", AppPrefs.getLastNick());

    // The last argument false keeps the value in memory only: it is visible until closeAll and
    // gone after it.
    Preferences.putBoolean(Keys.PARAMS, "1.0.0", "temp", true, false);
    assertTrue(Preferences.getBoolean(Keys.PARAMS, "1.0.0", "temp", false, true));
    Preferences.closeAll();
    assertFalse(Preferences.getBoolean(Keys.PARAMS, "1.0.0", "temp", false, true));
  }

  @Test
  public void numbersStoredAsTextAreReadAsNumbers() {
    Hashtable params = new Hashtable();
    params.put("stake", "250");
    // The surrounding spaces still parse to 90000. "abc" is not a number, so getInt falls back to
    // the default 7.
    params.put("time", " 90000 ");
    params.put("name", "abc");
    Preferences.saveAll(Keys.PARAMS, "1.0.0", params, true);
    Preferences.closeAll();
    assertEquals(250, Preferences.getInt(Keys.PARAMS, "1.0.0", "stake", 0));
    assertEquals(90000L, Preferences.getLong(Keys.PARAMS, "1.0.0", "time", 0L));
    assertEquals(7, Preferences.getInt(Keys.PARAMS, "1.0.0", "name", 7));
  }

  @Test
  public void loadKeepsTheTypeOfEachDefault() {
    // animatewindows is stored as the text "yes", and load leaves its Boolean default in place.
    // tactilefb is stored as a Boolean, so its stored value replaces the default.
    Preferences.put("animatewindows", "yes");
    Hashtable h = new Hashtable();
    h.put("animatewindows", Boolean.FALSE);
    h.put("tactilefb", Boolean.FALSE);
    Hashtable stored = new Hashtable();
    stored.put("tactilefb", Boolean.TRUE);
    Preferences.saveAll(Preferences.store, "1.0.0", stored, true);
    Preferences.load(h);
    assertEquals(Boolean.FALSE, h.get("animatewindows"));
    assertEquals(Boolean.TRUE, h.get("tactilefb"));
    assertTrue(UiSettings.isTactileFeedback());
  }

  @Test
  public void storesWithEmptyOrLongNamesAndRemove() {
    // The store with an empty name holds keys such as sn1001 and sd1001, the pattern the save
    // slots use.
    PreferenceStore saves = Preferences.open("", "1.0.0");
    saves.putString("sn1001", "first");
    saves.putBytes("sd1001", new byte[] {9});
    // MIDP limits record store names to 32 characters, so this checks that a longer name still
    // stores and reads back.
    String longName = "a store name that is much longer than thirty-two characters";
    Preferences.putInt(longName, "1.0.0", "n", 5, true);
    Preferences.putInt("", "", "_totalwins", 4, true);
    saves.close();
    Preferences.closeAll();

    PreferenceStore again = Preferences.open("", "1.0.0");
    assertEquals("first", again.getString("sn1001", ""));
    assertArrayEquals(new byte[] {9}, again.getBytes("sd1001", null));
    assertEquals(5, Preferences.getInt(longName, "1.0.0", "n", 0));
    assertEquals(4, Preferences.getInt("", "", "_totalwins", 0));
    // The removal reaches RMS: after another closeAll the key reads as the default "".
    again.remove("sn1001");
    Preferences.closeAll();
    assertEquals("", Preferences.open("", "1.0.0").getString("sn1001", ""));
  }
}
