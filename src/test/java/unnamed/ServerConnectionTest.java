/*
 * Runs ServerConnection against a local ServerSocket that plays the server. A frame on the wire is
 * a 4-byte big-endian length, a 2-byte service id and then the body, and the length counts the id
 * plus the body. frame builds frames, and readFrame parses what the client sends. Most tests read
 * the client's first frame, answer with a service list on service 0, and check the callbacks, the
 * routing to registered ByteParsers and how a lost or broken connection is reported. The Services
 * hook, added once in the static block, collects each service list in the shared serviceLists,
 * which listen empties before every test.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Vector;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The framing and the service routing of ServerConnection against a tiny socket peer.
 */
public class ServerConnectionTest {
  /**
   * Static because the hook that fills it is registered once per class load and outlives the test
   * instances.
   */
  private static final Vector serviceLists = new Vector();

  /** Records the service list of each connect. */
  static final class Services implements ServiceLifecycle, ServiceAvailabilityListener {
    public void start() {
    }

    public void stop() {
    }

    public void reset() {
    }

    public void checkAvailableServices(int[] ids) {
      // Gets each received service list with its ids in the order the frame lists them.
      serviceLists.addElement(ids);
    }

    public void onRetryScheduled(int attempt) {
    }

    public void onRetryCancelled(int attempt) {
    }
  }

  static {
    // Registered once in the static block rather than per test, so the hook is not added again for
    // each test instance.
    ServerConnection.add(new Services());
  }

  private ServerSocket listener;
  private Socket peer;
  private DataOutputStream out;
  /**
   * Callback events in arrival order. They come from other threads, so the tests poll for them
   * with await.
   */
  private final Vector events = new Vector();

  private final ConnectionCallback callback = new ConnectionCallback() {
    public void onError(int type) {
      events.addElement("error " + type);
    }

    public void onConnected() {
      events.addElement("connected");
    }

    public void onRetry() {
      events.addElement("retry");
    }
  };

  @Before
  public void listen() throws Exception {
    serviceLists.removeAllElements();
    // Port 0 picks a free port; the socket is bound to loopback with a backlog of one.
    listener = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
    // Host and port carry surrounding spaces, so connecting also checks that ServerSettings trims
    // them.
    ServerSettings.setHost(" 127.0.0.1 ");
    ServerSettings.setPort(listener.getLocalPort() + " ");
  }

  @After
  public void close() throws Exception {
    ServerConnection.disconnect();
    if (peer != null) {
      peer.close();
    }
    listener.close();
  }

  /** Connects with the given type and accepts the client; returns its first frame (hello). */
  private byte[][] accept(int type) throws Exception {
    ServerConnection.connect(type, callback);
    // Both the accept and the reads on the peer time out after 5 s, so a client that never
    // connects or sends fails instead of hanging.
    listener.setSoTimeout(5000);
    peer = listener.accept();
    peer.setSoTimeout(5000);
    out = new DataOutputStream(peer.getOutputStream());
    return readFrame();
  }

  private byte[][] readFrame() throws Exception {
    DataInputStream in = new DataInputStream(peer.getInputStream());
    int length = in.readInt();
    // Only the low byte of the service id is kept, which is enough for the ids used here (0 to
    // 77).
    byte[] service = {(byte) in.readUnsignedShort()};
    byte[] body = new byte[length - 2];
    in.readFully(body);
    return new byte[][] {service, body};
  }

  static byte[] frame(int service, int type, byte[] message) throws Exception {
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    DataOutputStream frame = new DataOutputStream(bytes);
    byte[] body = ServerConnection.envelope(type, message);
    // The length counts the two id bytes plus the envelope; for example, a 6-byte envelope gives a
    // length of 8.
    frame.writeInt(body.length + 2);
    frame.writeShort(service);
    frame.write(body);
    return bytes.toByteArray();
  }

  static byte[] services(int[] ids) throws Exception {
    ProtoWriter list = ProtoWriter.create();
    for (int i = 0; i < ids.length; i++) {
      list.writeInt32(1, ids[i]);
    }
    // The list is a message with repeated field 1, one int32 per id, sent as type 2 on service 0.
    return frame(0, 2, list.toByteArray());
  }

  private void await(Vector v, int size) throws InterruptedException {
    // Polls every 50 ms at most 100 times (about 5 s) and returns without failing; the assertions
    // after it report a timeout.
    for (int i = 0; i < 100 && v.size() < size; i++) {
      Thread.sleep(50);
    }
  }

