package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * A text style: an lcdui font with a text colour. It also serves as the colour scheme of labels.
 */
public final class TextStyle {
  /**
   * Created on first use and shared, so a colour changed on one of them shows everywhere it is
   * used.
   */
  private static TextStyle defaultFont;
  private static TextStyle boldFont;

  /** the lcdui font. */
  public final Font font;
  /** the text colour, 0xRRGGBB. */
  public int color;
  /**
   * the digit font of the result table: its codes ';'..'D' show as the digits 0-9, 'E' as a
   * space and ':' as the dealer mark.
   */
  public boolean digits;

  public TextStyle(Font font) {
    this(font, 0xffffff);
  }

  public TextStyle(Font font, int color) {
    this.font = font;
    this.color = color;
  }

  public static TextStyle getDefault() {
    if (defaultFont == null) {
      defaultFont = new TextStyle(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_MEDIUM));
    }
    return defaultFont;
  }

  public static TextStyle getBold() {
    if (boldFont == null) {
      boldFont = new TextStyle(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM));
    }
    return boldFont;
  }

  public int getHeight() {
    return font.getHeight();
  }

  /** the height of one line of text, with the gap to the next line. */
  public int getLineHeight() {
    // A 2 pixel gap between lines.
    return font.getHeight() + 2;
  }

  /** the width of an average character. */
  public int getCharWidth() {
    // 'n' stands for the average character width.
    return font.charWidth('n');
  }

  public int stringWidth(String s) {
    // Measures the shown text, so the width matches what drawString draws when digits is set.
    return font.stringWidth(shown(s));
  }

  /** the text as this font shows it. */
  private String shown(String s) {
    if (!digits) {
      return s;
    }
    StringBuffer b = new StringBuffer(s.length());
    for (int i = 0; i < s.length(); i++) {
      char c = s.charAt(i);
      // 'E' and ':' are checked first; ';' maps to '0' and 'D' to '9'.
      b.append(c == 'E' ? ' ' : c == ':' ? '\u2022' : c >= ';' && c <= 'D' ? (char) (c - ';' + '0') : c);
    }
    return b.toString();
  }

  /** draws the text in this style's font and the given colour. */
  public void drawString(Graphics g, String s, int x, int y, int color) {
    g.setFont(font);
    // Uses the colour argument, not this.color.
    g.setColor(color);
    g.drawString(shown(s), x, y, Graphics.LEFT | Graphics.TOP);
  }
}
