/*
 * Decodes a status made of a ZigZag-encoded code in field 1, which is required, and an optional
 * message string in field 2.
 */
package unnamed;

public final class StatusInfo
{
    public int code;
    public String message;

    public final void parseFrom(byte buffer[])
        throws ProtoParseException
    {
        int tag;
        boolean hasCode = false;
        CodedInputReader reader = CodedInputReader.newInstance(buffer);
        for(; (tag = reader.readTag()) != 0;)
        {
            switch(tag >>> 3)
            {
            case 1: 
                code = reader.readSInt32();
                hasCode = true;
                break;

            case 2: 
                message = reader.readString();
                break;

            default:
                reader.skipField(tag);
                break;
            }
        }
        // Without field 1 the parse fails even if a message was read; code is a plain int, so only
        // the flag shows whether it arrived.
        if(!hasCode)
        {
            throw ProtoParseException.missingRequiredField();
        } else
        {
            return;
        }
    }
}
