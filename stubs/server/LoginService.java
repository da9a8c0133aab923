/*
 * Stand-in for the real game server, for running and testing the client: service 1, login,
 * registration (captcha picture, code "sent" by SMS = printed to stdout, nick check), nick change and
 * countries.
 */
package server;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import javax.imageio.ImageIO;

final class LoginService implements Service {

  /** name, code, phone prefix pattern, max phone length. */
  private static final String[][] COUNTRIES = {
    {"Россия", "ru", "7", "11"},
    {"Україна", "ua", "380", "12"},
    {"Беларусь", "by", "375", "12"},
    {"Казахстан", "kz", "7", "11"},
    {"United Kingdom", "gb", "44", "12"},
  };

  /** The nicks allowed: 3 to 10 letters, digits, '_' or '-'. */
  private static final String NICK = "[A-Za-z0-9_\\-]{3,10}";

  private final GameServer server;
  private final Random random = new Random();
  private final Map<Client, String> captchas = new ConcurrentHashMap<>();
  /** SMS codes sent, by phone. */
  private final Map<String, String> codes = new ConcurrentHashMap<>();

  LoginService(GameServer server) {
    this.server = server;
  }

  public void closed(Client c) {
    captchas.remove(c);
  }

  private static Pb.W message(int code, String text) {
    return new Pb.W().sint32(1, code).str(2, text);
  }

  static Pb.W country(String[] c) {
    return new Pb.W().str(1, c[0]).str(2, c[1]).str(3, c[2]).num(4, Integer.parseInt(c[3]));
  }

  public void handle(Client c, int type, Pb m) throws IOException {
    switch (type) {
      case 1: login(c, m.str(1), m.str(2), m.str(3)); break;
      case 3: {
        String text = String.valueOf(1000 + random.nextInt(9000));
        captchas.put(c, text);
        c.log("captcha " + text);
        c.send(1, 4, new Pb.W().bytes(1, captcha(text)));
        break;
      }
      case 5: {
        String phone = m.str(1);
        // a captcha holds until it is answered right or another is asked for
        String expected = captchas.get(c);
        if (expected == null || !expected.equals(m.str(2))) {
          c.send(1, 6, message(4, "Wrong code from the picture, try again."));
        } else if (phone == null || !phone.matches("\\d{7,15}")) {
          c.send(1, 6, message(3, "Wrong phone number."));
        } else {
          captchas.remove(c);
          String code = String.valueOf(1000 + random.nextInt(9000));
          codes.put(phone, code);
          System.out.println("SMS to +" + phone + ": registration code " + code);
          c.send(1, 6, message(2, "The code was sent to +" + phone + "."));
        }
        break;
      }
      case 7: register(c, m.str(1), m.str(2), m.str(3)); break;
      case 9: c.send(1, 10, message(10, checkNick(m.str(1)))); break;
      case 11: {
        String phone = m.str(1);
        String code = phone == null ? null : codes.get(phone);
        if (code != null) System.out.println("SMS to +" + phone + ": registration code " + code);
        c.send(1, 12, message(10, code == null ? "No code was requested for this phone."
            : "The code was sent again to +" + phone + "."));
        break;
      }
      case 17: {
        // the nick change of the logged-in account (window 14)
        String nick = m.str(1);
        Account a = server.account(c.nick);
        String error = nick == null || !nick.matches(NICK) ? checkNick(nick)
            : a == null || !server.rename(a, nick) ? "The nick " + nick + " is taken." : null;
        if (error == null) {
          c.log("nick changed to " + nick);
          c.nick = nick;
        }
        c.send(1, 18, message(error == null ? 1 : 3, error));
        break;
      }
      case 13: c.send(1, 14, new Pb.W().msg(1, country(COUNTRIES[0]))); break;
      case 15: {
        Pb.W list = new Pb.W();
        for (String[] x : COUNTRIES) list.msg(1, country(x));
        c.send(1, 16, list);
        break;
      }
      default: break;
    }
  }

  /** Logs in by nick or phone with the password or the token; an unknown login is registered on the spot. */
  private void login(Client c, String login, String password, String token) throws IOException {
    Account a = server.byLogin(login);
    if (a == null && login != null && login.trim().length() > 0 && password != null && password.length() > 0) {
      a = server.create(login.trim(), null, password);
      c.log("new account " + login.trim());
    }
    boolean ok = a != null && (password != null && password.equals(a.password) || a.token.equals(token));
    if (!ok) {
      c.send(1, 2, new Pb.W().msg(1, message(2, "Wrong login or password.")));
      return;
    }
    a.lastLogin = System.currentTimeMillis();
    c.nick = a.nick;
    c.log("logged in");
    c.send(1, 2, new Pb.W().msg(1, message(1, null)).str(2, a.nick).str(3, a.token).str(4, "en")
        .num(5, a.jm).num(6, 0).num(7, a.chips).num(8, 0));
  }

  private void register(Client c, String phone, String nick, String code) throws IOException {
    if (phone == null || code == null || !code.equals(codes.get(phone))) {
      c.send(1, 8, message(2, "Wrong code from the SMS."));
      return;
    }
    Account old = server.byLogin(phone);
    if (old != null) {
      // the phone has an account: this is its password recovery, the code from the SMS is its new password
      old.password = code;
      codes.remove(phone);
      c.send(1, 8, message(1, "The password of " + old.nick + " is now the code from the SMS."));
      return;
    }
    Account a = nick != null && nick.matches(NICK) ? server.create(nick, phone, code) : null;
    if (a == null) {
      c.send(1, 8, message(8, "The nick is taken or not allowed."));
      return;
    }
    // the code from the SMS is the password of the new account; the login is the phone or the nick
    codes.remove(phone);
    c.send(1, 8, message(1, "Welcome, " + nick + "! Your login is your phone number (or " + nick
        + "), your password the code from the SMS."));
  }

  private String checkNick(String nick) {
    if (nick == null || !nick.matches(NICK)) {
      return "A nick has 3 to 10 letters, digits, '_' or '-'.";
    }
    if (server.account(nick) == null) return "The nick " + nick + " is free.";
    StringBuilder s = new StringBuilder("The nick " + nick + " is taken. Free:");
    for (int i = 1, n = 0; n < 3; i++) {
      if (server.account(nick + i) == null) {
        s.append(' ').append(nick).append(i);
        n++;
      }
    }
    return s.toString();
  }

  /** The captcha picture: text on a 120x60 PNG with a little noise. */
  private byte[] captcha(String text) throws IOException {
    BufferedImage img = new BufferedImage(120, 60, BufferedImage.TYPE_INT_RGB);
    Graphics2D g = img.createGraphics();
    g.setColor(Color.WHITE);
    g.fillRect(0, 0, 120, 60);
    for (int i = 0; i < 12; i++) {
      g.setColor(new Color(random.nextInt(0xffffff)));
      g.drawLine(random.nextInt(120), random.nextInt(60), random.nextInt(120), random.nextInt(60));
    }
    g.setColor(Color.BLACK);
    g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 30));
    for (int i = 0; i < text.length(); i++) {
      g.drawString(text.substring(i, i + 1), 14 + i * 24, 40 + random.nextInt(10) - 5);
    }
    g.dispose();
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    ImageIO.write(img, "png", out);
    return out.toByteArray();
  }
}
