/*
 * Decodes each user-info message by type and passes the result to the callback given at
 * construction. onMessage first scans every field into locals, then calls one callback method, or
 * logs the type when none matches. Type 100 carries account fields. Every other type reads field 2
 * as the request id and field 1 as its payload, which repeats where a list is built.
 */
package unnamed;

import java.util.Vector;

/**
 * User-info service (4). Replies echo the request id: 2 user, 4 update result, 6 strings;
 * 10/12 friend and ignore lists; pushes 100 account changed, 101 VIP expiries.
 */
public final class UserInfoProtocol extends Protocol {
  private final UserInfoCallback listener;

  public UserInfoProtocol(ServerConnection connection, UserInfoCallback listener) {
    super(connection);
    this.listener = listener;
  }

  protected final void onMessage(int type, byte[] message) throws ProtoParseException {
    UserInfo user = null;
    Boolean ok = null;
    Vector list = new Vector();
    int requestId = 0;
    int accountType = 0;
    int total = 0;
    Integer blocked = null;
    CodedInputReader reader = CodedInputReader.newInstance(message);
    for (int tag; (tag = reader.readTag()) != 0;) {
      int field = tag >>> 3;
      // Type 100 reads fields 1-3 as account type, total and the optional blocked amount; blocked
      // stays null when field 3 is absent.
      if (type == 100) {
        if (field == 1) {
          accountType = reader.readInt32();
        } else if (field == 2) {
          total = reader.readInt32();
        } else if (field == 3) {
          blocked = new Integer(reader.readInt32());
        } else {
          reader.skipField(tag);
        }
      } else if (field == 2) {
        requestId = reader.readInt32();
      } else if (field != 1) {
        reader.skipField(tag);
      } else if (type == 2) {
        user = new UserInfo();
        user.parseFrom(reader.readBytes());
      } else if (type == 4) {
        ok = reader.readBool() ? Boolean.TRUE : Boolean.FALSE;
      } else if (type == 101) {
        UserSummary summary = new UserSummary();
        summary.parseFrom(reader.readBytes());
        list.addElement(summary);
      } else {
        list.addElement(reader.readString());
      }
    }
    switch (type) {
    case 2:
      listener.onUser(user, requestId);
      break;
    // ok is null when field 1 was absent; likewise user for type 2.
    case 4:
      listener.onBoolean(ok, requestId);
      break;
    case 6:
    case 10:
    case 12:
      String[] strings = new String[list.size()];
      list.copyInto(strings);
      listener.onStrings(strings, requestId);
      break;
    case 100:
      listener.onAccountChanged(accountType, total, blocked);
      break;
    // The request id is not passed on for type 101; with no field 1 the array is empty, never
    // null.
    case 101:
      UserSummary[] summaries = new UserSummary[list.size()];
      list.copyInto(summaries);
      listener.onUsersChanged(summaries);
      break;
    default:
      AppContext.getLogger().warn("user info message " + type + " ignored");
      break;
    }
  }
}
