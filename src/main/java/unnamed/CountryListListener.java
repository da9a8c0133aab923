package unnamed;

/**
 * Receives the server's country list.
 */
public interface CountryListListener {
  /**
   * Called with the countries of the server's reply to request 15.
   */
  void onCountriesLoaded(Country[] countries);
}
