/*
 * Stores a selected non-null country in UserSession; null selections are ignored.
 */
package unnamed;

final class SessionCountrySetter implements CurrentCountryListener {

    public final void onCountrySelected(final Country country) {
        if (country != null) {
            UserSession.setCountry(country);
        }
    }
}
