package unnamed;

/**
 * Status of a group-service message.
 */
public final class GroupResponse {
  public int code;
  public String message;

  /** Fields: 1 sint32 code, 2 string message. */
  public final void parseFrom(byte[] buffer) throws ProtoParseException {
    CodedInputReader reader = CodedInputReader.newInstance(buffer);
    for (int tag; (tag = reader.readTag()) != 0;) {
      switch (tag >>> 3) {
      case 1:
        code = reader.readSInt32();
        break;
      case 2:
        message = reader.readString();
        break;
      default:
        reader.skipField(tag);
        break;
      }
    }
  }
}
