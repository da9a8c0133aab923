/*
 * Turns a card into a two-field protobuf message and back; ApplyMove writes its repeated card
 * field through writeAll and collects decoded cards into an array with toArray.
 */
package unnamed;

/**
 * A card on the wire and in saved games: 1 int32 rank, 2 int32 suit.
 */
public final class CardRecord {

    public Integer rank;
    public Integer suit;

    public CardRecord(Integer rank, Integer suit) {
        this.rank = rank;
        this.suit = suit;
    }

    final byte[] encode() {
        ProtoWriter w = ProtoWriter.create();
        // Both rank and suit must be set; a null Integer throws a NullPointerException here.
        w.writeInt32(1, rank.intValue());
        w.writeInt32(2, suit.intValue());
        return w.toByteArray();
    }

    static CardRecord decode(byte[] data) throws ProtoParseException {
        CodedInputReader r = CodedInputReader.newInstance(data);
        // Fields missing from the data stay at -1, the rank and suit Card uses for the hidden
        // card.
        CardRecord c = new CardRecord(new Integer(-1), new Integer(-1));
        for (int tag; (tag = r.readTag()) != 0;) {
            switch (tag >>> 3) {
            case 1:
                c.rank = new Integer(r.readInt32());
                break;
            case 2:
                c.suit = new Integer(r.readInt32());
                break;
            default:
                r.skipField(tag);
                break;
            }
        }
        return c;
    }

    /** Writes each card as a repeated message field. */
    static void writeAll(ProtoWriter w, int field, CardRecord[] cards) {
        // A null array writes nothing, so a move without cards has no card field.
        for (int i = 0; cards != null && i < cards.length; i++) {
            w.writeBytes(field, cards[i].encode());
        }
    }

    static CardRecord[] toArray(java.util.Vector v) {
        // An empty vector gives a zero-length array, so ApplyMove.cards is never null after
        // decode.
        CardRecord[] a = new CardRecord[v.size()];
        v.copyInto(a);
        return a;
    }
}
