/*
 * Stand-in for the real game server, for running and testing the client: service 2, the game
 * tables (lobby list and its pushes, filter and game forms, create/update/quick game, enter, seats,
 * invitations, my games). It deals a shuffled deck when a table's game starts and relays the moves,
 * following the game with the client's own engine (Game) for what a client can't see: the value of
 * a card move that declares a marriage, the passes of seats that can't raise the bid, and the match's
 * end, after which it deals no more.
 */
package server;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class TableService implements Service {

  /** Push type of every table event. */
  static final int EVENT = 100;
  /** Table-level events (queued to the table, GameTable.processEvent); 2, 21, 36, 40-45 are TableManager's. */
  static final int SAT = 1, LEFT = 3, GAME_START = 4, MOVE = 5, GAME_OVER = 7, NEW_PARTY = 11, BUY_IN = 34;
  static final int CLOSE = 2, INVITED = 21, ASK_PASSWORD = 36,
      ROW = 40, ROW_GONE = 41, ROW_SAT = 42, ROW_LEFT = 43, ROW_STARTED = 44, ROW_FINISHED = 45;
  /** ApplyMove types the server acts on. */
  static final int POCKET = 1, BID = 2, REDEAL_ANSWER = 3, REDEAL = 4, TALON_SIDE = 5, TALON = 6, RASP = 7,
      EXCHANGE = 8, CARD = 9, REDEAL_OFFER = 11, GIVE_UP = 12;
  /** Card points by rank (nine, jack, queen, king, ten, ace), as the client's Card counts them. */
  private static final int[] POINTS = {0, 2, 3, 4, 10, 11};
  static final int FILTER_VERSION = 1;

  private final GameServer server;
  private final Map<Integer, Table> tables = new ConcurrentHashMap<>();
  /** Lobby subscribers and their filters (ServiceEntry bytes). */
  private final Map<Client, List<Object>> subscribers = new ConcurrentHashMap<>();
  private int nextId = 1;
  /** Open invitations: dialog id -> table id. */
  private final Map<Integer, Integer> invitations = new ConcurrentHashMap<>();
  private int nextInvitation = 1;
  /** The cards of the next deal, in dealing order: set only by a test's own call. */
  private List<int[]> stacked;

  TableService(GameServer server) {
    this.server = server;
  }

  /** A test's own call: the next deal takes these 24 cards {rank, suit} in order instead of a shuffled deck. */
  public synchronized void stackDeck(List<int[]> cards) {
    stacked = cards;
  }

  static Pb.W ok() {
    return new Pb.W().msg(1, status(1, null));
  }

  static Pb.W status(int code, String message) {
    return new Pb.W().sint32(1, code).str(2, message);
  }

  private static Pb.W error(int code, String message) {
    return new Pb.W().msg(1, status(code, message));
  }

  public synchronized void handle(Client c, int type, Pb m) throws IOException {
    if (c.nick == null) {
      c.send(2, 99, error(2, "Log in first."));
      return;
    }
    Table t = tables.get(m.int32(1, 0));
    switch (type) {
      case 1:
        subscribers.remove(c);
        Pb.W list = ok();
        for (Table x : tables.values()) if (matches(x, m.all(2))) list.msg(2, x.info());
        c.send(2, 2, list.num(3, FILTER_VERSION));
        if (m.bool(3)) subscribers.put(c, m.all(2));
        break;
      case 3: subscribers.remove(c); break;
      case 5: c.send(2, 6, groups(Forms.filter()).num(3, FILTER_VERSION)); break;
      case 7: c.send(2, 8, groups(Forms.game(null))); break;
      case 9: c.send(2, 10, groups(Forms.game(null))); break;
      case 11: c.send(2, 12, groups(Forms.game(m.bytes(2)))); break;
      case 13: {
        Table x = create(c.nick, m.bytes(2));
        c.send(2, 14, ok().msg(2, x.info()));
        enter(c, x);
        break;
      }
      case 15:
        if (t == null || !t.owner.equalsIgnoreCase(c.nick) || t.running || m.bytes(2) == null) {
          c.send(2, 16, error(2, t == null ? "No such table." : "Only the owner may change a table, and not during a game."));
        } else {
          // the lobby takes a changed table as the old one gone and the new one created
          lobby(t, new Pb.W().num(1, ROW_GONE).num(2, t.id));
          t.configure(Forms.complete(m.bytes(2)));
          c.send(2, 16, ok().msg(2, t.info()));
          lobby(t, new Pb.W().num(1, ROW).num(2, t.id).msg(6, t.info()));
        }
        break;
      case 17: quickGame(c, m); break;
      case 19: break;
      case 21: {
        Table x = tables.get(m.int32(1, 0));
        String pw = m.str(2);
        if (x == null) {
          c.send(2, 22, error(2, "The table no longer exists."));
        } else if (x.password != null && x.place(c.nick) == 0 && !x.owner.equalsIgnoreCase(c.nick)
            && !x.password.equals(pw)) {
          if (pw == null || pw.length() == 0) {
            c.send(2, EVENT, new Pb.W().num(1, ASK_PASSWORD).num(2, x.id).str(3, x.owner));
          } else {
            c.send(2, 22, error(3, "Wrong table password."));
          }
        } else {
          enter(c, x);
        }
        break;
      }
      case 23:
      case 25:
        if (t != null) leave(c, t);
        c.send(2, type + 1, ok().num(2, m.int32(1, 0)));
        break;
      case 27: {
        int amount = m.int32(2, 0);
        Account a = server.account(c.nick);
        if (t == null) {
          c.send(2, 28, error(2, "No such table."));
        } else if (money(t, a) < amount) {
          c.send(2, 28, error(30, "Not enough money for the buy-in.").num(2, t.id));
        } else {
          c.send(2, 28, ok().num(2, t.id).num(3, amount).bool(4, false));
          UserService.pushTotals(c, a, amount);
        }
        break;
      }
      case 29: {
        int place = t == null ? 0 : t.place(c.nick);
        if (place == 0) {
          c.send(2, 30, error(2, "You have no seat at this table."));
        } else {
          t.sittingOut[place - 1] = m.bool(3);
          c.send(2, 30, ok().num(2, t.id).num(3, place).bool(4, m.bool(3)).bool(5, true));
        }
        break;
      }
      case 31:
        if (t != null) standUp(c, t);
        c.send(2, 32, ok().num(2, m.int32(1, 0)));
        break;
      case 33: {
        Pb.W r = ok();
        for (Client x : server.clients) if (x.nick != null && x != c) r.msg(2, Table.player(x.nick).bool(5, true));
        c.send(2, 34, r);
        break;
      }
      case 35: invite(c, m.str(1), tables.get(m.int32(2, 0))); break;
      case 37: kick(c, m.str(1), tables.get(m.int32(2, 0))); break;
      case 39: {
        Pb.W r = ok();
        for (Table x : tables.values()) if (x.place(c.nick) != 0) r.msg(2, record(x));
        c.send(2, 40, r);
        break;
      }
      case 41: {
        Table x = tables.get((int) m.num(2, 0));
        if (x == null) {
          c.send(2, 42, error(2, "The game no longer exists."));
        } else {
          c.send(2, 42, ok());
          enter(c, x);
        }
        break;
      }
      case 43: {
        // the answer to an invitation: "yes" enters the table
        Integer tableId = invitations.remove(m.int32(1, 0));
        Table x = tableId == null ? null : tables.get(tableId);
        if (x != null && m.bool(2)) enter(c, x);
        break;
      }
      case 45: move(c, t, m.bytes(2)); break;
      case 47:
      case 51: sitDown(c, t, m.int32(2, 0), type + 1); break;
      case 49:
        if (t != null && m.bytes(2) != null) {
          byte[] entry = m.bytes(2);
          t.sessionParams.computeIfAbsent(c.nick.toLowerCase(), k -> new java.util.LinkedHashMap<>())
              .put(new Pb(entry).str(1), entry);
          c.send(2, 50, ok().num(2, t.id).bytes(3, entry));
        }
        break;
      case 55: c.send(2, 56, ok()); break;
      case 57:
        for (Table x : tables.values()) {
          if (x.members.contains(c)) leave(c, x);
        }
        c.send(2, 58, ok());
        break;
      case 59: {
        Table x = tables.get(m.int32(1, 0));
        if (x == null || x.place(c.nick) == 0) {
          c.send(2, 60, error(2, "Take a seat first.").num(2, m.int32(1, 0)));
        } else if (!x.running && x.seated() < x.capacity) {
          c.send(2, 60, error(2, "Waiting for players: " + x.seated() + " of " + x.capacity + ".").num(2, x.id));
        } else {
          c.send(2, 60, ok().num(2, x.id));
          start(x);
        }
        break;
      }
      default: c.send(2, 99, error(2, "Unknown request " + type + "."));
    }
  }

  public synchronized void closed(Client c) {
    subscribers.remove(c);
    try {
      for (Table t : tables.values()) {
        if (t.members.remove(c)) {
          people(t, null);
          dropIfEmpty(t);
        }
      }
    } catch (IOException e) {
      c.log("lobby push failed: " + e.getMessage());
    }
  }

  /** The money a seat at t needs from a: JM or chips, 0 for other game types. */
  private static int money(Table t, Account a) {
    if (a == null) return 0;
    return "jagmoney".equals(t.gameType) ? a.jm : "chips".equals(t.gameType) ? a.chips : Integer.MAX_VALUE;
  }

  /** The reply carrying the ServiceGroups of a form. */
  private static Pb.W groups(List<Pb.W> groups) {
    Pb.W r = ok();
    for (Pb.W g : groups) r.msg(2, g);
    return r;
  }

  /** Whether table t passes the lobby filters (ServiceEntry bytes). */
  private boolean matches(Table t, List<Object> filters) throws IOException {
    for (Object f : filters) {
      Pb e = new Pb((byte[]) f);
      String name = e.str(1);
      Object v = Table.value(e);
      if (name == null || v == null) continue;
      if (name.equals("gametype")) {
        if (!v.equals(t.gameType)) return false;
      } else if (name.equals("playernick")) {
        if (t.place((String) v) == 0) return false;
      } else if (name.equals("gamestarted")) {
        if (!v.equals(t.running)) return false;
      } else {
        Object mine = Table.param(t.settings, name);
        if (mine != null && !mine.equals(v)) return false;
      }
    }
    return true;
  }

  /** Sends a lobby event about t to every subscriber whose filters t passes. */
  private void lobby(Table t, Pb.W event) throws IOException {
    byte[] body = new Pb.W().msg(EVENT, event).toBytes();
    for (Map.Entry<Client, List<Object>> s : subscribers.entrySet()) {
      if (matches(t, s.getValue())) s.getKey().sendBody(2, body);
    }
  }

  /** Sends a table event to every client at t except skip (may be null). */
  private static void table(Table t, Pb.W event, Client skip) throws IOException {
    byte[] body = new Pb.W().msg(EVENT, event).toBytes();
    if (t.running) t.watched.add(body);
    for (Client c : t.members) if (c != skip) c.sendBody(2, body);
  }

  private Table create(String owner, byte[] bundle) throws IOException {
    Table t = new Table(nextId++, owner, Forms.complete(bundle == null ? new byte[0] : bundle));
    tables.put(t.id, t);
    lobby(t, new Pb.W().num(1, ROW).num(2, t.id).msg(6, t.info()));
    return t;
  }

  /** Joins a free public table of the wanted game type and size, or opens one. */
  private void quickGame(Client c, Pb m) throws IOException {
    Pb.W bundle = new Pb.W();
    String type = "ordinary";
    long max = 3;
    for (Object e : m.all(2)) {
      Pb entry = new Pb((byte[]) e);
      if ("gametype".equals(entry.str(1)) && Table.value(entry) instanceof String) {
        type = (String) Table.value(entry);
      } else {
        if ("maxplayers".equals(entry.str(1)) && Table.value(entry) instanceof Long) max = (Long) Table.value(entry);
        // the lists of the settings: 3 entry conditions, 2 game parameters, 4 flags
        int kind = entry.sint32(3, 0);
        String name = entry.str(1);
        bundle.bytes(kind == 4 ? 4 : "stake".equals(name) || "minbuyin".equals(name) || "minrating".equals(name)
            ? 3 : 2, (byte[]) e);
      }
    }
    for (Table t : tables.values()) {
      if (!t.running && t.password == null && t.gameType.equals(type) && t.capacity == max
          && t.seated() < t.capacity && t.place(c.nick) == 0) {
        enter(c, t);
        return;
      }
    }
    Pb.W root = new Pb.W().str(1, "gametype").msg(2, new Pb.W().str(3, type)).sint32(3, 3);
    byte[] settings = new Pb.W().msg(1, root).toBytes();
    byte[] rest = bundle.toBytes();
    byte[] all = new byte[settings.length + rest.length];
    System.arraycopy(settings, 0, all, 0, settings.length);
    System.arraycopy(rest, 0, all, settings.length, rest.length);
    enter(c, create(c.nick, all));
  }

  private void enter(Client c, Table t) throws IOException {
    t.members.add(c);
    c.send(2, 22, ok().msg(2, t.info()));
    people(t, null);
    peopleLater(c, t);
    if (t.running && t.place(c.nick) != 0) {
      // a player back at his running game: this stand-in keeps every hand and the game as the spectators
      // saw it (hands face down), but not the pushes that his seat was sent (his hand face up, then the
      // moves as his client took them), which his engine would follow; so the game starts again for him
      // and the party is dealt anew for everyone
      c.send(2, EVENT, new Pb.W().num(1, GAME_START).num(2, t.id).msg(6, t.info()));
      party(t);
    } else if (t.running) {
      // a late spectator: the running game as the spectators saw it from its start, for his engine to follow
      for (byte[] body : t.watched) c.sendBody(2, body);
    }
  }

  /** c leaves t (giving back its seat). */
  private void leave(Client c, Table t) throws IOException {
    standUp(c, t);
    t.members.remove(c);
    people(t, null);
    dropIfEmpty(t);
  }

  /**
   * The newcomer's client makes the table from the enter reply in its event queue and drops a people list that comes
   * before: his own copy follows a moment later.
   */
  private void peopleLater(Client c, Table t) {
    Thread later = new Thread(() -> {
      try {
        Thread.sleep(1000);
        synchronized (this) {
          if (t.members.contains(c)) people(t, c);
        }
      } catch (Exception e) {
        c.log("people list failed: " + e.getMessage());
      }
    });
    later.setDaemon(true);
    later.start();
  }

  /** Tells everyone at t (or only the client to) who is at the table (push 102). */
  private static void people(Table t, Client to) throws IOException {
    Pb.W m = ok();
    for (Client x : t.members) m.msg(2, Table.player(x.nick));
    byte[] body = new Pb.W().msg(102, m.num(3, t.id)).toBytes();
    for (Client x : t.members) if (to == null || x == to) x.sendBody(2, body);
  }

  private void dropIfEmpty(Table t) throws IOException {
    if (t.members.isEmpty() && t.seated() == 0 && tables.remove(t.id) != null) {
      lobby(t, new Pb.W().num(1, ROW_GONE).num(2, t.id));
    }
  }

  private void sitDown(Client c, Table t, int place, int reply) throws IOException {
    Account a = server.account(c.nick);
    Object stake = t == null ? null : Table.param(t.settings, "minbuyin");
    if (stake == null && t != null) stake = Table.param(t.settings, "stake");
    if (t == null) {
      c.send(2, reply, error(2, "No such table."));
    } else if (t.running) {
      c.send(2, reply, error(2, "The game is already running.").num(2, t.id));
    } else if (place < 1 || place > t.capacity || t.seats[place - 1] != null || t.place(c.nick) != 0) {
      c.send(2, reply, error(2, "The seat is taken.").num(2, t.id));
    } else if (stake instanceof Long && money(t, a) < (Long) stake) {
      c.send(2, reply, error(30, "Not enough money for this table.").num(2, t.id));
    } else {
      t.seats[place - 1] = c.nick;
      t.sittingOut[place - 1] = false;
      t.members.add(c);
      c.send(2, reply, ok().num(2, t.id).num(3, place).bool(4, false));
      // at a money or chips table the seated player is asked for the buy-in (window 109)
      if ("jagmoney".equals(t.gameType) || "chips".equals(t.gameType)) {
        c.send(2, EVENT, new Pb.W().num(1, BUY_IN).num(2, t.id));
      }
      table(t, new Pb.W().num(1, SAT).num(2, t.id).num(4, place).msg(9, Table.player(c.nick)), c);
      lobby(t, new Pb.W().num(1, ROW_SAT).num(2, t.id).num(4, place).msg(9, Table.player(c.nick)));
      if (t.seated() == t.capacity) start(t);
    }
  }

  /** Frees c's seat at t; a running game ends. */
  private void standUp(Client c, Table t) throws IOException {
    int place = t.place(c.nick);
    if (place == 0) return;
    // who leaves a running game gives it up: game over to the others
    if (t.running) gameOver(t, place, c);
    t.seats[place - 1] = null;
    table(t, new Pb.W().num(1, LEFT).num(2, t.id).num(4, place), c);
    lobby(t, new Pb.W().num(1, ROW_LEFT).num(2, t.id).num(4, place));
  }

  private void invite(Client c, String nick, Table t) throws IOException {
    Client to = server.find(nick);
    if (t == null) {
      c.send(2, 36, error(2, "No such table."));
    } else if (to == null) {
      c.send(2, 36, error(22, nick + " is not online."));
    } else if (t.members.contains(to)) {
      c.send(2, 36, error(22, nick + " is already at the table."));
    } else {
      int dialog = nextInvitation++;
      invitations.put(dialog, t.id);
      to.send(2, EVENT, new Pb.W().num(1, INVITED).num(2, t.id).str(3, "#" + t.id + " " + t.owner)
          .msg(6, t.info()).num(10, dialog).str(11, c.nick));
      c.send(2, 36, ok().num(2, 1).str(3, nick + " was invited."));
    }
  }

  private void kick(Client c, String nick, Table t) throws IOException {
    Client who = server.find(nick);
    if (t == null || !t.owner.equalsIgnoreCase(c.nick)) {
      c.send(2, 38, error(25, "Only the owner of the table may do this."));
    } else if (who == null || !t.members.contains(who) || who == c) {
      c.send(2, 38, error(25, nick + " is not at the table."));
    } else {
      leave(who, t);
      who.send(2, EVENT, new Pb.W().num(1, CLOSE).num(2, t.id));
      c.send(2, 38, ok().str(2, nick));
    }
  }

  /** The DataRecord of a running or joined game (record id and version = table id). */
  private static Pb.W record(Table t) throws IOException {
    Pb.W r = new Pb.W().num(1, t.id).bytes(6, t.settings).num(7, t.created).num(10, t.id);
    for (int place : t.takenPlaces()) {
      r.msg(5, new Pb.W().msg(1, Table.player(t.seats[place - 1])).num(2, place));
    }
    return r;
  }

  /** Starts the game at t (all seats taken): game start to everyone at the table, then the first party. */
  private void start(Table t) throws IOException {
    if (t.running) return;
    t.watched.clear();
    t.running = true;
    t.dealer = -1;
    t.goldSetLeft = Boolean.TRUE.equals(Table.param(t.settings, "goldset")) ? t.seated() : 0;
    t.game = new Game(t.settings, t.seated());
    lobby(t, new Pb.W().num(1, ROW_STARTED).num(2, t.id));
    table(t, new Pb.W().num(1, GAME_START).num(2, t.id).msg(6, t.info()), null);
    party(t);
  }

  /** A new party: its id to everyone at the table, then the deal. */
  private void party(Table t) throws IOException {
    t.partyId++;
    table(t, new Pb.W().num(1, NEW_PARTY).num(2, t.id).num(5, t.partyId), null);
    deal(t, POCKET, -1, 0);
  }

  /**
   * Shuffles and deals: each client gets its own hand only (7 cards, 9 with two players; with four
   * the dealer sits the deal out), the rest is the talon.
   */
  private void deal(Table t, int moveType, int initiator, int reason) throws IOException {
    List<Integer> places = t.takenPlaces();
    int n = places.size();
    if (moveType == POCKET) t.dealer = (t.dealer + 1) % n;
    int perHand = n == 2 ? 9 : 7;
    List<int[]> deck = stacked != null ? stacked : Table.deck();
    stacked = null;
    String[] nicks = new String[n];
    Pb.W[] hands = new Pb.W[n + 1];
    t.hands = new ArrayList<>();
    t.asked.clear();
    int k = 0;
    // value: for a deal 1 once the golden set is over (or not played), so the clients bid; for a redeal its reason
    int value = moveType == REDEAL ? reason : t.goldSetLeft > 0 ? 0 : 1;
    for (int i = 0; i <= n; i++) {
      hands[i] = new Pb.W().num(1, moveType).num(2, value).num(3, t.dealer);
      if (moveType == REDEAL) hands[i].num(4, initiator);
      if (i == n) break; // the spectators' copy: no cards
      nicks[i] = t.seats[places.get(i) - 1];
      t.hands.add(new ArrayList<>());
      if (n == 4 && i == t.dealer) continue;
      for (int j = 0; j < perHand; j++) {
        int[] card = deck.get(k++);
        hands[i].msg(5, new Pb.W().num(1, card[0]).num(2, card[1]));
        t.hands.get(i).add(card[0] * 4 + card[1]);
      }
    }
    t.talon = deck.subList(k, deck.size());
    t.game.deal(moveType, value, t.dealer, t.hands);
    t.passed.clear();
    t.talonShown = false;
    t.cardsPlayed = 0;
    byte[] spectator = hands[n].toBytes();
    if (t.running) t.watched.add(new Pb.W().msg(EVENT, moveEvent(t, spectator)).toBytes());
    for (Client c : t.members) {
      byte[] move = spectator;
      for (int i = 0; i < n; i++) if (nicks[i].equalsIgnoreCase(c.nick)) move = hands[i].toBytes();
      c.send(2, EVENT, moveEvent(t, move));
    }
    offerRedeals(t, false);
    // no bidding in the golden set: the first bidder plays 120 with the talon
    if (t.goldSetLeft > 0) showTalon(t, t.next(t.dealer, 1));
  }

  /** A move of the server (player id -1) as a table event. */
  private static Pb.W moveEvent(Table t, byte[] move) {
    return new Pb.W().num(1, MOVE).num(2, t.id).num(10, -1).bytes(13, move);
  }

  /**
   * Asks with move 11 each seat whose client finds a redeal for itself by the rule of the client's
   * engine (Engine.findRedeal: a weak open talon asks the declarer, else four nines or too few points
   * in a hand; a client knows only its own hand), unless that seat's offer is still unanswered.
   */
  private static void offerRedeals(Table t, boolean talonOpen) throws IOException {
    if (!Boolean.TRUE.equals(Table.param(t.settings, "redealing"))) return;
    int n = t.hands.size();
    List<Integer> places = t.takenPlaces();
    int talonPoints = 0;
    for (int[] card : t.given()) talonPoints += POINTS[card[0]];
    for (int i = 0; i < n; i++) {
      int nines = 0, points = 0;
      for (int card : t.hands.get(i)) {
        if (card / 4 == 0) nines++;
        points += POINTS[card / 4];
      }
      int reason = talonOpen && talonPoints < 5 ? (i == t.declarer ? 1 : 0)
          : t.hands.get(i).isEmpty() ? 0 : nines == 4 ? 2 : points < (n == 2 ? 9 : 7) * 2 ? 3 : 0;
      if (reason == 0 || t.asked.containsKey(i)) continue;
      t.asked.put(i, reason);
      byte[] offer = new Pb.W().num(1, REDEAL_OFFER).num(2, 1).num(6, reason).toBytes();
      String nick = t.seats[places.get(i) - 1];
      for (Client c : t.members) {
        if (c.nick.equalsIgnoreCase(nick)) c.send(2, EVENT, moveEvent(t, offer));
      }
    }
  }

  /**
   * Relays a move to everyone at the table (a card that declares a marriage with its value, after a bid the passes of
   * the seats that can't raise) and follows the deal: talon reveal, redeal, next deal or the match's end.
   */
  private void move(Client c, Table t, byte[] bytes) throws IOException {
    int place = t == null ? 0 : t.place(c.nick);
    if (place == 0 || !t.running || bytes == null) {
      c.send(2, 46, error(2, "No game of yours is running at this table.").num(2, t == null ? 0 : t.id));
      return;
    }
    Pb move = new Pb(bytes);
    int type = move.int32(1, 0);
    List<Integer> places = t.takenPlaces();
    int me = places.indexOf(place);
    try {
      Integer value = t.game.move(type, move);
      // the other clients learn of a marriage from the value of the card move
      if (value != null) bytes = new Pb.W().num(1, CARD).num(2, value).bytes(5, move.bytes(5)).toBytes();
    } catch (Exception e) {
      c.log("the game can't be followed: " + e);
    }
    table(t, new Pb.W().num(1, MOVE).num(2, t.id).num(10, place).bytes(13, bytes), null);
    int active = t.seated() == 4 ? 3 : t.seated();
    if (type == BID && !t.talonShown) {
      if (move.int32(2, 0) == 0) t.passed.add(place);
      // the seats the engine skips after this bid pass, to everyone but their own clients, whose engines skip them
      byte[] pass = new Pb.W().num(1, BID).num(2, 0).toBytes();
      for (int i : t.game.skipped(me)) {
        int skipped = places.get(i);
        table(t, new Pb.W().num(1, MOVE).num(2, t.id).num(10, skipped).bytes(13, pass), server.find(t.seats[skipped - 1]));
        t.passed.add(skipped);
      }
      if (active > 2 && t.passed.size() >= active - 1) {
        // the declarer: the one who did not pass
        int declarer = 0;
        for (int i = 0; i < places.size(); i++) {
          if (!(places.size() == 4 && i == t.dealer) && !t.passed.contains(places.get(i))) declarer = i;
        }
        showTalon(t, declarer);
      }
    } else if (type == TALON_SIDE && !t.talonShown) {
      t.talonFrom = move.int32(2, 0) == 0 ? 0 : 3;
      showTalon(t, me);
    } else if (type == REDEAL_ANSWER) {
      Integer reason = t.asked.remove(me);
      if (move.int32(2, 0) == 1) deal(t, REDEAL, place, reason == null ? 0 : reason);
    } else if (type == EXCHANGE && t.talonShown) {
      // the declarer takes the talon and gives one card to the next, the other to the previous
      // (with two players: to the other, the second is set aside); every client checks its hand anew
      List<Integer> hand = t.hands.get(me);
      for (int[] card : t.given()) hand.add(card[0] * 4 + card[1]);
      List<Object> cards = move.all(5);
      for (int k = 0; k < cards.size() && k < 2; k++) {
        Pb card = new Pb((byte[]) cards.get(k));
        Integer code = card.int32(1, 0) * 4 + card.int32(2, 0);
        hand.remove(code);
        if (k == 0 || places.size() > 2) t.hands.get(t.next(me, k == 0 ? 1 : -1)).add(code);
      }
      t.asked.clear();
      offerRedeals(t, false);
    } else if (type == CARD && ++t.cardsPlayed >= (active == 2 ? 20 : 24)
        || type == RASP && move.int32(2, 0) == 1) {
      if (t.goldSetLeft > 0) t.goldSetLeft--;
      if (t.game.over) {
        // every client's engine has ended the match and dropped its game: no deal, the table is free for a new game
        t.running = false;
        lobby(t, new Pb.W().num(1, ROW_FINISHED).num(2, t.id));
      } else {
        party(t);
      }
    } else if (type == GIVE_UP) {
      gameOver(t, place, null);
    }
  }

  /** Game over (7): who gave up at place loses, the others win; scores stay the clients' business. */
  private void gameOver(Table t, int place, Client skip) throws IOException {
    t.running = false;
    Pb.W over = new Pb.W().num(1, GAME_OVER).num(2, t.id);
    for (int p : t.takenPlaces()) {
      over.msg(8, new Pb.W().str(1, t.seats[p - 1]).str(2, p == place ? "loose" : "win").str(3, "giveup"));
    }
    table(t, over, skip);
    lobby(t, new Pb.W().num(1, ROW_FINISHED).num(2, t.id));
  }

  private static void showTalon(Table t, int declarer) throws IOException {
    t.talonShown = true;
    t.declarer = declarer;
    t.game.talon(t.talon);
    Pb.W m = new Pb.W().num(1, TALON);
    for (int[] card : t.talon) m.msg(5, new Pb.W().num(1, card[0]).num(2, card[1]));
    table(t, moveEvent(t, m.toBytes()), null);
    offerRedeals(t, true);
  }
}
