package unnamed;

public final class BuyContentWindow extends TitledWindow implements PurchaseListener, PaymentItemsListener {
  private PaymentSystem payRequest;
  private String accountKey = null;
  private String transactionKey;
  private ButtonWidget carrierButton;
  
  private ColumnContainer contentList;
  private PaymentItem[] contentItems;
  private TableView mainPanel;
  private EditField payDataEditor = null;
  private boolean carrierSelecting = false;
  private Carrier selectedCarrier = null;

  public BuyContentWindow(PaymentSystem paramPaymentSystem, String paramString1, String paramString2)
  {
    payRequest = paramPaymentSystem;
    accountKey = paramString1;
    transactionKey = paramString2;
    MenuFactory.getToolbar(-11);
    
    // One column and three rows: row 0 holds the title, row 1 the pay-data editor or carrier
    // button, and row 2 the item list.
    mainPanel = new TableView(new int[] { -200 }, new int[] { -201, -201, -201 });
    mainPanel.setCellBackground(0, 0, 14707486);
    mainPanel.keyNavigation = false;
    
    Label localLabel = MenuFactory.createWhiteLabel(new StringBuffer().append("_buycontentthrough ").append(this.payRequest.title).toString());
    localLabel.setAlign(3);
    mainPanel.setCell(localLabel, 0, 0);
    if (this.payRequest.payDataRequest != null)
    {
      Container localContainer = new Container();
      StaticText localStaticText = new StaticText(this.payRequest.payDataRequest);
      localStaticText.setWrapped(false);
      EditField localEditField = new EditField();
      localEditField.label = localStaticText;
      localEditField.setAlign(3);
      localEditField.setFramed(true);
      Container localRow = new ColumnContainer();
      localRow.add(localStaticText);
      localRow.add(localEditField);
      Component localCell = new Cell(localRow);
      localCell.setPadding(1, 1, 1, 2);
      localCell.setFocusable(false);
      localContainer.add(localCell);
      payDataEditor = localEditField;
      // Type 1 is numeric only and type 2 is free text; any other type fails construction at once.
      if (payRequest.payDataType == 1) {
        payDataEditor.setConstraints(2);
      } else if (payRequest.payDataType != 2) {
        throwUnknownPayType();
      }
      // Pre-fills the editor with the last accepted value saved for this payment system's name.
      payDataEditor.setValue((String)Preferences.get(new StringBuffer().append("paymentSystemEditor").append(payRequest.name).toString(), ""));
      if (payRequest.maxLength != null)
        payDataEditor.setMaxSize(payRequest.maxLength.intValue());
      mainPanel.setCell(localContainer.getItem(0), 0, 1);
    }
    rebuildItemList();
    
    addLabeledItem(mainPanel, new StringBuffer().append("_buycontentwndcaption - ").append(paramPaymentSystem.title).toString(), 25, -11, true);
  }
  
  private void rebuildItemList() {
    // A null item list is treated as empty, so the scroll area is still put in place before
    // content arrives.
    int i = this.contentItems != null ? this.contentItems.length : 0;
    contentList = MenuFactory.createVerticalList();
    if (contentItems != null)
    {
      for (int k = 0; k < i; k++)
      {
        Component localComponent;
        (localComponent = new StaticText(contentItems[k].title)).setAlign(2);
        // The component id is the index into contentItems that onSelect later receives.
        localComponent.setId(k);
        Cell localCell;
        (localCell = new Cell(localComponent)).setFocusable(true);
        contentList.add(localCell);
      }
    }
    
    ScrollArea localScrollArea;
    (localScrollArea = new ScrollArea(contentList, 0, 0)).setScrollable(true);
    mainPanel.setCell(localScrollArea, 0, 2);
    super.updateFrames();
  }
  
  private void throwUnknownPayType() {
    throw new RuntimeException(new StringBuffer().append("Unknown pay data type: ").append(payRequest.payDataType).toString());
  }
  
