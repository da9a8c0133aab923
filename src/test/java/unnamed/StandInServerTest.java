package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.Socket;
import java.util.HashSet;
import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import server.GameServer;

/**
 * End-to-end smoke test of the stand-in server (stubs/server) with the client's message classes:
 * two players log in, open a two-seat table, sit down, and each gets its own part of one shuffled
 * deck; a move is relayed to the other player.
 */
public class StandInServerTest {

  private GameServer server;

  @Before
  public void start() throws Exception {
    server = new GameServer(0).start();
  }

  @After
  public void stop() throws Exception {
    server.stop();
  }

  private static final class Peer {
    final Socket socket;
    final DataInputStream in;
    final DataOutputStream out;

    Peer(int port) throws Exception {
      socket = new Socket("127.0.0.1", port);
      socket.setSoTimeout(5000);
      in = new DataInputStream(socket.getInputStream());
      out = new DataOutputStream(socket.getOutputStream());
    }

    void send(int service, int type, ProtoWriter m) throws Exception {
      ProtoWriter env = ProtoWriter.create();
      env.writeBytes(type, m.toByteArray());
      byte[] body = env.toByteArray();
      out.writeInt(body.length + 2);
      out.writeShort(service);
      out.write(body);
      out.flush();
    }

    /** Reads frames until one of service/type (and, for table events, of eventType) comes; returns its message. */
    byte[] await(int service, int type, int eventType) throws Exception {
      while (true) {
        byte[] body = new byte[in.readInt() - 2];
        int svc = in.readUnsignedShort();
        in.readFully(body);
        CodedInputReader env = CodedInputReader.newInstance(body);
        int tag = env.readTag();
        byte[] msg = env.readBytes();
        if (svc == service && tag >>> 3 == type && (eventType < 0 || int32(msg, 1) == eventType)) {
          return msg;
        }
      }
    }
  }

  private static int int32(byte[] msg, int field) throws Exception {
    CodedInputReader r = CodedInputReader.newInstance(msg);
    for (int tag; (tag = r.readTag()) != 0;) {
      if (tag >>> 3 == field) {
        return r.readInt32();
      }
      r.skipField(tag);
    }
    return Integer.MIN_VALUE;
  }

  private static byte[] bytes(byte[] msg, int field) throws Exception {
    CodedInputReader r = CodedInputReader.newInstance(msg);
    for (int tag; (tag = r.readTag()) != 0;) {
      if (tag >>> 3 == field) {
        return r.readBytes();
      }
      r.skipField(tag);
    }
    return null;
  }

  private static int status(byte[] reply) throws Exception {
    StatusInfo s = new StatusInfo();
    s.parseFrom(bytes(reply, 1));
    return s.code;
  }

  private Peer login(String nick) throws Exception {
    Peer p = new Peer(server.port());
    p.send(0, 1, ProtoWriter.create());
    assertTrue(int32(p.await(0, 2, -1), 1) > 0);
    ProtoWriter login = ProtoWriter.create();
    login.writeString(1, nick);
    login.writeString(2, "secret");
    p.send(1, 1, login);
    assertEquals(1, status(p.await(1, 2, -1)));
    return p;
  }

  private static ProtoWriter seat(int tableId, int place) {
    ProtoWriter w = ProtoWriter.create();
    w.writeInt32(1, tableId);
    w.writeInt32(2, place);
    return w;
  }

  @Test
  public void twoPlayersGetDisjointHandsAndMovesAreRelayed() throws Exception {
    Peer ann = login("ann");
    Peer bob = login("bob");

    ServiceData two = new ServiceData();
    two.intValue = new Integer(2);
    ServiceEntry players = new ServiceEntry("maxplayers", two, 2, null, null);
    ServiceBundle settings = new ServiceBundle(new ServiceEntry("gametype", new ServiceData("ordinary"), 3, null, null),
        new ServiceEntry[] {players}, new ServiceEntry[0], new ServiceEntry[0]);
    ProtoWriter create = ProtoWriter.create();
    create.writeInt32(1, 14);
    create.writeBytes(2, settings.toBytes());
    ann.send(2, 13, create);
    TableInfo table = new TableInfo();
    table.parseFrom(bytes(ann.await(2, 14, -1), 2));
    int id = table.tableId.intValue();
    assertEquals(2, table.capacity.intValue());

    ann.send(2, 51, seat(id, 1));
    assertEquals(1, status(ann.await(2, 52, -1)));
    bob.send(2, 21, seat(id, 0));
    bob.await(2, 22, -1);
    bob.send(2, 51, seat(id, 1));
    assertEquals("a taken seat is refused", 2, status(bob.await(2, 52, -1)));
    bob.send(2, 51, seat(id, 2));
    assertEquals(1, status(bob.await(2, 52, -1)));

    Set cards = new HashSet();
    Peer[] both = {ann, bob};
    for (int i = 0; i < 2; i++) {
      ApplyMove deal = new ApplyMove();
      deal.decode(bytes(both[i].await(2, 100, 5), 13));
      assertEquals(1, deal.type);
      assertEquals(9, deal.cards.length);
      for (int j = 0; j < deal.cards.length; j++) {
        cards.add(deal.cards[j].rank + "/" + deal.cards[j].suit);
      }
    }
    assertEquals("18 different cards of one deck", 18, cards.size());

    ApplyMove bid = new ApplyMove();
    bid.type = 2;
    bid.value = new Integer(100);
    ProtoWriter move = ProtoWriter.create();
    move.writeInt32(1, id);
    move.writeBytes(2, bid.encode());
    bob.send(2, 45, move);
    byte[] relayed = ann.await(2, 100, 5);
    assertEquals(2, int32(relayed, 10));
    ApplyMove got = new ApplyMove();
    got.decode(bytes(relayed, 13));
    assertEquals(100, got.value.intValue());
  }
}
