/*
 * Drives the program's connection, login, registration, captcha, country and profile services
 * against a local GameServer, and checks what reaches the callbacks, the session, the stored
 * credentials and the windows. One server runs for the whole class, and the program is started
 * headless at most once. Before each test the settings point at that server with empty credentials
 * and a connection is opened; after each test it is closed. The program answers on its own
 * threads, so each test polls with waitUntil before asserting. Callbacks append to the events
 * Vector, and awaitEvents watches its size.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.Map;
import java.util.Vector;

import javax.microedition.lcdui.Image;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.app.Headless;

import server.GameServer;

/**
 * The jobs of the connection layer through the program's classes against the stand-in server.
 */
public class ConnectionJobsTest {
  /**
   * Shared by every test and by the peer in the invitation test. It is created with port 0 and its
   * real port is read back through port().
   */
  private static GameServer server;
  /**
   * Filled from the program's threads by the callbacks. JUnit builds a new instance for each test,
   * so every test starts with it empty.
   */
  private final Vector events = new Vector();

  @BeforeClass
  public static void startServer() throws Exception {
    // start() returns the server, so it is created, started and stored in one step.
    server = new GameServer(0).start();
    // The program's start registers the services (user info, update check) with the connection.
    if (WindowManager.getWindowById(0) == null) {
      // The launch is skipped when window 0 already exists, for example when another test class in
      // the same JVM started the program first.
      Headless.main(new String[] {"--usesystemclassloader", "com.valvoro.client.j2me.ShellMIDlet"});
    }
    // The launch returns before the program is ready, so this waits until the update manager
    // exists and window 0 is open.
    waitUntil(new Check() {
      boolean ok() {
        return UpdateManager.instance != null && WindowManager.getWindowById(0) != null;
      }
    });
  }

  @AfterClass
  public static void stopServer() throws Exception {
    // Clears the stored login and password so that no later test class starts out with this
    // class's last account.
    Credentials.setLogin("");
    Credentials.setPassword("");
    server.stop();
  }

  @Before
  public void connect() throws Exception {
    ServerSettings.setHost("127.0.0.1");
    ServerSettings.setPort(String.valueOf(server.port()));
    Credentials.setLogin("");
    Credentials.setPassword("");
    // isConnected is polled afterwards because the test does not assume the connection is up when
    // connect returns.
    ServerConnection.connect(null);
    waitUntil(new Check() {
      boolean ok() {
        return ServerConnection.isConnected();
      }
    });
  }

  @After
  public void disconnect() {
    // Closing after each test lets the next test's connect start from a fresh connection.
    ServerConnection.disconnect();
  }

  /**
   * The condition type for waitUntil. The anonymous subclasses read test state through final
   * locals.
   */
  abstract static class Check {
    abstract boolean ok();
  }

  /**
   * Polls up to 100 times with 50 ms sleeps, about 5 s in all, and returns without error on
   * timeout, so the caller's asserts report the failure. A condition that is already true returns
   * at once without sleeping.
   */
  static void waitUntil(Check c) throws InterruptedException {
    for (int i = 0; i < 100 && !c.ok(); i++) {
      Thread.sleep(50);
    }
  }

  /**
   * Ends the wait once at least n events have arrived. More than n also ends it, so the exact
   * count is asserted separately where it matters.
   */
  private void awaitEvents(final int n) throws InterruptedException {
    waitUntil(new Check() {
      boolean ok() {
        return events.size() >= n;
      }
    });
  }

  /**
   * The shared condition for the tests that log in and then wait for the session.
   */
  private static final Check authenticated = new Check() {
    boolean ok() {
      return UserSession.isAuthenticated();
    }
  };

  @Test
  public void changedServerSettingsReconnectToTheNewServer() throws Exception {
    // A second server on its own port. It is stopped in the finally block even when an assert
    // fails.
    GameServer other = new GameServer(0).start();
    try {
      // The port text carries a trailing space, and the reconnect is still expected to reach the
      // new server.
      ServerSettings.setPort(other.port() + " ");
      ServerConnection.reconnect();
      final GameServer o = other;
      waitUntil(new Check() {
        boolean ok() {
          // Waits for exactly one client on the new server and a live connection, then checks that
          // service 1 is offered there too.
          return o.clients.size() == 1 && ServerConnection.isConnected();
        }
      });
      assertEquals(1, other.clients.size());
      assertTrue(ServerConnection.isServiceAvailable(1));
    } finally {
      other.stop();
    }
  }

