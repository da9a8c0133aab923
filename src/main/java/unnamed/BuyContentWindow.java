/*
 * Lets the user buy a content item through one payment system for a given country and session. The
 * constructor builds a three-cell table holding a title, an optional pay data editor and the item
 * list. Each time the window becomes visible it asks MessageSender for payment items, and
 * onPaymentItems stores them, may add a carrier row, applies a suggested carrier and rebuilds the
 * list. onSelect checks the pay data against the payment system's limits, then sends a purchase
 * request behind a wait panel. onPurchase closes that panel and, when a carrier is required, shows
 * the SMS text and number to send.
 */
package unnamed;

public final class BuyContentWindow extends TitledWindow implements PurchaseListener, PaymentItemsListener {
  private PaymentSystem paymentSystem;
  private String countryCode = null;
  private String sessionKey;
  /**
   * Created only in onPaymentItems, when the server first allows carrier selection; its id -1 is
   * what onItemEvent uses to open SelectCarrierWindow.
   */
  private ButtonWidget carrierButton;
  
  private ColumnContainer contentList;
  private PaymentItem[] contentItems;
  private TableView mainPanel;
  /**
   * Stays null when the payment system has no payDataRequest; onSelect relies on it being set
   * whenever payDataRequest is set.
   */
  private EditField payDataEditor = null;
  /**
   * Tracks whether the carrier row has been added, so onPaymentItems builds it only when this flag
   * changes to true.
   */
  private boolean carrierSelecting = false;
  /**
   * Holds the user's pick or the server's suggestion; null means no carrier has been chosen yet,
   * which is what lets a suggestion be applied.
   */
  private Carrier selectedCarrier = null;

  public BuyContentWindow(PaymentSystem paymentSystem, String countryCode, String sessionKey)
  {
    this.paymentSystem = paymentSystem;
    this.countryCode = countryCode;
    this.sessionKey = sessionKey;
    MenuFactory.getToolbar(-11);
    
    // The table has three cells along its second index: the title at (0, 0), the pay data editor
    // or carrier row at (0, 1), and the item list at (0, 2).
    mainPanel = new TableView(new int[] { -200 }, new int[] { -201, -201, -201 });
    mainPanel.setCellBackground(0, 0, 14707486);
    mainPanel.keyNavigation = false;
    
    Label titleLabel = MenuFactory.createWhiteLabel("_buycontentthrough " + this.paymentSystem.title);
    titleLabel.setAlign(3);
    mainPanel.setCell(titleLabel, 0, 0);
    if (this.paymentSystem.payDataRequest != null)
    {
      Container editorHolder = new Container();
      StaticText payDataLabel = new StaticText(this.paymentSystem.payDataRequest);
      payDataLabel.setWrapped(false);
      EditField editField = new EditField();
      editField.label = payDataLabel;
      editField.setAlign(3);
      editField.setFramed(true);
      Container editorRow = new ColumnContainer();
      editorRow.add(payDataLabel);
      editorRow.add(editField);
      Component editorCell = new Cell(editorRow);
      editorCell.setPadding(1, 1, 1, 2);
      editorCell.setFocusable(false);
      editorHolder.add(editorCell);
      payDataEditor = editField;
      // Type 1 gets input constraint 2 here and a digit-only check in onSelect; type 2 takes any
      // text; any other type throws before the window is finished.
      if (paymentSystem.payDataType == 1) {
        payDataEditor.setConstraints(2);
      } else if (paymentSystem.payDataType != 2) {
        throwUnknownPayType();
      }
      // Prefills the editor with the last valid value that onSelect saved for this payment system
      // name, or an empty string the first time.
      payDataEditor.setValue((String)Preferences.get("paymentSystemEditor" + paymentSystem.name, ""));
      if (paymentSystem.maxLength != null)
        payDataEditor.setMaxSize(paymentSystem.maxLength.intValue());
      // The holder only serves to build the row; its first item, the padded cell, is what goes
      // into the table.
      mainPanel.setCell(editorHolder.getItem(0), 0, 1);
    }
    // contentItems is still null here, so the list starts empty until onPaymentItems supplies
    // items.
    rebuildItemList();
    
    addLabeledItem(mainPanel, "_buycontentwndcaption - " + paymentSystem.title, 25, -11, true);
  }
  
  private void rebuildItemList() {
    // A null array counts as zero items, so the list is rebuilt empty rather than failing.
    int itemCount = this.contentItems != null ? this.contentItems.length : 0;
    contentList = MenuFactory.createVerticalList();
    if (contentItems != null)
    {
      for (int i = 0; i < itemCount; i++)
      {
        Component itemText = new StaticText(contentItems[i].title);
        itemText.setAlign(2);
        // The id is the item's position in contentItems, which is the index onSelect receives.
        itemText.setId(i);
        Cell itemCell = new Cell(itemText);
        itemCell.setFocusable(true);
        contentList.add(itemCell);
      }
    }
    
    ScrollArea scrollArea = new ScrollArea(contentList, 0, 0);
    scrollArea.setScrollable(true);
    mainPanel.setCell(scrollArea, 0, 2);
    // Needed after every setCell so the window lays out the replaced list.
    super.updateFrames();
  }
  
