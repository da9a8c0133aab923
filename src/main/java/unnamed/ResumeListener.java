/*
 * On event 2 from any source, resets the window stack to the main window.
 */
package unnamed;

final class ResumeListener implements ItemEventListener {

  public final void onItemEvent(int event, Component source, Component dest) {
    switch (event) {
      case 2:
        WindowManager.resetToMainWindow();
        break;
    }
  }
}
