package unnamed;

/**
 * A component holding one content component, with a colour scheme for its texts and visibility
 * notices. It also serves as the base of scroll bars: value of total is the scroll position.
 */
public class Widget extends ContentBox {
  /** the scroll position, 0..total. */
  public int value;
  /** the largest scroll position. */
  public int total;
  private TextStyle colorScheme;
  private ImageSheet image;

  /** the colour scheme of the texts inside. */
  public void setColorScheme(TextStyle scheme) {
    colorScheme = scheme;
    repaint();
  }

  public TextStyle getDefaultColorScheme() {
    return colorScheme != null ? colorScheme : TextStyle.getDefault();
  }

  /** true when the content is taller than the widget, so it can scroll. */
  public boolean hasScrollable() {
    // Compares against the inner height, without padding.
    return child != null && child.getPreferredHeight() > getHeight() - getPaddingHeight();
  }

  public void setVisible(boolean visible) {
    boolean was = isVisible();
    super.setVisible(visible);
    // Notifies only on a real change, so showing a visible widget again calls nothing.
    if (visible && !was) {
      onShowNotify();
    } else if (!visible && was) {
      onHideNotify(0);
    }
  }

  /** called when the widget is shown. */
  public void onShowNotify() {
    repaint();
  }

  /** called when the widget is hidden; layer is the layer it was shown on. */
  protected void onHideNotify(int layer) {
    onHide();
  }

  /** called after the widget was hidden. */
  protected void onHide() {
  }

  /** true while the pointer stayed where it was pressed (it was not dragged). */
  public boolean wasPointerInside() {
    // Reads the global Input state, not this widget's own.
    return !Input.wasDragged();
  }

  public void setImage(ImageSheet image) {
    this.image = image;
  }

  /** the thumb height: the visible part of the scrolled height. */
  public int getThumbSize() {
    int h = getHeight();
    // For example, h 100 and total 300 give 100 * 100 / 400 = 25. With total 0 or less the thumb
    // fills the bar.
    int thumb = total <= 0 ? h : h * h / (h + total);
    // The minimum is the heights of skin frames 0 and 2, or 8 without an image.
    int min = image != null ? image.getFrameHeight(0) + image.getFrameHeight(2) : 8;
    // Never taller than the bar, even when the minimum is larger.
    return Math.min(h, Math.max(min, thumb));
  }

  /** moves the scroll position by delta, within 0..total. */
  public void scrollBy(int delta) {
    int v = Math.max(0, Math.min(total, value + delta));
    // The callback and repaint run only on a real change, so scrolling past either end does
    // nothing.
    if (v != value) {
      value = v;
      onValueChanged(v);
      repaint();
    }
  }

  /** called when the scroll position changed. */
  protected void onValueChanged(int value) {
  }
}
