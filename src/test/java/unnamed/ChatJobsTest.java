/*
 * Integration tests that run the program in microemulator's Headless mode against a local
 * GameServer. They drive chat rooms, private chats, friends, bookmarks, public rooms, bug reports
 * and phone book invitations through windows and ChatClient. Setup starts the server, starts the
 * program once per run through startProgram, which CashDeskJobsTest also calls, and logs in as
 * "chatter". It waits until both the session and chat are available. Window work is done while
 * holding Input.getLock(), results that arrive later are awaited with waitUntil, and private
 * fields are read through field. Most tests remove the rooms and destroy the windows they open,
 * since ChatClient and WindowManager state is shared by all tests.
 */
package unnamed;

import static org.junit.Assert.*;

import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Field;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.app.Headless;

import server.ChatService;
import server.GameServer;

/** The chat, friends and invitation jobs through the program against the stand-in server. */
public class ChatJobsTest {
  private static GameServer server;

  static boolean waitUntil(TablesJobsTest.Check c) throws InterruptedException {
    return TablesJobsTest.waitUntil(c);
  }

  /** Starts the MIDlet in microemulator once per test run. */
  static void startProgram() throws Exception {
    // Window 0 exists once the program runs, so a second caller does not start it again.
    if (WindowManager.getWindowById(0) == null) {
      Headless.main(new String[] {"--usesystemclassloader", "com.valvoro.client.j2me.ShellMIDlet"});
      // Waits up to 100 rounds of 100 ms, about ten seconds, for window 0. If it never appears the
      // method still returns and later assertions fail.
      for (int i = 0; i < 100 && WindowManager.getWindowById(0) == null; i++) {
        Thread.sleep(100);
      }
    }
  }

  @BeforeClass
  public static void startAndLogIn() throws Exception {
    server = new GameServer(0).start();
    startProgram();
    ServerSettings.setHost("127.0.0.1");
    ServerSettings.setPort(String.valueOf(server.port()));
    Credentials.setLogin("chatter");
    Credentials.setPassword("pw");
    ServerConnection.disconnect();
    ServerConnection.connect(null);
    assertTrue(waitUntil(new TablesJobsTest.Check() {
      boolean ok() {
        // Both the login and the chat service must be up before any test runs.
        return UserSession.isAuthenticated() && ChatClient.isChatAvailable();
      }
    }));
  }

  @AfterClass
  public static void stop() throws Exception {
    ServerConnection.disconnect();
    server.stop();
  }

  /**
   * Only fields declared by the object's own class are found. An inherited field makes
   * getDeclaredField throw NoSuchFieldException.
   */
  static Object field(Object o, String name) throws Exception {
    Field f = o.getClass().getDeclaredField(name);
    f.setAccessible(true);
    return f.get(o);
  }

  private static ContactListPanel communication() {
    synchronized (Input.getLock()) {
      // Window 210 is the contact list panel.
      return (ContactListPanel) WindowManager.getOrCreateWindow(210);
    }
  }

  @Test
  public void roomChatFromTheCommunicationWindow() throws Exception {
    final ContactListPanel panel = communication();
    ChatClient.enterRoom("lobby@rooms");
    final Room room = ChatClient.findRoom("lobby@rooms");
    // Entering the room lists it in the panel at once, before it goes online.
    assertNotNull(panel.findRoom("lobby@rooms"));
    assertTrue(waitUntil(new TablesJobsTest.Check() {
      boolean ok() {
        return room.roomOnline;
      }
    }));
    assertTrue(ChatClient.isAvailable("lobby@rooms"));

    synchronized (Input.getLock()) {
      panel.openChat("lobby@rooms");
    }
    // The panel's roster field holds the Messenger chat window, and the Messenger's screen field
    // holds the ChatScreen showing the opened room.
    Messenger chat = (Messenger) field(panel, "roster");
    final ChatScreen screen = (ChatScreen) field(chat, "screen");
    assertSame(room, screen.getRoom());
    assertTrue(panel.findRoom("lobby@rooms").selected);
    // the room is online, so the chat window offers typing
    assertTrue(screen.isInputActive());

    // The HTML link becomes one LinkItem carrying the href url, and the message is stored with our
    // own nick as sender.
    ChatClient.sendMessage(room, "see <a href=\"http://x.org\">this</a>");
    assertTrue(waitUntil(new TablesJobsTest.Check() {
      boolean ok() {
        return screen.getLinkItems().size() > 0;
      }
    }));
    RoomMessage m = (RoomMessage) room.messages.lastElement();
    assertEquals(UserSession.getNick(), m.getSender());
    assertEquals(1, screen.getLinkItems().size());
    assertEquals("http://x.org", ((LinkItem) screen.getLinkItems().elementAt(0)).url);

    final Object[] info = new Object[3];
    ChatClient.requestRoomInfo("lobby@rooms", new RoomInfoListener() {
      public void onRoomInfo(String jid, String subject, Integer occupants) {
        info[1] = subject;
        info[2] = occupants;
      }
    });
    assertTrue(waitUntil(new TablesJobsTest.Check() {
      boolean ok() {
        return info[2] != null;
      }
    }));
    // The server answers with subject "Lobby" and an occupant count of 1.
    assertEquals("Lobby", info[1]);
    assertEquals(new Integer(1), info[2]);

    // Removing the room takes it offline and out of the panel at once, without waiting.
    ChatClient.removeRoom(room);
    assertFalse(room.roomOnline);
    assertNull(panel.findRoom("lobby@rooms"));
  }