  @Test
  public void connectionCheckShowsTenPingsAndTheSummary() throws Exception {
    final PingServerScreen screen;
    // The screen is built while holding Input.getLock(), the same lock the other UI changes in
    // this class take.
    synchronized (Input.getLock()) {
      screen = new PingServerScreen();
    }
    // pingLog is private, so reflection is used to read the container the screen fills with its
    // rows.
    java.lang.reflect.Field f = PingServerScreen.class.getDeclaredField("pingLog");
    f.setAccessible(true);
    final Container log = (Container) f.get(screen);
    // Waits up to 300 × 50 ms, about 15 s, for 15 rows. Row 9 must be the tenth ping with its
    // time, and row 14 the lost-ping line.
    for (int i = 0; i < 300 && log.getChildCount() < 15; i++) {
      Thread.sleep(50);
    }
    assertEquals(15, log.getChildCount());
    assertTrue(text(log.getItem(9)).startsWith("_ping #10: "));
    assertTrue(text(log.getItem(9)).endsWith("_ms"));
    assertEquals("_pinglost: 0", text(log.getItem(14)));
  }

  /** The text of a log row (the container wraps each label). */
  private static String text(Component row) {
    // Descends through first children until it reaches a Label. Each row is expected to have one
    // at the end of its first-child chain.
    while (!(row instanceof Label)) {
      row = ((Container) row).getItem(0);
    }
    return ((Label) row).text;
  }

  @Test
  public void loginFillsTheSessionAndARefusedPasswordIsForgotten() throws Exception {
    // register() with a login and password logs in over the open connection. The session then
    // takes its nick, jm total and token from the server's account for that login.
    Credentials.setLogin("walter");
    Credentials.setPassword("secret");
    RegistrationService.register();
    waitUntil(authenticated);
    assertTrue(UserSession.isAuthenticated());
    assertEquals("walter", UserSession.getNick());
    assertEquals(server.account("walter").jm, UserSession.getTotalJm());
    assertEquals(server.account("walter").token, Credentials.getToken());

    // With a wrong password and no token left, the reconnect has to log in by password. The
    // refusal empties the stored password and leaves the session unauthenticated.
    Credentials.setPassword("wrong");
    Credentials.setToken("");
    ServerConnection.reconnect();
    waitUntil(new Check() {
      boolean ok() {
        return Credentials.getPassword().length() == 0;
      }
    });
    assertEquals("", Credentials.getPassword());
    assertFalse(UserSession.isAuthenticated());
  }

  @Test
  public void updateCheckAfterConnectingLeadsToTheLogin() throws Exception {
    // The account exists on the server before connecting, and with the login set, connecting alone
    // leads to the login without a register() call.
    server.create("ursula", null, "pw");
    // Drops the connection opened in connect(), so that the next connect runs with ursula's
    // credentials.
    ServerConnection.disconnect();
    Credentials.setLogin("ursula");
    Credentials.setPassword("pw");
    ServerConnection.connect(null);
    waitUntil(authenticated);
    assertEquals("ursula", UserSession.getNick());
  }

  @Test
  public void aCaptchaIsShownAndOnlyOneIsAwaitedAtATime() throws Exception {
    CaptchaReceiver receiver = new CaptchaReceiver() {
      public void setCaptcha(Image image, String text) {
        events.addElement(image);
      }
    };
    // The second request is refused while the first captcha is pending. Once the 120-pixel-wide
    // image has arrived, a new request is accepted again.
    assertTrue(GameService.requestCaptcha(receiver));
    assertFalse(GameService.requestCaptcha(receiver));
    awaitEvents(1);
    assertEquals(120, ((Image) events.elementAt(0)).getWidth());
    assertTrue(GameService.requestCaptcha(receiver));
    awaitEvents(2);
    assertEquals(2, events.size());
  }

  @Test
  public void registrationRequestsReachTheirCallbacks() throws Exception {
    // The account created first makes the nick check for "taken" come back with code 10 and the
    // server's message.
    server.create("taken", null, "x");
    GameService.checkNickname(new MessageListener() {
      public void onMessage(StatusInfo message) {
        events.addElement(message.code + " " + message.message);
      }
    }, "taken");
    awaitEvents(1);
    assertTrue((String) events.elementAt(0), ((String) events.elementAt(0)).startsWith("10 The nick taken is taken."));

    // The phone number is stored in Credentials even though this request gets code 4 back.
    GameService.requestSmsCode("79001234567", "bad", new StatusCallback() {
      public void handleStatus(StatusInfo message) {
        events.addElement(new Integer(message.code));
      }
    });
    awaitEvents(2);
    assertEquals(new Integer(4), events.elementAt(1));
    assertEquals("79001234567", Credentials.getPhone());

    // Each callback adds one event, so index 2 is this registration's answer, expected with code
    // 2.
    GameService.register(new ResponseCallback() {
      public void handleResponse(StatusInfo message) {
        events.addElement("register " + message.code);
      }
    }, "79001234567", "newbie", "0000", "");
    awaitEvents(3);
    assertEquals("register 2", events.elementAt(2));
  }

