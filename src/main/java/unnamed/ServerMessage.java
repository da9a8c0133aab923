package unnamed;

/**
 * Status of a registration/login reply: a code and an optional text for the user.
 */
public final class ServerMessage {
  public int code;
  public String text;

  /** Fields: 1 sint32 code, 2 string text. */
  public final void parseFrom(byte[] buffer) throws ProtoParseException {
    CodedInputReader reader = CodedInputReader.newInstance(buffer);
    for (int tag; (tag = reader.readTag()) != 0;) {
      switch (tag >>> 3) {
      case 1:
        code = reader.readSInt32();
        break;
      case 2:
        text = reader.readString();
        break;
      default:
        reader.skipField(tag);
        break;
      }
    }
  }
}
