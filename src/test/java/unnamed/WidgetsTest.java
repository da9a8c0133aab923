/*
 * Drives the widgets of the running program instead of isolated components: startProgram launches
 * the program headless once and waits for its main window, and the tests then open menus, option
 * panes, the wait panel and pickers through WindowManager. They check the window stack, window ids
 * and the item events that listeners receive. Events records each event together with the state of
 * the window it came from. Most tests hold the lock from Input.getLock() while they create, show
 * and close windows, and the one that must wait for a delay sleeps outside it.
 */
package unnamed;

import static org.junit.Assert.*;

import java.util.Calendar;
import java.util.Date;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.app.Headless;

/** Menus, dialogs, the window stack and the edit fields of the program's own widget toolkit. */
public class WidgetsTest {

  /** the item events that reached a listener: {event, state of the window} pairs. */
  static final class Events implements ItemEventListener {
    final Vector got = new Vector();

    public void onItemEvent(int event, Component source, Component item) {
      // The second slot is -1 when the item is not a Window, so a state of 0 or more shows that a
      // window sent the event.
      got.addElement(new int[] {event, item instanceof Window ? ((Window) item).state : -1});
    }

    int[] last() {
      return (int[]) got.lastElement();
    }

    boolean has(int event) {
      for (int i = 0; i < got.size(); i++) {
        if (((int[]) got.elementAt(i))[0] == event) {
          return true;
        }
      }
      return false;
    }
  }

  /**
   * The launch is skipped when window 0 already exists. Otherwise the test polls for up to 100 x
   * 100 ms and fails if the main menu has not appeared by then.
   */
  @BeforeClass
  public static void startProgram() throws Exception {
    if (WindowManager.getWindowById(0) == null) {
      Headless.main(new String[] {"--usesystemclassloader", "com.valvoro.client.j2me.ShellMIDlet"});
    }
    for (int i = 0; i < 100 && WindowManager.getWindowById(0) == null; i++) {
      Thread.sleep(100);
    }
    assertNotNull("main menu", WindowManager.getWindowById(0));
  }

  private static GameNavigator nav() {
    return (GameNavigator) WindowManager.getWindowFactory();
  }

  /**
   * Each menu row may carry its own id, or -1 when it is a wrapper whose first child holds the id.
   */
  private static int[] ids(Container menu) {
    int[] ids = new int[menu.getChildCount()];
    for (int i = 0; i < ids.length; i++) {
      Component row = menu.getItem(i);
      // ColumnContainer wraps each row
      ids[i] = row.getId() != -1 ? row.getId() : ((Container) row).getItem(0).getId();
    }
    return ids;
  }

  /**
   * Collects what Input.traverse finds under root, in traversal order, and returns the entry at
   * index; it throws if there are fewer.
   */
  private static Component focusable(Component root, int index) {
    ObjectVector found = new ObjectVector((byte) 0);
    Input.traverse(root, 4, found, true);
    return (Component) found.elementAt(index);
  }

  /**
   * The main menu and the menu with id 300 are built and compared by row ids. Action 3 then opens
   * window 300 on top of the stack, and selecting rows 14 and 17 there opens windows 310 and 351.
   * Those two are destroyed so that event 8 closes the menu itself.
   */
  @Test
  public void menuRowsOpenTheirWindows() {
    synchronized (Input.getLock()) {
      Container main = nav().buildMenu(0);
      assertArrayEquals(new int[] {1, 2, 3, 4, 6, 7}, ids(main));
      // the invite row is off: it cannot take the focus
      assertFalse(main.getItem(4).isFocusable() || ((Container) main.getItem(4)).getItem(0).isFocusable());
      assertFalse(nav().handleAction(999));
      assertArrayEquals(new int[] {19, 20, 14, 15, 16, 17, 68}, ids(nav().buildMenu(300)));
      assertTrue(nav().handleAction(3));
      TitledWindow settings = WindowManager.getWindowById(300);
      assertTrue(settings instanceof MenuScreen);
      assertTrue(WindowManager.isTopWindow(settings));
      settings.selectItem(14);
      assertTrue(WindowManager.getWindowById(310) instanceof LanguageScreen);
      settings.selectItem(17);
      assertTrue(WindowManager.getWindowById(351) instanceof AnimationSettings);
      WindowManager.destroyWindow(351, false);
      WindowManager.destroyWindow(310, false);
      // back closes the menu and takes it off the stack
      settings.onItemEvent(8, settings, settings);
      assertNull(WindowManager.getWindowById(300));
    }
  }

