package unnamed;

/**
 * The text model of an EditField: the value, its limits and the caret. Digit keys type in place
 * by multi-tap (2 = abc ... within a second of each other), the other characters as they are.
 */
public class TextBox {
  /**
   * Indexed by the digit key; each entry ends with the digit itself. For example, key 2 cycles a,
   * b, c, 2 and then back to a.
   */
  private static final String[] TAPS = {" 0", ".,?!-@:/1", "abc2", "def3", "ghi4", "jkl5", "mno6",
      "pqrs7", "tuv8", "wxyz9"};
  private static final int TAP_DELAY = 1000;
  private final EditField owner;
  private final StringBuffer value = new StringBuffer();
  private int caret;
  private int maxSize;
  private int constraints;
  private int tapKey = -1;
  private int tapIndex;
  private long tapTime;
  /** true while the field is edited in place (the caret is shown). */
  boolean selected;

  TextBox(EditField owner) {
    this.owner = owner;
  }

  public String getValue() {
    return value.toString();
  }

  void setValue(String s) {
    value.setLength(0);
    value.append(s == null ? "" : s);
    // A maxSize of 0 or less means no limit; a longer value is cut to maxSize.
    if (maxSize > 0 && value.length() > maxSize) {
      value.setLength(maxSize);
    }
    // The caret goes to the end and a pending multi-tap is dropped.
    caret = value.length();
    tapKey = -1;
  }

  public int getMaxSize() {
    return maxSize;
  }

  void setMaxSize(int maxSize) {
    this.maxSize = maxSize;
    // Applies the new limit to the current value.
    setValue(getValue());
  }

  public int getConstraints() {
    return constraints;
  }

  void setConstraints(int constraints) {
    this.constraints = constraints;
  }

  public void clear() {
    setValue("");
    refresh();
  }

  public int getCaretPosition() {
    return caret;
  }

  /** inserts c at pos unless the value is full; the caret goes after it. */
  public void insert(int pos, char c) {
    if (maxSize > 0 && value.length() >= maxSize) {
      return;
    }
    // Clamped into 0..length, so any position is accepted.
    pos = Math.max(0, Math.min(pos, value.length()));
    value.insert(pos, c);
    caret = pos + 1;
    tapKey = -1;
  }

  /** deletes the character before the caret. */
  void deleteBack() {
    if (caret > 0) {
      value.deleteCharAt(caret - 1);
      caret--;
    }
    tapKey = -1;
  }

  void moveCaret(int delta) {
    caret = Math.max(0, Math.min(caret + delta, value.length()));
    tapKey = -1;
  }

  private boolean digitsOnly() {
    // Only the low 16 bits are compared; kinds 2 and 3 type the digit itself.
    int kind = constraints & 0xffff;
    return kind == 2 || kind == 3;
  }

  /** types a key: a digit key by multi-tap (digits only for numeric fields), else the char. */
  void type(int key, long now) {
    if (key >= '0' && key <= '9' && !digitsOnly()) {
      String letters = TAPS[key - '0'];
      // The same key within TAP_DELAY ms replaces the character before the caret with the next
      // one, wrapping. caret > 0 keeps setCharAt within the value.
      if (key == tapKey && now - tapTime < TAP_DELAY && caret > 0) {
        tapIndex = (tapIndex + 1) % letters.length();
        value.setCharAt(caret - 1, letters.charAt(tapIndex));
      } else {
        // insert() resets tapKey, so tapKey and tapTime are set after it.
        insert(caret, letters.charAt(0));
        tapIndex = 0;
      }
      tapKey = key;
      tapTime = now;
    } else {
      insert(caret, (char) key);
    }
  }

  /** ends a pending multi-tap and tells the owner the value is final (event 9). */
  public void commit() {
    tapKey = -1;
    owner.fireEvent(9);
  }

  /** leaves in-place editing. */
  public void clearSelection() {
    selected = false;
    tapKey = -1;
  }

  public void refresh() {
    owner.repaint();
  }
}
