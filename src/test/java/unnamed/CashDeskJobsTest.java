/*
 * JUnit tests that drive the cash desk windows of the running program against a local GameServer:
 * picking a payment system, checking pay data, the SMS offer and the JM transfer form. The class
 * setup creates the server with port 0 and reads its real port with port(). It then starts the
 * program through ChatJobsTest, points the settings at the server, logs in as "payer" and waits
 * for authentication. Teardown disconnects and stops the server. Window work is done while holding
 * Input.getLock(). Results are read by waiting on conditions, by reflection on private fields, and
 * from option pane 2 through paneText.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import server.GameServer;
import server.PaymentService;

/** The cash desk: payment systems, the pay-data checks, the premium SMS and the JM transfer. */
public class CashDeskJobsTest {
  private static GameServer server;

  @BeforeClass
  public static void startAndLogIn() throws Exception {
    server = new GameServer(0).start();
    ChatJobsTest.startProgram();
    ServerSettings.setHost("127.0.0.1");
    ServerSettings.setPort(String.valueOf(server.port()));
    Credentials.setLogin("payer");
    Credentials.setPassword("pw");
    // Drops any earlier connection so that connect uses these host, port and credential settings.
    ServerConnection.disconnect();
    ServerConnection.connect(null);
    // Setup fails unless the session is authenticated within the wait.
    assertTrue(until(new TablesJobsTest.Check() {
      boolean ok() {
        return UserSession.isAuthenticated();
      }
    }));
  }

  @AfterClass
  public static void stop() throws Exception {
    ServerConnection.disconnect();
    server.stop();
  }

  static boolean until(TablesJobsTest.Check c) throws InterruptedException {
    return TablesJobsTest.waitUntil(c);
  }

  /** The text of the option pane (window 2) once it is shown; the pane is closed with state. */
  private static String paneText(final String startsWith, int state) throws Exception {
    // Waits for pane 2 with a message that begins with startsWith. The text is read before
    // setState closes the pane.
    assertTrue(until(new TablesJobsTest.Check() {
      boolean ok() {
        OptionPane p = (OptionPane) WindowManager.getWindowById(2);
        return p != null && p.messageText.text.startsWith(startsWith);
      }
    }));
    OptionPane pane = (OptionPane) WindowManager.getWindowById(2);
    String text = pane.messageText.text;
    synchronized (Input.getLock()) {
      pane.setState(state);
    }
    return text;
  }

  private static BuyContentWindow buy(String system) throws Exception {
    final SelectPaymentSystemWindow select;
    synchronized (Input.getLock()) {
      // Window 24 is the payment system selection. Its paymentSystems field is filled only later,
      // so it is awaited below.
      select = (SelectPaymentSystemWindow) WindowManager.getOrCreateWindow(24);
      WindowManager.showWindow(select, true, WindowManager.defaultTransition, true);
    }
    // the country is found first, then the systems of that country
    assertTrue(until(new TablesJobsTest.Check() {
      boolean ok() {
        try {
          return ChatJobsTest.field(select, "paymentSystems") != null;
        } catch (Exception e) {
          return false;
        }
      }
    }));
    PaymentSystem[] systems = (PaymentSystem[]) ChatJobsTest.field(select, "paymentSystems");
    // Linear search by name. A name that is not listed runs past the array end and throws
    // ArrayIndexOutOfBoundsException, which fails the test.
    int i = 0;
    while (!systems[i].name.equals(system)) {
      i++;
    }
    synchronized (Input.getLock()) {
      // Selecting a system opens window 25, whose contentItems field is awaited before the window
      // is returned.
      select.onSelect(i);
    }
    final BuyContentWindow w = (BuyContentWindow) WindowManager.getWindowById(25);
    assertTrue(until(new TablesJobsTest.Check() {
      boolean ok() {
        try {
          return ChatJobsTest.field(w, "contentItems") != null;
        } catch (Exception e) {
          return false;
        }
      }
    }));
    return w;
  }

