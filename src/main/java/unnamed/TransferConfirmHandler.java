/*
 * Handles the transfer confirmation pane: state 1 sends the transfer with the window's stored nick
 * and amount, and any other state resets the form so it can be submitted again.
 */
package unnamed;

final class TransferConfirmHandler
  implements ItemEventListener
{
  private final JmTransferWindow window;
  
  TransferConfirmHandler(JmTransferWindow window)
  {
    this.window = window;
  }
  
  public final void onItemEvent(int event, Component menu, Component item)
  {
    if (event == 2) {
      if (((TitledWindow)item).state == 1) {
        MessageSender.sendTransfer(window, window.recipientNick, window.amount);
      } else {
        window.resetTransfer();
      }
    }
  }
}
