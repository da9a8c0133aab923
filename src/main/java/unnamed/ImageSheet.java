package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * An image sheet of equal frames laid out in rows. The rows may be split into colour sets, each
 * holding the same frames. An alternate frame is the frame turned by 90 degrees (vertical skins).
 */
public final class ImageSheet {
  private final Image image;
  private final int cols;
  private final int rows;
  private final int sets;
  private final int frameWidth;
  private final int frameHeight;
  private int frame;
  private int colorSet;
  private boolean turned;
  private int anchor = Graphics.LEFT | Graphics.TOP;

  public ImageSheet(Image image) {
    this(image, 1, 1, 1);
  }

  public ImageSheet(Image image, int cols, int rows) {
    this(image, cols, rows, 1);
  }

  public ImageSheet(Image image, int cols, int rows, int sets) {
    this.image = image;
    this.cols = cols;
    this.rows = rows;
    this.sets = sets;
    // Integer division drops leftover pixels: a 100-wide image in 3 columns gives 33-wide frames.
    frameWidth = image.getWidth() / cols;
    frameHeight = image.getHeight() / rows;
  }

  /** the width of the current frame as drawn. */
  public int getWidth() {
    // A turned frame swaps width and height, as TRANS_ROT90 draws it.
    return turned ? frameHeight : frameWidth;
  }

  /** the height of the current frame as drawn. */
  public int getHeight() {
    return turned ? frameWidth : frameHeight;
  }

  public int getFrameWidth() {
    return frameWidth;
  }

  public int getFrameHeight(int frame) {
    return frameHeight;
  }

  public void setFrame(int frame) {
    this.frame = frame;
    turned = false;
  }

  public void setAltFrame(int frame) {
    this.frame = frame;
    turned = true;
  }

  public void setColorSet(int set) {
    colorSet = set;
  }

  public void setAnchor(int anchor) {
    this.anchor = anchor;
  }

  public void draw(Graphics g, int x, int y) {
    // The anchor bits move the point like lcdui anchors; HCENTER and VCENTER take precedence.
    if ((anchor & Graphics.HCENTER) != 0) {
      x -= getWidth() / 2;
    } else if ((anchor & Graphics.RIGHT) != 0) {
      x -= getWidth();
    }
    if ((anchor & Graphics.VCENTER) != 0) {
      y -= getHeight() / 2;
    } else if ((anchor & Graphics.BOTTOM) != 0) {
      y -= getHeight();
    }
    // Frames and colour sets wrap. With 3 cols, 4 rows and 2 sets, a set has 2 rows (6 frames), so
    // frame 7 in set 1 is frame 1, at column 1 and row 2. sets must not exceed rows, or cols *
    // setRows is 0 and the modulo throws.
    int setRows = rows / sets;
    int f = frame % (cols * setRows);
    int row = f / cols + (colorSet % sets) * setRows;
    // The source region is always the unturned frame and the transform turns it; the anchor was
    // applied above, so the point given here is the top left.
    g.drawRegion(image, (f % cols) * frameWidth, row * frameHeight, frameWidth, frameHeight,
        turned ? Sprite.TRANS_ROT90 : Sprite.TRANS_NONE, x, y, Graphics.LEFT | Graphics.TOP);
  }
}
