package unnamed;

final class TransferConfirmHandler
  implements ItemEventListener
{
  private final JmTransferWindow window;
  
  TransferConfirmHandler(JmTransferWindow paramJmTransferWindow)
  {
    window = paramJmTransferWindow;
  }
  
  public final void onItemEvent(int paramInt, Component paramComponent1, Component paramComponent2)
  {
    if (paramInt == 2) {
      // Result 1 sends the transfer to the recorded nick; any other result unlocks the form for a
      // new try.
      if (((TitledWindow)paramComponent2).state == 1) {
        MessageSender.sendStringInt(window, window.recipientNick, window.amount);
      } else {
        window.resetTransfer();
      }
    }
  }
}
