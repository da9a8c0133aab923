package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A row of a popup menu: a command key shown as its caption, optionally after a control such as
 * a check box that shows the state of the command.
 */
public class MenuItem extends Component {
  /** the command key; it is also the caption. */
  public final String key;
  /** false keeps the menu open after this row was chosen. */
  public boolean closeOnSelect = true;
  /**
   * Null means the row shows only the caption.
   */
  private final Component control;
  private final Label caption;

  public MenuItem(String key, TextStyle font) {
    this(null, key, font);
  }

  /** style is the Label style of the caption. */
  public MenuItem(String key, TextStyle font, byte style) {
    this(null, key, font);
  }

  public MenuItem(Component control, String key, TextStyle font) {
    this.key = key;
    this.control = control;
    caption = new Label(key);
    caption.setFont(font);
    caption.setAlign(Graphics.LEFT | Graphics.VCENTER);
    setFocusable(true);
    setPadding(6, 4, 6, 4);
  }

  private int controlWidth() {
    // The control width plus a 4-pixel gap, or 0 with no control. For example, a 16-wide control
    // starts the caption 20 pixels after the left padding.
    return control != null ? control.getPreferredWidth() + 4 : 0;
  }

  public int getPreferredWidth() {
    return controlWidth() + caption.getPreferredWidth() + getPaddingWidth();
  }

  public int getPreferredHeight() {
    // The row is as tall as the taller of the caption and the control, plus padding.
    int h = caption.getPreferredHeight();
    if (control != null) {
      h = Math.max(h, control.getPreferredHeight());
    }
    return h + getPaddingHeight();
  }

  public void paintContent(Graphics g) {
    int x = getX() + getPaddingLeft();
    int h = getHeight() - getPaddingHeight();
    if (control != null) {
      // Bounds are set on every paint, so the control and the caption follow the row's current
      // size and position.
      control.setPosition(x, getY() + getPaddingTop());
      control.setWidth(control.getPreferredWidth());
      control.setHeight(h);
      control.paintContent(g);
    }
    caption.setPosition(x + controlWidth(), getY() + getPaddingTop());
    // The caption takes the width left after padding and the control.
    caption.setWidth(getWidth() - getPaddingWidth() - controlWidth());
    caption.setHeight(h);
    caption.paintContent(g);
    super.paintContent(g);
  }
}
