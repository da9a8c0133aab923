package unnamed;

/**
 * Status of a payment reply: 1 success, 6 information, 8 transfer done, 12 subscribe
 * information, anything else an error (message shown when present).
 */
public final class ServerResponse {
  public int status;
  public String message;

  /** Fields: 1 sint32 status, 2 string message. */
  public final void parseFrom(byte[] buffer) throws ProtoParseException {
    CodedInputReader reader = CodedInputReader.newInstance(buffer);
    for (int tag; (tag = reader.readTag()) != 0;) {
      switch (tag >>> 3) {
      case 1:
        status = reader.readSInt32();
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
