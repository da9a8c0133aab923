/*
 * Sends game money to another player in two steps. Pressing the transfer button checks the nick
 * and amount, then requests the fee. onTransferFee shows a confirmation whose
 * TransferConfirmHandler sends the transfer or cancels it. onTransfer reports the outcome.
 * transferInProgress blocks another press from the first request until resetTransfer runs.
 */
package unnamed;

public final class JmTransferWindow extends TitledWindow implements TransferFeeListener, TransferListener {
  EditField nickEditor;
  EditField valueEditor;
  /**
   * Set when the fee is requested and cleared only by resetTransfer, which runs on every failure,
   * on cancel and after the transfer reply.
   */
  private boolean transferInProgress = false;
  
  /**
   * amount and recipientNick keep the checked input between the fee request and the transfer;
   * TransferConfirmHandler reads both when sending.
   */
  int amount = 0;
  
  String recipientNick = "";

  public JmTransferWindow()
  {
    MenuFactory.getToolbar(-14);
    ColumnContainer header = new ColumnContainer();
    header.add(GameNavigator.createMoneyBar("jagmoney"));
    header.setSpacing(0);
    header.setBorderVisible(false);
    ColumnContainer form = MenuFactory.createVerticalList();
    nickEditor = WindowDescriptor.buildTextFieldRow(form, "_jmtransfernickeditorlabel");
    Container valueRow = new ColumnContainer();
    Label valueLabel = MenuFactory.createWhiteLabel("_jmtransfervalue");
    EditField valueField = new EditField();
    valueField.setAlign(3);
    valueField.label = valueLabel;
    valueField.setFramed(false);
    valueField.setWidth(240);
    valueRow.add(valueLabel);
    valueRow.add(valueField);
    form.add(new Cell(valueRow));
    valueEditor = valueField;
    valueEditor.setConstraints(2);
    Component transferButton = MenuFactory.createClickableButton("_dotransfer", -1, -1);
    // Id 0 is how onItemEvent recognises a press of this button.
    transferButton.setId(0);
    transferButton.setAlign(3);
    form.add(new Cell(transferButton));
    
    initItem(form, 12, -14, header, "_jmtransfer");
    relayoutHeight();
  }
  
  protected final void onSelect(int id) {}
  
  public final void onItemEvent(int event, Component menu, Component item) {
    if (event == 1) {
      if (item.getId() == 0) {
        if (!transferInProgress) {
          amount = 0;
          try {
            // Non-numeric input leaves amount at 0, which is then rejected as a wrong value, as is
            // a negative amount.
            amount = Integer.parseInt(valueEditor.input.getValue());
          }
          catch (NumberFormatException e) {}
          recipientNick = nickEditor.input.getValue();
          // The nick is checked first, so an empty nick is reported even when the amount is also
          // wrong; each error pane moves focus back to the field at fault.
          if (recipientNick.length() == 0) {
            WindowManager.createOptionPane("_err", "_jmtransferwrongnick", new NickEditorCloser(this));
          } else if (amount <= 0) {
            WindowManager.createOptionPane("_err", "_jmtransferwrongvalue", new ValueEditorCloser(this));
          } else {
            transferInProgress = true;
            MessageSender.requestTransferFee(this, amount);
          }
        }
      }
    } else if (event == 8) {
      setState(0);
    }
  }
  
  public final void onTransferFee(StatusInfo response, Integer fee)
  {
    // For amount 100 and a fee of 5, the template gets "100", the nick, "105" and "5".
    if (response.code == 1) {
      // Template arguments: amount, recipient, amount plus the returned fee, and the returned
      // fee itself.
      WindowManager.createOptionPane("_confirmation", Utils.formatTemplate("_jmtransferconfirmtext", new String[] { String.valueOf(amount), recipientNick, String.valueOf(amount + fee.intValue()), String.valueOf(fee.intValue()) }), new String[] { "_dotransfer" }, new int[] { 1 }, new TransferConfirmHandler(this), 1, 2, -14, 0);
    }
    else
    {
      MessageSender.reportError(response);
      // Without this reset, the form would stay locked after a failed fee request.
      resetTransfer();
    }
  }

  final void resetTransfer()
  {
    transferInProgress = false;
    amount = 0;
  }

  public final void onRequestFailed(Class listenerType) {
    // Any registration event unlocks the form; the rejection message is shown only for the transfer request.
    resetTransfer();
    if (listenerType == TransferListener.class) {
      WindowManager.createOptionPane("_err", "_jmtransferrejecttext", null);
    }
  }
  
  public final void onTransfer(StatusInfo response) {
    // Success for the transfer itself is code 8, not the code 1 used for the fee.
    if (response.code == 8)
    {
      WindowManager.createOptionPane("_jmtransfersuccess", Utils.formatTemplate("_jmtransfersuccesstext", new String[] { String.valueOf(amount), recipientNick }), null);
    }
    else {
      MessageSender.reportError(response);
    }
    // Runs on success and failure alike, so the form can be used again.
    resetTransfer();
  }
  
  public final void onRequestSent() {}
}
