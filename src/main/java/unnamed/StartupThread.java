/*
 * Builds the application context from the MIDlet, then loads settings, resources, input, the
 * window factory, tables, an optional backlight, the volume and the network services, and shows
 * the main window. Any failure during setup is logged and a log monitor is shown instead.
 */
package unnamed;

import javax.microedition.midlet.MIDlet;

/**
 * Sets the application up (settings, language, canvas, window factory, tables, services,
 * preferences), shows the main menu and then runs the main loop until the MIDlet is destroyed.
 */
public final class StartupThread extends Thread {

    private final MIDlet midlet;

    public StartupThread(MIDlet midlet) {
        super(AppConfig.mainThreadName);
        this.midlet = midlet;
    }

    public void run() {
        try {
            // AppContext comes first because later steps use its logger and display.
            AppContext.init(midlet);
            Input.openSettings();
            Resources.init();
            Input.init(AppContext.getDisplay());
            WindowManager.setWindowFactory(new ShellNavigator());
            TableManager.initialize(AppContext.getLogger());

            if (((Boolean) Preferences.get("light", Boolean.FALSE)).booleanValue()) {
                Backlight.getInstance();
            }
            SoundSettings.setVolumeLevel(SoundSettings.getVolumeLevel(), false);

            UserInfoService.register();
            TableClient.register();
            UpdateManager.instance = new UpdateManager();
            ServerConnection.add(UpdateManager.instance);

            WindowManager.resetToMainWindow();
            AppContext.getLogger().info("startup done");
        } catch (Throwable e) {
            AppContext.getLogger().error("startup failed: " + e);
            e.printStackTrace();
            new LogMonitor().show();
        }
        // This call sits outside the try, so the loop runs even after a failed startup, with the
        // log monitor on screen.
        Input.loop();
    }
}
