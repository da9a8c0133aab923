/*
 * Decodes each group-service push into a StatusInfo, a GroupEntry list, two optional ints and an
 * int list, then forwards them to GroupCallback by message type. Every field is parsed whatever
 * the type, so a type-101 push still reads any entries but forwards only the status.
 */
package unnamed;

import java.util.Vector;

/**
 * Group service (9): pushes 100 (group with entries, two ids and an id list), 101 (status only)
 * and 102 (entries), each with the StatusInfo in field 1.
 */
public final class GroupProtocol extends Protocol {
  private final GroupCallback callback;

  public GroupProtocol(ServerConnection connection, GroupCallback callback) {
    super(connection);
    this.callback = callback;
  }

  protected final void onMessage(int type, byte[] message) throws ProtoParseException {
    StatusInfo response = new StatusInfo();
    Vector entries = new Vector();
    Vector ids = new Vector();
    // Both stay null when fields 3 or 4 are absent; a repeated field keeps its last value.
    Integer key = null;
    Integer memberId = null;
    CodedInputReader reader = CodedInputReader.newInstance(message);
    for (int tag; (tag = reader.readTag()) != 0;) {
      switch (tag >>> 3) {
      case 1:
        response.parseFrom(reader.readBytes());
        break;
      case 2:
        // Fields 2 and 5 may repeat; each occurrence is appended in wire order.
        GroupEntry entry = new GroupEntry();
        entry.parseFrom(reader.readBytes());
        entries.addElement(entry);
        break;
      case 3:
        key = new Integer(reader.readInt32());
        break;
      case 4:
        memberId = new Integer(reader.readInt32());
        break;
      case 5:
        ids.addElement(new Integer(reader.readInt32()));
        break;
      default:
        reader.skipField(tag);
        break;
      }
    }
    GroupEntry[] list = new GroupEntry[entries.size()];
    entries.copyInto(list);
    switch (type) {
    case 100:
      // Only type 100 unboxes the ids, e.g. fields 5=7 then 5=9 give {7, 9}.
      int[] idList = new int[ids.size()];
      for (int i = 0; i < idList.length; i++) {
        idList[i] = ((Integer) ids.elementAt(i)).intValue();
      }
      callback.forwardGroup(response, list, key, memberId, idList);
      break;
    case 101:
      callback.forwardPlain(response);
      break;
    case 102:
      callback.forwardArray(response, list);
      break;
    // Types other than 100 to 102 are logged and nothing reaches the callback.
    default:
      AppContext.getLogger().warn("group message " + type + " ignored");
      break;
    }
  }
}