  @Test
  public void theChatWindowClosedWithBackOpensAgainWithItsConversation() throws Exception {
    ContactListPanel panel = communication();
    ChatClient.enterRoom("lobby@rooms");
    final Room room = ChatClient.findRoom("lobby@rooms");
    assertTrue(waitUntil(new TablesJobsTest.Check() {
      boolean ok() {
        return room.roomOnline;
      }
    }));
    Messenger chat;
    synchronized (Input.getLock()) {
      panel.openChat("lobby@rooms");
      chat = (Messenger) field(panel, "roster");
      // Event 8 is Back and takes the chat window off the top. Opening the same room again brings
      // the same Messenger back on top and visible.
      chat.onItemEvent(8, chat, chat); // Back
      assertFalse(WindowManager.isTopWindow(chat));
      panel.openChat("lobby@rooms");
    }
    assertTrue(WindowManager.isTopWindow(chat));
    assertTrue(chat.isVisible());
    // the conversation shown again takes its new messages
    final ChatScreen screen = (ChatScreen) field(chat, "screen");
    // The link count is taken before sending so that the wait sees only the new link.
    final int links = screen.getLinkItems().size();
    ChatClient.sendMessage(room, "<a href=\"http://y.org\">y</a>");
    assertTrue(waitUntil(new TablesJobsTest.Check() {
      boolean ok() {
        return screen.getLinkItems().size() > links;
      }
    }));
    synchronized (Input.getLock()) {
      // Closes the chat window before the room is removed.
      chat.setState(0);
    }
    ChatClient.removeRoom(room);
  }

  @Test
  public void anotherConversationShowsOnlyItsOwnLines() throws Exception {
    ContactListPanel panel = communication();
    Messenger chat;
    synchronized (Input.getLock()) {
      panel.openChat("ivy@users");
      chat = (Messenger) field(panel, "roster");
    }
    // The panel's openChat created the ivy channel, which is found here by jid.
    ChatTarget ivy = ChatClient.findChannel("ivy@users");
    ChatClient.sendMessage(ivy, "hi ivy");
    ChatClient.sendMessage(ivy, "how are you");
    ChatTarget zoe = ChatClient.openChat("zoe@users");
    ChatClient.sendMessage(zoe, "hi zoe");
    synchronized (Input.getLock()) {
      chat.onCommand(zoe.title, null); // the window's Menu switches to the other conversation
    }
    ChatScreen screen = (ChatScreen) field(chat, "screen");
    assertSame(zoe, screen.getRoom());
    Container lines = (Container) field(screen, "messageList");
    // The screen now shows zoe, and its message list holds zoe's single line only.
    assertEquals(1, lines.children.size());
    synchronized (Input.getLock()) {
      chat.setState(0);
      // the screen itself switched to another room shows that room's lines alone
      screen.setRoom(ivy);
      assertEquals(2, lines.children.size());
      // detached and shown again, it takes the room's new lines
      screen.dispose();
      screen.setRoom(ivy);
    }
    ChatClient.sendMessage(ivy, "bye");
    // Checked without waiting: the screen shown again takes the new line at once, 2 plus "bye"
    // making 3.
    assertEquals(3, lines.children.size());
    synchronized (Input.getLock()) {
      screen.dispose();
      // a screen without a room, focused and then hidden
      ChatScreen none = new ChatScreen(null, true);
      // A screen without a room accepts focus and can be hidden. resetFocus then clears focus for
      // later tests.
      none.setVisible(true);
      assertTrue(Input.requestFocus(none));
      none.setVisible(false);
      Input.resetFocus();
    }
    ChatClient.removeRoom(ivy);
    ChatClient.removeRoom(zoe);
  }

