/*
 * Moves input focus back to the window's recipient nick editor on any event from the error pane it
 * is attached to.
 */
package unnamed;

final class NickEditorCloser
  implements ItemEventListener
{
  private final JmTransferWindow window;
  
  NickEditorCloser(JmTransferWindow window)
  {
    this.window = window;
  }
  
  public final void onItemEvent(int event, Component menu, Component item)
  {
    Input.requestFocus(window.nickEditor);
  }
}
