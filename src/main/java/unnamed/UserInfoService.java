package unnamed;

import java.util.Hashtable;

public final class UserInfoService implements Service {
  /**
   * Ids start at Integer.MIN_VALUE and increase by one per request, so each one is distinct until
   * the counter wraps around.
   */
  private static int nextRequestId = Integer.MIN_VALUE;
  private static ResponseDispatcher listener = new ResponseDispatcher();
  private static UserInfoProtocol connection;

  /**
   * Entries are removed by ResponseDispatcher when the matching reply arrives. Entries for
   * requests that never get a reply stay in the table.
   */
  static Hashtable callbacks = new Hashtable(); // request Id => callback

  public static void register() {
    ServerConnection.add(new UserInfoService());
  }

  /**
   * Registers the callback before anything is sent, so a fast reply can always find it.
   */
  private static int nextId(UserInfoCallback listener) {
    Integer id = new Integer(nextRequestId++);
    callbacks.put(id, listener);
    return id;
  }

  public static void requestUserByName(final String nick,
      UserInfoCallback listener) {
    final int requestId = nextId(listener);
    // Uses the connection created in open(). Calling this before open() throws
    // NullPointerException.
    final UserInfoProtocol conn = connection;
    ProtoWriter protobuf = ProtoWriter.create();
    protobuf.writeString(1, nick);
    protobuf.writeInt32(2, requestId);
    conn.sendRequest(1, protobuf.toByteArray());
  }

  /**
   * Writes only the fields that are set, so unset values are left out of the message. A gender of
   * 0 is treated as unset.
   */
  public static void sendUserInfo(UserInfo info,
      UserInfoCallback listener) {
    final int requestId = nextId(listener);
    final UserInfoProtocol conn = connection;
    ProtoWriter proto = ProtoWriter.create();
    ProtoWriter fields = ProtoWriter.create();
    if (info.nick != null) {
      fields.writeString(1, info.nick);
    }
    if (info.name != null) {
      fields.writeString(2, info.name);
    }
    if (info.countryCode != null) {
      fields.writeString(3, info.countryCode);
    }
    if (info.birthday != null) {
      fields.writeInt64(4, info.birthday.longValue());
    }
    if (info.gender != 0) {
      fields.writeUInt32(5, info.gender);
    }
    if (info.country != null) {
      fields.writeString(6, info.country);
    }
    if (info.city != null) {
      fields.writeString(7, info.city);
    }
    if (info.phoneModel != null) {
      fields.writeString(8, info.phoneModel);
    }
    if (info.about != null) {
      fields.writeString(9, info.about);
    }
    if (info.lastLogin != null) {
      fields.writeInt64(10, info.lastLogin.longValue());
    }
    if (info.regDate != null) {
      fields.writeInt64(11, info.regDate.longValue());
    }
    if (info.vip != null) {
      fields.writeBool(12, info.vip);
    }
    if (info.status != null) {
      fields.writeString(13, info.status);
    }
    if (info.vipType != null) {
      fields.writeString(14, info.vipType);
    }
    // The user fields are nested as field 1, and the request id goes in field 2.
    proto.writeByteArrayField(1, fields.toByteArray());
    proto.writeInt32(2, requestId);
    conn.sendRequest(3, proto.toByteArray());
  }

  public static void requestFriend(final String nick,
      UserInfoCallback listener) {
    final int requestId = nextId(listener);
    final UserInfoProtocol conn = connection;
    ProtoWriter protobuf = ProtoWriter.create();
    protobuf.writeString(1, nick);
    protobuf.writeInt32(2, requestId);
    conn.sendRequest(5, protobuf.toByteArray());
  }

  public static void requestFriendsList() {
    final UserInfoProtocol conn = connection;
    ProtoWriter proto = ProtoWriter.create();
    conn.sendRequest(8, proto.toByteArray());
  }

  public static void requestIgnoreList() {
    final UserInfoProtocol conn = connection;
    ProtoWriter proto = ProtoWriter.create();
    conn.sendRequest(9, proto.toByteArray());
  }

  public void init() {
    ServerConnection.registerService(4, connection);
  }

  public void open() {
    // The connection is created here, so init() sees a null connection unless open() ran first.
    connection = new UserInfoProtocol(ServerConnection.getInstance(), listener);
  }

  public void close() {
  }
}
