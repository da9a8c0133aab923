/*
 * Decodes an option of up to seven fields, none of them required, so an empty buffer yields an
 * object with nulls and mode 0. DataRecord.toBytes writes the same fields back and leaves out mode
 * when it is 0.
 */
package unnamed;

public final class ServiceOption
{
    public String name;
    public String label;
    public Integer count;
    public Boolean ready;
    public Boolean active;
    /**
     * A plain int read as uint32, so 0 stands for both an absent field and an explicit 0.
     */
    public int mode;
    public String tag;

    public final void parseFrom(byte buffer[])
        throws ProtoParseException
    {
        // Named fieldTag because the member tag holds the string from field 7.
        int fieldTag;
        CodedInputReader reader = CodedInputReader.newInstance(buffer);
        for(; (fieldTag = reader.readTag()) != 0;)
        {
            switch(fieldTag >>> 3)
            {
            case 1: 
                name = reader.readString();
                break;

            case 2: 
                label = reader.readString();
                break;

            case 3: 
                count = new Integer(reader.readInt32());
                break;

            case 4: 
                ready = new Boolean(reader.readBool());
                break;

            case 5: 
                active = new Boolean(reader.readBool());
                break;

            case 6: 
                mode = reader.readUInt32();
                break;

            case 7: 
                tag = reader.readString();
                break;

            default:
                reader.skipField(fieldTag);
                break;
            }
        }

    }
}
