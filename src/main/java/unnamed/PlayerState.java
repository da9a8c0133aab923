/*
 * Serializes one participant's saved state as protobuf fields and reads it back. encode writes
 * each Integer and Boolean unconditionally, then the optional last card, one int64 entry per score
 * and the hand through CardRecord.writeAll. decode gathers the repeated fields into vectors in
 * arrival order and assigns every member only after the whole buffer is read.
 */
package unnamed;

import java.util.Vector;

/**
 * One participant in a saved game (RecordEntry.blob). Integers are fields 1-8 (id, position,
 * boltCount, barrelCount, partiesOnBarrel, bonusCount, penaltyCount, bid), Booleans 10-13 (isBot,
 * passed, hasBid, onBarrel), 14 CardRecord lastCard, 15 repeated int64 scores, 16 repeated
 * CardRecord hand.
 */
public final class PlayerState {

    public Integer id, position, boltCount, barrelCount, partiesOnBarrel, bonusCount,
            penaltyCount, bid;
    public Boolean isBot, passed, hasBid, onBarrel;
    /** May be null. */
    public CardRecord lastCard;
    public long[] scores = new long[0];
    public CardRecord[] hand = new CardRecord[0];

    public final byte[] encode() {
        ProtoWriter w = ProtoWriter.create();
        // Array order gives the field number: index i is field 1 + i, so bid at index 7 goes out
        // as field 8; each entry is unboxed, so all eight must be non-null before encoding.
        Integer[] n = { id, position, boltCount, barrelCount, partiesOnBarrel, bonusCount,
                penaltyCount, bid };
        for (int i = 0; i < n.length; i++) {
            w.writeInt32(1 + i, n[i].intValue());
        }
        // Index i is field 10 + i, so onBarrel goes out as field 13; these four are unboxed too.
        Boolean[] f = { isBot, passed, hasBid, onBarrel };
        for (int i = 0; i < f.length; i++) {
            w.writeBool(10 + i, f[i].booleanValue());
        }
        if (lastCard != null) {
            w.writeBytes(14, lastCard.encode());
        }
        for (int i = 0; i < scores.length; i++) {
            w.writeInt64(15, scores[i]);
        }
        CardRecord.writeAll(w, 16, hand);
        return w.toByteArray();
    }

    public final void decode(byte[] data) throws ProtoParseException {
        CodedInputReader r = CodedInputReader.newInstance(data);
        Integer[] n = new Integer[8];
        Boolean[] f = new Boolean[4];
        Vector longs = new Vector();
        Vector cards = new Vector();
        for (int tag; (tag = r.readTag()) != 0;) {
            // The field number is the tag shifted right by three; a varint field 12 arrives as tag
            // 96, lands in f[2] and becomes hasBid. Field 9 and any number above 16 go to
            // skipField.
            int field = tag >>> 3;
            if (field >= 1 && field <= 8) {
                n[field - 1] = new Integer(r.readInt32());
            } else if (field >= 10 && field <= 13) {
                f[field - 10] = new Boolean(r.readBool());
            } else if (field == 14) {
                // Assigned only when field 14 appears, so a value set before decode stays when the
                // message has none.
                lastCard = CardRecord.decode(r.readBytes());
            } else if (field == 15) {
                longs.addElement(new Long(r.readInt64()));
            } else if (field == 16) {
                cards.addElement(CardRecord.decode(r.readBytes()));
            } else {
                r.skipField(tag);
            }
        }
        // Fields absent from the message stay null here, and scores and hand become empty arrays
        // when no entries came.
        id = n[0];
        position = n[1];
        boltCount = n[2];
        barrelCount = n[3];
        partiesOnBarrel = n[4];
        bonusCount = n[5];
        penaltyCount = n[6];
        bid = n[7];
        isBot = f[0];
        passed = f[1];
        hasBid = f[2];
        onBarrel = f[3];
        scores = new long[longs.size()];
        for (int i = 0; i < scores.length; i++) {
            scores[i] = ((Long) longs.elementAt(i)).longValue();
        }
        hand = CardRecord.toArray(cards);
    }
}
