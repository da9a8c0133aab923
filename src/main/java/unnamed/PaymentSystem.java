package unnamed;

/**
 * A payment system of a country, with the rules for the extra pay data the user must enter.
 */
public final class PaymentSystem {
    /** Identifier sent with requests and used to store the last pay data. */
    public String name;
    public String title;
    /** Label of the extra pay data; null when none is needed. */
    public String payDataRequest;
    /** 1 digits only, 2 any text. */
    public int payDataType;
    public Integer minLength;
    public Integer maxLength;
    public Boolean carrierRequired;

    /**
     * Fields: 1 name, 2 title, 3 payDataRequest, 4 uint32 payDataType, 5 int32 minLength,
     * 6 int32 maxLength, 7 bool carrierRequired.
     */
    public final void parseFrom(byte[] buffer) throws ProtoParseException {
        int tag;
        CodedInputReader reader = CodedInputReader.newInstance(buffer);
        while ((tag = reader.readTag()) != 0) {
            switch (tag >>> 3) {
                case 1:
                    // Single fields: if one repeats, the last value wins.
                    name = reader.readString();
                    break;
                case 2:
                    title = reader.readString();
                    break;
                case 3:
                    payDataRequest = reader.readString();
                    break;
                case 4:
                    // Stays 0 when absent, which is neither 1 nor 2.
                    payDataType = reader.readUInt32();
                    break;
                case 5:
                    // minLength, maxLength and carrierRequired stay null when absent, so callers
                    // can tell a missing limit from 0 or false.
                    minLength = new Integer(reader.readInt32());
                    break;
                case 6:
                    maxLength = new Integer(reader.readInt32());
                    break;
                case 7:
                    carrierRequired = reader.readBool() ? Boolean.TRUE : Boolean.FALSE;
                    break;
                default:
                    // Unknown fields are skipped, so extra fields do not break parsing.
                    reader.skipField(tag);
                    break;
            }
        }
    }
}
