/*
 * Stand-in for the real game server, for running and testing the client: one connected client,
 * reading its frames (u32 BE length, u16 BE service id, envelope body) and writing replies and pushes.
 */
package server;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;

public final class Client implements Runnable {

  static final int MAX_FRAME = 1 << 20;

  final GameServer server;
  private final Socket socket;
  private final DataOutputStream out;
  /** The logged-in nick, null before login. */
  public volatile String nick;

  Client(GameServer server, Socket socket) throws IOException {
    this.server = server;
    this.socket = socket;
    this.out = new DataOutputStream(socket.getOutputStream());
  }

  /** Sends message {@code m} as type {@code type} of service {@code service}. */
  public void send(int service, int type, Pb.W m) throws IOException {
    sendBody(service, new Pb.W().msg(type, m).toBytes());
  }

  /** Sends an already enveloped body. */
  public synchronized void sendBody(int service, byte[] body) throws IOException {
    out.writeInt(body.length + 2);
    out.writeShort(service);
    out.write(body);
    out.flush();
  }

  public void close() {
    try {
      socket.close();
    } catch (IOException e) {
      // already closed
    }
  }

  public void run() {
    try {
      DataInputStream in = new DataInputStream(socket.getInputStream());
      while (true) {
        int len;
        try {
          len = in.readInt();
        } catch (java.io.EOFException e) {
          break;
        }
        if (len < 2 || len > MAX_FRAME) throw new IOException("bad frame length " + len);
        int service = in.readUnsignedShort();
        byte[] body = new byte[len - 2];
        in.readFully(body);
        Service s = server.services.get(service);
        Pb env = new Pb(body);
        if (s == null) {
          log("no service " + service);
          continue;
        }
        for (int type : env.numbers()) {
          for (Object v : env.all(type)) {
            if (v instanceof byte[]) {
              log("<- " + service + "/" + type);
              s.handle(this, type, new Pb((byte[]) v));
            }
          }
        }
      }
    } catch (IOException e) {
      log("closed: " + e.getMessage());
    } finally {
      close();
      server.remove(this);
    }
  }

  void log(String s) {
    if (server.verbose) System.out.println("[" + (nick == null ? socket.getPort() + "" : nick) + "] " + s);
  }

}
