/*
 * Stand-in for the real game server, for running and testing the client: the chat service (id 3).
 * Friends with authorization and presence, bookmarks, rooms (a table's room is "tableId@rooms")
 * with their occupants, messages relayed between the connected clients and debug reports, all in
 * memory. Message numbers as in the client's ChatClient.
 */
package server;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class ChatService implements Service {

  static final String USERS = "@users";
  static final String ROOMS = "@rooms";

  /** A roster entry: name and authorization state (1 asked, 2 both ways, 3 refused). */
  static final class Friend {
    String name;
    int auth;

    Friend(String name, int auth) {
      this.name = name;
      this.auth = auth;
    }
  }

  static final class Room {
    String subject;
    final Map<String, Client> occupants = new LinkedHashMap<>();
  }

  private final GameServer server;
  /** Lower-case nick to its roster (friend jid to entry). */
  private final Map<String, Map<String, Friend>> rosters = new LinkedHashMap<>();
  /** Lower-case nick to its bookmarks (room jid to name). */
  private final Map<String, Map<String, String>> bookmarks = new LinkedHashMap<>();
  /** Lower-case nick to the jids asking it for authorization. */
  private final Map<String, Set<String>> asking = new LinkedHashMap<>();
  /** Lower-case room jid to room. */
  private final Map<String, Room> rooms = new LinkedHashMap<>();
  /** Public rooms listed by request 25. */
  private final Map<String, String> publicRooms = new LinkedHashMap<>();
  /** Debug reports received. */
  public final List<String> reports = new ArrayList<>();

  public ChatService(GameServer server) {
    this.server = server;
    publicRooms.put("lobby" + ROOMS, "Lobby");
    publicRooms.put("newbies" + ROOMS, "Newbies");
  }

  private static String jid(String nick) {
    return nick + USERS;
  }

  private static String local(String jid) {
    int at = jid.indexOf('@');
    return at < 0 ? jid : jid.substring(0, at);
  }

  private Map<String, Friend> roster(String nick) {
    return rosters.computeIfAbsent(nick.toLowerCase(), k -> new LinkedHashMap<>());
  }

  private Map<String, String> bookmarks(String nick) {
    return bookmarks.computeIfAbsent(nick.toLowerCase(), k -> new LinkedHashMap<>());
  }

  private Set<String> asking(String nick) {
    return asking.computeIfAbsent(nick.toLowerCase(), k -> new LinkedHashSet<>());
  }

  private static Pb.W contact(String jid, Friend f) {
    return new Pb.W().str(1, jid).str(2, f.name).num(3, f.auth);
  }

  /** Presence of nick as seen by viewer. */
  private Pb.W presence(String nick, String viewer) {
    boolean on = server.find(nick) != null;
    return new Pb.W().str(1, jid(nick)).num(2, on ? 1 : 5).bool(3, on)
        .bool(4, asking(viewer).contains(jid(nick).toLowerCase()));
  }

  private void push(String nick, int type, Pb.W m) throws IOException {
    Client c = server.find(nick);
    if (c != null) c.send(3, type, m);
  }

  /** Tells everyone who has nick as a friend about its presence. */
  private void announce(String nick) throws IOException {
    for (Map.Entry<String, Map<String, Friend>> e : rosters.entrySet()) {
      if (e.getValue().containsKey(jid(nick).toLowerCase())) push(e.getKey(), 100, presence(nick, e.getKey()));
    }
  }

  private void changed(String nick, int type, String friendJid, Friend f) throws IOException {
    push(nick, 102, new Pb.W().num(1, type).msg(2, contact(friendJid, f)));
  }

  public synchronized void handle(Client c, int type, Pb m) throws IOException {
    String me = c.nick;
    if (me == null) return;
    String jid = m.str(1);
    switch (type) {
      case 1: {
        Pb.W r = new Pb.W();
        for (Map.Entry<String, Friend> e : roster(me).entrySet()) r.msg(1, contact(e.getKey(), e.getValue()));
        c.send(3, 2, r);
        for (String f : roster(me).keySet()) c.send(3, 100, presence(local(f), me));
        for (String a : asking(me)) c.send(3, 100, presence(local(a), me));
        announce(me);
        break;
      }
      case 3: {
        Pb.W r = new Pb.W();
        for (Map.Entry<String, String> e : bookmarks(me).entrySet()) r.msg(1, new Pb.W().str(1, e.getKey()).str(2, e.getValue()));
        c.send(3, 4, r);
        break;
      }
      case 5:
      case 11: {
        if (jid == null) return;
        String other = local(jid);
        if (type == 5) {
          Friend f = new Friend(m.str(2) == null ? other : m.str(2), 1);
          boolean added = !roster(me).containsKey(jid.toLowerCase());
          roster(me).put(jid.toLowerCase(), f);
          changed(me, added ? 2 : 3, jid.toLowerCase(), f);
        }
        // The asker shows in the other's friends (state 0) until it is authorized or refused.
        if (!roster(other).containsKey(jid(me).toLowerCase())) {
          Friend asker = new Friend(me, 0);
          roster(other).put(jid(me).toLowerCase(), asker);
          changed(other, 2, jid(me).toLowerCase(), asker);
        }
        asking(other).add(jid(me).toLowerCase());
        push(other, 100, presence(me, other));
        break;
      }
      case 7: {
        if (jid == null) return;
        Friend f = roster(me).remove(jid.toLowerCase());
        if (f != null) changed(me, 4, jid.toLowerCase(), f);
        break;
      }
      case 9: {
        if (jid == null) return;
        String other = local(jid);
        asking(me).remove(jid.toLowerCase());
        Friend theirs = roster(other).get(jid(me).toLowerCase());
        if (m.bool(2)) {
          Friend mine = new Friend(m.str(3) == null ? other : m.str(3), 2);
          boolean added = !roster(me).containsKey(jid.toLowerCase());
          roster(me).put(jid.toLowerCase(), mine);
          changed(me, added ? 2 : 3, jid.toLowerCase(), mine);
          if (theirs != null) {
            theirs.auth = 2;
            changed(other, 3, jid(me).toLowerCase(), theirs);
          }
          push(other, 100, presence(me, other));
        } else {
          if (theirs != null) {
            theirs.auth = 3;
            changed(other, 3, jid(me).toLowerCase(), theirs);
          }
          Friend asker = roster(me).get(jid.toLowerCase());
          if (asker != null && asker.auth == 0) {
            roster(me).remove(jid.toLowerCase());
            changed(me, 4, jid.toLowerCase(), asker);
          }
        }
        c.send(3, 100, presence(other, me));
        break;
      }
      case 13: {
        if (jid == null) return;
        String name = m.str(2) == null ? local(jid) : m.str(2);
        bookmarks(me).put(jid.toLowerCase(), name);
        c.send(3, 103, new Pb.W().num(1, 2).msg(2, new Pb.W().str(1, jid.toLowerCase()).str(2, name)));
        break;
      }
      case 15: {
        if (jid == null) return;
        String name = bookmarks(me).remove(jid.toLowerCase());
        if (name != null) c.send(3, 103, new Pb.W().num(1, 3).msg(2, new Pb.W().str(1, jid.toLowerCase()).str(2, name)));
        break;
      }
      case 17: {
        if (jid == null) return;
        Room room = rooms.computeIfAbsent(jid.toLowerCase(), k -> new Room());
        if (room.subject == null) room.subject = publicRooms.get(jid.toLowerCase());
        room.occupants.put(me.toLowerCase(), c);
        Pb.W r = new Pb.W().str(1, jid).bool(2, true);
        for (Client o : room.occupants.values()) {
          r.msg(3, new Pb.W().str(1, jid + "/" + o.nick).str(2, o.nick).num(3, 0));
        }
        c.send(3, 18, r);
        occupant(room, jid, c, me, 0);
        break;
      }
      case 19: {
        Room room = jid == null ? null : rooms.get(jid.toLowerCase());
        if (room != null && room.occupants.remove(me.toLowerCase()) != null) occupant(room, jid, c, me, 1);
        break;
      }
      case 21: {
        String to = m.str(1);
        String text = m.str(2);
        if (to == null || text == null) return;
        long now = System.currentTimeMillis();
        if (to.toLowerCase().endsWith(ROOMS)) {
          Room room = rooms.get(to.toLowerCase());
          if (room == null || !room.occupants.containsKey(me.toLowerCase())) return;
          Pb.W msg = new Pb.W().str(1, to).str(2, me).str(3, text).num(4, now);
          for (Client o : room.occupants.values()) o.send(3, 101, msg);
        } else {
          push(local(to), 101, new Pb.W().str(1, jid(me)).str(2, me).str(3, text).num(4, now));
        }
        break;
      }
      case 23: {
        if (jid == null) return;
        Room room = rooms.get(jid.toLowerCase());
        Pb.W r = new Pb.W().str(1, jid);
        if (room != null) r.str(2, room.subject).num(3, room.occupants.size());
        else r.str(2, publicRooms.get(jid.toLowerCase()));
        c.send(3, 24, r);
        break;
      }
      case 25: {
        Pb.W r = new Pb.W();
        for (Map.Entry<String, String> e : publicRooms.entrySet()) r.msg(1, new Pb.W().str(1, e.getKey()).str(2, e.getValue()));
        c.send(3, 26, r);
        break;
      }
      case 27:
        reports.add(me + ": " + m.str(1));
        c.log("debug report received:\n" + m.str(1));
        break;
      default:
        c.log("chat: unknown request " + type);
    }
  }

  /** Tells the other occupants that nick joined (leave 0) or left (leave 1). */
  private void occupant(Room room, String roomJid, Client c, String nick, int leave) throws IOException {
    Pb.W ev = new Pb.W().str(1, roomJid).str(2, roomJid + "/" + nick).str(3, nick).num(4, 0).num(6, leave);
    for (Client o : room.occupants.values()) {
      if (o != c) o.send(3, 104, ev);
    }
  }

  public synchronized void closed(Client c) {
    if (c.nick == null) return;
    try {
      for (Map.Entry<String, Room> e : rooms.entrySet()) {
        if (e.getValue().occupants.remove(c.nick.toLowerCase()) != null) occupant(e.getValue(), e.getKey(), c, c.nick, 1);
      }
      announce(c.nick);
    } catch (IOException e) {
      c.log("chat: " + e.getMessage());
    }
  }
}