  @Test
  public void friendsAndBookmarksShowInTheirTabs() throws Exception {
    final ContactListPanel panel = communication();
    // addFriend takes a bare nick, and the contact appears as zed@users once the server answers.
    ChatClient.addFriend("zed");
    assertTrue(waitUntil(new TablesJobsTest.Check() {
      boolean ok() {
        return panel.findContact("zed@users") != null;
      }
    }));
    assertTrue(ChatClient.isInContactList("Zed@users"));
    // asked, not yet answered: no authorization request offered again
    assertEquals(1, panel.findContact("zed@users").contactData.authState);
    ChatClient.removeContact("zed@users");
    assertTrue(waitUntil(new TablesJobsTest.Check() {
      boolean ok() {
        return panel.findContact("zed@users") == null;
      }
    }));
    assertFalse(ChatClient.isInContactList("zed@users"));

    ChatClient.addBookmark("newbies@rooms", "Newbies");
    assertTrue(waitUntil(new TablesJobsTest.Check() {
      boolean ok() {
        return panel.findContact("newbies@rooms") != null;
      }
    }));
    assertTrue(panel.findContact("newbies@rooms").isBookmark());
    // A bookmark is removed by its bookmark object rather than by jid.
    ChatClient.removeBookmark(panel.findContact("newbies@rooms").bookmark);
    assertTrue(waitUntil(new TablesJobsTest.Check() {
      boolean ok() {
        return panel.findContact("newbies@rooms") == null;
      }
    }));
  }

  @Test
  public void privateMessageIsShownAtOnce() throws Exception {
    synchronized (Input.getLock()) {
      Messenger.openPrivateChat("yuri@users");
    }
    ChatTarget chat = ChatClient.findChannel("yuri@users");
    assertFalse(chat.isRoom());
    ChatClient.sendMessage(chat, "hi yuri");
    // Checked without waiting: a sent private message is added to the chat at once.
    assertEquals(1, chat.messages.size());
    assertEquals("hi yuri", ((RoomMessage) chat.messages.elementAt(0)).getText());
    synchronized (Input.getLock()) {
      // Window 211 is the chat window that openPrivateChat opened.
      WindowManager.destroyWindow(211, false);
    }
  }

  @Test
  public void bugReportReachesTheServer() throws Exception {
    synchronized (Input.getLock()) {
      // Event 7 sends the report of a new, empty screen, which must carry "Blank Issue
      // Description".
      new BugReportScreen().onItemEvent(7, null, null);
    }
    final ChatService chat = server.service(3);
    assertTrue(waitUntil(new TablesJobsTest.Check() {
      boolean ok() {
        return !chat.reports.isEmpty();
      }
    }));
    // indexOf greater than 0 requires the text somewhere after the report's first character.
    assertTrue(((String) chat.reports.get(0)).indexOf("Blank Issue Description") > 0);
    OptionPane pane = (OptionPane) WindowManager.getWindowById(2);
    assertEquals("_senddebugtextok", pane.messageText.text);
    synchronized (Input.getLock()) {
      pane.setState(0);
    }
  }

  @Test
  public void aMoveErrorSendsTheReportByItself() throws Exception {
    // a move at a table with no running game: the server answers with a move error
    TableClient.sendMove(new Integer(999), new byte[] {8, 1}, new Long(0));
    final ChatService chat = server.service(3);
    assertTrue(waitUntil(new TablesJobsTest.Check() {
      boolean ok() {
        return !chat.reports.isEmpty();
      }
    }));
    // The report sent without user action carries "Exception auto generation". Reports are then
    // cleared so later waits start from an empty list.
    assertTrue(((String) chat.reports.get(0)).indexOf("Exception auto generation") > 0);
    chat.reports.clear();
  }

