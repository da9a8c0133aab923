/*
 * Writes and reads the saved game state as tagged fields whose numbers come from each value's
 * position in flags() and numbers(). encode writes every flag and number, so all of them must be
 * non-null. decode gathers values into arrays and then copies them back to the fields. Fields
 * absent from the data keep their current values, and history entries are appended to the existing
 * vector.
 */
package unnamed;

import java.util.Vector;

/**
 * The game-wide part of a saved game (kept in RMS only). Booleans are fields 1-10, Integers
 * 11-26, 27 repeated CardRecord talon, 28 SavedRedealOffer redeal, 29 repeated int32 history.
 */
public final class SavedSettings {

    public Boolean redealing, acesMarriageAllowed, goldSetAllowed, zeroGoldSetAllowed,
            biddingGoldSetAllowed, redealt, goldSetActive, goldSetCompleted, acesMarriage,
            marriageDeclared;
    public Integer targetPoints, state, redealQuestion, firstBidder, lastBid, playerCount, trickWinner,
            variant, dealer, declarer, trickLeader, activeIndex, tricksPlayed, trump, bid,
            partyNumber;
    public CardRecord[] talon = new CardRecord[0];
    /** May be null. */
    public SavedRedealOffer redeal;
    /** The contract of each finished party (Integer), as Engine.history. */
    public Vector history = new Vector();

    /**
     * Position i here is field 1+i, so reordering or inserting a flag changes how stored data is
     * read.
     */
    private Boolean[] flags() {
        return new Boolean[] { redealing, acesMarriageAllowed, goldSetAllowed, zeroGoldSetAllowed,
                biddingGoldSetAllowed, redealt, goldSetActive, goldSetCompleted, acesMarriage,
                marriageDeclared };
    }

    /**
     * Position i is field 11+i; the 16 entries cover fields 11 to 26.
     */
    private Integer[] numbers() {
        return new Integer[] { targetPoints, state, redealQuestion, firstBidder, lastBid, playerCount,
                trickWinner, variant, dealer, declarer, trickLeader, activeIndex, tricksPlayed,
                trump, bid, partyNumber };
    }

    public final byte[] encode() {
        ProtoWriter w = ProtoWriter.create();
        Boolean[] f = flags();
        for (int i = 0; i < f.length; i++) {
            // A null flag makes booleanValue throw, so every flag must be set before encoding.
            w.writeBool(1 + i, f[i].booleanValue());
        }
        Integer[] n = numbers();
        for (int i = 0; i < n.length; i++) {
            w.writeInt32(11 + i, n[i].intValue());
        }
        CardRecord.writeAll(w, 27, talon);
        // The redeal offer is optional: nothing is written when it is null, and decode then leaves
        // redeal unchanged.
        if (redeal != null) {
            w.writeBytes(28, redeal.encode());
        }
        // Each history entry is written as its own field 29, in order, and read back in the same
        // order.
        for (int i = 0; i < history.size(); i++) {
            w.writeInt32(29, ((Integer) history.elementAt(i)).intValue());
        }
        return w.toByteArray();
    }

    public final void decode(byte[] data) throws ProtoParseException {
        CodedInputReader r = CodedInputReader.newInstance(data);
        // The arrays start from the current values, so any field missing in the data keeps what
        // the object held.
        Boolean[] f = flags();
        Integer[] n = numbers();
        Vector cards = new Vector();
        for (int tag; (tag = r.readTag()) != 0;) {
            int field = tag >>> 3;
            if (field >= 1 && field <= 10) {
                // Example: field 3 lands in f[2], which is copied to goldSetAllowed below.
                f[field - 1] = new Boolean(r.readBool());
            } else if (field >= 11 && field <= 26) {
                n[field - 11] = new Integer(r.readInt32());
            } else if (field == 27) {
                cards.addElement(CardRecord.decode(r.readBytes()));
            } else if (field == 28) {
                redeal = SavedRedealOffer.decode(r.readBytes());
            } else if (field == 29) {
                history.addElement(new Integer(r.readInt32()));
            } else {
                r.skipField(tag);
            }
        }
        // Storing into the arrays does not change the fields, so each value is copied back here.
        redealing = f[0];
        acesMarriageAllowed = f[1];
        goldSetAllowed = f[2];
        zeroGoldSetAllowed = f[3];
        biddingGoldSetAllowed = f[4];
        redealt = f[5];
        goldSetActive = f[6];
        goldSetCompleted = f[7];
        acesMarriage = f[8];
        marriageDeclared = f[9];
        targetPoints = n[0];
        state = n[1];
        redealQuestion = n[2];
        firstBidder = n[3];
        lastBid = n[4];
        playerCount = n[5];
        trickWinner = n[6];
        variant = n[7];
        dealer = n[8];
        declarer = n[9];
        trickLeader = n[10];
        activeIndex = n[11];
        tricksPlayed = n[12];
        trump = n[13];
        bid = n[14];
        partyNumber = n[15];
        // The talon is replaced outright; it becomes empty when the data has no field 27.
        talon = CardRecord.toArray(cards);
    }
}