  private void throwUnknownPayType() {
    throw new RuntimeException("Unknown pay data type: " + paymentSystem.payDataType);
  }
  
  protected final void onSelect(int itemIndex)
  {
    // A negative index, such as the carrier button's id -1, is not an item and is ignored.
    if (itemIndex >= 0) {
      System.out.println(">>>BuyContentWindow.onItemPressed()" + contentItems[itemIndex].itemId);
      System.out.println(">>>BuyContentWindow.onItemPressed()" + contentItems[itemIndex].title);
      String errorMessage = null;
      EditField focusEditor = null;
      String payData = null;
      String carrierCode = null;
      // A carrier code is sent only when the payment system requires one and a carrier has been
      // picked; otherwise the request carries null.
      if ((needsCarrier()) && (selectedCarrier != null)) {
        carrierCode = selectedCarrier.code;
      }
      if (paymentSystem.payDataRequest != null)
      {
        if (payDataEditor == null)
        {
          String logMessage = "Pay data editor can't be null, cuz there is payDataRequest";
          AppContext.getLogger().error(logMessage);
          throw new RuntimeException(logMessage);
        }
        String input = payDataEditor.input.getValue();
        boolean valid = true;
        boolean tooShort = false;
        boolean tooLong = false;
        boolean notDigits = false;
        // All three checks run, so the flags can record several failures; valid is cleared by any
        // of them.
        if ((paymentSystem.minLength != null) && (input.length() < paymentSystem.minLength.intValue()))
        {
          valid = false;
          tooShort = true;
        }
        if ((paymentSystem.maxLength != null) && (input.length() > paymentSystem.maxLength.intValue()))
        {
          valid = false;
          tooLong = true;
        }
        if (paymentSystem.payDataType == 1)
        {
          for (int n = 0; n < input.length(); n++) {
            char c = input.charAt(n);
            if ((c < '0') || (c > '9'))
            {
              valid = false;
              notDigits = true;
              break;
            }
          }
        } else if (paymentSystem.payDataType != 2) {
          throwUnknownPayType();
        }
        // Invalid input stops here: the message is shown, the editor gets focus, and no purchase
        // request is sent.
        if (!valid)
        {
          errorMessage = "_buycontentpaydataerrmsg";
          String lengthHint = null;
          // valid is only cleared together with one of these flags, so for invalid input this
          // branch always runs and a hint is always appended.
          if (tooShort || tooLong || notDigits)
          {
            // Integer.equals returns false for a null argument, so a missing maxLength never
            // counts as an exact length.
            boolean exactLength = (paymentSystem.minLength != null) && (paymentSystem.minLength.equals(paymentSystem.maxLength));
            if (!exactLength) {
              lengthHint = "_buycontentmustbeinrange";
            } else {
              lengthHint = "_buycontentmustbeequalsto";
            }
            // Example: minLength 4, maxLength 8, payDataType 1 and input "12a" set tooShort and
            // notDigits, so the range template gets "4", "8" and the numbers string; with both
            // limits 10 the equals template gets "" and "10", leaving the minimum out.
            lengthHint = Utils.formatTemplate(lengthHint, new String[] { (paymentSystem.minLength != null) && !exactLength ? paymentSystem.minLength.toString() : "", paymentSystem.maxLength != null ? paymentSystem.maxLength.toString() : "", paymentSystem.payDataType == 1 ? "_buycontentnumbers" : "_buycontentcharacters" });
          }
          if (lengthHint != null) {
            errorMessage = errorMessage + " (" + lengthHint + ").";
          }
          focusEditor = payDataEditor;
        } else
        {
          payData = payDataEditor.input.getValue();
          // Only input that passed every check is remembered, and the constructor uses it to
          // prefill the editor next time.
          Preferences.put("paymentSystemEditor" + paymentSystem.name, payData);
        }
      }
      if (errorMessage != null)
      {
        if (focusEditor != null) {
          Input.requestFocus(focusEditor);
        }
        WindowManager.createOptionPane("_err", errorMessage, null);
        return;
      }
      // The wait panel is closed by onPurchase on a reply, or by onRequestFailed when the purchase
      // request fails.
      WindowManager.showWaitPanel(AppConfig.sendingKey, null);
      MessageSender.requestPurchase(this, sessionKey, carrierCode, countryCode, paymentSystem.name, contentItems[itemIndex].itemId.intValue(), payData);
    }
  }
  
  /**
   * A null carrierRequired counts as false.
   */
  private boolean needsCarrier() {
    if ((paymentSystem.carrierRequired != null) && (paymentSystem.carrierRequired.booleanValue())) {
      return true;
    }
    return false;
  }
  
