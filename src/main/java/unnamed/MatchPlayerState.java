package unnamed;

import java.util.Vector;

/**
 * One player's part of a match state: 1 repeated int32 scores, his running count of games won,
 * one entry per game (the last one is the current count).
 */
public final class MatchPlayerState {

    public int[] scores = new int[0];

    public final void decode(byte[] data) throws ProtoParseException {
        CodedInputReader r = CodedInputReader.newInstance(data);
        Vector list = new Vector();
        // A tag of 0 means the input has ended.
        for (int tag; (tag = r.readTag()) != 0;) {
            // The field number is tag >>> 3. Only field 1 is read, and every other field is
            // skipped.
            if (tag >>> 3 == 1) {
                list.addElement(new Integer(r.readInt32()));
            } else {
                r.skipField(tag);
            }
        }
        // scores is replaced whole. With no field-1 entries it becomes empty.
        scores = new int[list.size()];
        for (int i = 0; i < scores.length; i++) {
            scores[i] = ((Integer) list.elementAt(i)).intValue();
        }
    }
}
