/*
 * Reads and writes a redeal offer in the tagged field format: field 1 is the player index and
 * field 2 is the reason. encode needs both fields set. decode skips unknown fields, leaves a
 * missing field null, and keeps the last value when a field repeats.
 */
package unnamed;

/**
 * A pending redeal offer in a saved game: 1 int32 playerIndex, 2 int32 reason.
 */
public final class SavedRedealOffer {

    public Integer playerIndex;
    public Integer reason;

    final byte[] encode() {
        ProtoWriter w = ProtoWriter.create();
        w.writeInt32(1, playerIndex.intValue());
        w.writeInt32(2, reason.intValue());
        return w.toByteArray();
    }

    static SavedRedealOffer decode(byte[] data) throws ProtoParseException {
        CodedInputReader r = CodedInputReader.newInstance(data);
        SavedRedealOffer offer = new SavedRedealOffer();
        for (int tag; (tag = r.readTag()) != 0;) {
            switch (tag >>> 3) {
            case 1:
                offer.playerIndex = new Integer(r.readInt32());
                break;
            case 2:
                offer.reason = new Integer(r.readInt32());
                break;
            default:
                r.skipField(tag);
                break;
            }
        }
        return offer;
    }
}
