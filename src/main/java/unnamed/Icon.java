package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Shows one frame of an image. A highlighted icon is drawn on a light frame; the cursor makes it
 * blink for a while.
 */
public class Icon extends Component {
  private final ImageSheet image;
  private int frame;
  private int style;
  private boolean highlight;
  public final BlinkCursor cursor = new BlinkCursor();

  public Icon(ImageSheet image) {
    this.image = image;
  }

  public void setFrame(int frame) {
    this.frame = frame;
    repaint();
  }

  /** chooses the colour set of the image. */
  public void setStyle(int style) {
    this.style = style;
    repaint();
  }

  public void setHighlight(boolean highlight) {
    this.highlight = highlight;
    repaint();
  }

  private int imageWidth() {
    // The sheet keeps one current frame, so it is set before each size read; this also clears a
    // turned frame, so the sizes are unturned.
    image.setFrame(frame);
    return image.getWidth();
  }

  public int getPreferredWidth() {
    return imageWidth() + getPaddingWidth();
  }

  public int getPreferredHeight() {
    image.setFrame(frame);
    return image.getHeight() + getPaddingHeight();
  }

  public void paintContent(Graphics g) {
    if (highlight) {
      g.setColor(0xf6a42d);
      g.drawRect(getX(), getY(), getWidth() - 1, getHeight() - 1);
    }
    // While the cursor hides the icon, only the highlight frame is drawn, and super.paintContent
    // is skipped as well.
    if (!cursor.isShown(System.currentTimeMillis())) {
      return;
    }
    image.setFrame(frame);
    image.setColorSet(style);
    // Centred in the padded area: a width of 40, padding of 4 and 4, and an image 16 wide give x =
    // left + 4 + 8.
    int x = getX() + getPaddingLeft() + (getWidth() - getPaddingWidth() - image.getWidth()) / 2;
    int y = getY() + getPaddingTop() + (getHeight() - getPaddingHeight() - image.getHeight()) / 2;
    image.draw(g, x, y);
    super.paintContent(g);
  }

  /** a blinking icon is painted again every frame. */
  protected void tick(int dt) {
    super.tick(dt);
    // paintContent asks isShown with the current time, so the blink needs a repaint every tick.
    if (cursor.isActive()) {
      repaint();
    }
  }
}