  @Test
  public void helloGoesOutAndAFrameSplitAcrossReadsIsJoined() throws Exception {
    byte[][] hello = accept(0);
    assertEquals(0, hello[0][0]);
    CodedInputReader envelope = CodedInputReader.newInstance(hello[1]);
    // The hello envelope carries field 1 as a nested message, whose own field 1 must be 1.
    assertEquals(1 << 3 | 2, envelope.readTag());
    CodedInputReader fields = CodedInputReader.newInstance(envelope.readBytes());
    assertEquals(1 << 3, fields.readTag());
    assertEquals(1, fields.readUInt32());

    byte[] list = services(new int[] {4, 6, 8});
    // Sends the list one byte at a time with short pauses, so the client gets it over several
    // reads and must join them into one frame.
    for (int i = 0; i < list.length; i++) {
      out.write(list[i]);
      out.flush();
      Thread.sleep(2);
    }
    await(serviceLists, 1);
    assertArrayEquals(new int[] {4, 6, 8}, (int[]) serviceLists.elementAt(0));
    assertEquals("connected", events.elementAt(0));
    assertTrue(ServerConnection.isServiceAvailable(8));
    assertFalse(ServerConnection.isServiceAvailable(1));
  }

  @Test
  public void framesGoToTheirServiceAndUnknownServicesAreDropped() throws Exception {
    final Vector received = new Vector();
    ByteParser parser = new ByteParser() {
      public void parseFrom(byte[] body) {
        received.addElement(body);
      }
    };
    // Registered before connecting, so frames for 42 already have a receiver.
    ServerConnection.registerService(42, parser);
    accept(0);
    ByteArrayOutputStream two = new ByteArrayOutputStream();
    two.write(services(new int[] {42}));
    // Service 77 has no parser, so its frame must be dropped; only the frame for 42 reaches
    // received.
    two.write(frame(77, 1, new byte[] {8, 1}));
    two.write(frame(42, 3, new byte[] {8, 5}));
    out.write(two.toByteArray());
    out.flush();
    await(received, 1);
    assertEquals(1, received.size());
    // The parser gets the whole envelope, type included, not just the message.
    assertArrayEquals(ServerConnection.envelope(3, new byte[] {8, 5}), (byte[]) received.elementAt(0));
    assertTrue(ServerConnection.isConnected());

    // a send by the receiver goes out under its service id, unchanged
    assertTrue(ServerConnection.getInstance().send(parser, new byte[] {10, 0}));
    byte[][] sent = readFrame();
    assertEquals(42, sent[0][0]);
    assertArrayEquals(new byte[] {10, 0}, sent[1]);
    // Unregistered so later tests do not route frames to this parser.
    ServerConnection.unregisterService(parser);
  }

  @Test
  public void aClosedConnectionFailsThePendingRequestAndTheSession() throws Exception {
    accept(0);
    out.write(services(new int[] {8}));
    out.flush();
    await(serviceLists, 1);
    // Marked authenticated so the test can see that losing the connection clears the session.
    UserSession.setAuthenticated(true);
    final Vector calls = new Vector();
    MessageSender.requestCarriers(new CarrierListListener() {
      public void onCarriers(Carrier[] carriers) {
        calls.addElement("list");
      }

      public void onRequestFailed(Class listenerType) {
        calls.addElement(listenerType);
      }

      public void onRequestSent() {
        calls.addElement("sent");
      }
    }, "ru");
    byte[][] request = readFrame();
    // The request goes out on service 8, which the service list made available.
    assertEquals(8, request[0][0]);
    assertEquals("sent", calls.elementAt(0));

    // Closes the peer while the request is unanswered; the listener must get onRequestFailed with
    // its own interface type.
    peer.close();
    await(calls, 2);
    assertEquals(CarrierListListener.class, calls.elementAt(1));
    assertFalse(ServerConnection.isConnected());
    assertFalse(UserSession.isAuthenticated());
  }

  @Test
  public void aConnectionLostBeforeTheServiceListReportsItsType() throws Exception {
    // The type given to connect must come back in onError when the connection drops before any
    // service list.
    accept(5);
    peer.close();
    await(events, 1);
    assertEquals("error 5", events.elementAt(0));
    assertFalse(ServerConnection.isConnected());
  }

  @Test
  public void aBadFrameLengthClosesTheConnection() throws Exception {
    accept(0);
    out.write(services(new int[] {4}));
    // A length of 1 is shorter than the 2-byte service id, so no valid frame can follow; the
    // client must close the socket, which the peer then sees as end of stream (-1).
    out.writeInt(1);
    out.flush();
    // Waits for two events: connected from the service list, and the one caused by the bad frame.
    await(events, 2);
    assertFalse(ServerConnection.isConnected());
    assertEquals(-1, peer.getInputStream().read());
  }
}
