package unnamed;

/**
 * Presence of one jid as pushed by the chat service.
 */
public final class ContactStatus {
    public String jid;
    /** Presence show code: 1 online, 2 away, 3 chatty, 4 busy, 5 not available. */
    public int statusCode;
    /** Set when this contact asks us for authorization. */
    public boolean asksAuthorization;
    /**
     * Read only through isAvailable; set from field 3.
     */
    private boolean available;

    public final boolean isAvailable() {
        return available;
    }

    /**
     * Fields: 1 jid, 2 int32 statusCode, 3 bool available, 4 bool asks authorization.
     */
    public final void parseFrom(byte[] buffer) throws ProtoParseException {
        int tag;
        // Nothing is reset first: a field absent from buffer keeps its earlier value.
        CodedInputReader reader = CodedInputReader.newInstance(buffer);
        while ((tag = reader.readTag()) != 0) {
            switch (tag >>> 3) {
                case 1:
                    jid = reader.readString();
                    break;
                case 2:
                    statusCode = reader.readInt32();
                    break;
                case 3:
                    available = reader.readBool();
                    break;
                case 4:
                    asksAuthorization = reader.readBool();
                    break;
                default:
                    // Unknown fields are skipped by their wire type, so later known fields still
                    // parse.
                    reader.skipField(tag);
                    break;
            }
        }
    }
}
