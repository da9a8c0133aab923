package unnamed;

import java.util.Enumeration;

public final class SelectPaymentSystemWindow extends TitledWindow implements CountryListListener, CurrentCountryListener, PaymentSystemsListener {
  private final String sessionKey;
  private PaymentSystem[] paymentSystems;
  private ButtonWidget selectCountryButton;
  private Country selectedCountry = null;
  private TableView mainPanel;
  

  public SelectPaymentSystemWindow(String paramString)
  {
    MenuFactory.getToolbar(-11);
    sessionKey = paramString;
    String str2 = "_selectpaymentsystemcaption";
    // Row 0 is the country selector; row 1 receives the payment system list once loaded.
    mainPanel = new TableView(new int[] { -200 }, new int[] { -201, -201 });
    mainPanel.keyNavigation = false;
    Container localContainer = new Container();
    selectCountryButton = MenuFactory.addTitledRow(localContainer, "_selectcountrybtnlabel", "_doselect");
    selectCountryButton.setId(-1);
    mainPanel.setCell(localContainer.getItem(0), 0, 0);
    
    addLabeledItem(mainPanel, str2, 24, -11, true);
  }
  

  protected final void onSelect(int paramInt)
  {
    if (paramInt >= 0)
    {
      // A buy window opens only after a country is chosen; otherwise focus goes to the country
      // button and an error is shown.
      if (selectedCountry != null) {
        BuyContentWindow localBuyContentWindow;
        WindowManager.registerWindow(localBuyContentWindow = new BuyContentWindow(paymentSystems[paramInt], selectedCountry.code, sessionKey), null);
        WindowManager.showWindow(localBuyContentWindow, true, WindowManager.defaultTransition, true);
        return;
      }
      Input.requestFocus(selectCountryButton);
      WindowManager.createOptionPane("_err", "_selectcountrybtnlabel", null);
    }
  }
  
  protected final void onVisibilityChanged(boolean paramBoolean)
  {
    super.onVisibilityChanged(paramBoolean);
    if (paramBoolean)
      CountryService.requestCurrentCountry((CurrentCountryListener) this);
  }
  
  private void rebuildList() {
    if (paymentSystems != null) {
      Container localContainer = MenuFactory.createVerticalList();
      Component[] arrayOfComponent = new Component[paymentSystems.length];
      for (int i = 0; i < paymentSystems.length; i++)
      {
        PaymentSystem localPaymentSystem = paymentSystems[i];
        Panel localPanel = new Panel(5);
        Label localLabel;
        (localLabel = MenuFactory.createWhiteLabel(localPaymentSystem.title)).setAlign(2);
        localPanel.add(localLabel);
        localPanel.setFocusable(true);
        // The id is the index into paymentSystems that onSelect receives.
        localPanel.setId(i);
        arrayOfComponent[i] = new Cell(localPanel);
      }
      localContainer.addAll(arrayOfComponent);
      mainPanel.setCell(localContainer, 0, 1);
      super.updateFrames();
    }
  }
  
  public final void onPairs(StatusInfo paramServerResponse, PaymentSystem[] paramArrayOfPaymentSystem) {
    WindowManager.closeWaitPanel();
    if (paramServerResponse.code == 1) {
      synchronized (Input.getLock())
      {
        paymentSystems = paramArrayOfPaymentSystem;
        rebuildList();
      }
    } else {
      MessageSender.reportError(paramServerResponse);
    }
  }
  
  public final void onRequestFailed(Class paramClass) {
    synchronized (Input.getLock())
    {
      WindowManager.closeWaitPanel();
      setContent(new Container());
    }
  }
  
  /**
   * Removes every registry entry that points to this window, so no response reaches it after
   * closing.
   */
  protected final void onClosed() {
    RequestRegistry localRegistry = MessageSender.getRegistry();
    SelectPaymentSystemWindow localSelectPaymentSystemWindow = this;
    synchronized (Input.getLock())
    {
      // The entry is removed while the same Hashtable is enumerated; all of this happens under the
      // input lock.
      Enumeration localEnumeration = localRegistry.listeners.keys();
      while (localEnumeration.hasMoreElements())
      {
        Class localClass = (Class)localEnumeration.nextElement();
        if ((ServiceListener)localRegistry.listeners.get(localClass) == localSelectPaymentSystemWindow)
        {
          localRegistry.listeners.remove(localClass);
        }
      }
    }
  }
  
  public final void onItemEvent(int paramInt, Component paramComponent1, Component paramComponent2)
  {
    if (paramInt == 8)
    {
      setState(0);
    }
    else if (paramInt == 7)
    {
      onSelect(getFocusedId());
    }
    else if ((paramInt == 1) && (paramComponent2.getId() == -1))
    {
      CountryService.requestCountryList((CountryListListener) this);
    }
  }
  
  public final void onRequestSent() {}
  
  final void selectCountry(Country paramCountry) {
    selectedCountry = paramCountry;
    selectCountryButton.setLabel(selectedCountry.name);
    selectCountryButton.fitContent();
    // Each country change requests the payment system list again for that country.
    MessageSender.sendPairRequest(this, selectedCountry.code, sessionKey);
  }
  
  public final void onCountriesLoaded(Country[] paramArrayOfCountry) {
    if ((paramArrayOfCountry != null) && (paramArrayOfCountry.length > 0))
    {
      CountrySelectScreen localCountrySelectScreen;
      WindowManager.registerWindow(localCountrySelectScreen = new CountrySelectScreen(paramArrayOfCountry), new CountryPopupListener(this, localCountrySelectScreen));
      WindowManager.showWindow(localCountrySelectScreen, true, WindowManager.defaultTransition, true);
    }
  }
  
  public final void onCountrySelected(Country paramCountry) {
    synchronized (Input.getLock()) {
      // The detected country is applied only if the user has not chosen one; otherwise the current
      // list is rebuilt.
      if ((paramCountry != null) && (selectedCountry == null)) {
        selectCountry(paramCountry);
      } else {
        rebuildList();
      }
    }
  }
}
