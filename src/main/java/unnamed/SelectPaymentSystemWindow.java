/*
 * Lets the user choose a country and then a payment system, and opens BuyContentWindow for the
 * chosen pair. When the window is shown it asks CountryService for the current country, and
 * onCountrySelected adopts it if none is chosen yet. The country button instead fetches the full
 * list and opens a CountrySelectScreen, whose choice comes back through CountryPopupListener.
 * Every selectCountry call requests the payment systems, and onPaymentSystems rebuilds the list
 * with each row's id set to its index. onClosed removes this window from the request registry.
 */
package unnamed;

import java.util.Enumeration;

public final class SelectPaymentSystemWindow extends TitledWindow implements CountryListListener, CurrentCountryListener, PaymentSystemsListener {
  private final String sessionKey;
  private PaymentSystem[] paymentSystems;
  private ButtonWidget selectCountryButton;
  /**
   * Null until a country is chosen; onSelect refuses to open a purchase without it.
   */
  private Country selectedCountry = null;
  private TableView mainPanel;
  

  public SelectPaymentSystemWindow(String sessionKey)
  {
    MenuFactory.getToolbar(-11);
    this.sessionKey = sessionKey;
    mainPanel = new TableView(new int[] { -200 }, new int[] { -201, -201 });
    mainPanel.keyNavigation = false;
    Container countryRow = new Container();
    selectCountryButton = MenuFactory.addTitledRow(countryRow, "_selectcountrybtnlabel", "_doselect");
    // Id -1 is what onItemEvent checks to fetch the country list.
    selectCountryButton.setId(-1);
    mainPanel.setCell(countryRow.getItem(0), 0, 0);
    
    addLabeledItem(mainPanel, "_selectpaymentsystemcaption", 24, -11, true);
  }
  

  protected final void onSelect(int systemIndex)
  {
    if (systemIndex >= 0)
    {
      if (selectedCountry != null) {
        BuyContentWindow buyWindow = new BuyContentWindow(paymentSystems[systemIndex], selectedCountry.code, sessionKey);
        WindowManager.registerWindow(buyWindow, null);
        WindowManager.showWindow(buyWindow, true, WindowManager.defaultTransition, true);
        return;
      }
      // Without a country, focus moves to the country button and an error pane asks the user to
      // pick one.
      Input.requestFocus(selectCountryButton);
      WindowManager.createOptionPane("_err", "_selectcountrybtnlabel", null);
    }
  }
  
  protected final void onVisibilityChanged(boolean visible)
  {
    super.onVisibilityChanged(visible);
    // The reply comes to onCountrySelected, which applies it only if no country was chosen before.
    if (visible)
      CountryService.requestCurrentCountry(this);
  }
  
  private void rebuildList() {
    // Before the payment systems arrive, rebuilding does nothing and the list cell stays as it
    // was.
    if (paymentSystems != null) {
      Container list = MenuFactory.createVerticalList();
      Component[] cells = new Component[paymentSystems.length];
      for (int i = 0; i < paymentSystems.length; i++)
      {
        PaymentSystem system = paymentSystems[i];
        Panel row = new Panel(5);
        Label titleLabel = MenuFactory.createWhiteLabel(system.title);
        titleLabel.setAlign(2);
        row.add(titleLabel);
        row.setFocusable(true);
        // The row id is its index in paymentSystems, which onSelect uses to pick the system.
        row.setId(i);
        cells[i] = new Cell(row);
      }
      list.addAll(cells);
      mainPanel.setCell(list, 0, 1);
      super.updateFrames();
    }
  }
  
  public final void onPaymentSystems(StatusInfo response, PaymentSystem[] systems) {
    // Closes the wait panel before checking the code, so it closes on errors too.
    WindowManager.closeWaitPanel();
    if (response.code == 1) {
      synchronized (Input.getLock())
      {
        paymentSystems = systems;
        rebuildList();
      }
    } else {
      MessageSender.reportError(response);
    }
  }
  
  public final void onRequestFailed(Class listenerType) {
    synchronized (Input.getLock())
    {
      WindowManager.closeWaitPanel();
      // A failed request leaves the window with empty content.
      setContent(new Container());
    }
  }
  
  protected final void onClosed() {
    RequestRegistry registry = MessageSender.getRegistry();
    synchronized (Input.getLock())
    {
      // Every registry entry whose listener is this window is removed, so replies to requests
      // still open after closing no longer reach it.
      Enumeration listenerTypes = registry.listeners.keys();
      while (listenerTypes.hasMoreElements())
      {
        Class listenerType = (Class)listenerTypes.nextElement();
        if (registry.listeners.get(listenerType) == this)
        {
          registry.listeners.remove(listenerType);
        }
      }
    }
  }
  
  public final void onItemEvent(int event, Component menu, Component item)
  {
    if (event == 8)
    {
      setState(0);
    }
    else if (event == 7)
    {
      onSelect(getFocusedId());
    }
    else if ((event == 1) && (item.getId() == -1))
    {
      CountryService.requestCountryList(this);
    }
  }
  
  public final void onRequestSent() {}
  
  final void selectCountry(Country country) {
    selectedCountry = country;
    selectCountryButton.setLabel(selectedCountry.name);
    selectCountryButton.fitContent();
    // Each country change requests the payment systems for the new country code.
    MessageSender.requestPaymentSystems(this, selectedCountry.code, sessionKey);
  }
  
  public final void onCountriesLoaded(Country[] countries) {
    // A null or empty country list opens no selection screen.
    if ((countries != null) && (countries.length > 0))
    {
      CountrySelectScreen countryScreen = new CountrySelectScreen(countries);
      WindowManager.registerWindow(countryScreen, new CountryPopupListener(this, countryScreen));
      WindowManager.showWindow(countryScreen, true, WindowManager.defaultTransition, true);
    }
  }
  
  public final void onCountrySelected(Country country) {
    synchronized (Input.getLock()) {
      // A current country from the service never overrides one the user has already chosen; in
      // that case the list is just rebuilt.
      if ((country != null) && (selectedCountry == null)) {
        selectCountry(country);
      } else {
        rebuildList();
      }
    }
  }
}