  protected final void onSelect(int paramInt)
  {
    if (paramInt >= 0) {
      System.out.println(new StringBuffer().append(">>>BuyContentWindow.onItemPressed()").append(contentItems[paramInt].itemId).toString());
      System.out.println(new StringBuffer().append(">>>BuyContentWindow.onItemPressed()").append(contentItems[paramInt].title).toString());
      Object localObject1 = null;
      EditField localEditField1 = null;
      String str1 = null;
      String str2 = null;
      // The carrier code is sent only when the system requires one and one has been picked;
      // otherwise it is null.
      if ((needsCarrier()) && (selectedCarrier != null)) {
        str2 = selectedCarrier.code;
      }
      if (payRequest.payDataRequest != null)
      {
        if (payDataEditor == null)
        {
          String str5 = "Pay data editor can't be null, cuz there is payDataRequest";
          AppContext.getLogger().error(str5);
          throw new RuntimeException(str5);
        }
        String str3 = payDataEditor.input.getValue();
        int i = 1;
        int j = 0;
        int k = 0;
        int m = 0;
        // All three checks run, so the flags can record several failures; i is cleared by any of
        // them.
        if ((payRequest.minLength != null) && (str3.length() < payRequest.minLength.intValue()))
        {
          i = 0;
          j = 1;
        }
        if ((payRequest.maxLength != null) && (str3.length() > payRequest.maxLength.intValue()))
        {
          i = 0;
          k = 1;
        }
        char c;
        if (payRequest.payDataType == 1)
        {
          for (int n = 0; n < str3.length(); n++) {
            if (((c = str3.charAt(n)) < '0') || (c > '9'))
            {
              i = 0;
              m = 1;
              break;
            }
          }
        } else if (payRequest.payDataType != 2) {
          throwUnknownPayType();
        }
        if (i == 0)
        {
          localObject1 = "_buycontentpaydataerrmsg";
          String str4 = null;
          if ((j != 0) || (k != 0) || (m != 0))
          {
            int i1;
            // When min equals max the message asks for an exact length and gives min as an empty
            // string, so only the max value is shown.
            if ((i1 = (payRequest.minLength != null) && (payRequest.minLength.equals(payRequest.maxLength)) ? 1 : 0) == 0) {
              str4 = "_buycontentmustbeinrange";
            } else {
              str4 = "_buycontentmustbeequalsto";
            }
            str4 = Utils.formatTemplate(str4, new String[] { (payRequest.minLength != null) && (i1 == 0) ? payRequest.minLength.toString() : "", payRequest.maxLength != null ? payRequest.maxLength.toString() : "", payRequest.payDataType == 1 ? "_buycontentnumbers" : "_buycontentcharacters" });
          }
          if (str4 != null) {
            localObject1 = new StringBuffer().append((String)localObject1).append(" (").append(str4).append(").").toString();
          }
          localEditField1 = payDataEditor;
        } else
        {
          str1 = payDataEditor.input.getValue();
          // The value is saved only after it passes validation, and it is reused by the
          // constructor next time.
          Preferences.put(new StringBuffer().append("paymentSystemEditor").append(payRequest.name).toString(), str1);
        }
      }
      if (localObject1 != null)
      {
        if (localEditField1 != null) {
          Input.requestFocus(localEditField1);
        }
        WindowManager.createOptionPane("_err", (String)localObject1, null);
        return;
      }
      // Validation errors return before this point, so nothing is sent while the input is invalid.
      WindowManager.showWaitPanel(AppConfig.sendingKey, null);
      MessageSender.sendFieldUpdate(this, transactionKey, str2, accountKey, payRequest.name, contentItems[paramInt].itemId.intValue(), str1);
    }
  }
  
  private boolean needsCarrier() {
    if ((payRequest.carrierRequired != null) && (payRequest.carrierRequired.booleanValue())) {
      return true;
    }
    return false;
  }
  
  protected final void onVisibilityChanged(boolean paramBoolean)
  {
    super.onVisibilityChanged(paramBoolean);
    if (paramBoolean) {
      refreshSummary();
    }
  }
  
