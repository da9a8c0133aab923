package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.StreamConnection;

/**
 * The one TCP connection to the game server ("socket://host:port" from ServerSettings) and the
 * routing of its frames to the services.
 *
 * Frame: u32 big-endian length L of what follows, u16 big-endian service id, L-2 bytes of body.
 * Body: an envelope, one length-delimited field whose field number is the message type and whose
 * value is the message. Requests use odd types, the direct reply is the request type + 1, server
 * pushes use types from 100 on. Service 0 is the connection control (hello, service list, ping).
 *
 * How a service client uses it (chat service 3, game tables service 2 ...):
 * - send a typed request: ServerConnection.getInstance().send(serviceId, type, messageBytes);
 *   it returns false when there is no connection (nothing is sent).
 * - receive replies and pushes: implement ByteParser, or extend Protocol (which splits the
 *   envelope and calls onMessage(type, bytes)), and register once with
 *   ServerConnection.registerService(serviceId, receiver). parseFrom/onMessage run on the reader
 *   thread; take Input.getLock() before touching windows.
 * - isServiceAvailable(id) tells whether the server listed the service; isConnected() whether the
 *   link is up.
 */
public final class ServerConnection implements Runnable {

  /** Control service: hello, service list, ping/pong, close. */
  private static final int CONTROL = 0;
  /** Longest frame accepted; a longer one closes the connection. */
  private static final int MAX_FRAME = 1 << 20;
  /** Automatic reconnects after an unexpected loss of a working connection. */
  private static final int MAX_RETRIES = 3;

  private static final ServerConnection instance = new ServerConnection();

  /**
   * Registering an id again replaces its receiver.
   */
  private static final Hashtable routes = new Hashtable(); // Integer id -> ByteParser
  private static final Vector lifecycles = new Vector();
  private static final Vector pingListeners = new Vector();
  /**
   * Always replaced as a whole and never changed in place, so readers can use the array they got
   * without locking.
   */
  private static int[] availableServices = new int[0];
  private static boolean criticalUpdate;

  private StreamConnection socket;
  private DataInputStream in;
  private DataOutputStream out;
  /**
   * The running thread compares itself with this field to know it is still the current one; null
   * means no connection thread exists.
   */
  private volatile Thread reader;
  private volatile boolean connected;
  private ConnectionCallback callback;
  private int connectionType;
  private int retries;
  private boolean retryPending;

  private ServerConnection() {
  }

  public static ServerConnection getInstance() {
    return instance;
  }

  /** Connects with the default connection type. */
  public static void connect(ConnectionCallback cb) {
    connect(0, cb);
  }

  /**
   * Opens the connection in the background; cb.onConnected() follows the server's service list,
   * cb.onError(type) a failure. Does nothing but report success while already connected.
   */
  public static void connect(int connectionType, ConnectionCallback cb) {
    boolean up;
    synchronized (instance) {
      // The callback and type are stored before any new thread starts, so that thread reports to
      // this cb.
      instance.callback = cb;
      instance.connectionType = connectionType;
      instance.retries = 0;
      up = instance.connected;
      // At most one reader thread: while one is connecting or connected it is reused.
      if (instance.reader == null) {
        instance.start();
      }
    }
    // The callback runs outside the lock.
    if (up && cb != null) {
      cb.onConnected();
    }
  }

  private void start() {
    reader = new Thread(this);
    reader.start();
  }

  public static boolean isConnected() {
    return instance.connected;
  }

  /** Closes the connection on purpose: no automatic retry follows. */
  public static void disconnect() {
    synchronized (instance) {
      // Clearing retryPending makes a sleeping scheduleRetry skip its restart.
      if (instance.retryPending) {
        instance.retryPending = false;
        for (int i = 0; i < lifecycles.size(); i++) {
          if (lifecycles.elementAt(i) instanceof ServiceAvailabilityListener) {
            ((ServiceAvailabilityListener) lifecycles.elementAt(i)).onRetryCancelled(instance.retries);
          }
        }
      }
    }
    // close(null) ends whichever reader is current.
    instance.close(null);
  }

  /** Drops the socket and connects again with the (new) ServerSettings address. */
  public static void reconnect() {
    instance.close(null);
    // Services are reset before the new reader starts.
    for (int i = 0; i < lifecycles.size(); i++) {
      ((ServiceLifecycle) lifecycles.elementAt(i)).reset();
    }
    synchronized (instance) {
      instance.retries = 0;
      if (instance.reader == null) {
        instance.start();
      }
    }
  }

