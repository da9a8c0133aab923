package unnamed;

final class NickEditorCloser
  implements ItemEventListener
{
  private final JmTransferWindow window;
  
  NickEditorCloser(JmTransferWindow paramJmTransferWindow)
  {
    window = paramJmTransferWindow;
  }
  
  public final void onItemEvent(int paramInt, Component paramComponent1, Component paramComponent2)
  {
    // Puts focus back on the nick field after the error pane.
    Input.requestFocus(window.nickEditor);
  }
}
