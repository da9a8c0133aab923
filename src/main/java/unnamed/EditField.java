package unnamed;

import java.util.Calendar;
import java.util.Date;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

/**
 * An edit field drawn on the canvas. Keys type into it in place (digit keys by multi-tap, clear
 * deletes, left and right move the caret); fire or a tap opens the native editor. A field with
 * constraint 32 holds a date and opens a DateField instead. Each change fires event 9.
 */
public class EditField extends Component implements ItemEventListener, CommandListener {
  /** constraint for a date field. */
  public static final int DATE = 32;
  /**
   * This flag bit makes the field show one '*' for each character of the value.
   */
  private static final int PASSWORD = 65536;
  /**
   * A key code handled as delete-back.
   */
  private static final int CLEAR = -8;
  public final TextBox input = new TextBox(this);
  /** the caption of the field, used as the title of the editor. */
  public Label label;
  public Date date;
  /** true once the user changed the value. */
  public boolean changed;
  private String hint;
  private boolean editable = true;
  private boolean framed = true;
  private boolean expandable;
  private int maxPixelWidth = -1;
  private javax.microedition.lcdui.TextBox editor;
  private Command okCommand;

  public EditField() {
    this("");
  }

  public EditField(String value) {
    input.setValue(value);
    setFocusable(true);
    setPadding(4, 3, 4, 3);
  }

  public EditField(Date date) {
    this("");
    this.date = date;
    input.setConstraints(DATE);
  }

  public void setValue(String value) {
    input.setValue(value);
    invalidateLayout();
    repaint();
  }

  public boolean hasValue() {
    return input.getValue().length() > 0;
  }

  public boolean isChanged() {
    return changed;
  }

  public void setMaxSize(int size) {
    input.setMaxSize(size);
  }

  public void setConstraints(int constraints) {
    input.setConstraints(constraints);
  }

  public void setHint(String hint) {
    this.hint = hint;
  }

  public void setEditable(boolean editable) {
    this.editable = editable;
  }

  public void setFramed(boolean framed) {
    this.framed = framed;
  }

  /** lets the field grow in height with its text. */
  public void setExpandable(boolean expandable) {
    this.expandable = expandable;
  }

  public void setMaxPixelWidth(int width) {
    maxPixelWidth = width;
  }

  public boolean hasSelection() {
    return input.selected;
  }

  /** goes back to in-place editing, the caret at the end. */
  public void restoreSelection() {
    input.selected = true;
    repaint();
  }

  private TextStyle textFont() {
    return getFont() != null ? getFont() : TextStyle.getDefault();
  }

  /** the text shown: the date, the masked or plain value, or else the hint. */
  private String shownText() {
    // Only the low 16 bits hold the constraint kind, so flag bits such as PASSWORD are masked off
    // before comparing with DATE.
    if ((input.getConstraints() & 0xffff) == DATE) {
      if (date == null) {
        return "";
      }
      Calendar c = Calendar.getInstance();
      c.setTime(date);
      int d = c.get(Calendar.DAY_OF_MONTH);
      // Calendar months start at 0.
      int m = c.get(Calendar.MONTH) + 1;
      // The date is shown as dd.mm.yyyy: day 5 and month 3 give "05.03." followed by the year.
      return (d < 10 ? "0" : "") + d + (m < 10 ? ".0" : ".") + m + "." + c.get(Calendar.YEAR);
    }
    String s = input.getValue();
    if ((input.getConstraints() & PASSWORD) != 0) {
      StringBuffer b = new StringBuffer();
      for (int i = 0; i < s.length(); i++) {
        b.append('*');
      }
      s = b.toString();
    }
    return s;
  }

  public int getPreferredWidth() {
    String s = shownText();
    // Fits the shown text, or the hint when the field is empty, plus 8 pixels. The width is at
    // least 12 characters and at most maxPixelWidth when that is set; padding comes on top.
    int w = textFont().stringWidth(s.length() > 0 ? s : hint != null ? Strings.get(hint) : "") + 8;
    w = Math.max(w, 12 * textFont().getCharWidth());
    if (maxPixelWidth > 0) {
      w = Math.min(w, maxPixelWidth);
    }
    return w + getPaddingWidth();
  }

  public int getPreferredHeight() {
    int lines = 1;
    // Wraps only once the width exceeds the padding, which avoids division by zero. For example,
    // 250 px of text in a 100 px inner width gives 1 + 2 = 3 lines.
    if (expandable && getWidth() > getPaddingWidth()) {
      int w = textFont().stringWidth(shownText());
      lines += w / (getWidth() - getPaddingWidth());
    }
    return lines * textFont().getLineHeight() + getPaddingHeight();
  }

