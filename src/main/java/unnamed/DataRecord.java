/*
 * Encodes and decodes a record as protobuf-style tagged fields numbered 1 to 10. toBytes builds
 * the message with ProtoWriter, writes each RecordEntry and its nested ServiceOption inline, and
 * hands the extension to ServiceBundle.toBytes. parseFrom walks tags from CodedInputReader and
 * passes nested messages to RecordEntry and ServiceBundle. Null fields are left out of the output;
 * fields absent from the input keep the value the object already held, except entries, which
 * parseFrom always replaces.
 */
package unnamed;

import java.util.Vector;

public final class DataRecord
{
    public Long timestamp;
    /**
     * Private with no setter, so outside this class it is set only by parseFrom field 2 and read
     * back only by toBytes.
     */
    private byte payload[];
    public byte signature[];
    public byte extra[];
    public RecordEntry entries[];
    public ServiceBundle extension;
    public Long createdAt;
    /**
     * Like expiresAt, it is private, filled only by parseFrom (fields 8 and 9) and written back by
     * toBytes.
     */
    private Long updatedAt;
    private Long expiresAt;
    public Long version;

    /**
     * Writes fields in ascending number order, and leaves out entirely any wrapper field that is
     * null rather than writing a default.
     */
    public final byte[] toBytes()
    {
        ProtoWriter protowriter = ProtoWriter.create();
        if(timestamp != null)
        {
            protowriter.writeInt64(1, timestamp.longValue());
        }
        if(payload != null)
        {
            protowriter.writeBytes(2, payload);
        }
        if(signature != null)
        {
            protowriter.writeBytes(3, signature);
        }
        if(extra != null)
        {
            protowriter.writeBytes(4, extra);
        }
        if(entries != null)
        {
            // Each entry becomes its own occurrence of field 5, so parseFrom rebuilds the array in
            // the same order. An empty array writes nothing and comes back from parseFrom as an
            // empty array.
            for(int k = 0; k < entries.length; k++)
            {
                RecordEntry entry = entries[k];
                // An entry is written into a fresh writer and then embedded as a length-delimited
                // field, because RecordEntry itself only has parseFrom.
                ProtoWriter entryWriter = ProtoWriter.create();
                if(entry.info != null)
                {
                    ServiceOption player = entry.info;
                    // Mirrors ServiceOption.parseFrom field for field, so the two must change
                    // together.
                    ProtoWriter playerWriter = ProtoWriter.create();
                    if(player.name != null)
                    {
                        playerWriter.writeString(1, player.name);
                    }
                    if(player.label != null)
                    {
                        playerWriter.writeString(2, player.label);
                    }
                    if(player.count != null)
                    {
                        playerWriter.writeInt32(3, player.count.intValue());
                    }
                    if(player.ready != null)
                    {
                        playerWriter.writeBool(4, player.ready.booleanValue());
                    }
                    if(player.active != null)
                    {
                        playerWriter.writeBool(5, player.active.booleanValue());
                    }
                    // mode is a plain int, so 0 cannot be told apart from absent; it is skipped
                    // here, parsing leaves it at 0, and the value round-trips unchanged.
                    if(player.mode != 0)
                    {
                        playerWriter.writeUInt32(6, player.mode);
                    }
                    if(player.tag != null)
                    {
                        playerWriter.writeString(7, player.tag);
                    }
                    // The nested option bytes become field 1 of the entry, matching
                    // RecordEntry.parseFrom case 1.
                    entryWriter.writeByteArrayField(1, playerWriter.toByteArray());
                }
                if(entry.index != null)
                {
                    entryWriter.writeInt32(2, entry.index.intValue());
                }
                if(entry.blob != null)
                {
                    entryWriter.writeBytes(3, entry.blob);
                }
                if(entry.start != null)
                {
                    entryWriter.writeInt64(4, entry.start.longValue());
                }
                if(entry.end != null)
                {
                    entryWriter.writeInt64(5, entry.end.longValue());
                }
                if(entry.size != null)
                {
                    entryWriter.writeInt64(6, entry.size.longValue());
                }
                protowriter.writeByteArrayField(5, entryWriter.toByteArray());
            }

        }
        if(extension != null)
        {
            protowriter.writeByteArrayField(6, extension.toBytes());
        }
        if(createdAt != null)
        {
            protowriter.writeInt64(7, createdAt.longValue());
        }
        if(updatedAt != null)
        {
            protowriter.writeInt64(8, updatedAt.longValue());
        }
        if(expiresAt != null)
        {
            protowriter.writeInt64(9, expiresAt.longValue());
        }
        if(version != null)
        {
            protowriter.writeInt64(10, version.longValue());
        }
        return protowriter.toByteArray();
    }

    /**
     * Fills this object in place. A ProtoParseException from a nested parse aborts the call,
     * leaving the fields set so far changed but entries untouched.
     */
    public final void parseFrom(byte buffer[]) throws ProtoParseException
    {
        int tag;
        CodedInputReader reader;
        // Occurrences of field 5 are gathered here because the final count is only known at the
        // end of the input.
        Vector recordList = new Vector();

        for (reader = CodedInputReader.newInstance(buffer); (tag = reader.readTag()) != 0;)
        {
            // The low three bits of a tag are the wire type and the rest is the field number; for
            // example, tag 42 shifted right by 3 gives field 5, with wire type 2.
            switch(tag >>> 3)
            {
            case 1: 
                // If a singular field repeats, the last value read wins, since each occurrence
                // overwrites the one before.
                timestamp = new Long(reader.readInt64());
                break;
                
			case 2: 
				payload = reader.readBytes();
                break;
                
			case 3: 
				signature = reader.readBytes();
                break;
                
			case 4: 
				extra = reader.readBytes();
                break;
                
			case 5: 
				RecordEntry elem = new RecordEntry();
				elem.parseFrom(reader.readMessage());
				recordList.addElement(elem);
                break;                
                
			case 6: 
				extension = new ServiceBundle();
				extension.parseFrom(reader.readMessage());
                break;              
                
			case 7: 
				createdAt = new Long(reader.readInt64());
                break;
                
			case 8: 
				updatedAt = new Long(reader.readInt64());
                break;
                
			case 9: 
				expiresAt = new Long(reader.readInt64());
                break;
                
			case 10: 
				version = new Long(reader.readInt64());
                break;
                
            default:
                // Unrecognised field numbers are passed over by wire type instead of failing the
                // parse.
                reader.skipField(tag);
                break;
            }
        }
        
        // Always assigns a new array, of length 0 when field 5 never occurred, so entries is
        // non-null after a successful parse.
        entries = new RecordEntry[recordList.size()];
        for (int i=0; i<recordList.size(); i++)
        {
        	entries[i] = (RecordEntry) recordList.elementAt(i);
        }

    }
}
