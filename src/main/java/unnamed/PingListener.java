package unnamed;

/**
 * Callback for the server's replies to pings.
 */
public interface PingListener {
  /** The server echoed ping number seq; runs on the network thread. */
  void onPingResult(int seq);
}
