/*
 * Stand-in for the real game server, for running and testing the client: service 4, user info
 * (profiles, friend requests, account totals).
 */
package server;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

final class UserService implements Service {

  private final GameServer server;

  UserService(GameServer server) {
    this.server = server;
  }

  public void handle(Client c, int type, Pb m) throws IOException {
    int id = m.int32(2, 0);
    Account me = server.account(c.nick);
    switch (type) {
      case 1: {
        Account a = server.account(m.str(1));
        Pb.W r = new Pb.W();
        if (a != null) r.bytes(1, profile(a, a == me));
        c.send(4, 2, r.num(2, id));
        break;
      }
      case 3: {
        byte[] info = m.bytes(1);
        boolean ok = me != null && info != null;
        if (ok) {
          String nick = new Pb(info).str(1);
          ok = nick == null || nick.equalsIgnoreCase(me.nick);
          // An edit carries only the fields it changes: they follow the stored ones.
          if (ok) me.profile = merge(me.profile, info);
        }
        c.send(4, 4, new Pb.W().bool(1, ok).num(2, id));
        break;
      }
      case 5: {
        Account a = server.account(m.str(1));
        Pb.W r = new Pb.W();
        if (me != null && a != null && a != me) {
          synchronized (me.friends) {
            if (!me.friends.contains(a.nick)) me.friends.add(a.nick);
            for (String f : me.friends) r.str(1, f);
          }
        }
        c.send(4, 6, r.num(2, id));
        break;
      }
      case 8: {
        Pb.W r = new Pb.W();
        if (me != null) {
          synchronized (me.friends) {
            for (String f : me.friends) r.str(1, f);
          }
        }
        c.send(4, 10, r);
        break;
      }
      case 9: c.send(4, 12, new Pb.W()); break;
      default: break;
    }
  }

  /**
   * The UserInfo of a: what its owner last saved, then the server's own fields (later fields win).
   * Field 12 is true on one's own profile, which lets the client offer editing.
   */
  static byte[] profile(Account a, boolean own) throws IOException {
    return merge(a.profile, new Pb.W().str(1, a.nick).num(10, a.lastLogin).num(11, a.registered).bool(12, own).toBytes());
  }

  /** The fields of stored (if any), then those of later: a field in both takes later's value when read. */
  private static byte[] merge(byte[] stored, byte[] later) throws IOException {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    if (stored != null) out.write(stored);
    out.write(later);
    return out.toByteArray();
  }

  /** Pushes the totals of a to its client: type 1 JM, 2 chips. */
  static void pushTotals(Client c, Account a, int blockedJm) throws IOException {
    c.send(4, 100, new Pb.W().num(1, 1).num(2, a.jm).num(3, blockedJm));
    c.send(4, 100, new Pb.W().num(1, 2).num(2, a.chips));
  }
}