  /** Opens s, then initialises it (init needs what open created). */
  public static void add(Service s) {
    s.open();
    s.init();
  }

  /**
   * Keeps and starts l; an l that is also a ServiceAvailabilityListener gets the service list
   * of every connection.
   */
  public static void add(ServiceLifecycle l) {
    lifecycles.addElement(l);
    l.start();
  }

  /** Routes the frames of service id to receiver; sends by receiver go out under the same id. */
  public static void registerService(int id, ByteParser receiver) {
    routes.put(new Integer(id), receiver);
  }

  public static void unregisterService(ByteParser receiver) {
    Integer id = idOf(receiver);
    if (id != null) {
      routes.remove(id);
    }
  }

  private static Integer idOf(ByteParser receiver) {
    for (Enumeration e = routes.keys(); e.hasMoreElements();) {
      Object id = e.nextElement();
      // Receivers are compared by identity; one registered under two ids gives whichever id the
      // enumeration reaches first.
      if (routes.get(id) == receiver) {
        return (Integer) id;
      }
    }
    return null;
  }

  /** A mandatory update was announced: no login and no automatic reconnect from now on. */
  public static void setCriticalUpdate(boolean critical) {
    criticalUpdate = critical;
  }

  public static boolean isCriticalUpdate() {
    return criticalUpdate;
  }

  public static boolean isServiceAvailable(int id) {
    // The service list is only meaningful while connected.
    if (!instance.connected) {
      return false;
    }
    // Takes a local copy of the reference so the whole loop reads one list.
    int[] ids = availableServices;
    for (int i = 0; i < ids.length; i++) {
      if (ids[i] == id) {
        return true;
      }
    }
    return false;
  }

  public static void addListener(PingListener l) {
    // Adding a listener twice has no effect.
    if (!pingListeners.contains(l)) {
      pingListeners.addElement(l);
    }
  }

  public static void removeListener(PingListener l) {
    pingListeners.removeElement(l);
  }

  /** Sends Ping{seq}; the server echoes seq in a Pong. */
  public static void sendPing(int seq) {
    ProtoWriter ping = ProtoWriter.create();
    ping.writeInt32(1, seq);
    // Type 3 is the ping request; its reply, type 4, is handled in onControl.
    instance.send(CONTROL, 3, ping.toByteArray());
  }

  /** Sends body (already an envelope) on the service that handler was registered under. */
  public boolean send(ByteParser handler, byte[] body) {
    Integer id = idOf(handler);
    if (id == null) {
      AppContext.getLogger().error("send: handler not registered " + handler);
      return false;
    }
    return writeFrame(id.intValue(), body);
  }

  /** Sends the message as envelope field type on service serviceId. */
  public boolean send(int serviceId, int type, byte[] message) {
    return writeFrame(serviceId, envelope(type, message));
  }

  static byte[] envelope(int type, byte[] message) {
    ProtoWriter envelope = ProtoWriter.create();
    envelope.writeByteArrayField(type, message);
    return envelope.toByteArray();
  }

  /**
   * Synchronized so frames sent from different threads do not interleave, and so close cannot null
   * out between the check and the write.
   */
  private synchronized boolean writeFrame(int serviceId, byte[] body) {
    if (out == null) {
      AppContext.getLogger().warn("not connected, frame of service " + serviceId + " dropped");
      return false;
    }
    try {
      // one write a frame: a frame written in parts waits for the ack of each part (Nagle)
      ByteArrayOutputStream frame = new ByteArrayOutputStream(body.length + 6);
      DataOutputStream d = new DataOutputStream(frame);
      // The length counts the 2-byte service id plus the body: a 10-byte body gives 12, and 16
      // bytes go out in total.
      d.writeInt(body.length + 2);
      // writeShort sends only the low 16 bits of serviceId.
      d.writeShort(serviceId);
      d.write(body);
      out.write(frame.toByteArray());
      out.flush();
      return true;
    } catch (IOException e) {
      // the reader meets the broken link too and closes it
      AppContext.getLogger().error("send failed: " + e);
      return false;
    }
  }

