/*
 * Stand-in for the real game server, for running and testing the client (not the real server):
 * listens on 127.0.0.1:<port>, keeps its state in memory and speaks the client's wire protocol.
 * Usage: java -cp target/test-classes:target/classes server.GameServer <port> [--update|--critical <version>]
 * [-q] (--update announces an optional newer version, --critical a required one; -q prints less).
 */
package server;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class GameServer {

  static {
    System.setProperty("java.awt.headless", "true");
  }

  /** The services by id: one class per service; a new service adds one line here. */
  final Map<Integer, Service> services = new TreeMap<>();
  /** The connected clients. */
  public final List<Client> clients = new CopyOnWriteArrayList<>();
  /** The accounts by lower-case nick. */
  private final Map<String, Account> accounts = new java.util.LinkedHashMap<>();
  private final ServerSocket listener;
  volatile boolean verbose = true;

  public GameServer(int port) throws IOException {
    listener = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
    services.put(0, new ControlService(this));
    services.put(1, new LoginService(this));
    services.put(2, new TableService(this));
    services.put(3, new ChatService(this));
    services.put(4, new UserService(this));
    services.put(6, new UpdateService());
    services.put(8, new PaymentService());
  }

  /** The service registered under id (for tests and options). */
  @SuppressWarnings("unchecked")
  public <T extends Service> T service(int id) {
    return (T) services.get(id);
  }

  /** The port listened on (useful when started on port 0). */
  public int port() {
    return listener.getLocalPort();
  }

  /** The account of nick, or null. */
  public synchronized Account account(String nick) {
    return nick == null ? null : accounts.get(nick.toLowerCase());
  }

  /** The account whose nick or phone is login, or null. */
  public synchronized Account byLogin(String login) {
    Account a = account(login);
    if (a != null || login == null) return a;
    for (Account x : accounts.values()) {
      if (login.equals(x.phone)) return x;
    }
    return null;
  }

  /** Creates an account; null if the nick is taken. */
  public synchronized Account create(String nick, String phone, String password) {
    if (account(nick) != null) return null;
    Account a = new Account(nick, phone, password);
    accounts.put(nick.toLowerCase(), a);
    return a;
  }

  /** Gives a the free nick (false if it is taken); the login that made a nickless account still logs in. */
  public synchronized boolean rename(Account a, String nick) {
    if (account(nick) != null) return false;
    accounts.remove(a.nick.toLowerCase());
    if (a.phone == null) a.phone = a.nick;
    a.nick = nick;
    accounts.put(nick.toLowerCase(), a);
    return true;
  }

  /** The connected client logged in as nick, or null. */
  public Client find(String nick) {
    for (Client c : clients) {
      if (nick != null && nick.equalsIgnoreCase(c.nick)) return c;
    }
    return null;
  }

  void remove(Client c) {
    if (clients.remove(c)) {
      for (Service s : services.values()) s.closed(c);
    }
  }

  /** Accepts clients on a daemon thread and returns. */
  public GameServer start() {
    Thread t = new Thread(() -> {
      try {
        while (true) {
          Socket s = listener.accept();
          s.setTcpNoDelay(true);
          Client c = new Client(this, s);
          clients.add(c);
          c.log("connected");
          Thread ct = new Thread(c, "client-" + s.getPort());
          ct.setDaemon(true);
          ct.start();
        }
      } catch (IOException e) {
        // listener closed
      }
    }, "accept");
    t.setDaemon(true);
    t.start();
    return this;
  }

  /** Stops listening and closes every connection, announcing it first (control message 5). */
  public void stop() throws IOException {
    listener.close();
    for (Client c : clients) {
      try {
        c.send(0, 5, new Pb.W().sint32(1, 0).str(2, "The server is stopping."));
      } catch (IOException e) {
        // gone already
      }
      c.close();
    }
  }

  public static void main(String[] args) throws Exception {
    if (args.length < 1) {
      System.err.println("usage: server.GameServer <port> [--update|--critical <version>] [-q]");
      System.exit(2);
    }
    GameServer g = new GameServer(Integer.parseInt(args[0]));
    for (int i = 1; i < args.length; i++) {
      if (args[i].equals("--update") && i + 1 < args.length) {
        ((UpdateService) g.service(6)).announce(1, args[++i]);
      } else if (args[i].equals("--critical") && i + 1 < args.length) {
        ((UpdateService) g.service(6)).announce(2, args[++i]);
      } else if (args[i].equals("-q")) {
        g.verbose = false;
      }
    }
    System.out.println("stand-in game server on 127.0.0.1:" + g.port());
    g.start();
    Thread.currentThread().join();
  }
}
