package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * A button: a caption, a skin frame or a content box on a button face. Fire or a tap presses it
 * and fires event 1 with the button as the item. A toggleable button fires when it is released,
 * other buttons as soon as they are pressed. A button that listens to the focus of another
 * component (the arrows of a slider) is shown only while that component has the focus.
 */
public class ButtonWidget extends Component implements FocusListener {
  /** the skin of slider thumbs and arrow buttons; set by the theme. */
  public static ImageSheet defaultSkin;
  public Label label;
  public boolean toggleable;
  public int anchor;
  private ImageSheet skin;
  private int frame;
  private ImageSheet image;
  private Container content;
  private boolean pressed;
  /**
   * On by default: a pressed button is drawn in the pressed colour, or with its skin shifted one
   * pixel; off keeps the face unchanged.
   */
  private boolean pressedVisual = true;
  private boolean highlighted;
  /**
   * While set, the preferred size is the current size, so later layouts keep it.
   */
  private boolean sized;

  public ButtonWidget() {
    setFocusable(true);
    setPadding(4, 2, 4, 2);
  }

  public ButtonWidget(String caption) {
    this(-1, -1, caption);
  }

  /** w or h -1 means the natural size. */
  public ButtonWidget(int w, int h, String caption) {
    this();
    label = new Label(caption);
    label.setAlign(3);
    // The label exists before the size is taken, as the natural size comes from it plus the
    // padding.
    setWidth(w < 0 ? getPreferredWidth() : w);
    setHeight(h < 0 ? getPreferredHeight() : h);
  }

  public ButtonWidget(ImageSheet skin, int frame) {
    this();
    this.skin = skin;
    this.frame = frame;
  }

  public void setLabel(String caption) {
    if (label == null) {
      label = new Label(caption);
      label.setAlign(3);
    } else {
      label.setLabel(caption);
    }
    repaint();
  }

  public void setFont(TextStyle font) {
    super.setFont(font);
    if (label != null) {
      label.setFont(font);
    }
  }

  /** shows a content box of the given size (-1: natural) instead of a caption. */
  public void setContent(Container content, int w, int h) {
    this.content = content;
    // Laid out first so its preferred size is known when the button is sized from it.
    content.layout();
    setWidth(w < 0 ? getPreferredWidth() : w);
    setHeight(h < 0 ? getPreferredHeight() : h);
  }

  public void setImage(ImageSheet image) {
    this.image = image;
    repaint();
  }

  /** sets the anchor and the size; fit lets later layouts size the button to its content again. */
  public void setSize(int anchor, int w, int h, boolean fit) {
    this.anchor = anchor;
    setWidth(w);
    setHeight(h);
    sized = !fit;
  }

  /** keeps the current size through later layouts. */
  public void markSized() {
    sized = true;
  }

  /** sizes the button to its caption or content. */
  public void fitContent() {
    sized = false;
    setWidth(getPreferredWidth());
    setHeight(getPreferredHeight());
  }

  public void setPressedVisual(boolean on) {
    pressedVisual = on;
  }

  /** a highlighted button is active (enabled) and drawn in the highlight colour. */
  public void setHighlighted(boolean on) {
    highlighted = on;
    if (on) {
      // Highlighting also enables the button; clearing the highlight leaves the enabled state as
      // it is.
      setEnabled(true);
    }
    repaint();
  }

  private Component inner() {
    // Content takes precedence over the caption when both are set.
    return content != null ? (Component) content : label;
  }

  public int getPreferredWidth() {
    if (sized) {
      return getWidth();
    }
    int w = 0;
    if (inner() != null) {
      w = inner().getPreferredWidth();
    } else if (skin != null) {
      // The sheet's size is read for this button's frame, so the frame is set first.
      skin.setFrame(frame);
      w = skin.getWidth();
    }
    // Padding is added on top; with no caption, content or skin the size is the padding alone.
    return w + getPaddingWidth();
  }