  /** Reader thread: opens the socket, says hello, then routes frames until the link breaks. */
  public void run() {
    Thread self = Thread.currentThread();
    boolean opened = false;
    try {
      String url = "socket://" + ServerSettings.getHost().trim() + ":" + ServerSettings.getPort().trim();
      AppContext.getLogger().info("connecting to " + url);
      StreamConnection s = (StreamConnection) Connector.open(url);
      // The socket and both streams are published under the lock, so writeFrame and close see them
      // together.
      synchronized (this) {
        socket = s;
        in = s.openDataInputStream();
        out = s.openDataOutputStream();
      }
      opened = true;
      ProtoWriter hello = ProtoWriter.create();
      hello.writeUInt32(1, 1);
      hello.writeString(2, AppContext.getAppVersion());
      if (UserSession.getLocale() != null) {
        hello.writeString(3, UserSession.getLocale());
      }
      // Hello goes out before reading starts; connected becomes true only when the service list
      // (type 2) arrives.
      send(CONTROL, 1, hello.toByteArray());
      // The loop ends once close or a new start has replaced reader.
      while (reader == self) {
        int length = in.readInt();
        // A length under 2 cannot hold the service id; the upper bound is checked before the body
        // is allocated.
        if (length < 2 || length > MAX_FRAME) {
          throw new IOException("bad frame length " + length);
        }
        int serviceId = in.readUnsignedShort();
        byte[] body = new byte[length - 2];
        in.readFully(body);
        dispatch(serviceId, body);
      }
    } catch (Throwable e) {
      // An error is logged only while this thread is still current; after a deliberate close the
      // read failure is expected.
      if (reader == self) {
        AppContext.getLogger().error("connection lost: " + e);
      }
    }
    // Read before close, which resets connected.
    boolean wasConnected = connected;
    ConnectionCallback cb = callback;
    // Fails when a close or restart has already taken over from this thread, and then nothing more
    // is reported.
    if (!close(self)) {
      return; // closed or replaced on purpose
    }
    // Failures before the service list arrived are reported as errors and never retried.
    if (!opened || !wasConnected) {
      if (cb != null) {
        cb.onError(connectionType);
      }
    } else {
      scheduleRetry(cb);
    }
  }

  /** After the loss of a working connection: a few delayed attempts, unless closed on purpose. */
  private void scheduleRetry(ConnectionCallback cb) {
    synchronized (this) {
      // retries is reset when a service list arrives, so the limit counts failed attempts in a
      // row.
      if (criticalUpdate || retries >= MAX_RETRIES) {
        return;
      }
      retries++;
      retryPending = true;
    }
    for (int i = 0; i < lifecycles.size(); i++) {
      if (lifecycles.elementAt(i) instanceof ServiceAvailabilityListener) {
        ((ServiceAvailabilityListener) lifecycles.elementAt(i)).onRetryScheduled(retries);
      }
    }
    if (cb != null) {
      cb.onRetry();
    }
    try {
      // The delay grows with each attempt: 3 s, 6 s, then 9 s.
      Thread.sleep(3000L * retries);
    } catch (InterruptedException e) {
    }
    synchronized (this) {
      // Restarts only if disconnect did not cancel the retry and no other reader started during
      // the sleep.
      if (retryPending && reader == null) {
        retryPending = false;
        for (int i = 0; i < lifecycles.size(); i++) {
          ((ServiceLifecycle) lifecycles.elementAt(i)).reset();
        }
        start();
      }
    }
  }

  /** Hands one frame to its receiver; a message that fails is logged and the link stays up. */
  private void dispatch(int serviceId, byte[] body) {
    ByteParser receiver = (ByteParser) routes.get(new Integer(serviceId));
    // Control frames are handled here even though no receiver is registered for them.
    if (receiver == null && serviceId != CONTROL) {
      AppContext.getLogger().warn("frame of unknown service " + serviceId + " dropped");
      return;
    }
    try {
      if (serviceId != CONTROL) {
        receiver.parseFrom(body);
        return;
      }
      CodedInputReader reader = CodedInputReader.newInstance(body);
      for (int tag; (tag = reader.readTag()) != 0;) {
        // Control messages are length-delimited fields; anything else is skipped.
        if ((tag & 7) != 2) {
          reader.skipField(tag);
        } else {
          onControl(tag >>> 3, reader.readBytes());
        }
      }
    } catch (ProtoParseException e) {
      AppContext.getLogger().error("bad message of service " + serviceId + ": " + e);
    } catch (RuntimeException e) {
      AppContext.getLogger().error("service " + serviceId + " failed: " + e);
    }
  }

