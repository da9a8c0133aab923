/*
 * Invisible, disabled component that schedules event 108 on itself and passes every event it
 * handles on to TableManager.processNextEvent.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

final class GameScreen extends Component {

  public GameScreen() {
    super();
    Input.scheduleEvent(this, 108, 1);
    setEnabled(false);
  }

  protected final void handleEvent(int event) {
    TableManager.processNextEvent();
  }

  public final void paint(Graphics g) {}
}
