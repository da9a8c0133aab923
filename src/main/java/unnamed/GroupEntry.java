package unnamed;

/**
 * One member of a group-service list.
 */
public final class GroupEntry {
  public int id;
  public String name;

  /** Fields: 1 int32 id, 2 string name. */
  public final void parseFrom(byte[] buffer) throws ProtoParseException {
    CodedInputReader reader = CodedInputReader.newInstance(buffer);
    // Reads up to tag 0, the end of the buffer; tag >>> 3 is the field number, and fields other
    // than 1 and 2 are skipped.
    for (int tag; (tag = reader.readTag()) != 0;) {
      switch (tag >>> 3) {
      case 1:
        id = reader.readInt32();
        break;
      case 2:
        name = reader.readString();
        break;
      default:
        reader.skipField(tag);
        break;
      }
    }
  }
}
