package unnamed;

/**
 * The modal "please wait" panel (WindowManager.showWaitPanel). It has no softkeys; the code
 * closes it with WindowManager.closeWaitPanel when the awaited answer came.
 */
public class InfoWindow extends TitledWindow {
  public InfoWindow(String labelKey) {
    super(300, 200, "");
    modal = true;
    StaticText text = new StaticText(labelKey);
    text.setAlign(3);
    text.setPadding(10, 10, 10, 10);
    MenuFactory.getToolbar(-13);
    addLabeledItem(text, null, 1, -13, true);
    relayout();
  }

  /**
   * The panel has no softkeys, so nothing is selected; it closes only through
   * WindowManager.closeWaitPanel.
   */
  protected void onSelect(int id) {
  }
}
