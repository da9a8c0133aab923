/*
 * Copies a finished country choice into UserSession. The session changes only on event 2 raised by
 * its own screen, with the screen's state at 1 and a non-null selectedCountry; a cancel, which
 * sets state 0, leaves the session as it was.
 */
package unnamed;

// country selection handler
final class CountrySelectHandler implements ItemEventListener {

    private final CountrySelectScreen screen;

    CountrySelectHandler(final CountrySelectScreen screen) {
        this.screen = screen;
    }

    public final void onItemEvent(int eventType, Component component, Component arg) {
        if (eventType == 2
                && screen == arg) {
            boolean selectComplete = screen.state == 1;

            if (selectComplete) {
                Country country = screen.selectedCountry;
                // store selection
                if (country != null) {
                    UserSession.setCountry(country);
                }
            }
        }
    }
}
