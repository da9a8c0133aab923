/*
 * Decodes one entry of a DataRecord: an optional nested ServiceOption in field 1, an int32 index,
 * a byte blob and three int64 values. Numeric fields are boxed, so null means the field was
 * absent; DataRecord.toBytes writes the same field numbers back.
 */
package unnamed;

public final class RecordEntry
{
    public ServiceOption info;
    public Integer index;
    public byte blob[];
    public Long start;
    public Long end;
    public Long size;

    public final void parseFrom(byte buffer[])
        throws ProtoParseException
    {
        CodedInputReader reader = CodedInputReader.newInstance(buffer);
        int tag;
        for(; (tag = reader.readTag()) != 0;)
        {
            switch(tag >>> 3)
            {
            case 1: 
                info = new ServiceOption();
                // The nested option is taken with readBytes and handed to ServiceOption.parseFrom,
                // which decodes it as its own message.
                info.parseFrom(reader.readBytes());
                break;

            case 2: 
                index = new Integer(reader.readInt32());
                break;

            case 3: 
                blob = reader.readBytes();
                break;

            case 4: 
                start = new Long(reader.readInt64());
                break;

            case 5: 
                end = new Long(reader.readInt64());
                break;

            case 6: 
                size = new Long(reader.readInt64());
                break;

            default:
                reader.skipField(tag);
                break;
            }
        }

    }
}
