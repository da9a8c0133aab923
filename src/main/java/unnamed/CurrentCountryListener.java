package unnamed;

/**
 * Told the country the server detected for this client (null when unknown).
 */
public interface CurrentCountryListener {
  /**
   * country is null when the server detects none.
   */
  void onCountrySelected(Country country);
}
