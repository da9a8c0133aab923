/*
 * When a non-empty country list arrives, builds the selection screen, registers a
 * CountrySelectHandler for it and shows it; a null or empty list shows nothing.
 */
package unnamed;

// called when asked to select the country
final class CountrySelectListener implements CountryListListener {

    public final void onCountriesLoaded(final Country[] countryList) {
        boolean countriesLoaded = countryList != null && countryList.length > 0;

        if (countriesLoaded) {
            final CountrySelectScreen screen = new CountrySelectScreen(countryList);
            WindowManager.registerWindow(screen, new CountrySelectHandler(screen));
            WindowManager.showWindow(screen, true, WindowManager.defaultTransition, true);
        }
    }
}
