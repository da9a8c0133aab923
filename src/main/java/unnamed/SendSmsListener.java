/*
 * When its option pane reports event 2 in state 1, shows a wait panel and sends the stored text to
 * the stored number using an SmsSender with an SmsGateway callback.
 */
package unnamed;

final class SendSmsListener
  implements ItemEventListener
{
  private final String messageText;
  private final String phoneNumber;
  
  SendSmsListener(String messageText, String phoneNumber)
  {
    this.messageText = messageText;
    this.phoneNumber = phoneNumber;
  }
  
  public final void onItemEvent(int event, Component menu, Component item)
  {
    if ((event == 2) && (((TitledWindow)item).state == 1))
    {
      WindowManager.showWaitPanel("_sendingsms", null);
      SmsSender sender = new SmsSender();
      sender.messageText = messageText;
      sender.phoneNumber = phoneNumber;
      sender.callback = new SmsGateway();
      // The sender runs on its own thread, so the event handler returns at once.
      new Thread(sender).start();
    }
  }
}
