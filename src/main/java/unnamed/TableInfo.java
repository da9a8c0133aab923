/*
 * Decodes one table description from protobuf-style bytes into public fields, then fills in
 * defaults. parseFrom reads tags until the reader returns 0 and dispatches on the field number.
 * The settings and each seat are decoded by their own parseFrom from the embedded bytes. Seats are
 * collected in a Vector and copied to an array once the input ends, and only then are the required
 * field checked and the missing counts derived, since both depend on the final seat list.
 */
package unnamed;

import java.util.Vector;

/**
 * Description of one game table as the server sends it (game-table service 2). Fields: 1 int32
 * tableId, 2 string title, 3 string ownerName, 4 ServiceBundle settings, 5 repeated
 * ServiceResponse seats, 6 int32 capacity, 7 int32 freeSeats, 8 bool running, 9 int64 runningGameId
 * (id of the running game, absent when none), 10 bool reserve.
 */
public final class TableInfo
{
    public Integer tableId;
    public String title;
    public String ownerName;
    public ServiceBundle settings;
    public ServiceResponse seats[] = new ServiceResponse[0];
    public Integer capacity;
    /** Number of free seats. */
    public Integer freeSeats;
    public Boolean running;
    public Long runningGameId;
    public Boolean reserve;

    public final void parseFrom(byte buffer[])
        throws ProtoParseException
    {
        int tag;
        CodedInputReader reader = CodedInputReader.newInstance(buffer);
        Vector seatList = new Vector();
        while((tag = reader.readTag()) != 0)
        {
            // The field number is the tag without its low three wire-type bits; unknown numbers
            // are skipped by their tag so later fields still decode.
            switch(tag >>> 3)
            {
            case 1:
                tableId = new Integer(reader.readInt32());
                break;
            case 2:
                title = reader.readString();
                break;
            case 3:
                ownerName = reader.readString();
                break;
            case 4:
                settings = new ServiceBundle();
                settings.parseFrom(reader.readMessage());
                break;
            // Each occurrence of field 5 adds one seat, in input order.
            case 5:
                ServiceResponse seat = new ServiceResponse();
                seat.parseFrom(reader.readMessage());
                seatList.addElement(seat);
                break;
            case 6:
                capacity = new Integer(reader.readInt32());
                break;
            case 7:
                freeSeats = new Integer(reader.readInt32());
                break;
            case 8:
                running = new Boolean(reader.readBool());
                break;
            case 9:
                runningGameId = new Long(reader.readInt64());
                break;
            case 10:
                reserve = new Boolean(reader.readBool());
                break;
            default:
                reader.skipField(tag);
                break;
            }
        }
        seats = new ServiceResponse[seatList.size()];
        seatList.copyInto(seats);
        // tableId is the only required field; without it the parse fails after seats has already
        // been replaced.
        if(tableId == null)
        {
            throw new ProtoParseException("TableInfo: tableId missing");
        }
        // An absent capacity defaults to the seat count, e.g. 4 seats give capacity 4.
        if(capacity == null)
        {
            capacity = new Integer(seats.length);
        }
        if(freeSeats == null)
        {
            // An absent freeSeats is derived: a seat counts as free when its detail is null or its
            // name is null or empty. Seats named "a", "b" and "", plus one with a null detail,
            // give 2.
            int free = 0;
            for(int i = 0; i < seats.length; i++)
            {
                if(seats[i].detail == null || seats[i].detail.name == null || seats[i].detail.name.length() == 0)
                {
                    free++;
                }
            }
            freeSeats = new Integer(free);
        }
    }
}
