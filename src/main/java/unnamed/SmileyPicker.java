package unnamed;

/**
 * The smiley picker of the chat. Choosing one sets type 1 and text to the smiley and closes the
 * menu; the listener inserts the text. Back closes it with type 0. A menu opened over the native
 * editor is not closeable by its back key: the editor comes back only through a choice.
 */
public class SmileyPicker extends TitledWindow {
  private static final String[] SMILEYS = {":)", ":(", ";)", ":D", ":P", ":O", ":*", "8)", ":'(", ":|"};
  /** 1 once a smiley was chosen. */
  public int type;
  /** the chosen smiley. */
  public String text;
  public boolean closeable = true;

  public SmileyPicker() {
    super(240, 400, "_picksmile");
    MenuFactory.getToolbar(-11);
    addLabeledItem(MenuFactory.createItemList(SMILEYS), "_picksmile", getId(), -11, true);
    relayout();
  }

  protected void onSelect(int index) {
    // Outside the list nothing is chosen and the picker stays open.
    if (index >= 0 && index < SMILEYS.length) {
      type = 1;
      text = SMILEYS[index];
      // State 1 closes the picker; the listener then reads type and text.
      setState(1);
    }
  }

  public void onItemEvent(int event, Component source, Component item) {
    if (event == 7) {
      onSelect(getFocusedId());
    } else if (event == 8 && closeable) {
      setState(0);
    }
  }
}
