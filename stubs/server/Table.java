/*
 * Stand-in for the real game server, for running and testing the client: one game table in memory
 * (settings as the client sent them, seats, the clients at the table, the cards of the deal).
 */
package server;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

final class Table {

  final int id;
  final String owner;
  final long created = System.currentTimeMillis();
  /** The ServiceBundle bytes of the settings. */
  byte[] settings;
  String gameType;
  String password;
  int capacity;
  /** Nick on each place 1..capacity (index place - 1), null = free. */
  String[] seats;
  final boolean[] sittingOut;
  /** Session parameters (ServiceEntry bytes) by nick and name. */
  final Map<String, Map<String, byte[]>> sessionParams = new LinkedHashMap<>();
  /** Everyone at the table: players and spectators. */
  final Set<Client> members = new CopyOnWriteArraySet<>();

  boolean running;
  long partyId;
  int dealer = -1;
  /** Parties still to play in the golden set (the "goldset" option): dealt without bidding, talon open. */
  int goldSetLeft;
  /** The deal in progress. */
  List<int[]> talon = new ArrayList<>();
  final Set<Integer> passed = new HashSet<>();
  boolean talonShown;
  int cardsPlayed;
  /** The hands of the deal by participant index (cards as rank * 4 + suit), kept through the exchange. */
  List<List<Integer>> hands = new ArrayList<>();
  /** The declarer's participant index, once the talon is shown; the talon half he takes (two players). */
  int declarer;
  int talonFrom;
  /** Redeal offers (move 11) asked and not answered: participant index -> reason. */
  final Map<Integer, Integer> asked = new LinkedHashMap<>();
  /** The game as the clients' engine follows it, from the game's start. */
  Game game;
  /** The running game as a spectator saw it (push 100 bodies from its start), for a late spectator. */
  final List<byte[]> watched = new ArrayList<>();

  Table(int id, String owner, byte[] settings) throws IOException {
    this.id = id;
    this.owner = owner;
    configure(settings);
    sittingOut = new boolean[4];
  }

  /** Takes the settings; capacity (2..4, default 3) from "maxplayers", password when "access" is "protected". */
  void configure(byte[] bundle) throws IOException {
    settings = bundle;
    Pb b = new Pb(bundle);
    gameType = value(b.msg(1)) instanceof String ? (String) value(b.msg(1)) : "ordinary";
    Object max = param(bundle, "maxplayers");
    int n = max instanceof Long ? (int) (long) (Long) max : 3;
    n = Math.max(2, Math.min(4, n));
    String[] old = seats;
    seats = new String[n];
    if (old != null) System.arraycopy(old, 0, seats, 0, Math.min(n, old.length));
    capacity = n;
    password = "protected".equals(param(bundle, "access")) ? (String) param(bundle, "password") : null;
  }

  /** The value of the named entry of a ServiceBundle (root, children, inputs or outputs), or null. */
  static Object param(byte[] bundle, String name) throws IOException {
    Pb b = new Pb(bundle);
    for (int f = 1; f <= 4; f++) {
      for (Object e : b.all(f)) {
        Pb entry = new Pb((byte[]) e);
        if (name.equals(entry.str(1))) return value(entry);
      }
    }
    return null;
  }

  /** The value of a ServiceEntry: Long for int/long, String, Boolean; null if none. */
  static Object value(Pb entry) throws IOException {
    if (!entry.has(2)) return null;
    Pb d = entry.msg(2);
    if (d.has(1)) return (long) d.int32(1, 0);
    if (d.has(2)) return d.num(2, 0);
    if (d.has(3)) return d.str(3);
    if (d.has(4)) return d.bool(4);
    return null;
  }

  int place(String nick) {
    for (int i = 0; i < seats.length; i++) {
      if (seats[i] != null && seats[i].equalsIgnoreCase(nick)) return i + 1;
    }
    return 0;
  }

  int seated() {
    int n = 0;
    for (String s : seats) if (s != null) n++;
    return n;
  }

  /** The places taken, in order: the k-th is the k-th participant of the client's match. */
  List<Integer> takenPlaces() {
    List<Integer> l = new ArrayList<>();
    for (int i = 0; i < seats.length; i++) if (seats[i] != null) l.add(i + 1);
    return l;
  }

  /** ServiceOption of a player. */
  static Pb.W player(String nick) {
    return new Pb.W().str(1, nick);
  }

  /** The TableInfo message. */
  Pb.W info() throws IOException {
    Pb.W w = new Pb.W().num(1, id).str(2, "#" + id + " " + owner).str(3, owner).bytes(4, settings);
    for (int i = 0; i < seats.length; i++) {
      Pb.W seat = new Pb.W().num(1, i + 1);
      if (seats[i] != null) {
        seat.msg(2, player(seats[i]).bool(5, !sittingOut[i]));
        Map<String, byte[]> params = sessionParams.get(seats[i].toLowerCase());
        if (params != null) for (byte[] p : params.values()) seat.bytes(6, p);
      }
      w.msg(5, seat);
    }
    w.num(6, capacity).num(7, capacity - seated()).bool(8, running);
    if (running) w.num(9, 1);
    return w;
  }

  /** The participant index after (step 1) or before (step -1) index i, without the dealer of four. */
  int next(int i, int step) {
    int n = hands.size();
    do i = (i + step + n) % n; while (n == 4 && i == dealer);
    return i;
  }

  /** The talon the declarer takes: the chosen half of a six-card talon, else all of it. */
  List<int[]> given() {
    return talon.size() <= 3 ? talon : talon.subList(talonFrom, talonFrom + 3);
  }

  /** A new shuffled deck of 24 cards {rank 0..5, suit 0..3}. */
  static List<int[]> deck() {
    List<int[]> d = new ArrayList<>();
    for (int s = 0; s < 4; s++) for (int r = 0; r < 6; r++) d.add(new int[] {r, s});
    Collections.shuffle(d);
    return d;
  }
}
