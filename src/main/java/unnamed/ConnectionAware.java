package unnamed;

/**
 * Told the country the server detected for this client (null when unknown).
 */
public interface ConnectionAware {
  void onCountrySelected(Country country);
}
