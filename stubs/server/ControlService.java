/*
 * Stand-in for the real game server, for running and testing the client: service 0, connection
 * control (hello -> list of service ids, ping -> pong).
 */
package server;

import java.io.IOException;

final class ControlService implements Service {

  private final GameServer server;

  ControlService(GameServer server) {
    this.server = server;
  }

  public void handle(Client c, int type, Pb msg) throws IOException {
    if (type == 1) {
      Pb.W list = new Pb.W();
      for (int id : server.services.keySet()) {
        if (id != 0) list.num(1, id);
      }
      c.send(0, 2, list);
    } else if (type == 3) {
      c.send(0, 4, new Pb.W().num(1, msg.int32(1, 0)));
    }
  }
}