  @Test
  public void payDataIsCheckedBeforeAnyPurchaseRequest() throws Exception {
    BuyContentWindow w = buy("card");
    EditField payData = (EditField) ChatJobsTest.field(w, "payDataEditor");
    // One value too short and one of sixteen characters with a letter. Each must bring up the
    // pay-data error pane without the must-equal text, and must not be saved under
    // paymentSystemEditorcard.
    String[] wrong = {"1234", "123456789012345x"};
    for (int i = 0; i < wrong.length; i++) {
      synchronized (Input.getLock()) {
        payData.setValue(wrong[i]);
        w.onSelect(0);
      }
      assertTrue(paneText("_buycontentpaydataerrmsg (", 0).indexOf("_buycontentmustbeequalsto") < 0);
      assertFalse(wrong[i].equals(Preferences.get("paymentSystemEditorcard", "")));
    }
    synchronized (Input.getLock()) {
      payData.setValue("1234567890123456");
      w.onSelect(0);
    }
    // Read without waiting, so the valid sixteen-digit value is saved by onSelect itself, before
    // any purchase answer.
    assertEquals("1234567890123456", Preferences.get("paymentSystemEditorcard", ""));
    // the stand-in never charges: the purchase ends unpaid
    assertTrue(paneText("The purchase was not paid", 0).length() > 0);
    // Destroys windows 25 and 24 so that the next buy call creates them afresh.
    synchronized (Input.getLock()) {
      WindowManager.destroyWindow(25, false);
      WindowManager.destroyWindow(24, false);
    }
  }

  @Test
  public void premiumSmsIsOfferedOnlyAfterTheServerSaysYesAndNeedsAPress() throws Exception {
    ((PaymentService) server.service(8)).setAnswers(1, 2);
    // Service 8's answers are set to 1, 2 for this test and set to 2, 2 at its end.
    BuyContentWindow w = buy("sms");
    ButtonWidget carrierButton = (ButtonWidget) ChatJobsTest.field(w, "carrierButton");
    assertNotNull("carrier selection is on for the SMS system", carrierButton);
    synchronized (Input.getLock()) {
      w.onSelect(1);
    }
    // The pane is matched by the first four characters of the localized SMS send text. It must
    // contain "PAY 2 payer", and closing it with state 0 must leave no window 1.
    String text = paneText(Strings.get("_buycontentsmssendtext").substring(0, 4), 0);
    assertTrue(text.indexOf("PAY 2 payer") >= 0);
    assertNull("closed without pressing send: no SMS", WindowManager.getWindowById(1));
    ((PaymentService) server.service(8)).setAnswers(2, 2);
    synchronized (Input.getLock()) {
      WindowManager.destroyWindow(25, false);
      WindowManager.destroyWindow(24, false);
    }
  }

  @Test
  public void jmTransferGoesThroughTheFeeCheckAndAConfirmation() throws Exception {
    final JmTransferWindow w;
    final Label button = new Label();
    button.setId(0);
    synchronized (Input.getLock()) {
      // The form is driven directly: item event 1 from a label with id 0 submits it.
      w = new JmTransferWindow();
      w.nickEditor.setValue("");
      w.valueEditor.setValue("100");
      w.onItemEvent(1, null, button);
    }
    // An empty nick gives the wrong-nick pane. A non-numeric amount with a nick set gives the
    // wrong-value pane.
    assertEquals("_jmtransferwrongnick", paneText("_jmtransferwrongnick", 0));
    synchronized (Input.getLock()) {
      w.nickEditor.setValue("bob");
      w.valueEditor.setValue("abc");
      w.onItemEvent(1, null, button);
    }
    assertEquals("_jmtransferwrongvalue", paneText("_jmtransferwrongvalue", 0));
    // a refused fee check leaves the form open for another try
    synchronized (Input.getLock()) {
      w.valueEditor.setValue("100000");
      w.onItemEvent(1, null, button);
    }
    assertTrue(paneText("Not enough JM", 0).length() > 0);

    synchronized (Input.getLock()) {
      w.valueEditor.setValue("100");
      w.onItemEvent(1, null, button);
    }
    // fee 5 of 100: confirmation with amount, nick, total and fee; pressing "_dotransfer" sends it
    String confirm = paneText(Utils.formatTemplate("_jmtransferconfirmtext",
        new String[] {"100", "bob", "105", "5"}), 1);
    assertTrue(confirm.length() > 0);
    // Closing the confirmation with state 1 sends the transfer, and the server's refusal arrives
    // as the next pane.
    assertTrue(paneText("The transfer was refused", 0).length() > 0);
    // the form unlocks once the refusal is delivered
    assertTrue(until(new TablesJobsTest.Check() {
      boolean ok() {
        try {
          return Boolean.FALSE.equals(ChatJobsTest.field(w, "transferInProgress"));
        } catch (Exception e) {
          return false;
        }
      }
    }));
  }
}
