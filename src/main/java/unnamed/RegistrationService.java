package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Image;

/**
 * Registration/login service (1): login, captcha, SMS code, registration, nick check, code
 * resend, nick change and countries. Receives the replies of GameService and CountryService requests.
 */
public final class RegistrationService extends Protocol {
  /**
   * Created by the first send and registered as service 1, then kept for the run.
   */
  private static RegistrationService instance;

  private RegistrationService() {
    super(ServerConnection.getInstance());
  }

  /** Sends request type of service 1; false when there is no connection. */
  static boolean send(int type, ProtoWriter message) {
    // Replies of service 1 reach this parser only after the first send has registered it.
    if (instance == null) {
      instance = new RegistrationService();
      ServerConnection.registerService(1, instance);
    }
    return instance.sendRequest(type, message.toByteArray());
  }

  /**
   * Starts the account phase after the update check: logs in with the stored password, else
   * shows the agreement (first run) or the login window. Nothing while a mandatory update waits.
   */
  public static void register() {
    if (ServerConnection.isCriticalUpdate()) {
      return;
    }
    // An empty password means no login attempt; a refused login clears it, so the next call shows
    // the login window.
    if (Credentials.getPassword().length() > 0) {
      ProtoWriter login = ProtoWriter.create();
      login.writeString(1, Credentials.getLogin());
      login.writeString(2, Credentials.getPassword());
      if (Credentials.getToken().length() > 0) {
        login.writeString(3, Credentials.getToken());
      }
      login.writeString(4, AppContext.getAppVersion());
      // The wait panel shows only when the request went out; onLogin closes it.
      if (send(1, login)) {
        WindowManager.showWaitPanel(AppConfig.sendingKey, null);
      }
      return;
    }
    synchronized (Input.getLock()) {
      // Neither window 10 nor 11 is shown a second time while one of them is open.
      if (WindowManager.getWindowById(10) == null && WindowManager.getWindowById(11) == null) {
        WindowManager.showWindow(WindowManager.getOrCreateWindow(Credentials.isRegistered() ? 11 : 10), true,
            WindowManager.defaultTransition, true);
      }
    }
  }