  public int getPreferredHeight() {
    if (sized) {
      return getHeight();
    }
    int h = 0;
    if (inner() != null) {
      h = inner().getPreferredHeight();
    } else if (skin != null) {
      skin.setFrame(frame);
      h = skin.getHeight();
    }
    return h + getPaddingHeight();
  }

  public void onFocusGained(Component c) {
    setVisible(true);
  }

  public void onFocusLost(Component c) {
    setVisible(false);
  }

  /** the component came into view: the button is painted again there. */
  public void onScrollDone() {
    repaint();
  }

  /** shows the pressed state; a button that is not toggleable fires now. */
  public void onPointerEnter() {
    if (!isEnabled()) {
      return;
    }
    // A toggleable button only shows the press here and fires on release; other buttons fire at
    // once and never enter the pressed state.
    if (toggleable) {
      pressed = true;
      repaint();
    } else {
      fireEvent(1);
    }
  }

  /** releases a pressed toggleable button, which fires it. */
  public void release() {
    // Only a pending press fires, so a second release, or one after a cancelled press, does
    // nothing.
    if (pressed) {
      pressed = false;
      repaint();
      fireEvent(1);
    }
  }

  /** fire presses the button and its release releases it. */
  boolean ownKey(int type, int key) {
    // Only the fire key is claimed; type 2 events go back to the caller, type 0 presses and other
    // types release.
    if (key != Canvas.FIRE || type == 2) {
      return false;
    }
    if (type == 0) {
      onPointerEnter();
    } else {
      release();
    }
    return true;
  }

  public boolean onPointer(int x, int y) {
    boolean used = super.onPointer(x, y);
    // A pointer press on an enabled button presses it and is always consumed.
    if (isPointerDown() && isEnabled()) {
      onPointerEnter();
      return true;
    }
    return used;
  }

  public boolean onRelease(int x, int y) {
    // A release is handled only when the pointer went down on this button.
    if (!isPointerDown()) {
      return false;
    }
    if (pressed && !contains(x, y)) {
      // Released outside: the press is cancelled.
      pressed = false;
      repaint();
    } else {
      release();
    }
    // The base class gets the release after the press state has been settled.
    return super.onRelease(x, y);
  }

  public void paintContent(Graphics g) {
    int x = getX();
    int y = getY();
    int w = getWidth();
    int h = getHeight();
    // Only toggleable buttons ever set pressed, so other buttons are never drawn down.
    boolean down = pressed && pressedVisual;
    // An image replaces the drawn face; a skin is drawn on top in either case.
    if (image != null) {
      image.draw(g, x + (w - image.getWidth()) / 2, y + (h - image.getHeight()) / 2);
    } else if (skin == null) {
      // Colour order: disabled, then pressed, then highlighted or focused, else the normal face.
      g.setColor(!isEnabled() ? 0x5a6a78 : down ? 0xd65418 : highlighted || isFocused() ? 0xe08a24 : 0x2c7fb4);
      // w - 1 and h - 1 keep the right and bottom edges of the outline inside the bounds.
      g.fillRoundRect(x, y, w - 1, h - 1, 8, 8);
      g.setColor(0x0d4b7b);
      g.drawRoundRect(x, y, w - 1, h - 1, 8, 8);
    }
    if (skin != null) {
      skin.setFrame(frame);
      // Centred, and shifted one pixel right and down while drawn pressed.
      skin.draw(g, x + (w - skin.getWidth()) / 2 + (down ? 1 : 0), y + (h - skin.getHeight()) / 2 + (down ? 1 : 0));
    }
    Component c = inner();
    if (c != null) {
      // The inner part is placed in the area inside the padding on every paint, so it follows any
      // resize of the button.
      c.setPosition(x + getPaddingLeft(), y + getPaddingTop());
      c.setWidth(w - getPaddingWidth());
      c.setHeight(h - getPaddingHeight());
      if (c == content) {
        // Content is laid out again each paint for its current size.
        content.layout();
        content.paint(g);
      } else {
        label.paintContent(g);
      }
    }
  }
}