  protected final void onVisibilityChanged(boolean visible)
  {
    super.onVisibilityChanged(visible);
    if (visible) {
      // Each time the window is shown, the items are fetched again for the current carrier.
      refreshSummary();
    }
  }
  
  public final void onPaymentItems(StatusInfo response, PaymentItem[] items, Carrier suggestedCarrier, boolean carrierSelectable)
  {
    // Response code 1 is the only one treated as success; the items replace the list under the
    // input lock.
    if (response.code == 1) {
      synchronized (Input.getLock())
      {
        contentItems = items;
        if (carrierSelecting != carrierSelectable)
        {
          carrierSelecting = carrierSelectable;
          if (carrierSelectable)
          {
            Container rowHolder = new Container();
            // The row is built in a throwaway container and then moved into the table's middle
            // cell.
            carrierButton = MenuFactory.addTitledRow(rowHolder, "_buycontentselectcarrier:", "_doselect");
            carrierButton.setId(-1);
            Component carrierRow = rowHolder.getItem(0);
            rowHolder.removeAll();
            mainPanel.setCell(carrierRow, 0, 1);
          }
        }
        // A carrier suggested by the server is applied only if the user has not picked one yet;
        // the carrier row above is built first.
        if ((suggestedCarrier != null) && (selectedCarrier == null)) {
          // selectCarrier sets selectedCarrier and fetches the items again, so the next reply
          // skips this branch and no request loop forms.
          selectCarrier(suggestedCarrier);
        }
        rebuildItemList();
      }
    } else {
      MessageSender.reportError(response);
    }
  }

  public final void onRequestFailed(Class listenerType) {
    // Only a failed purchase request has an open wait panel to close; failed item requests are
    // ignored.
    if (listenerType == PurchaseListener.class) {
      WindowManager.closeWaitPanel();
    }
  }
  
  public final void onItemEvent(int event, Component source, Component item)
  {
    if (event == 8)
    {
      setState(0);
    } else {
      // Event 7 buys the focused item, using the list id set in rebuildItemList as the index.
      if (event == 7)
      {
        onSelect(getFocusedId());
        return; }
      SelectCarrierWindow carrierWindow;
      if (event == 1) {
        switch (item.getId())
        {
        case -1: 
          // This window is registered as the carrier window's listener, so that window's result
          // comes back here as event 2.
          carrierWindow = new SelectCarrierWindow(countryCode);
          WindowManager.registerWindow(carrierWindow, this);
          WindowManager.showWindow(carrierWindow, true, WindowManager.defaultTransition, true);
        }
      } else if ((event == 2) && (item.getId() == 26))
      {
        // Id 26 is the one SelectCarrierWindow passes to addLabeledItem, and its onSelect sets
        // state 1 after storing the chosen carrier.
        carrierWindow = (SelectCarrierWindow)item;
        if ((carrierWindow.state == 1) && (carrierWindow.selectedCarrier != null)) {
          selectCarrier(carrierWindow.selectedCarrier);
        }
      }
    }
  }
  
  private void selectCarrier(Carrier carrier) {
    selectedCarrier = carrier;
    // carrierButton exists only after onPaymentItems has enabled carrier selection.
    carrierButton.setLabel(carrier.title);
    carrierButton.fitContent();
    // Changing the carrier fetches items again, because the item list is requested per carrier
    // code.
    refreshSummary();
  }
  
  private void refreshSummary() {
    String carrierCode = null;
    if ((needsCarrier()) && (selectedCarrier != null)) {
      carrierCode = selectedCarrier.code;
    }
    MessageSender.requestPaymentItems(this, countryCode, sessionKey, paymentSystem.name, carrierCode);
  }
  
  public final void onPurchase(StatusInfo response, String smsNumber, String smsText) {
    WindowManager.closeWaitPanel();
    boolean failed = false;
    // With a carrier, a successful reply (code 1) gives an SMS text and number that the user has
    // to send.
    if (needsCarrier())
    {
      if (response.code == 1)
      {
        if (needsCarrier())
        {
          String smsPrompt = Utils.formatTemplate("_buycontentsmssendtext", new String[] { smsText, smsNumber });
          if (SmsSender.isSmsSupported())
          {
            // When the device can send SMS, the pane gets a send button whose result
            // SendSmsListener handles.
            WindowManager.createOptionPane("_info", smsPrompt, new String[] { "_sendsms" }, new int[] { 1 }, new SendSmsListener(smsText, smsNumber), 1, -1, -14, 0);
          }
          else
          {
            WindowManager.createOptionPane("_info", smsPrompt, null);
          }
        }
      }
      else {
        failed = true;
      }
    }
    else if (response.code == 6) {
      // Without a carrier, code 6 is the success case, and the server's own message is shown.
      WindowManager.createOptionPane("_info", response.message, null);
    }
    else {
      failed = true;
    }
    // Any other reply code in either branch is reported through MessageSender.
    if (failed) {
      MessageSender.reportError(response);
    }
  }
  
  public final void onRequestSent() {}
}