  @Test
  public void yesNoPaneAnswersWithTheButtonId() {
    synchronized (Input.getLock()) {
      Events l = new Events();
      OptionPane pane = WindowManager.createOptionPane("_info", "_sure?", new String[] {"_yes", "_no"},
          new int[] {1, 2}, l, -1, 5, -10, 0);
      assertSame(pane, WindowManager.getWindowById(2));
      assertTrue(pane.isVisible());
      ButtonWidget no = (ButtonWidget) focusable(pane, 1);
      assertEquals(2, no.getId());
      assertTrue(no.keyPressed(8));
      assertEquals(2, l.last()[0]);
      assertEquals(2, l.last()[1]);
      assertNull(WindowManager.getWindowById(2));

      // the right softkey answers with rightKeyCode, the left one with 0 when its code is -1
      pane = WindowManager.createOptionPane("_info", "_sure?", new String[] {"_yes"}, new int[] {1}, l, -1, 5, -10, 0);
      pane.onItemEvent(8, pane, pane);
      assertEquals(5, l.last()[1]);
      pane = WindowManager.createOptionPane("_info", "_sure?", l);
      pane.onItemEvent(7, pane, pane);
      assertEquals(0, l.last()[1]);
    }
  }

  @Test
  public void paneIgnoresInputDuringItsTimeoutAndClosesAfterItsDelay() throws Exception {
    Events l = new Events();
    OptionPane pane;
    synchronized (Input.getLock()) {
      // A large timeout makes the pane drop event 7 without answering, so no event 2 arrives and
      // window 2 stays open.
      pane = WindowManager.createOptionPane("_info", "_msg", new String[] {"_yes"}, new int[] {1}, l, 1, 2, -10, 0);
      pane.timeout = 60000;
      pane.onItemEvent(7, pane, pane);
      assertFalse(l.has(2));
      assertSame(pane, WindowManager.getWindowById(2));
      pane.timeout = 0;
      pane.autoCloseDelay = 50;
    }
    // The sleep happens outside the lock. Once 80 ms have passed the 50 ms close delay, one tick
    // closes the pane with event 2 and state 0.
    Thread.sleep(80);
    synchronized (Input.getLock()) {
      pane.tick(30);
      assertEquals(2, l.last()[0]);
      assertEquals(0, l.last()[1]);
      assertNull(WindowManager.getWindowById(2));
    }
  }

  @Test
  public void waitPanelClosesWhenTheAnswerCame() {
    synchronized (Input.getLock()) {
      Events l = new Events();
      // The wait panel is registered as window 1. It is removed only through closeWaitPanel, which
      // sends event 2 with state 1 and drops the panel's descriptor.
      InfoWindow panel = WindowManager.showWaitPanel("_sendingsms", l);
      assertSame(panel, WindowManager.getWindowById(1));
      // it has no softkeys: back does not close it
      panel.onItemEvent(8, panel, panel);
      assertSame(panel, WindowManager.getWindowById(1));
      WindowManager.closeWaitPanel();
      assertEquals(2, l.last()[0]);
      assertEquals(1, l.last()[1]);
      assertNull(WindowManager.findDescriptor(panel));
    }
  }

  @Test
  public void windowStackShowsTheWindowBelowWhenTheTopOneCloses() {
    synchronized (Input.getLock()) {
      TitledWindow main = WindowManager.getWindowById(0);
      // Showing settings on top hides main. Setting settings' state to 0 closes it, unregisters id
      // 300 and makes main the visible top window again.
      WindowManager.showWindow(main, true, 8, true);
      TitledWindow settings = WindowManager.getOrCreateWindow(300);
      WindowManager.showWindow(settings, true, 8, true);
      assertTrue(WindowManager.isTopWindow(settings));
      assertFalse(main.isVisible());
      settings.setState(0);
      assertTrue(WindowManager.isTopWindow(main));
      assertTrue(main.isVisible());
      assertNull(WindowManager.getWindowById(300));
      try {
        // Registering an already registered window throws a RuntimeException.
        WindowManager.registerWindow(main, null);
        fail("a window is registered once");
      } catch (RuntimeException expected) {
      }
    }
  }

