/*
 * Stand-in for the real game server, for running and testing the client: service 6, the update
 * check. Answers "up to date" (severity 0) unless a newer version was announced (--update or a test).
 */
package server;

import java.io.IOException;

public final class UpdateService implements Service {

  private volatile int severity;
  private volatile String version;

  /** Announces a newer version: severity 1 = optional, 2 = critical; 0 = up to date again. */
  public void announce(int severity, String version) {
    this.severity = severity;
    this.version = version;
  }

  public void handle(Client c, int type, Pb msg) throws IOException {
    if (type != 1) return;
    Pb.W r = new Pb.W().sint32(1, severity);
    if (severity != 0) {
      r.str(2, "Version " + version + " is available (you have " + msg.str(2) + ").")
          .str(3, "http://127.0.0.1/" + msg.str(1) + "-" + version + ".jad")
          .str(4, version);
    }
    c.send(6, 2, r);
  }
}