  protected final void onMessage(int type, byte[] message) throws ProtoParseException {
    StatusInfo status = new StatusInfo();
    Vector list = new Vector();
    String text = null;
    String nick = null;
    String token = null;
    // Fields 5..8 fill slots 0..3 (total JM, blocked JM, total chips, blocked chips); missing
    // fields stay 0.
    int[] totals = new int[4];
    byte[] image = null;
    // replies 6, 8, 10, 12 and 18 are a StatusInfo themselves; the login reply holds one
    boolean plain = type == 6 || type == 8 || type == 10 || type == 12 || type == 18;
    if (plain) {
      status.parseFrom(message);
    }
    // Plain replies were parsed whole above, so the loop gets an empty body and reads nothing.
    CodedInputReader reader = CodedInputReader.newInstance(plain ? new byte[0] : message);
    for (int tag; (tag = reader.readTag()) != 0;) {
      int field = tag >>> 3;
      if (type == 4) {
        if (field == 1) {
          image = reader.readBytes();
        } else if (field == 2) {
          text = reader.readString();
        } else {
          reader.skipField(tag);
        }
      } else if (type == 14 || type == 16) {
        if (field == 1) {
          list.addElement(Country.parseFrom(reader.readBytes()));
        } else {
          reader.skipField(tag);
        }
      } else if (field == 1) {
        // For every other type, the login reply included, field 1 is the embedded StatusInfo.
        status.parseFrom(reader.readBytes());
      } else if (type == 2 && field == 2) {
        nick = reader.readString();
      } else if (type == 2 && field == 3) {
        token = reader.readString();
      } else if (type == 2 && field >= 5 && field <= 8) {
        totals[field - 5] = reader.readInt32();
      } else {
        reader.skipField(tag);
      }
    }
    // Windows and session change under the input lock, as in register.
    synchronized (Input.getLock()) {
      switch (type) {
      case 2:
        onLogin(status, nick, token, totals);
        break;
      case 4:
        Image captcha = null;
        try {
          // An undecodable image gives a null captcha; the receiver still gets the text.
          captcha = image == null ? null : Image.createImage(image, 0, image.length);
        } catch (IllegalArgumentException e) {
          AppContext.getLogger().error("bad captcha image: " + e);
        }
        if (GameService.captchaReceiver != null) {
          GameService.captchaReceiver.setCaptcha(captcha, text);
        }
        // Cleared even with no receiver, so another captcha can be asked.
        GameService.captchaPending = false;
        break;
      case 6:
        WindowManager.closeWaitPanel();
        if (status.code == 2) {
          // the SMS with the code is on its way: the registration form asks for it
          WindowManager.showWindow(WindowManager.getOrCreateWindow(22), true, WindowManager.defaultTransition, true);
        } else if (status.message != null) {
          WindowManager.createOptionPane("_err", status.message, null);
        }
        if (GameService.statusCallback != null) {
          GameService.statusCallback.handleStatus(status);
        }
        break;
      case 8:
        WindowManager.closeWaitPanel();
        if (status.code == 1) {
          // the SMS code is the password of the new account
          Credentials.setLogin(GameService.registeredPhone);
          Credentials.setPassword(GameService.registeredCode);
        } else if (status.code != 8 && status.message != null) {
          WindowManager.createOptionPane("_err", status.message, null);
        }
        if (GameService.responseCallback != null) {
          GameService.responseCallback.handleResponse(status);
        }
        break;
      case 10:
      case 12:
        WindowManager.closeWaitPanel();
        if (GameService.messageListener != null) {
          GameService.messageListener.onMessage(status);
        } else if (status.message != null) {
          WindowManager.createOptionPane("_info", status.message, null);
        }
        break;
      case 18:
        if (status.code == 1) {
          // The nick changes only on code 1; otherwise the panel closes with the server's message.
          UserSession.setNick(GameService.newNick);
        }
        GameService.closeNickPanel(status.code == 1, status.code == 1 ? null : status.message);
        break;
      case 14:
        CurrentCountryListener current = CountryService.currentListener;
        // Cleared before the call, so each reply reaches one listener and one set during the
        // callback is kept.
        CountryService.currentListener = null;
        if (current != null) {
          current.onCountrySelected(list.isEmpty() ? null : (Country) list.elementAt(0));
        }
        break;
      case 16:
        CountryListListener listListener = CountryService.listListener;
        // Cleared before the call, as for the current country.
        CountryService.listListener = null;
        Country[] countries = new Country[list.size()];
        list.copyInto(countries);
        if (listListener != null) {
          listListener.onCountriesLoaded(countries);
        }
        break;
      default:
        AppContext.getLogger().warn("registration message " + type + " ignored");
        break;
      }
    }
  }

  /** Login reply: the session takes nick, token and balances, or the login window shows again. */
  private static void onLogin(StatusInfo status, String nick, String token, int[] totals) {
    WindowManager.closeWaitPanel();
    if (status.code == 1) {
      // the first login of an account that was not registered by the form: the server gave the nick
      boolean nickGiven = Credentials.getToken().length() == 0 && !Credentials.isRegistered();
      if (token != null) {
        Credentials.setToken(token);
      }
      if (nick != null) {
        UserSession.setNick(nick);
      }
      // Balances missing from the reply are set to 0.
      UserSession.setTotalJm(totals[0]);
      UserSession.setBlockedJm(totals[1]);
      UserSession.setTotalChips(totals[2]);
      UserSession.setBlockedChips(totals[3]);
      WindowManager.destroyWindow(10, false);
      WindowManager.destroyWindow(11, false);
      UserSession.setAuthenticated(true);
      if (nickGiven) {
        WindowManager.showWindow(WindowManager.getOrCreateWindow(14), true, WindowManager.defaultTransition, true);
      }
    } else {
      // a refused password is not tried again by the next connect
      Credentials.setPassword("");
      WindowManager.showWindow(WindowManager.getOrCreateWindow(11), true, WindowManager.defaultTransition, true);
      if (status.message != null) {
        WindowManager.createOptionPane("_err", status.message, null);
      }
    }
  }
}
