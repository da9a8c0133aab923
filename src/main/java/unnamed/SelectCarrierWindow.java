package unnamed;

public final class SelectCarrierWindow extends TitledWindow implements CarrierListListener {
  private Carrier[] carriers;
  Carrier selectedCarrier;
  private String accountKey;
  

  public SelectCarrierWindow(String paramString)
  {
    accountKey = paramString;
    MenuFactory.getToolbar(-11);
    addLabeledItem(new Container(), "_selectcarriercaption", 26, -11, true);
  }
  

  protected final void onSelect(int paramInt) {
    // paramInt indexes carriers directly, so it has to stay within the list given to onList.
    selectedCarrier = carriers[paramInt];
    setState(1);
  }
  
  protected final void onVisibilityChanged(boolean paramBoolean) {
    super.onVisibilityChanged(paramBoolean);
    if (paramBoolean) {
      MessageSender.sendSimpleRequest(this, accountKey);
    }
  }
  
  public final void onList(Carrier[] paramArrayOfCarrier) {
    // A new list clears any earlier pick so a stale carrier cannot be returned.
    selectedCarrier = null;
    carriers = paramArrayOfCarrier;
    Carrier[] localCarriers = paramArrayOfCarrier;
    String[] arrayOfString = new String[paramArrayOfCarrier.length];
    for (int i = 0; i < localCarriers.length; i++) {
      arrayOfString[i] = localCarriers[i].title;
    }
    setContent(MenuFactory.createItemList(arrayOfString));
  }
  
  public final void onRequestFailed(Class paramClass) {}
  
  public final void onItemEvent(int paramInt, Component paramComponent1, Component paramComponent2)
  {
    // The base handler runs first, before select (7) or cancel (8) are handled here.
    super.onItemEvent(paramInt, paramComponent1, paramComponent2);
    switch (paramInt)
    {
    case 7: 
      onSelect(getFocusedId());
      return;
    // Cancel clears the pick, so the caller sees no carrier.
    case 8: 
      selectedCarrier = null;
      setState(0);
    }
  }
  
  public final void onRequestSent() {}
}
