package unnamed;

/**
 * A mobile operator offered for premium SMS payments (payment service message Carrier).
 */
public final class Carrier {
    /** Operator code sent back with payment items and purchase requests. */
    public String code;
    public String title;

    /**
     * Fields: 1 code, 2 title.
     */
    public final void parseFrom(byte[] buffer) throws ProtoParseException {
        int tag;
        CodedInputReader reader = CodedInputReader.newInstance(buffer);
        while ((tag = reader.readTag()) != 0) {
            switch (tag >>> 3) {
                case 1:
                    // Fields missing from the buffer stay null on a new object.
                    code = reader.readString();
                    break;
                case 2:
                    title = reader.readString();
                    break;
                default:
                    // Unknown fields are skipped rather than failing the parse.
                    reader.skipField(tag);
                    break;
            }
        }
    }
}
