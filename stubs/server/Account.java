/*
 * Stand-in for the real game server, for running and testing the client: one player account,
 * kept in memory only.
 */
package server;

import java.util.ArrayList;
import java.util.List;

public final class Account {

  public volatile String nick;
  public volatile String phone;
  public volatile String password;
  public volatile String token;
  public volatile int jm = 1000;
  public volatile int chips = 5000;
  /** The profile as the client last sent it (UserInfo message bytes), null until then. */
  public volatile byte[] profile;
  public final long registered = System.currentTimeMillis();
  public volatile long lastLogin;
  public final List<String> friends = new ArrayList<>();

  Account(String nick, String phone, String password) {
    this.nick = nick;
    this.phone = phone;
    this.password = password;
    this.token = Long.toHexString(Double.doubleToLongBits(Math.random()));
  }
}
