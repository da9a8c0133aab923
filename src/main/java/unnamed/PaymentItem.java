/*
 * Decodes one encoded item record into an item id and a title, reading tags until readTag returns
 * 0; any field other than 1 or 2 is skipped, and either field stays null when absent.
 */
package unnamed;

/**
 * One item that can be bought through a payment system.
 */
public final class PaymentItem {
    public Integer itemId;
    public String title;

    /**
     * Fields: 1 int32 itemId, 2 title.
     */
    public final void parseFrom(byte[] buffer) throws ProtoParseException {
        int tag;
        CodedInputReader reader = CodedInputReader.newInstance(buffer);
        while ((tag = reader.readTag()) != 0) {
            // The field number is the tag shifted right by three; skipField gets the whole tag to
            // pass over unknown fields.
            switch (tag >>> 3) {
                case 1:
                    itemId = new Integer(reader.readInt32());
                    break;
                case 2:
                    title = reader.readString();
                    break;
                default:
                    reader.skipField(tag);
                    break;
            }
        }
    }
}
