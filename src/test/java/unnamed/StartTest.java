package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;
import org.microemu.app.Headless;

/** The MIDlet starts in microemulator (no window system) and shows the main menu. */
public class StartTest {

  @Test
  public void startShowsMainMenuAndRunsTheLoop() throws Exception {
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
    Image2 cards = Resources.getImage(27);
    assertEquals(40, cards.getFrameWidth());
    assertNull(Resources.loadImage(99));
    AppContext.destroy();
  }
}
