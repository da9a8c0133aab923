/*
 * Lets the user pick a carrier for one country. Each time it is shown it requests the carrier
 * list, and onCarriers clears any earlier pick and shows the carrier titles. Choosing an entry
 * stores that carrier and sets state 1, while event 8 clears it and sets state 0. The opening
 * window then reads state and selectedCarrier.
 */
package unnamed;

public final class SelectCarrierWindow extends TitledWindow implements CarrierListListener {
  private Carrier[] carriers;
  Carrier selectedCarrier;
  private String countryCode;
  

  public SelectCarrierWindow(String countryCode)
  {
    this.countryCode = countryCode;
    MenuFactory.getToolbar(-11);
    addLabeledItem(new Container(), "_selectcarriercaption", 26, -11, true);
  }
  

  protected final void onSelect(int carrierIndex) {
    // carrierIndex indexes carriers directly, so it has to stay within the list given to onCarriers.
    selectedCarrier = carriers[carrierIndex];
    setState(1);
  }
  
  protected final void onVisibilityChanged(boolean visible) {
    super.onVisibilityChanged(visible);
    if (visible) {
      MessageSender.requestCarriers(this, countryCode);
    }
  }
  
  /**
   * A new list invalidates the previous pick, because indexes from the old list may not match the
   * new one.
   */
  public final void onCarriers(Carrier[] carrierList) {
    selectedCarrier = null;
    carriers = carrierList;
    String[] titles = new String[carrierList.length];
    for (int i = 0; i < carrierList.length; i++) {
      titles[i] = carrierList[i].title;
    }
    setContent(MenuFactory.createItemList(titles));
  }
  
  public final void onRequestFailed(Class listenerType) {}
  
  public final void onItemEvent(int event, Component menu, Component item)
  {
    // The base handling runs first for every event; this window then acts on events 7 and 8 only.
    super.onItemEvent(event, menu, item);
    switch (event)
    {
    case 7: 
      onSelect(getFocusedId());
      return;
    case 8: 
      selectedCarrier = null;
      setState(0);
    }
  }
  
  public final void onRequestSent() {}
}
