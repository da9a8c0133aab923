/*
 * A check box that draws a 14-pixel square at the left padding and a Label caption 6 pixels to its
 * right. A fire-key release or a pointer release inside the bounds calls toggle, which flips the
 * state and fires event 9 only when the box is enabled or interactive. The caption is placed from
 * this component's bounds before its height is measured and before each paint.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * A check box with a caption. Fire or a tap toggles it and fires event 9 with the box as the item.
 */
public class CheckBoxWidget extends Component {
  private static final int BOX = 14;
  private final Label caption;
  private boolean checked;
  /** toggles on fire or tap even while not enabled. */
  public boolean interactive;

  public CheckBoxWidget(String text) {
    caption = new Label(text);
    setFocusable(true);
  }

  public void setChecked(boolean checked) {
    this.checked = checked;
    repaint();
  }

  /** null counts as not checked. */
  public void setChecked(Boolean checked) {
    setChecked(checked != null && checked.booleanValue());
  }

  public boolean isChecked() {
    return checked;
  }

  public void setAutoWrap(boolean wrap) {
    caption.setWrapped(wrap);
  }

  public void setTextColor(int color) {
    caption.textColor = color;
  }

  public void setFont(TextStyle font) {
    super.setFont(font);
    caption.setFont(font);
  }

  private void toggle() {
    if (isEnabled() || interactive) {
      setChecked(!checked);
      fireEvent(9);
    }
  }

  /** the release of fire toggles the box. */
  boolean ownKey(int type, int key) {
    if (type == 1 && key == Canvas.FIRE) {
      toggle();
      return true;
    }
    return false;
  }

  public boolean onRelease(int x, int y) {
    // Read before super.onRelease, which clears the flag, so a press that began elsewhere and ends
    // here does not toggle.
    boolean down = isPointerDown();
    boolean used = super.onRelease(x, y);
    if (down && contains(x, y)) {
      toggle();
    }
    return used;
  }

  private void placeCaption() {
    caption.setPosition(getX() + getPaddingLeft() + BOX + 6, getY() + getPaddingTop());
    // The caption gets the width left after padding, box and gap, never below 0: a width of 100
    // with padding 8 leaves 100-8-14-6 = 72.
    caption.setWidth(Math.max(0, getWidth() - getPaddingWidth() - BOX - 6));
    caption.setHeight(getHeight() - getPaddingHeight());
  }

  public int getPreferredWidth() {
    return caption.getPreferredWidth() + BOX + 6 + getPaddingWidth();
  }

  public int getPreferredHeight() {
    // The caption is placed only once the width is known, so a wrapped caption measures its height
    // at the real width.
    if (getWidth() > 0) {
      placeCaption();
    }
    return Math.max(BOX, caption.getPreferredHeight()) + getPaddingHeight();
  }

  public void paintContent(Graphics g) {
    placeCaption();
    int bx = getX() + getPaddingLeft();
    int by = getY() + (getHeight() - BOX) / 2;
    g.setColor(isEnabled() || interactive ? 0xffffff : 0x9aa4ad);
    g.drawRect(bx, by, BOX - 1, BOX - 1);
    if (checked) {
      g.drawLine(bx + 3, by + 7, bx + 6, by + 10);
      g.drawLine(bx + 6, by + 10, bx + 11, by + 3);
    }
    // Keeps only the vertical bits of this box's alignment and forces LEFT, because the caption
    // always starts right of the square.
    caption.setAlign(getAlign() & (Graphics.VCENTER | Graphics.TOP | Graphics.BOTTOM) | Graphics.LEFT);
    caption.paintContent(g);
    super.paintContent(g);
  }
}
