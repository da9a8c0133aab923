package unnamed;

/**
 * Country requests of service 1: the country the server detects for this client (13) and the
 * list of countries (15). Replies come back through RegistrationService.
 */
public final class CountryService {
  static CurrentCountryListener currentListener;
  static CountryListListener listListener;

  private CountryService() {
  }

  public static void requestCurrentCountry(CurrentCountryListener listener) {
    // One listener is kept per request; a new request before the reply replaces the earlier
    // listener.
    currentListener = listener;
    // The request carries an empty message.
    RegistrationService.send(13, ProtoWriter.create());
  }

  public static void requestCountryList(CountryListListener listener) {
    listListener = listener;
    RegistrationService.send(15, ProtoWriter.create());
  }
}
