/*
 * On event 2, window state 1 opens window 115, and then the GameTable given at construction, if
 * any, is refreshed whatever the state. Event 7 opens window 115 without a refresh.
 */
package unnamed;

final class TableErrorListener implements ItemEventListener {

  TableErrorListener(GameTable listView) {
    this.listView = listView;
  }

  public final void onItemEvent(int event, Component source, Component dest) {
    switch (event) {
      case 2:
        switch (((TitledWindow)dest).state) {
          case 1:
            WindowManager.showWindow(WindowManager.getOrCreateWindow(115), true, WindowManager.defaultTransition, true);
            break;
        }
        if (listView != null) {
          listView.refresh();
        }
        break;
      case 7:
        WindowManager.showWindow(WindowManager.getOrCreateWindow(115), true, WindowManager.defaultTransition, true);
        break;
    }
  }

  private final GameTable listView;
}
