/*
 * Runs MessageParser.parse on chat lines and checks the Vector it returns: Label runs for plain
 * text and LinkItem runs for anchor markup, in line order, plus how MessageFormatter.format treats
 * control characters.
 */
package unnamed;

import static org.junit.Assert.*;

import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;

/** How a chat line is split into text and link runs and how text runs are shown. */
public class ChatTextTest {

  @BeforeClass
  public static void startProgram() throws Exception {
    ChatJobsTest.startProgram(); // labels measure their text with the device fonts
  }

  @Test
  public void labelledLinkIsCutOutOfTheLine() {
    // One labelled anchor splits the line into three runs: the text before it, the link, and the
    // text after it. The spaces next to the anchor stay in the text runs.
    Vector runs = MessageParser.parse("[12:00] bob: see <a href=\"http://x.org/a\">the site</a> now");
    assertEquals(3, runs.size());
    assertFalse(runs.elementAt(0) instanceof LinkItem);
    assertEquals("[12:00] bob: see ", ((Label) runs.elementAt(0)).text);
    LinkItem link = (LinkItem) runs.elementAt(1);
    assertEquals("http://x.org/a", link.url);
    assertTrue(link.labelled);
    assertEquals("the site", link.text);
    assertEquals(" now", ((Label) runs.elementAt(2)).text);
  }

  @Test
  public void bareLinksAndSeveralLinks() {
    // A self-closing anchor gives an unlabelled link, and two adjacent anchors give two runs with
    // no empty text run between them.
    Vector runs = MessageParser.parse("<a href=\"u1\"/><a href=\"u2\">two</a>");
    assertEquals(2, runs.size());
    LinkItem bare = (LinkItem) runs.elementAt(0);
    assertEquals("u1", bare.url);
    assertFalse(bare.labelled);
    assertEquals("u2", ((LinkItem) runs.elementAt(1)).url);
  }

  @Test
  public void incompleteMarkupStaysText() {
    // An opening anchor without its closing tag is not a link, so the whole line, markup included,
    // comes back as one text run.
    String line = "bob: <a href=\"u\">no end";
    Vector runs = MessageParser.parse(line);
    assertEquals(1, runs.size());
    assertFalse(runs.elementAt(0) instanceof LinkItem);
    assertEquals(line, ((Label) runs.elementAt(0)).text);
  }

  @Test
  public void formatterShowsControlCharactersAsSpaces() {
    // The newline and the tab each become one space, while the non-ASCII smiley passes through
    // unchanged.
    assertEquals("a b c\u263A", MessageFormatter.format("a\nb\tc\u263A"));
  }
}
