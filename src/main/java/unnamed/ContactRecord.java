package unnamed;

/**
 * One roster entry of the chat service: a friend's jid, its name and the authorization state.
 */
public final class ContactRecord {
    public String jid;
    public String name;
    /** 0 none, 1 asked by us, 2 authorized both ways, 3 refused, 4 authorized by us. */
    public int authState;

    /**
     * Fields: 1 jid, 2 name, 3 int32 authState.
     */
    public final void parseFrom(byte[] buffer) throws ProtoParseException {
        int tag;
        // Fields missing from buffer keep their earlier values; a repeated field keeps the last
        // one read.
        CodedInputReader reader = CodedInputReader.newInstance(buffer);
        while ((tag = reader.readTag()) != 0) {
            // A zero tag ends input; tag >>> 3 drops the three wire-type bits.
            switch (tag >>> 3) {
                case 1:
                    jid = reader.readString();
                    break;
                case 2:
                    name = reader.readString();
                    break;
                case 3:
                    authState = reader.readInt32();
                    break;
                default:
                    reader.skipField(tag);
                    break;
            }
        }
    }
}
