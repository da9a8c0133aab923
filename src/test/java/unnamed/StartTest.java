package unnamed;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Form;

import org.junit.Test;
import org.microemu.app.Headless;

/** The MIDlet starts in microemulator (no window system) and shows the main menu. */
public class StartTest {

  @Test
  public void startShowsMainMenuAndRunsTheLoop() throws Exception {
    // Headless starts the MIDlet and returns. Window 0 is polled for up to 10 s.
    Headless.main(new String[] {"--usesystemclassloader", "com.valvoro.client.j2me.ShellMIDlet"});
    TitledWindow main = null;
    for (int i = 0; i < 100 && (main == null || !main.isVisible()); i++) {
      Thread.sleep(100);
      main = WindowManager.getWindowById(0);
    }
    assertNotNull("window 0", main);
    assertTrue(main.isVisible());
    assertSame(main, Input.getActiveWindow());
    assertNotNull(TableManager.getTables());
    assertEquals("en", UserSession.getLocale());
    assertNotNull(UpdateManager.instance);

    // keys from the canvas reach the main loop: DOWN moves the focus to the next menu item
    Component first = Input.getFocused();
    assertTrue(Input.isDescendant(main, first));
    Input canvas = Input.getCanvas();
    // The device key code for the DOWN game action.
    int down = canvas.getKeyCode(Canvas.DOWN);
    canvas.keyPressed(down);
    canvas.keyReleased(down);
    // Keys are handled on the main loop, so the focus is polled for up to 1 s.
    for (int i = 0; i < 50 && Input.getFocused() == first; i++) {
      Thread.sleep(20);
    }
    assertNotSame(first, Input.getFocused());
    assertTrue(Input.isDescendant(main, Input.getFocused()));
    ImageSheet cards = Resources.getImage(27);
    assertEquals(40, cards.getFrameWidth());
    assertNull(Resources.loadImage(99));

    // the exit command of the log form ends the MIDlet: the main loop stops
    Thread[] threads = new Thread[Thread.activeCount() + 5];
    Thread loop = null;
    // The array has 5 spare slots because enumerate silently drops threads beyond its length.
    // Walking down from the last filled slot lets the lowest index with that name win.
    for (int i = Thread.enumerate(threads) - 1; i >= 0; i--) {
      loop = AppConfig.mainThreadName.equals(threads[i].getName()) ? threads[i] : loop;
    }
    Command exit = new Command("Exit", Command.EXIT, 4);
    Form log = new Form("Log");
    new CommandHandler(null, new LogMonitor(), null, log, null, exit).commandAction(exit, log);
    // Waits at most 2 s.
    loop.join(2000);
    assertFalse(loop.isAlive());
  }
}