  @Test
  public void keysTypeIntoAnEditField() {
    Events l = new Events();
    EditField f = new EditField("");
    f.setEventListener(l);
    // Three presses of '4' followed by '6' give "im": repeated presses of one key cycle through
    // its letters, and another key starts a new character. After the change the listener receives
    // event 9. The key -8 deletes the last character, and '!' is inserted as typed.
    f.keyPressed('4');
    f.keyPressed('4');
    f.keyPressed('4');
    f.keyPressed('6');
    assertEquals("im", f.input.getValue());
    assertTrue(f.isChanged());
    assertEquals(9, l.last()[0]);
    f.keyPressed(-8);
    assertEquals("i", f.input.getValue());
    f.keyPressed('!');
    assertEquals("i!", f.input.getValue());

    // With constraints set to 2, the digit '2' is taken as itself, and setMaxSize(3) keeps only
    // the first three of five presses.
    EditField number = new EditField("");
    number.setConstraints(2);
    number.setMaxSize(3);
    for (int i = 0; i < 5; i++) {
      number.keyPressed('2');
    }
    assertEquals("222", number.input.getValue());

    EditField readOnly = new EditField("x");
    readOnly.setEditable(false);
    // A field that is not editable reports the key as unhandled and keeps its text.
    assertFalse(readOnly.keyPressed('2'));
    assertEquals("x", readOnly.input.getValue());
  }

  @Test
  public void dateFieldTakesTheDateChosenInItsPicker() {
    synchronized (Input.getLock()) {
      Date start = new Date(0);
      EditField f = new EditField(start);
      f.label = new Label("_birthday");
      // Key 8 opens a DateField picker as the active window. Event 7 on that picker copies the
      // picker's calendar time into the field and marks the field changed.
      f.keyPressed(8);
      TitledWindow picker = Input.getActiveWindow() instanceof DateField ? (TitledWindow) Input.getActiveWindow() : null;
      assertNotNull(picker);
      long chosen = ((DateField) picker).calendar.getTimeMillis();
      picker.onItemEvent(7, picker, picker);
      assertTrue(f.isChanged());
      assertEquals(chosen, f.date.getTime());
    }
  }

  /**
   * Starting from February 29 of a leap year, moving the year spinner back one year must leave
   * both the calendar and the month spinner on February, even though that day does not exist in
   * 2007. Event 8 then closes the picker.
   */
  @Test
  public void datePickerKeepsItsMonthWhenTheYearChanges() {
    synchronized (Input.getLock()) {
      Calendar day = Calendar.getInstance();
      day.set(2008, Calendar.FEBRUARY, 29);
      EditField f = new EditField(day.getTime());
      f.label = new Label("_birthday");
      f.keyPressed(8);
      DateField picker = (DateField) Input.getActiveWindow();
      // the year spinner has the focus: LEFT goes to 2007, which has no February 29
      Input.getFocused().keyPressed(Canvas.LEFT);
      Input.getFocused().keyReleased(Canvas.LEFT);
      Calendar shown = CalendarField.getCalendar(picker.calendar);
      assertEquals(2007, shown.get(Calendar.YEAR));
      assertEquals(Calendar.FEBRUARY, shown.get(Calendar.MONTH));
      assertEquals(Calendar.FEBRUARY, CalendarField.getMonthSpinner(picker.calendar).getValue());
      picker.onItemEvent(8, picker, picker);
    }
  }

  @Test
  public void tableDrawsGridLinesAsSet() {
    TableView t = new TableView(new int[] {20, 20}, new int[] {10});
    t.setSize(40, 10);
    t.layout();
    // Grid lines are turned on and then off, so the paint below must reflect the last setting.
    t.setGridLines(true);
    t.setGridLines(false);
    Image image = Image.createImage(40, 10);
    t.paint(image.getGraphics());
    // the grid line between the columns (x 19) is off
    assertEquals(0xffffff, LocalGameTest.pixel(image, 19, 8) & 0xffffff);
  }

