package unnamed;

/**
 * A multi-line text that wraps to its width.
 */
public class StaticText extends Label {
  public StaticText() {
    this("");
  }

  public StaticText(String text) {
    super(text);
    // With wrapping on, long text breaks over lines at the label's width.
    setWrapped(true);
  }

  public StaticText(String text, TextStyle font) {
    this(text);
    setFont(font);
  }
}
