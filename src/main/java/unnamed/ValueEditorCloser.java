/*
 * Moves input focus back to the window's amount editor on any event from the error pane.
 */
package unnamed;

final class ValueEditorCloser
  implements ItemEventListener
{
  private final JmTransferWindow window;
  
  ValueEditorCloser(JmTransferWindow window)
  {
    this.window = window;
  }
  
  public final void onItemEvent(int event, Component source, Component item)
  {
    Input.requestFocus(window.valueEditor);
  }
}