  public final void onRecords(StatusInfo paramServerResponse, PaymentItem[] paramArrayOfPaymentItem, Carrier paramCarrier, boolean paramBoolean)
  {
    if (paramServerResponse.code == 1) {
      synchronized (Input.getLock())
      {
        contentItems = paramArrayOfPaymentItem;
        boolean bool1 = paramBoolean;
        // The carrier row is built only when the flag turns on; it replaces the pay-data cell in
        // row 1.
        if (carrierSelecting != bool1)
        {
          carrierSelecting = bool1;
          if (bool1)
          {
            Container localContainer = new Container();
            carrierButton = MenuFactory.addTitledRow(localContainer, "_buycontentselectcarrier:", "_doselect");
            carrierButton.setId(-1);
            Component localComponent = localContainer.getItem(0);
            localContainer.removeAll();
            mainPanel.setCell(localComponent, 0, 1);
          }
        }
        // A carrier suggested by the server is applied only if the user has not picked one yet;
        // the carrier row above is built first.
        if ((paramCarrier != null) && (selectedCarrier == null)) {
          selectCarrier(paramCarrier);
        }
        rebuildItemList();
      }
    } else {
      MessageSender.reportError(paramServerResponse);
    }
  }

  public final void onRequestFailed(Class paramClass) {
    if (paramClass == PurchaseListener.class) {
      WindowManager.closeWaitPanel();
    }
  }
  
  public final void onItemEvent(int paramInt, Component paramComponent1, Component paramComponent2)
  {
    if (paramInt == 8)
    {
      setState(0);
    } else {
      if (paramInt == 7)
      {
        onSelect(getFocusedId());
        return; }
      SelectCarrierWindow localSelectCarrierWindow;
      if (paramInt == 1) {
        switch (paramComponent2.getId())
        {
        case -1: 
          // Id -1 belongs to the carrier button; the picker's result comes back through the
          // event-2 branch with id 26.
          WindowManager.registerWindow(localSelectCarrierWindow = new SelectCarrierWindow(accountKey), this);
          WindowManager.showWindow(localSelectCarrierWindow, true, WindowManager.defaultTransition, true);
        }
      } else if ((paramInt == 2) && (paramComponent2.getId() == 26))
      {
        if (((localSelectCarrierWindow = (SelectCarrierWindow)paramComponent2).state == 1) && (localSelectCarrierWindow.selectedCarrier != null)) {
          selectCarrier(localSelectCarrierWindow.selectedCarrier);
        }
      }
    }
  }
  
  private void selectCarrier(Carrier paramCarrier) {
    selectedCarrier = paramCarrier;
    // carrierButton exists only after onRecords has enabled carrier selection.
    carrierButton.setLabel(paramCarrier.title);
    carrierButton.fitContent();
    refreshSummary();
  }
  
  private void refreshSummary() {
    String str = null;
    if ((needsCarrier()) && (selectedCarrier != null)) {
      str = selectedCarrier.code;
    }
    MessageSender.sendRecordRequest(this, accountKey, transactionKey, payRequest.name, str);
  }
  
  public final void onFieldUpdate(StatusInfo paramServerResponse, String paramString1, String paramString2) {
    WindowManager.closeWaitPanel();
    int i = 0;
    // When a carrier is required, success shows the SMS text to send; otherwise status 6 shows the
    // server message; any other status is reported as an error.
    if (needsCarrier())
    {
      if (paramServerResponse.code == 1)
      {
        if (needsCarrier())
        {
          String str = Utils.formatTemplate("_buycontentsmssendtext", new String[] { paramString2, paramString1 });
          if (SmsSender.isSmsSupported())
          {
            WindowManager.createOptionPane("_info", str, new String[] { "_sendsms" }, new int[] { 1 }, new SendSmsListener(paramString2, paramString1), 1, -1, -14, 0);
          }
          else
          {
            WindowManager.createOptionPane("_info", str, null);
          }
        }
      }
      else {
        i = 1;
      }
    }
    else if (paramServerResponse.code == 6) {
      WindowManager.createOptionPane("_info", paramServerResponse.message, null);
    }
    else {
      i = 1;
    }
    if (i != 0) {
      MessageSender.reportError(paramServerResponse);
    }
  }
  
  public final void onRequestSent() {}
}