  @Test
  public void theFirstLoginWithAGivenNickOffersTheNickAndTheLoginScreenOffersRecovery() throws Exception {
    // Clearing the registered flag and the token sends this phone-number login through the
    // first-login path, which opens window 14.
    Credentials.setRegistered(false);
    Credentials.setToken("");
    Credentials.setLogin("79005550000");
    Credentials.setPassword("pw");
    RegistrationService.register();
    waitUntil(new Check() {
      boolean ok() {
        return WindowManager.getWindowById(14) != null;
      }
    });
    // Change nick: a nick that another account has is refused and the window stays; a free one is
    // the account's, and the window goes on to the profile form
    server.create("Taken", null, "pw");
    final TitledWindow nickWindow = WindowManager.getWindowById(14);
    // This bare Label carries the button id passed to onItemEvent. Its id is changed to 6 later
    // for window 11.
    final Label button = new Label();
    button.setId(1);
    synchronized (Input.getLock()) {
      ((EditField) ChatJobsTest.field(nickWindow, "nickField")).setValue("taken");
      nickWindow.onItemEvent(1, null, button);
    }
    waitUntil(new Check() {
      boolean ok() {
        OptionPane pane = (OptionPane) WindowManager.getWindowById(2);
        return pane != null && pane.messageText.text.equals("The nick taken is taken.");
      }
    });
    assertNotNull(WindowManager.getWindowById(2));
    synchronized (Input.getLock()) {
      // Setting state 1 on the option pane lets the next try go ahead, and window 14 must still be
      // open after it.
      WindowManager.getWindowById(2).setState(1);
      assertNotNull(WindowManager.getWindowById(14));
      ((EditField) ChatJobsTest.field(nickWindow, "nickField")).setValue("Newbie");
      nickWindow.onItemEvent(1, null, button);
    }
    waitUntil(new Check() {
      boolean ok() {
        return WindowManager.getWindowById(13) != null;
      }
    });
    // The free nick becomes both the session nick and the server account's nick, and window 13 has
    // opened.
    assertEquals("Newbie", UserSession.getNick());
    assertEquals("Newbie", server.byLogin("79005550000").nick);
    synchronized (Input.getLock()) {
      // The same label, now with id 6, is sent to window 11, which leaves window 18 open for the
      // recovery steps.
      button.setId(6);
      WindowManager.getOrCreateWindow(11).onItemEvent(1, null, button);
    }
    final TitledWindow recovery = WindowManager.getWindowById(18);
    // The recovery window requests a captcha, and the answer is typed only once it is no longer
    // pending.
    waitUntil(new Check() {
      boolean ok() {
        return !GameService.captchaPending;
      }
    });
    synchronized (Input.getLock()) {
      ((EditField) ChatJobsTest.field(recovery, "loginInput")).setValue("79005550000");
      ((EditField) ChatJobsTest.field(recovery, "captchaInput")).setValue("0");
      // The answer "0" is expected to be refused, yet the login is kept as the stored phone
      // number.
      recovery.onItemEvent(7, null, null);
    }
    final Check refused = new Check() {
      boolean ok() {
        OptionPane pane = (OptionPane) WindowManager.getWindowById(2);
        return pane != null && pane.messageText.text.startsWith("Wrong code from the picture");
      }
    };
    waitUntil(refused);
    assertTrue(refused.ok());
    assertEquals("79005550000", Credentials.getPhone());

    // the right answer to the same picture brings the SMS code; the registration form takes it,
    // and it becomes the account's password, with which the program logs in again
    final Map captchas = (Map) ChatJobsTest.field(server.service(1), "captchas");
    // The server's captcha answers come through reflection, and the first value is taken, which
    // relies on exactly one captcha being stored.
    synchronized (Input.getLock()) {
      WindowManager.getWindowById(2).setState(1);
      ((EditField) ChatJobsTest.field(recovery, "captchaInput")).setValue((String) captchas.values().iterator().next());
      recovery.onItemEvent(7, null, null);
    }
    waitUntil(new Check() {
      boolean ok() {
        return WindowManager.getWindowById(22) != null;
      }
    });
    // The SMS code is read from the server's codes map under the phone number.
    String code = (String) ((Map) ChatJobsTest.field(server.service(1), "codes")).get("79005550000");
    // Clearing the flag here means the later wait for authentication only succeeds through the
    // login made with the new password.
    UserSession.setAuthenticated(false);
    synchronized (Input.getLock()) {
      TitledWindow form = WindowManager.getWindowById(22);
      ((EditField) ChatJobsTest.field(form, "codeField")).input.setValue(code);
      form.onItemEvent(7, null, null);
    }
    waitUntil(new Check() {
      boolean ok() {
        OptionPane pane = (OptionPane) WindowManager.getWindowById(2);
        return pane != null && pane.messageText.text.startsWith("The password of Newbie");
      }
    });
    synchronized (Input.getLock()) {
      WindowManager.getWindowById(2).setState(1);
    }
    // After that login, the SMS code is the stored password.
    waitUntil(authenticated);
    assertTrue(UserSession.isAuthenticated());
    assertEquals(code, Credentials.getPassword());
  }