  private void onControl(int type, byte[] message) throws ProtoParseException {
    CodedInputReader reader = CodedInputReader.newInstance(message);
    switch (type) {
    case 2: // service list
      Vector ids = new Vector();
      for (int tag; (tag = reader.readTag()) != 0;) {
        // Field 1 of the service list is accepted both packed and unpacked.
        if (tag >>> 3 != 1) {
          reader.skipField(tag);
        } else if ((tag & 7) == 2) {
          readPacked(reader.readBytes(), ids);
        } else {
          ids.addElement(new Integer(reader.readInt32()));
        }
      }
      int[] list = new int[ids.size()];
      for (int i = 0; i < list.length; i++) {
        list[i] = ((Integer) ids.elementAt(i)).intValue();
      }
      ConnectionCallback cb;
      // The list, the connected flag and the retry reset change together under the lock.
      synchronized (this) {
        availableServices = list;
        connected = true;
        retries = 0;
        cb = callback;
      }
      AppContext.getLogger().info("connected, " + list.length + " services");
      if (cb != null) {
        cb.onConnected();
      }
      for (int i = 0; i < lifecycles.size(); i++) {
        if (lifecycles.elementAt(i) instanceof ServiceAvailabilityListener) {
          ((ServiceAvailabilityListener) lifecycles.elementAt(i)).checkAvailableServices(list);
        }
      }
      break;
    case 4: // pong
      // A pong without field 1 reports seq 0.
      int seq = 0;
      for (int tag; (tag = reader.readTag()) != 0;) {
        if (tag >>> 3 == 1) {
          seq = reader.readInt32();
        } else {
          reader.skipField(tag);
        }
      }
      for (int i = 0; i < pingListeners.size(); i++) {
        ((PingListener) pingListeners.elementAt(i)).onPingResult(seq);
      }
      break;
    case 5: // close announced by the server
      String text = null;
      for (int tag; (tag = reader.readTag()) != 0;) {
        if (tag >>> 3 == 2) {
          text = reader.readString();
        } else {
          reader.skipField(tag);
        }
      }
      if (text != null) {
        synchronized (Input.getLock()) {
          WindowManager.createOptionPane("_info", text, null);
        }
      }
      break;
    default:
      break;
    }
  }

  /** Reads the varints of a packed repeated int32 field. */
  private static void readPacked(byte[] packed, Vector ids) {
    for (int i = 0; i < packed.length;) {
      int value = 0;
      // A varint cut short by the end of the array adds its partial value.
      for (int shift = 0; i < packed.length; shift += 7) {
        byte b = packed[i++];
        // Bits past 32 are dropped, so a long negative varint keeps its low 32 bits. Bytes 0xAC
        // 0x02 give 300.
        if (shift < 32) {
          value |= (b & 0x7f) << shift;
        }
        // Bytes are signed, so b >= 0 means the high bit is clear and this is the last byte of the
        // varint.
        if (b >= 0) {
          break;
        }
      }
      ids.addElement(new Integer(value));
    }
  }

  /**
   * Closes the socket and ends the reader (only owner's, unless owner is null); the session is
   * no longer authenticated, a captcha is no longer awaited and pending payment/group requests
   * fail. Returns whether an open connection was closed.
   */
  private boolean close(Thread owner) {
    boolean wasOpen;
    synchronized (this) {
      // A thread closes only its own connection, so an old reader cannot tear down a newer one.
      if (owner != null && reader != owner) {
        return false;
      }
      // Counts as open whenever a reader existed, even one that was still connecting.
      wasOpen = reader != null;
      reader = null;
      connected = false;
      availableServices = new int[0];
      try {
        if (in != null) {
          in.close();
        }
        if (out != null) {
          out.close();
        }
        if (socket != null) {
          socket.close();
        }
      } catch (IOException e) {
        AppContext.getLogger().warn("close: " + e);
      }
      in = null;
      out = null;
      socket = null;
    }
    // The session side effects happen outside the lock, and only when something was actually
    // closed.
    if (wasOpen) {
      UserSession.setAuthenticated(false);
      GameService.captchaPending = false;
      ServiceHandler.dropPending();
    }
    return wasOpen;
  }
}
