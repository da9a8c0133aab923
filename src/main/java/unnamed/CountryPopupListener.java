/*
 * Passes the country chosen on a CountrySelectScreen back to SelectPaymentSystemWindow, but only
 * for event 2 from that same screen in state 1 with a non-null selectedCountry.
 */
package unnamed;

final class CountryPopupListener
  implements ItemEventListener
{
  private final CountrySelectScreen screen;
  private final SelectPaymentSystemWindow window;
  
  CountryPopupListener(SelectPaymentSystemWindow window, CountrySelectScreen screen)
  {
    this.window = window;
    this.screen = screen;
  }
  
  public final void onItemEvent(int event, Component menu, Component item)
  {
    if ((event == 2) && (screen == item) && (screen.state == 1))
    {
      Country country = screen.selectedCountry;
      if (country != null) {
        window.selectCountry(country);
      }
    }
  }
}
