/*
 * Stand-in for the real game server, for running and testing the client: one service of it.
 * A service handles the requests of one service id (see GameServer.services).
 */
package server;

import java.io.IOException;

public interface Service {

  /** Handles request {@code type} (an odd number) with message {@code msg} from client {@code c}. */
  void handle(Client c, int type, Pb msg) throws IOException;

  /** Called once when client {@code c} disconnects. */
  default void closed(Client c) {
  }
}
