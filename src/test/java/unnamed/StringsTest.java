/*
 * Checks the language table that Resources loads and how Strings.get replaces underscore keys
 * inside longer texts. Each test starts from wiped record-store preferences and a fresh
 * Resources.init(), so the language that gets chosen and the "lang" preference come only from that
 * setup.
 */
package unnamed;

import static org.junit.Assert.*;

import java.util.Hashtable;

import org.junit.Before;
import org.junit.Test;

/** The language table and the translation of keys inside texts. */
public class StringsTest {

  @Before
  public void setUp() {
    // The record stores are wiped before init so no preference saved by an earlier test is left
    // for init to find.
    PreferencesTest.freshRms();
    Resources.init();
  }

  @Test
  public void startLoadsTheLanguageAndSetsTheLocale() {
    assertArrayEquals(new String[] {"English"}, Resources.getLanguageNames());
    assertEquals("English", Strings.getCurrentLanguage());
    assertEquals("en", UserSession.getLocale());
    // Selecting index 0 and closing the stores puts the code "en" under the "lang" key that the
    // last line reads back.
    Resources.setLanguage(0);
    Preferences.closeAll();
    assertEquals("en", Preferences.get("lang", null));
  }

  @Test
  public void keysInsideTextsAreTranslated() {
    assertEquals("OK", Strings.get("_ok"));
    // Each underscore token is replaced on its own; the newline, the spaces and "#3" between the
    // tokens are kept as they are.
    assertEquals("\nParty #3 started", Strings.get("\n_party #3 _started"));
    assertEquals("Minimum: 12 ms", Strings.get("_pingmin: 12_ms"));
    // the longest token is looked up: _left1 is not _left followed by 1
    assertEquals("bob (left)", Strings.get("bob_left1"));
    assertEquals("Send the text A to the number B",
        Utils.formatTemplate("_buycontentsmssendtext", new String[] {"A", "B"}));
  }

  @Test
  public void unknownKeysAndOtherTextStay() {
    assertEquals("_nosuchkey", Strings.get("_nosuchkey"));
    // Tokens that match no key stay as they are: "_b" inside a word, "_OK" in capitals, and a
    // doubled or lone underscore.
    assertEquals("a_b _OK __ _", Strings.get("a_b _OK __ _"));
    assertNull(Strings.get(null));
  }

  @Test
  public void tableFormat() {
    Hashtable t = Resources.readTable("/lang/en.txt");
    // A line starting with # gives no entry, not even under the text that follows it.
    assertNull(t.get("# English language table: _key"));
    // A key may map to an empty value, and a value may span a line break.
    assertEquals("", t.get("_invsend2"));
    assertTrue(((String) t.get("_hbt")).indexOf('\n') > 0);
    assertNull(Resources.readTable("/lang/xx.txt"));
    // Loading an unknown code leaves the current language unchanged.
    Strings.load("xx", "Nowhere");
    assertEquals("English", Strings.getCurrentLanguage());
  }
}
