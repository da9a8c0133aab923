package unnamed;

import java.util.Vector;

/**
 * One move of a game, as sent to the server and looped back in a local game: 1 int32 type,
 * 2 int32 value, 3 int32 dealer, 4 int32 initiator, 5 repeated CardRecord cards, 6 int32 reason.
 * Types: 1 deal (own hand), 2 bid, 3 redeal answer, 4 redeal done, 5 talon side, 6 talon, 7 play
 * or concede, 8 exchange, 9 card, 11 redeal question, 12 give up.
 */
public final class ApplyMove {

    public int type;
    /**
     * Optional fields are Integer so that an absent field (null) differs from a sent 0; only
     * non-null ones are written.
     */
    public Integer value;
    public Integer dealer;
    public Integer initiator;
    /** Never null after decode. */
    public CardRecord[] cards;
    /**
     * 0 means no reason: it is not written, and a decoded message without field 6 gives 0.
     */
    public int reason;

    public final byte[] encode() {
        ProtoWriter w = ProtoWriter.create();
        // The type is always written, even when it is 0.
        w.writeInt32(1, type);
        if (value != null) {
            w.writeInt32(2, value.intValue());
        }
        if (dealer != null) {
            w.writeInt32(3, dealer.intValue());
        }
        if (initiator != null) {
            w.writeInt32(4, initiator.intValue());
        }
        CardRecord.writeAll(w, 5, cards);
        if (reason != 0) {
            w.writeInt32(6, reason);
        }
        return w.toByteArray();
    }

    public final void decode(byte[] data) throws ProtoParseException {
        CodedInputReader r = CodedInputReader.newInstance(data);
        // Decode fills this object without resetting it, so fields absent from data keep their
        // previous values; repeated cards are gathered here.
        Vector records = new Vector();
        for (int tag; (tag = r.readTag()) != 0;) {
            switch (tag >>> 3) {
            case 1:
                type = r.readInt32();
                break;
            case 2:
                value = new Integer(r.readInt32());
                break;
            case 3:
                dealer = new Integer(r.readInt32());
                break;
            case 4:
                initiator = new Integer(r.readInt32());
                break;
            case 5:
                records.addElement(CardRecord.decode(r.readBytes()));
                break;
            case 6:
                reason = r.readInt32();
                break;
            default:
                // Unknown fields are skipped rather than failing the parse.
                r.skipField(tag);
                break;
            }
        }
        cards = CardRecord.toArray(records);
    }
}
