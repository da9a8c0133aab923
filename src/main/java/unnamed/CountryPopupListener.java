package unnamed;

final class CountryPopupListener
  implements ItemEventListener
{
  private final CountrySelectScreen screen;
  private final SelectPaymentSystemWindow window;
  
  CountryPopupListener(SelectPaymentSystemWindow paramSelectPaymentSystemWindow, CountrySelectScreen paramCountrySelectScreen)
  {
    window = paramSelectPaymentSystemWindow;
    screen = paramCountrySelectScreen;
  }
  
  public final void onItemEvent(int paramInt, Component paramComponent1, Component paramComponent2)
  {
    Country localCountry;
    // Reacts only when this popup itself closes with result 1 and a country was chosen.
    if ((paramInt == 2) && (screen == paramComponent2) && (screen.state == 1) && ((localCountry = screen.selectedCountry) != null))
    {
      SelectPaymentSystemWindow localSelectPaymentSystemWindow = window;
      localSelectPaymentSystemWindow.selectCountry(localCountry);
    }
  }
}
