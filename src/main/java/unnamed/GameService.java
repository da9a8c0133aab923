package unnamed;

/**
 * Requests of the registration flow (service 1): captcha, SMS code, registration, nick check,
 * code resend and the nick change. The replies come back through RegistrationService to the callbacks kept here.
 */
public final class GameService {
  /** The country chooser of the registration form. */
  public static final int SCREEN_COUNTRY_LIST = 1;
  /** The new-player form became visible: ask the server for this client's country. */
  public static final int SCREEN_NEW_PLAYER = 2;

  static CaptchaReceiver captchaReceiver;
  static boolean captchaPending;
  static StatusCallback statusCallback;
  static ResponseCallback responseCallback;
  static MessageListener messageListener;
  /** The window that the connection check opens once connected: 12, registration, or 18, recovery. */
  static int connectedWindow = 12;
  static String registeredPhone;
  static String registeredCode;
  /** The nick asked for in window 14, the session's once the server agrees. */
  static String newNick;

  private GameService() {
  }

  public static void openScreen(int screen) {
    if (screen == SCREEN_NEW_PLAYER) {
      CountryService.requestCurrentCountry(new SessionCountrySetter());
    } else if (screen == SCREEN_COUNTRY_LIST) {
      CountryService.requestCountryList(new CountrySelectListener());
    }
  }

  /**
   * Asks for a new captcha for r; true when the request went out, false without a connection or
   * while a captcha is still on its way (the receiver's refresh on delivery asks for no other).
   */
  public static boolean requestCaptcha(CaptchaReceiver r) {
    if (captchaPending) {
      return false;
    }
    captchaReceiver = r;
    // The flag takes the send result, so a failed send leaves it clear and the next call may try
    // again. Nothing in this class clears it after a successful send.
    captchaPending = RegistrationService.send(3, ProtoWriter.create());
    return captchaPending;
  }

  /** Asks for the SMS code for phone, proven by the captcha answer. */
  public static void requestSmsCode(String phone, String captcha, StatusCallback cb) {
    // The phone is stored before sending, so it is kept even when the request cannot go out.
    Credentials.setPhone(phone);
    statusCallback = cb;
    ProtoWriter request = ProtoWriter.create();
    request.writeString(1, phone);
    request.writeString(2, captcha);
    Country country = UserSession.getCountry();
    // Field 3 is sent only when both a country and its code are known.
    if (country != null && country.code != null) {
      request.writeString(3, country.code);
    }
    sendWithPanel(5, request);
  }

  public static void register(ResponseCallback cb, String phone, String nick, String code, String inviteCode) {
    responseCallback = cb;
    registeredPhone = phone;
    registeredCode = code;
    ProtoWriter request = ProtoWriter.create();
    request.writeString(1, phone);
    request.writeString(2, nick);
    request.writeString(3, code);
    // A null or empty invite code leaves field 4 out of the request.
    if (inviteCode != null && inviteCode.length() > 0) {
      request.writeString(4, inviteCode);
    }
    sendWithPanel(7, request);
  }

  public static void checkNickname(MessageListener l, String nick) {
    messageListener = l;
    ProtoWriter request = ProtoWriter.create();
    request.writeString(1, nick);
    sendWithPanel(9, request);
  }

  /**
   * Asks for nick as the logged-in account's nick (window 14), under its sending panel, which the
   * reply closes.
   */
  public static void changeNickname(String nick) {
    newNick = nick;
    ProtoWriter request = ProtoWriter.create();
    request.writeString(1, nick);
    // This request does not go through sendWithPanel. When sending fails, the panel closes in
    // state 0 and the no-connection error shows. newNick is already set at that point.
    if (!RegistrationService.send(17, request)) {
      closeNickPanel(false, "_checkconnot");
    }
  }

  /** State 2 of the closed panel takes window 14 on to the profile, state 0 leaves it open. */
  static void closeNickPanel(boolean changed, String error) {
    // Window 1 is the sending panel. When it is not open, only the error pane appears.
    Window panel = WindowManager.getWindowById(1);
    if (panel != null) {
      panel.setState(changed ? 2 : 0);
    }
    if (error != null) {
      WindowManager.createOptionPane("_err", error, null);
    }
  }

  /** Sends the SMS with the code (the password) again. */
  public static void resendSmsCode(String phone) {
    ProtoWriter request = ProtoWriter.create();
    request.writeString(1, phone);
    sendWithPanel(11, request);
  }

  private static void sendWithPanel(int type, ProtoWriter request) {
    // The wait panel opens only after the request is out. A failed send shows the error pane
    // instead.
    if (RegistrationService.send(type, request)) {
      WindowManager.showWaitPanel(AppConfig.sendingKey, null);
    } else {
      WindowManager.createOptionPane("_err", "_checkconnot", null);
    }
  }

  public static boolean isServiceAvailable() {
    return ServerConnection.isServiceAvailable(1);
  }

  /** The user confirmed the working connection: the new-player form (or the recovery) follows. */
  public static void notifyConnected() {
    if (isServiceAvailable()) {
      // The window opened is connectedWindow: 12 unless it was set to 18.
      WindowManager.showWindow(WindowManager.getOrCreateWindow(connectedWindow), true, WindowManager.defaultTransition, true);
    } else {
      WindowManager.createOptionPane("_err", "_regservicenotavail", null);
    }
  }

  /** Forgets the registration: phone, token and the registered mark. */
  public static void reset() {
    // Clears with empty strings rather than null.
    Credentials.setPhone("");
    Credentials.setToken("");
    Credentials.setRegistered(false);
  }
}
