package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A one-line status label whose text, when wider than the label, scrolls sideways (a marquee).
 */
public class ScrollingLabel extends Label {
  /** pixels moved per second. */
  private static final int SPEED = 30;
  /** the gap between the end of the text and its repeat. */
  private static final int GAP = 40;
  private long start = System.currentTimeMillis();

  public ScrollingLabel(String text) {
    super(text);
  }

  public void setLabel(String text) {
    super.setLabel(text);
    // New text restarts the marquee from its beginning.
    start = System.currentTimeMillis();
  }

  protected void drawLine(Graphics g, TextStyle f, String s, int x, int y, int color) {
    int width = f.stringWidth(s);
    int inner = getWidth() - getPaddingWidth();
    if (width <= inner) {
      super.drawLine(g, f, s, x, y, color);
      return;
    }
    int left = getX() + getPaddingLeft();
    // Example: after 2 s at 30 px per second the text has moved 60 px. The offset wraps every
    // width + GAP pixels, where the second copy has taken the first one's place.
    int offset = (int) (((System.currentTimeMillis() - start) * SPEED / 1000) % (width + GAP));
    // The caller's clip is saved so it can be restored after it is narrowed to the inner area.
    int cx = g.getClipX(), cy = g.getClipY(), cw = g.getClipWidth(), ch = g.getClipHeight();
    g.clipRect(left, getY(), inner, getHeight());
    super.drawLine(g, f, s, left - offset, y, color);
    // The second copy follows GAP pixels after the first, so the text repeats without a blank
    // stretch.
    super.drawLine(g, f, s, left - offset + width + GAP, y, color);
    g.setClip(cx, cy, cw, ch);
  }

  /** keeps the marquee moving: each frame paints the text further on. */
  protected void tick(int dt) {
    super.tick(dt);
    // Repaints only while the text overflows; text that fits stays still and costs no frames.
    if (textFontWidth() > getWidth() - getPaddingWidth()) {
      repaint();
    }
  }

  private int textFontWidth() {
    TextStyle f = getFont() != null ? getFont() : TextStyle.getDefault();
    return f.stringWidth(getShownText());
  }
}