  @Test
  public void invitationFromThePhoneBookIsSentOnlyAfterConfirmation() throws Exception {
    File book = File.createTempFile("book", ".txt");
    FileWriter w = new FileWriter(book);
    // a contact without a number and one without a name are listed too, and so are those after them
    w.write("Smith;Bob;+100\nNoNumber;Ned\n;;+300\nAdams;Ann;+200\n");
    w.close();
    // These properties make the emulator's PIM read contacts from the temporary file.
    System.setProperty("microedition.pim.version", "1.0");
    System.setProperty("pim.contacts.file", book.getPath());
    InviteFriendsScreen invite;
    synchronized (Input.getLock()) {
      invite = new InviteFriendsScreen();
    }
    ContactEntry[] contacts = (ContactEntry[]) field(invite, "contacts");
    // All four lines become entries, ordered by shown name: the nameless one first with "", then
    // "Ann, Adams", and last Ned, who has no number.
    assertEquals(4, contacts.length);
    assertEquals("", contacts[0].name);
    assertEquals("Ann, Adams", contacts[1].name);
    assertNull(contacts[3].number);
    synchronized (Input.getLock()) {
      // Selecting entry 1, Ann, asks to confirm an SMS to +200.
      invite.onSelect(1);
    }
    OptionPane pane = (OptionPane) WindowManager.getWindowById(2);
    assertEquals(Utils.formatTemplate("_invsmsconfirm", new String[] {"+200"}), pane.messageText.text);
    synchronized (Input.getLock()) {
      pane.setState(0); // closed without pressing "send"
    }
    // Window 1 is still absent, so no SMS was started.
    assertNull("no SMS is being sent", WindowManager.getWindowById(1));
    book.delete();
  }
  @Test
  public void publicRoomsAreListedAndEntered() throws Exception {
    final RoomsDialog rooms;
    synchronized (Input.getLock()) {
      rooms = new RoomsDialog();
    }
    assertTrue(waitUntil(new TablesJobsTest.Check() {
      boolean ok() {
        try {
          return ((BookmarkInfo[]) field(rooms, "rooms")).length > 0;
        } catch (Exception e) {
          return false;
        }
      }
    }));
    // The second listed public room must be newbies@rooms.
    BookmarkInfo newbies = ((BookmarkInfo[]) field(rooms, "rooms"))[1];
    assertEquals("newbies@rooms", newbies.jid);
    synchronized (Input.getLock()) {
      // "_roomopen" enters the room and opens chat window 211 showing it.
      rooms.onCommand("_roomopen", newbies);
    }
    final Room room = ChatClient.findRoom("newbies@rooms");
    assertTrue(waitUntil(new TablesJobsTest.Check() {
      boolean ok() {
        return room.roomOnline;
      }
    }));
    ChatScreen screen = (ChatScreen) field(WindowManager.getWindowById(211), "screen");
    assertSame(room, screen.getRoom());
    synchronized (Input.getLock()) {
      WindowManager.destroyWindow(211, false);
    }
    ChatClient.removeRoom(room);
  }

  @Test
  public void tableChatWindowShowsTheRoomOfTheTable() throws Exception {
    synchronized (Input.getLock()) {
      // Action 48 starts a local game, and its table gets a room named after its uid.
      assertTrue(WindowManager.getWindowFactory().handleAction(48)); // a local game
    }
    GameTable table = TableManager.getCurrentTable();
    Room room = ChatClient.findRoom(table.uid + "@rooms");
    assertNotNull(room);
    TableChatScreen chat;
    synchronized (Input.getLock()) {
      // Window 220 is the table chat, whose screen shows the table's room.
      chat = (TableChatScreen) WindowManager.getOrCreateWindow(220);
    }
    ChatScreen screen = (ChatScreen) field(chat, "screen");
    assertSame(room, screen.getRoom());
    // a local table's room is never online: no typing
    assertFalse(screen.isInputActive());
    synchronized (Input.getLock()) {
      WindowManager.destroyWindow(220, false);
      // Destroying the table window also removes the table's room, which is checked below.
      WindowManager.destroyWindow(TableManager.getCurrentTableKey(), false);
    }
    assertNull(ChatClient.findRoom(table.uid + "@rooms"));
  }
}
