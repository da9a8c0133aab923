package unnamed;

/**
 * The typed value of a parameter: one of the four slots is set, and the
 * owning ServiceEntry's number tells which (1 long, 2 int, 3 string, 4 boolean).
 */
public class ServiceData
{
    public Integer intValue;
    public Long longValue;
    public String stringValue;
    public Boolean boolValue;

    public ServiceData()
    {
    }

    public ServiceData(String stringValue)
    {
        this.stringValue = stringValue;
    }

    /**
     * Reads fields until tag 0 ends the input. Unknown field numbers are skipped, and a field that
     * repeats keeps its last value.
     */
    public final void parseFrom(byte buffer[])
        throws ProtoParseException
    {
        int tag;
        CodedInputReader reader = CodedInputReader.newInstance(buffer);
        while((tag = reader.readTag()) != 0)
        {
            // tag >>> 3 drops the three wire-type bits and leaves the field number; e.g. tag 26 is
            // field 3.
            switch(tag >>> 3)
            {
            case 1:
                intValue = new Integer(reader.readInt32());
                break;

            case 2:
                longValue = new Long(reader.readInt64());
                break;

            case 3:
                stringValue = reader.readString();
                break;

            case 4:
                boolValue = new Boolean(reader.readBool());
                break;

            default:
                reader.skipField(tag);
                break;
            }
        }
    }
}
