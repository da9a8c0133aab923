package unnamed;

/**
 * A bookmarked room, or a public room listed by the chat service: room jid and its name.
 */
public final class BookmarkInfo {
    public String jid;
    public String name;

    /**
     * Fields: 1 jid, 2 name.
     */
    public final void parseFrom(byte[] buffer) throws ProtoParseException {
        int tag;
        CodedInputReader reader = CodedInputReader.newInstance(buffer);
        while ((tag = reader.readTag()) != 0) {
            switch (tag >>> 3) {
                case 1:
                    // Fields absent from the buffer keep their current values, null on a new
                    // object.
                    jid = reader.readString();
                    break;
                case 2:
                    name = reader.readString();
                    break;
                default:
                    // Unknown fields are skipped rather than failing the parse.
                    reader.skipField(tag);
                    break;
            }
        }
    }
}
