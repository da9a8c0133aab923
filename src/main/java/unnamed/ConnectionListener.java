package unnamed;

/**
 * Receives the server's country list.
 */
public interface ConnectionListener {
  void onCountriesLoaded(Country[] countries);
}