  @Test
  public void anInvitationReachesAClientThatHasOnlyLoggedIn() throws Exception {
    Credentials.setLogin("nia");
    Credentials.setPassword("pw");
    RegistrationService.register();
    waitUntil(authenticated);
    // Peer reads TablesJobsTest.server, so it is pointed at this class's server before the peer is
    // created.
    TablesJobsTest.server = server;
    TablesJobsTest.Peer ivy = new TablesJobsTest.Peer("ivy");
    // ivy creates a two-seat table and invites nia, who has only logged in.
    ivy.createAndInvite(TablesJobsTest.settings("jagmoney", 2, null), "nia");
    waitUntil(new Check() {
      boolean ok() {
        return TablesJobsTest.invitationShown();
      }
    });
    assertTrue(TablesJobsTest.invitationShown());
    ivy.close();
  }

  @Test
  public void countriesComeFromTheServer() throws Exception {
    // Both requests are sent back to back. Their answers are expected in request order, the list
    // first and the current country second.
    CountryService.requestCountryList(new CountryListListener() {
      public void onCountriesLoaded(Country[] countries) {
        events.addElement(countries);
      }
    });
    CountryService.requestCurrentCountry(new CurrentCountryListener() {
      public void onCountrySelected(Country country) {
        events.addElement(country);
      }
    });
    awaitEvents(2);
    Country[] list = (Country[]) events.elementAt(0);
    // Entry 1 is "ua" with a maximum length of 12, and the current country is "ru".
    assertEquals(5, list.length);
    assertEquals("ua", list[1].code);
    assertEquals(new Integer(12), list[1].maxLength);
    assertEquals("ru", ((Country) events.elementAt(1)).code);
  }

  @Test
  public void aSavedProfileIsShownAgain() throws Exception {
    Credentials.setLogin("paula");
    Credentials.setPassword("pw");
    RegistrationService.register();
    waitUntil(authenticated);
    UserInfoCallback callback = new UserInfoCallback() {
      public void onStrings(String[] strings, int requestId) {
      }

      public void onUser(UserInfo user, int requestId) {
        events.addElement(user);
      }

      public void onBoolean(Boolean ok, int requestId) {
        events.addElement(ok);
      }

      public void onAccountChanged(int type, int total, Integer blocked) {
      }

      public void onUsersChanged(UserSummary[] summaries) {
      }
    };
    // The birthday is 86400000 ms, one day after the epoch, and must come back unchanged.
    UserInfo profile = new UserInfo();
    profile.city = "Tallinn";
    profile.country = "Eesti";
    profile.countryCode = "ee";
    profile.gender = 2;
    profile.birthday = new Long(86400000L);
    UserInfoService.sendUserInfo(profile, callback);
    awaitEvents(1);
    assertEquals(Boolean.TRUE, events.elementAt(0));

    // Each lookup calls onUser. The unknown nick gives null, which the Vector keeps as element 2.
    UserInfoService.requestUserByName("paula", callback);
    UserInfoService.requestUserByName("nobody", callback);
    awaitEvents(3);
    UserInfo shown = (UserInfo) events.elementAt(1);
    assertNotNull(shown);
    assertEquals("paula", shown.nick);
    assertEquals("Tallinn", shown.city);
    assertEquals("ee", shown.countryCode);
    assertEquals(2, shown.gender);
    assertEquals(new Long(86400000L), shown.birthday);
    // vip comes back TRUE although the profile that was sent did not set it.
    assertEquals(Boolean.TRUE, shown.vip);
    assertEquals(null, events.elementAt(2));
  }
}
