package unnamed;

final class SendSmsListener
  implements ItemEventListener
{
  private final String messageText;
  private final String phoneNumber;
  
  SendSmsListener(String paramString1, String paramString2)
  {
    messageText = paramString1;
    phoneNumber = paramString2;
  }
  
  public final void onItemEvent(int paramInt, Component paramComponent1, Component paramComponent2)
  {
    // Sends only when the confirmation pane closes with result 1.
    if ((paramInt == 2) && (((TitledWindow)paramComponent2).state == 1))
    {
      WindowManager.showWaitPanel("_sendingsms", null);
      SmsSender localSmsSender = new SmsSender();
      String str1 = messageText;
      String str2 = phoneNumber;
      SmsGateway localSmsGateway = new SmsGateway();
      localSmsSender.messageText = str1;
      localSmsSender.phoneNumber = str2;
      localSmsSender.callback = localSmsGateway;
      // Runs on its own thread so the UI thread does not block while the SMS is sent.
      new Thread(localSmsSender).start();
    }
  }
}