  @Test
  public void staticTextWrapsAtItsWidthAndAtLineBreaks() {
    // Ten words cannot fit one 80 px line, so the preferred height is at least three line heights
    // while the width stays within 80. A newline in a Label forces a second line, which is checked
    // without the padding.
    StaticText t = new StaticText("one two three four five six seven eight nine ten");
    t.setWidth(80);
    int line = t.getFont().getLineHeight();
    assertTrue(t.getPreferredHeight() >= 3 * line);
    assertTrue(t.getPreferredWidth() <= 80);
    Label single = new Label("a\nb");
    assertEquals(2 * line, single.getPreferredHeight() - single.getPaddingHeight());
  }

  @Test
  public void popupMenuPassesTheChosenKeyToItsHandler() {
    final Vector commands = new Vector();
    // The handler serves two pages, each with a single item named after its page, and only page
    // 0's item closes the menu on selection. onCommand records the key joined with the context
    // "@".
    ActionHandler h = new ActionHandler() {
      public Vector getMenuItems(int page, Object context) {
        Vector keys = new Vector();
        keys.addElement("_p" + page);
        Vector items = PopupMenu.toMenuItems(keys);
        ((MenuItem) items.elementAt(0)).closeOnSelect = page == 0;
        return items;
      }

      public void onCommand(String command, Object context) {
        commands.addElement(command + context);
      }

      public int getPageCount() {
        return 2;
      }
    };
    synchronized (Input.getLock()) {
      Events l = new Events();
      PopupMenu menu = new PopupMenu(h, "@");
      assertEquals(2, menu.getItemCount());
      WindowManager.registerWindow(menu, l);
      WindowManager.showWindow(menu, false, 16, true);
      // Page 1's item runs its command but leaves the menu open, so no event 2 arrives. Page 0's
      // item closes it with event 2 and state 1.
      menu.selectItem(1);
      assertEquals("_p1@", commands.lastElement());
      assertFalse(l.has(2));
      menu.selectItem(0);
      assertEquals("_p0@", commands.lastElement());
      assertEquals(2, l.last()[0]);
      assertEquals(1, l.last()[1]);
    }
  }

  @Test
  public void onlineWindowWaitsForTheLogin() {
    // The stored password is saved first and put back at the end, because the test clears it and
    // the setting is global.
    String password = Credentials.getPassword();
    synchronized (Input.getLock()) {
      // without a stored password the login window comes first
      Credentials.setPassword("");
      UserSession.setAuthenticated(false);
      WindowManager.destroyWindow(113, false);
      // While not logged in, asking for window 113 does not create it. The login window (11 when
      // registered, 10 otherwise) appears instead, and setting the session authenticated brings
      // 113 to the top.
      WindowManager.postShowWindow(113);
      assertNull(WindowManager.getWindowById(113));
      TitledWindow first = WindowManager.getWindowById(Credentials.isRegistered() ? 11 : 10);
      assertNotNull("login flow", first);
      UserSession.setAuthenticated(true);
      assertTrue(WindowManager.isTopWindow(WindowManager.getWindowById(113)));
      UserSession.setAuthenticated(false);
      WindowManager.destroyWindow(113, false);
      first.setState(0);
      Credentials.setPassword(password);
    }
  }

  @Test
  public void softkeyScreensAreMadeOnceAndTapsSendEvents7And8() {
    synchronized (Input.getLock()) {
      // Toolbars are cached by id, and Input.getScreen returns the same instance. Key 8 on the
      // left softkey sends event 7 and on the right one event 8; toolbar -14 has its left softkey
      // hidden.
      SoftkeyScreen s = MenuFactory.getToolbar(-21);
      assertSame(s, MenuFactory.getToolbar(-21));
      assertSame(s, Input.getScreen(-21));
      Events l = new Events();
      s.setEventListener(l);
      s.leftKey.keyPressed(8);
      assertEquals(7, l.last()[0]);
      s.rightKey.keyPressed(8);
      assertEquals(8, l.last()[0]);
      assertFalse(MenuFactory.getToolbar(-14).leftKey.isVisible());
    }
  }
}
