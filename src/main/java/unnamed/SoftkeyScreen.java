package unnamed;

/**
 * A full-screen layer under the windows with the softkey bar at the bottom: the left key, the
 * hint (the title of the window) and the right key. A softkey, pressed on the device or tapped,
 * fires event 7 (left) or 8 (right) to the listener, which is the active window. A content set
 * on the screen takes the middle of the bar.
 */
public class SoftkeyScreen extends ContentBox implements ItemEventListener {
  public final ButtonWidget leftKey;
  public final ButtonWidget rightKey;
  public final Label hintLabel;
  private final Container bar;
  private int keyState;

  public SoftkeyScreen(int w, int h) {
    setManualLayout(true);
    setWidth(w);
    setHeight(h);
    bar = new Container();
    bar.setManualLayout(true);
    bar.setTransparent(false);
    bar.setBackgroundColor(0x0d4b7b);
    leftKey = createKey();
    rightKey = createKey();
    hintLabel = new Label("");
    hintLabel.setAlign(3);
    hintLabel.textColor = 0xffffff;
    bar.add(leftKey);
    bar.add(hintLabel);
    bar.add(rightKey);
    add(bar);
  }

  private ButtonWidget createKey() {
    ButtonWidget key = new ButtonWidget(-1, -1, "");
    key.setFocusable(false);
    key.setClickable(true);
    key.setEventListener(this);
    return key;
  }

  /** sets the captions of the softkeys; null hides a key. */
  public void setKeys(String left, String right) {
    leftKey.setLabel(left == null ? "" : left);
    rightKey.setLabel(right == null ? "" : right);
    // Bit 1 is left and bit 2 is right, e.g. left only gives 1. The value is kept so tick can
    // reapply it.
    keyState = (left != null ? 1 : 0) | (right != null ? 2 : 0);
    updateVisibility(keyState);
    invalidateLayout();
  }

  /** the visibility follows the state of the program every frame. */
  protected void tick(int dt) {
    super.tick(dt);
    // Reapplied every frame, so a visibility changed elsewhere does not last.
    updateVisibility(keyState);
  }

  /** shows the keys whose bits are set in state: 1 the left key, 2 the right key. */
  protected void updateVisibility(int state) {
    leftKey.setVisible((state & 1) != 0);
    rightKey.setVisible((state & 2) != 0);
  }

  public void layoutContent() {
    int bh = AppConfig.getSoftkeyHeight();
    int w = getWidth();
    bar.setPosition(0, getHeight() - bh);
    bar.setWidth(w);
    bar.setHeight(bh);
    // Each key takes a quarter of the width, 2 pixels in from the sides and 4 from the bar's
    // edges. E.g. 240 wide gives 60-pixel keys.
    int kw = w / 4;
    leftKey.setPosition(2, 4);
    leftKey.setSize(leftKey.anchor, kw, bh - 8, false);
    rightKey.setPosition(w - kw - 2, 4);
    rightKey.setSize(rightKey.anchor, kw, bh - 8, false);
    // A content set on the screen takes the middle of the bar in place of the hint.
    Component middle = child != null ? child : hintLabel;
    hintLabel.setVisible(child == null);
    // Moved into the bar only once; later layouts find it there already.
    if (child != null && child.getParent() != bar) {
      bar.add(child);
    }
    middle.layout();
    middle.setPosition((w - middle.getWidth()) / 2, (bh - middle.getHeight()) / 2);
    // The hint spans between the keys with 4 pixels each side: 240 wide gives 112 pixels starting
    // at x 64.
    hintLabel.setWidth(w - 2 * kw - 8);
    hintLabel.setPosition(kw + 4, (bh - hintLabel.getHeight()) / 2);
    for (int i = 0; i < getChildCount(); i++) {
      getItem(i).layout();
    }
    // The bar is laid out last, after its children are placed.
    bar.layout();
  }

  /** a tapped softkey fires event 7 or 8. */
  public void onItemEvent(int event, Component source, Component item) {
    // Only the two keys use this listener, so any tap that is not the left key is the right key.
    if (event == 1) {
      fireEvent(item == leftKey ? 7 : 8);
    }
  }
}
