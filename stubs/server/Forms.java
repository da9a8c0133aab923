/*
 * Stand-in for the real game server, for running and testing the client: the parameter forms of
 * service 2 (ServiceGroup lists for the lobby filter and the game creation form).
 * ServiceDefinition: 1 name, 2 caption, 3 type (1 long, 2 int, 3 string, 4 bool), 4 form (1 combo,
 * 2 edit), 5 default, 7 min, 8 max, 9 values, 10 labels, 11 list (1 entry, 2 game, 3 flags), 12 user
 * setting.
 */
package server;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class Forms {

  private Forms() {
  }

  /** ServiceData of a value of the given type. */
  static Pb.W data(int type, Object v) {
    Pb.W d = new Pb.W();
    switch (type) {
      case 1: return d.num(2, ((Number) v).longValue());
      case 2: return d.num(1, ((Number) v).intValue());
      case 3: return d.str(3, (String) v);
      default: return d.bool(4, (Boolean) v);
    }
  }

  /** A definition; the default is taken from bundle when it names the parameter. */
  static Pb.W def(byte[] bundle, String name, String caption, int type, int form, int list, Object dflt,
      Object[] values, String[] labels) throws IOException {
    Object v = bundle == null ? null : Table.param(bundle, name);
    if (v instanceof Long && type == 2) v = ((Long) v).intValue();
    if (v == null || (v instanceof String) != (type == 3) || (v instanceof Boolean) != (type == 4)) v = dflt;
    Pb.W d = new Pb.W().str(1, name).str(2, caption).num(3, type).num(4, form).msg(5, data(type, v));
    if (values != null) for (Object x : values) d.msg(9, data(type, x));
    if (labels != null) for (String x : labels) d.str(10, x);
    // the form of a new game (no table's values) is of user settings: the phone keeps what was chosen
    if (bundle == null) d.bool(12, true);
    return d.num(11, list);
  }

  /** A ServiceGroup: header and, per header value, the list of its related definitions. */
  static Pb.W group(Pb.W header, Pb.W[]... related) {
    Pb.W g = new Pb.W().msg(1, header);
    for (Pb.W[] list : related) {
      Pb.W l = new Pb.W();
      for (Pb.W d : list) l.msg(1, d);
      g.msg(2, l);
    }
    return g;
  }

  private static final Integer[] STAKES = {10, 50, 100, 500};
  private static final Integer[] SEATS = {2, 3, 4};

  private static Pb.W[] money(byte[] b) throws IOException {
    return new Pb.W[] {
      def(b, "stake", "Stake", 2, 1, 1, 50, STAKES, null),
      def(b, "minbuyin", "Minimal buy-in", 2, 2, 1, 500, null, null).msg(7, data(2, 100)).msg(8, data(2, 100000)),
    };
  }

  /** The game creation / quick game / change form, with bundle's values as defaults (bundle may be null). */
  static List<Pb.W> game(byte[] b) throws IOException {
    List<Pb.W> l = new ArrayList<>();
    l.add(group(def(b, "gametype", "Game type", 3, 1, 0, "ordinary",
        new String[] {"jagmoney", "chips", "rating", "ordinary", "command"},
        new String[] {"JM", "Chips", "Rating", "Ordinary", "Team"}),
        money(b), money(b),
        new Pb.W[] {def(b, "minrating", "Minimal rating", 2, 1, 1, 0, new Integer[] {0, 1200, 1500, 1800}, null)},
        new Pb.W[0], new Pb.W[0]));
    l.add(group(def(b, "minplayers", "Minimum players", 2, 1, 2, 3, SEATS, null)));
    l.add(group(def(b, "maxplayers", "Maximum players", 2, 1, 2, 3, SEATS, null)));
    l.add(group(def(b, "matches", "Games in a match", 2, 1, 2, 1, new Integer[] {1, 3, 5}, null)));
    l.add(group(def(b, "movetime", "Time for a move", 1, 1, 2, 30000L, new Long[] {15000L, 30000L, 60000L},
        new String[] {"15 s", "30 s", "60 s"})));
    l.add(group(def(b, "partytime", "Time for a deal", 1, 1, 2, 600000L, new Long[] {300000L, 600000L, 1200000L},
        new String[] {"5 min", "10 min", "20 min"})));
    l.add(group(def(b, "access", "Access", 3, 1, 2, "public", new String[] {"public", "protected"},
        new String[] {"Open", "With password"}),
        new Pb.W[0], new Pb.W[] {def(b, "password", "Password", 3, 2, 2, "", null, null)}));
    String[] flags = {"1001points", "redealing", "acesmarr", "goldset", "zerogoldset", "biddinggoldset"};
    String[] captions = {"Play to 1001", "Redealing", "Aces marriage", "Golden set", "Zero golden set",
      "Golden set with bidding"};
    boolean[] on = {false, true, true, false, false, false};
    for (int i = 0; i < flags.length; i++) l.add(group(def(b, flags[i], captions[i], 4, 0, 3, on[i], null, null)));
    return l;
  }

  /**
   * The settings of a new table: bundle plus, for every parameter of the game form it lacks (but
   * the password), an entry with the form's default in the list of its level.
   */
  static byte[] complete(byte[] bundle) throws IOException {
    Pb.W more = new Pb.W();
    for (Pb.W g : game(null)) {
      Pb d = new Pb(g.toBytes()).msg(1);
      String name = d.str(1);
      int level = d.int32(11, 0);
      if (level == 0 || "password".equals(name) || Table.param(bundle, name) != null) continue;
      Pb.W entry = new Pb.W().str(1, name).bytes(2, d.bytes(5)).sint32(3, d.int32(3, 0));
      more.msg(level == 1 ? 3 : level == 2 ? 2 : 4, entry);
    }
    byte[] extra = more.toBytes();
    byte[] all = new byte[bundle.length + extra.length];
    System.arraycopy(bundle, 0, all, 0, bundle.length);
    System.arraycopy(extra, 0, all, bundle.length, extra.length);
    return labelled(all);
  }

  /**
   * The bundle with the form's caption (4) and the shown value (5) added to each entry the game
   * form defines: the game properties window (800) shows them as the table's rules.
   */
  private static byte[] labelled(byte[] bundle) throws IOException {
    Map<String, Pb> defs = new HashMap<>();
    for (Pb.W g : game(null)) {
      Pb group = new Pb(g.toBytes());
      defs.put(group.msg(1).str(1), group.msg(1));
      for (Object l : group.all(2)) {
        for (Object d : new Pb((byte[]) l).all(1)) defs.put(new Pb((byte[]) d).str(1), new Pb((byte[]) d));
      }
    }
    Pb b = new Pb(bundle);
    Pb.W out = new Pb.W();
    for (int f = 1; f <= 4; f++) {
      for (Object e : b.all(f)) {
        Pb entry = new Pb((byte[]) e);
        Pb d = defs.get(entry.str(1));
        if (d == null || entry.has(4)) {
          out.bytes(f, (byte[]) e);
          continue;
        }
        Object v = Table.value(entry);
        String shown = v instanceof Boolean ? ((Boolean) v ? "_yes" : "_no") : String.valueOf(v);
        // an empty caption keeps the password out of the shown rules
        String caption = "password".equals(entry.str(1)) ? "" : d.str(2);
        List<Object> values = d.all(9);
        List<Object> labels = d.all(10);
        for (int i = 0; i < values.size() && i < labels.size(); i++) {
          Pb x = new Pb(new Pb.W().bytes(2, (byte[]) values.get(i)).toBytes());
          if (String.valueOf(Table.value(x)).equals(String.valueOf(v))) shown = new String((byte[]) labels.get(i), StandardCharsets.UTF_8);
        }
        byte[] more = new Pb.W().str(4, caption).str(5, shown).toBytes();
        byte[] entryBytes = new byte[((byte[]) e).length + more.length];
        System.arraycopy((byte[]) e, 0, entryBytes, 0, ((byte[]) e).length);
        System.arraycopy(more, 0, entryBytes, ((byte[]) e).length, more.length);
        out.bytes(f, entryBytes);
      }
    }
    return out.toBytes();
  }

  /** The lobby filter form: its values are not a game's settings (the client keeps them itself). */
  static List<Pb.W> filter() throws IOException {
    byte[] none = new byte[0];
    List<Pb.W> l = new ArrayList<>();
    l.add(group(def(none, "stake", "Stake", 2, 1, 1, 50, STAKES, null)));
    l.add(group(def(none, "maxplayers", "Players", 2, 1, 2, 3, SEATS, null)));
    l.add(group(def(none, "access", "Access", 3, 1, 2, "public", new String[] {"public", "protected"},
        new String[] {"Open", "With password"})));
    return l;
  }
}