  public void paintContent(Graphics g) {
    int x = getX();
    int y = getY();
    if (framed) {
      g.setColor(editable ? 0xffffff : 0xd8dde2);
      g.fillRect(x, y, getWidth() - 1, getHeight() - 1);
      g.setColor(isFocused() ? 0xe08a24 : 0x0d4b7b);
      g.drawRect(x, y, getWidth() - 1, getHeight() - 1);
    }
    TextStyle f = textFont();
    String s = shownText();
    int tx = x + getPaddingLeft();
    int ty = y + (getHeight() - f.getHeight()) / 2;
    // The caller's clip is saved here and restored after drawing.
    int cx = g.getClipX(), cy = g.getClipY(), cw = g.getClipWidth(), ch = g.getClipHeight();
    g.clipRect(tx, y, getWidth() - getPaddingWidth(), getHeight());
    // The caret position is clamped to the shown text, which can be shorter than the value.
    int caretX = tx + f.stringWidth(s.substring(0, Math.min(input.getCaretPosition(), s.length())));
    // Keeps the caret inside the field: long text scrolls to the left.
    int shift = Math.max(0, caretX - (x + getWidth() - getPaddingRight() - 2));
    // The hint shows only while the field is empty and not in in-place editing.
    if (s.length() == 0 && hint != null && !input.selected) {
      f.drawString(g, Strings.get(hint), tx, ty, 0x8a949c);
    } else {
      f.drawString(g, s, tx - shift, ty, framed ? 0x000000 : 0xffffff);
    }
    if (input.selected && isFocused()) {
      g.setColor(framed ? 0x000000 : 0xffffff);
      g.drawLine(caretX - shift, ty, caretX - shift, ty + f.getHeight());
    }
    g.setClip(cx, cy, cw, ch);
  }

  /** the value changed (typed here or ended in an editor): event 9. */
  public void finishEditing() {
    changed = true;
    invalidateLayout();
    repaint();
    fireEvent(9);
  }

  /** a key press types, deletes, moves the caret or (fire) opens the editor. */
  boolean ownKey(int type, int key) {
    // Only presses (type 0) on an editable field are handled; any other key passes on.
    if (!editable || type != 0) {
      return false;
    }
    if (key == Canvas.FIRE) {
      startEditing();
      return true;
    }
    // A date field takes no typed keys; only fire opens its picker.
    if ((input.getConstraints() & 0xffff) == DATE) {
      return false;
    }
    // Clear at caret 0 is not consumed: it falls through to return false.
    if (key == CLEAR && input.getCaretPosition() > 0) {
      input.deleteBack();
    } else if ((key == Canvas.LEFT || key == Canvas.RIGHT) && input.selected && hasValue()) {
      input.moveCaret(key == Canvas.LEFT ? -1 : 1);
      repaint();
      return true;
    } else if (key >= 32 && key < 0xffff) {
      input.selected = true;
      input.type(key, System.currentTimeMillis());
    } else {
      return false;
    }
    finishEditing();
    return true;
  }

  /** a tap opens the editor and is no select of the window: the field's frame hears no release. */
  public boolean onRelease(int x, int y) {
    // Only a press that started on the field and ends inside it opens the editor. The pressed
    // state is dropped first.
    if (isPointerDown() && editable && contains(x, y)) {
      onPointerExit();
      startEditing();
      return true;
    }
    return super.onRelease(x, y);
  }

  /** opens the editor: a DateField for a date, else the native text editor. */
  public void startEditing() {
    if (!editable) {
      return;
    }
    // In-place editing ends while an editor is open.
    input.clearSelection();
    if ((input.getConstraints() & 0xffff) == DATE) {
      DateField picker = new DateField(label != null ? label.text : "", date != null ? date : new Date());
      WindowManager.registerWindow(picker, this);
      WindowManager.showWindow(picker, false, WindowManager.modalTransition, true);
    } else {
      buildTextBox();
    }
  }

  /** opens the native editor with the value, the limits and OK/Back commands. */
  protected void buildTextBox() {
    String title = Strings.get(label != null ? label.text : hint != null ? hint : "");
    // A max size of 0 or less means no limit of our own; the native editor gets 1024.
    int size = input.getMaxSize() <= 0 ? 1024 : input.getMaxSize();
    // The DATE bit is removed; the native editor gets the other constraint bits.
    editor = new javax.microedition.lcdui.TextBox(title, input.getValue(), size, input.getConstraints() & ~DATE);
    okCommand = new Command(Strings.get("_ok"), Command.OK, 1);
    editor.addCommand(okCommand);
    editor.addCommand(new Command(Strings.get("_bck"), Command.BACK, 1));
    editor.setCommandListener(this);
    Input.show(editor);
  }

  public void commandAction(Command c, Displayable d) {
    synchronized (Input.getLock()) {
      // Only OK copies the text back. Back drops it, and both close the editor.
      if (c == okCommand && editor != null) {
        input.setValue(editor.getString());
        finishEditing();
      }
      editor = null;
      okCommand = null;
      Input.restoreFocus();
    }
  }

  /** takes the date chosen in the DateField (state 1). */
  public void onItemEvent(int event, Component source, Component item) {
    // Only event 2 from a DateField in state 1 sets the date; other states leave it unchanged.
    if (event == 2 && item instanceof DateField && ((DateField) item).state == 1) {
      if (date == null) {
        date = new Date();
      }
      date.setTime(((DateField) item).calendar.getTimeMillis());
      finishEditing();
    }
  }
}
