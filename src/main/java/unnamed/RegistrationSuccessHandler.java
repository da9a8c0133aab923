package unnamed;

/**
 * Runs when the registration success dialog is confirmed.
 */
final class RegistrationSuccessHandler implements ItemEventListener {

    private final RegistrationScreen screen;

    RegistrationSuccessHandler(final RegistrationScreen screen) {
        this.screen = screen;
    }

    public final void onItemEvent(int eventType, Component component, Component item) {
        if (eventType == 2) {
            // The screen is closed first; then windows 12, 18 (recovery) and 11 are destroyed; then the user is
            // marked registered; the launcher starts last.
            screen.setState(1);

            WindowManager.destroyWindow(12, true);
            WindowManager.destroyWindow(18, true);
            WindowManager.destroyWindow(11, true);

            Credentials.setRegistered(true);

            Launcher.start();
        }
    }
}
