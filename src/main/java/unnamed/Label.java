package unnamed;

import java.util.Vector;
import javax.microedition.lcdui.Graphics;

/**
 * A text label. Text starting with "_" keys is translated when shown. By default one line;
 * wrapped labels break their text into lines at their width, and "\n" always starts a new line.
 */
public class Label extends Component {
  /** the text as given, before translation. */
  public String text;
  /** the text colour; -1 takes the colour of the font. */
  public int textColor = -1;
  /** the text colour while focused; -1 keeps the normal colour. */
  public int highlightTextColor = -1;
  /** the colour filled behind the text; -1 for none. */
  public int backgroundColor = -1;
  private boolean wrapped;
  private Vector lines;
  private int linesWidth = -1;

  public Label() {
    this("");
  }

  public Label(byte style) {
    this("");
  }

  public Label(String text) {
    // Null becomes "" so that the text and line code never sees null.
    this.text = text == null ? "" : text;
    font = TextStyle.getDefault();
  }

  public void setLabel(String text) {
    this.text = text == null ? "" : text;
    lines = null;
    // At width 0, wrapWidth falls back to the screen width.
    if (wrapped && autoWidth) {
      // wraps the new text as at the first layout, not at the width of the old text
      resize(0, getHeight());
    }
    refreshLayout();
  }

  public void setWrapped(boolean wrapped) {
    this.wrapped = wrapped;
    // Wrapping changes the lines, so the cached lines are dropped.
    lines = null;
  }

  public void setFont(TextStyle font) {
    super.setFont(font);
    // Line widths depend on the font, so the cached lines are dropped.
    lines = null;
  }

  /** called when the label was taken out of its container: the wrapped lines are dropped. */
  protected void onRemoved() {
    lines = null;
  }

  /** sizes the label to its text. */
  public void fitToContent() {
    setWidth(getPreferredWidth());
    setHeight(getPreferredHeight());
  }

  /** the text shown: the translated text. */
  protected String getShownText() {
    return Strings.get(text);
  }

  private TextStyle textFont() {
    TextStyle f = getFont();
    return f != null ? f : TextStyle.getDefault();
  }

  /** breaks the shown text into lines no wider than width (no limit when width <= 0). */
  protected Vector getLines(int width) {
    // The cache is keyed only by width. Any change to text, font or wrapping must set lines to
    // null, or stale lines are shown.
    if (lines != null && linesWidth == width) {
      return lines;
    }
    TextStyle f = textFont();
    String s = getShownText();
    Vector v = new Vector();
    int start = 0;
    // Using <= keeps a trailing line: "a\n" gives "a" and "". Empty text gives one empty line, so
    // the label is still one line high.
    while (start <= s.length()) {
      int nl = s.indexOf('\n', start);
      String para = s.substring(start, nl < 0 ? s.length() : nl);
      if (!wrapped || width <= 0) {
        v.addElement(para);
      } else {
        splitLine(f, para, width, v);
      }
      if (nl < 0) {
        break;
      }
      start = nl + 1;
    }
    lines = v;
    linesWidth = width;
    return v;
  }

  private static void splitLine(TextStyle f, String para, int width, Vector out) {
    // Each pass takes at least one character, so the loop ends even when a single character is
    // wider than width.
    while (f.stringWidth(para) > width) {
      int cut = para.length() - 1;
      // Stopping at 1 keeps a line from being empty.
      while (cut > 1 && f.stringWidth(para.substring(0, cut)) > width) {
        cut--;
      }
      // Breaks at the last space that fits; a word longer than the line is cut.
      int space = para.lastIndexOf(' ', cut);
      // A space at index 0 is not a break. Example: "ab cd" with only "ab c" fitting gives cut 4
      // and space 2. The line is "ab", the rest is "cd", and the space is dropped.
      int end = space > 0 ? space : Math.max(cut, 1);
      out.addElement(para.substring(0, end));
      para = para.substring(space > 0 ? space + 1 : end);
    }
    out.addElement(para);
  }

  /** the width to wrap at: the label's inner width, or the screen's before the label has one. */
  private int wrapWidth() {
    if (!wrapped) {
      // 0 tells getLines there is no width limit.
      return 0;
    }
    int w = getWidth() - getPaddingWidth();
    // The 20 keeps a margin from the screen edge.
    return w > 0 ? w : Screen.getScreenWidth() - 20 - getPaddingWidth();
  }

  public int getPreferredWidth() {
    Vector v = getLines(wrapWidth());
    int w = 0;
    for (int i = 0; i < v.size(); i++) {
      w = Math.max(w, textFont().stringWidth((String) v.elementAt(i)));
    }
    if (wrapped) {
      // A cut line can still be wider than the wrap width, for example one wide character, so the
      // width is clamped.
      w = Math.min(w, wrapWidth());
    }
    return w + getPaddingWidth();
  }

  public int getPreferredHeight() {
    return getLines(wrapWidth()).size() * textFont().getLineHeight() + getPaddingHeight();
  }

  public void paintContent(Graphics g) {
    TextStyle f = textFont();
    int color = textColor != -1 ? textColor : f.color;
    if (highlightTextColor != -1 && isFocused()) {
      color = highlightTextColor;
    }
    if (backgroundColor != -1) {
      g.setColor(backgroundColor);
      g.fillRect(getX(), getY(), getWidth(), getHeight());
    }
    Vector v = getLines(wrapWidth());
    int inner = getWidth() - getPaddingWidth();
    int lh = f.getLineHeight();
    int y = getY() + getPaddingTop();
    int align = getAlign();
    if ((align & Graphics.VCENTER) != 0) {
      // When the lines are taller than the label this goes negative and the text starts above the
      // inner top.
      y += (getHeight() - getPaddingHeight() - v.size() * lh) / 2;
    } else if ((align & Graphics.BOTTOM) != 0) {
      y += getHeight() - getPaddingHeight() - v.size() * lh;
    }
    for (int i = 0; i < v.size(); i++) {
      String s = (String) v.elementAt(i);
      int x = getX() + getPaddingLeft();
      if ((align & Graphics.HCENTER) != 0) {
        // Each line is centred on its own width, not on the widest line.
        x += (inner - f.stringWidth(s)) / 2;
      } else if ((align & Graphics.RIGHT) != 0) {
        x += inner - f.stringWidth(s);
      }
      drawLine(g, f, s, x, y, color);
      y += lh;
    }
    super.paintContent(g);
  }

  /** draws one line of text; subclasses may move or decorate it. */
  protected void drawLine(Graphics g, TextStyle f, String s, int x, int y, int color) {
    f.drawString(g, s, x, y, color);
  }
}
