package unnamed;

final class ValueEditorCloser
  implements ItemEventListener
{
  private final JmTransferWindow window;
  
  ValueEditorCloser(JmTransferWindow paramJmTransferWindow)
  {
    window = paramJmTransferWindow;
  }
  
  public final void onItemEvent(int paramInt, Component paramComponent1, Component paramComponent2)
  {
    // Puts focus back on the amount field after the error pane.
    Input.requestFocus(window.valueEditor);
  }
}
