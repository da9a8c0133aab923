/*
 * Named value that round-trips through protobuf-style bytes: name in field 1, a nested ServiceData
 * in field 2, a signed number in field 3 and two optional strings. toBytes writes the ServiceData
 * fields inline and parseFrom hands field 2 to ServiceData.parseFrom, so the two must agree on
 * that layout.
 */
package unnamed;

public final class ServiceEntry
{
    public String name;
    public ServiceData data;
    public int number;
    public String label;
    public String summary;

    public ServiceEntry(String name, ServiceData data, int number, String label, String summary)
    {
        this.name = name;
        this.data = data;
        this.number = number;
        this.label = label;
        this.summary = summary;
    }

    public ServiceEntry()
    {
    }

    public final byte[] toBytes()
    {
        ProtoWriter protowriter = ProtoWriter.create();
        // name and data are written with no null check; toBytes reads data's fields directly, so
        // data must be set before calling it.
        protowriter.writeString(1, name);
        
        ServiceData value = data;
        ProtoWriter protowriter2 = ProtoWriter.create();
        // Each ServiceData value that is null is left out of the nested message.
        if(value.intValue != null)
        {
            protowriter2.writeInt32(1, value.intValue.intValue());
        }
        if(value.longValue != null)
        {
            protowriter2.writeInt64(2, value.longValue.longValue());
        }
        if(value.stringValue != null)
        {
            protowriter2.writeString(3, value.stringValue);
        }
        if(value.boolValue != null)
        {
            protowriter2.writeBool(4, value.boolValue.booleanValue());
        }
        protowriter.writeByteArrayField(2, protowriter2.toByteArray());
        
        // number is written ZigZag-encoded (sint32), as parseFrom reads it.
        protowriter.writeUInt32(3, (number << 1) ^ (number >> 31));
        if(label != null)
        {
            protowriter.writeString(4, label);
        }
        if(summary != null)
        {
            protowriter.writeString(5, summary);
        }
        return protowriter.toByteArray();
    }

    public final void parseFrom(byte buffer[])
        throws ProtoParseException
    {
        int tag;
        boolean hasName = false, hasData = false, hasNumber = false;
        CodedInputReader reader = CodedInputReader.newInstance(buffer);
        for(; (tag = reader.readTag()) != 0;)
        {
            switch(tag >>> 3)
            {
            case 1: 
                name = reader.readString();
                hasName = true;
                break;

            case 2: 
                data = new ServiceData();
                data.parseFrom(reader.readBytes());
                hasData = true;
                break;

            case 3: 
                // readSInt32 undoes the ZigZag step in toBytes, so an encoded 1 decodes back to
                // -1.
                number = reader.readSInt32();
                hasNumber = true;
                break;

            case 4: 
                label = reader.readString();
                break;

            case 5: 
                summary = reader.readString();
                break;

            default:
                reader.skipField(tag);
                break;
            }
        }
        // Any one of name, data or number is enough; only an input holding none of them, such as
        // an empty buffer, is rejected.
        if(!hasName && !hasData && !hasNumber)
        {
            throw ProtoParseException.missingRequiredField();
        } else
        {
            return;
        }
    }
}
