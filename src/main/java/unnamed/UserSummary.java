package unnamed;

/**
 * VIP expiry of one user (null or not positive: no VIP).
 */
public final class UserSummary {
  public String nick;
  public Long expiry;

  /** Fields: 1 string nick, 2 int64 expiry. */
  public final void parseFrom(byte[] buffer) throws ProtoParseException {
    CodedInputReader reader = CodedInputReader.newInstance(buffer);
    for (int tag; (tag = reader.readTag()) != 0;) {
      switch (tag >>> 3) {
      case 1:
        nick = reader.readString();
        break;
      case 2:
        // Boxed, so null means the field was absent. Null or not positive means no VIP.
        expiry = new Long(reader.readInt64());
        break;
      default:
        reader.skipField(tag);
        break;
      }
    }
  }
}
