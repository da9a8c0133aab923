package unnamed;

public final class JmTransferWindow extends TitledWindow implements TransferFeeListener, TransferListener {
  EditField nickEditor;
  EditField valueEditor;
  private boolean transferInProgress = false;
  
  int amount = 0;
  
  String recipientNick = "";

  public JmTransferWindow()
  {
    MenuFactory.getToolbar(-14);
    ColumnContainer localColumnContainer = new ColumnContainer();
    Container localHeader = localColumnContainer;
    localColumnContainer.add(GameNavigator.createMoneyBar("jagmoney"));
    localHeader.setSpacing(0);
    localHeader.setBorderVisible(false);
    ColumnContainer localContainer = MenuFactory.createVerticalList();
    nickEditor = WindowDescriptor.buildTextFieldRow(localContainer, "_jmtransfernickeditorlabel");
    Container localRow = new ColumnContainer();
    Label localLabel = MenuFactory.createWhiteLabel("_jmtransfervalue");
    EditField localEditField = new EditField();
    localEditField.setAlign(3);
    localEditField.label = localLabel;
    localEditField.setFramed(false);
    localEditField.setWidth(240);
    localRow.add(localLabel);
    localRow.add(localEditField);
    localContainer.add(new Cell(localRow));
    valueEditor = localEditField;
    valueEditor.setConstraints(2);
    Component localButton = MenuFactory.createClickableButton("_dotransfer", -1, -1);
    localButton.setId(0);
    localButton.setAlign(3);
    localContainer.add(new Cell(localButton));
    
    initItem(localContainer, 12, -14, localHeader, "_jmtransfer");
    relayoutHeight();
  }
  
  protected final void onSelect(int paramInt) {}
  
  public final void onItemEvent(int paramInt, Component paramComponent1, Component paramComponent2) {
    if (paramInt == 1) {
      if (paramComponent2.getId() == 0) {
        JmTransferWindow localJmTransferWindow = this;
        // Clicks while a transfer is in progress are ignored.
        if (!localJmTransferWindow.transferInProgress) {
          localJmTransferWindow.amount = 0;
          try {
            // Non-numeric input leaves amount at 0, which is then rejected as a wrong value, as is
            // a negative amount.
            localJmTransferWindow.amount = Integer.parseInt(localJmTransferWindow.valueEditor.input.getValue());
          }
          catch (NumberFormatException localNumberFormatException) {}
          localJmTransferWindow.recipientNick = localJmTransferWindow.nickEditor.input.getValue();
          if (localJmTransferWindow.recipientNick.length() == 0) {
            WindowManager.createOptionPane("_err", "_jmtransferwrongnick", new NickEditorCloser(localJmTransferWindow));
          } else if (localJmTransferWindow.amount <= 0) {
            WindowManager.createOptionPane("_err", "_jmtransferwrongvalue", new ValueEditorCloser(localJmTransferWindow));
          } else {
            // The flag stays set until resetTransfer, which the reply or a cancel calls.
            localJmTransferWindow.transferInProgress = true;
            MessageSender.sendIntRequest(localJmTransferWindow, localJmTransferWindow.amount);
          }
        }
      }
    } else if (paramInt == 8) {
      setState(0);
    }
  }
  
  public final void onIntValue(StatusInfo paramServerResponse, Integer paramInteger)
  {
    if (paramServerResponse.code == 1) {
      // Template arguments: amount, recipient, amount plus the returned value, and the returned
      // value itself.
      WindowManager.createOptionPane("_confirmation", Utils.formatTemplate("_jmtransferconfirmtext", new String[] { String.valueOf(amount), recipientNick, String.valueOf(amount + paramInteger.intValue()), String.valueOf(paramInteger.intValue()) }), new String[] { "_dotransfer" }, new int[] { 1 }, new TransferConfirmHandler(this), 1, 2, -14, 0);
    }
    else
    {
      MessageSender.reportError(paramServerResponse);
      resetTransfer();
    }
  }

  final void resetTransfer()
  {
    transferInProgress = false;
    amount = 0;
  }

  public final void onRequestFailed(Class paramClass) {
    // Any registration event unlocks the form; the rejection message is shown only for the transfer request.
    resetTransfer();
    if (paramClass == TransferListener.class) {
      WindowManager.createOptionPane("_err", "_jmtransferrejecttext", null);
    }
  }
  
  public final void onPlain(StatusInfo paramServerResponse) {
    // Status 8 means success here; other statuses are reported as errors. The state is reset in
    // both cases.
    if (paramServerResponse.code == 8)
    {
      WindowManager.createOptionPane("_jmtransfersuccess", Utils.formatTemplate("_jmtransfersuccesstext", new String[] { String.valueOf(amount), recipientNick }), null);
    }
    else {
      MessageSender.reportError(paramServerResponse);
    }
    resetTransfer();
  }
  
  public final void onRequestSent() {}
}
