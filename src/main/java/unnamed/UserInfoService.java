/*
 * Static client for user-profile requests over the server connection. Each request that expects a
 * reply gets a new id from nextId, which stores the caller's callback in callbacks; the id travels
 * in field 2 of the message, and ResponseDispatcher later uses it to find and remove the callback.
 * open must run before any request or init, since both use the connection it creates.
 */
package unnamed;

import java.util.Hashtable;

public final class UserInfoService implements Service {
  /**
   * Ids start at Integer.MIN_VALUE and rise by one per request.
   */
  private static int nextRequestId = Integer.MIN_VALUE;
  private static ResponseDispatcher dispatcher = new ResponseDispatcher();
  private static UserInfoProtocol connection;

  static Hashtable callbacks = new Hashtable(); // request Id => callback

  public static void register() {
    ServerConnection.add(new UserInfoService());
  }

  private static int nextId(UserInfoCallback callback) {
    Integer id = new Integer(nextRequestId++);
    callbacks.put(id, callback);
    return id.intValue();
  }

  public static void requestUserByName(final String nick,
      UserInfoCallback callback) {
    final int requestId = nextId(callback);
    ProtoWriter request = ProtoWriter.create();
    request.writeString(1, nick);
    request.writeInt32(2, requestId);
    // The first sendRequest argument selects the request kind: 1 for this lookup, 3 for
    // sendUserInfo, 5 for requestFriend, and 8 and 9 for the two list requests.
    connection.sendRequest(1, request.toByteArray());
  }

  public static void sendUserInfo(UserInfo info,
      UserInfoCallback callback) {
    // Only non-null fields, and gender only when non-zero, are written into a nested message
    // placed in field 1 of the request.
    final int requestId = nextId(callback);
    ProtoWriter request = ProtoWriter.create();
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
      fields.writeBool(12, info.vip.booleanValue());
    }
    if (info.status != null) {
      fields.writeString(13, info.status);
    }
    if (info.vipType != null) {
      fields.writeString(14, info.vipType);
    }
    request.writeByteArrayField(1, fields.toByteArray());
    request.writeInt32(2, requestId);
    connection.sendRequest(3, request.toByteArray());
  }

  public static void requestFriend(final String nick,
      UserInfoCallback callback) {
    final int requestId = nextId(callback);
    ProtoWriter request = ProtoWriter.create();
    request.writeString(1, nick);
    request.writeInt32(2, requestId);
    connection.sendRequest(5, request.toByteArray());
  }

  /**
   * Sends an empty message with no request id, so no callback is stored.
   */
  public static void requestFriendsList() {
    ProtoWriter request = ProtoWriter.create();
    connection.sendRequest(8, request.toByteArray());
  }

  public static void requestIgnoreList() {
    ProtoWriter request = ProtoWriter.create();
    connection.sendRequest(9, request.toByteArray());
  }

  public void init() {
    ServerConnection.registerService(4, connection);
  }

  public void open() {
    connection = new UserInfoProtocol(ServerConnection.getInstance(), dispatcher);
  }

  public void close() {
  }
}
