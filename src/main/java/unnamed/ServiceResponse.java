/*
 * Decodes a response with an int32 id, a nested ServiceOption, a boolean flag and a repeated
 * ServiceEntry list in field 6. Fields 4 and 5 are read but not stored, and unknown fields are
 * skipped.
 */
package unnamed;

import java.util.Vector;

public final class ServiceResponse
{
    public Integer id;
    public ServiceOption detail;
    public Boolean flagged;
    public ServiceEntry list[];

    public final void parseFrom(byte buffer[])
        throws ProtoParseException
    {
        int tag;
        
        CodedInputReader reader = CodedInputReader.newInstance(buffer);
        Vector itemList = new Vector();
        for(; (tag = reader.readTag()) != 0;)
        {
            switch(tag >>> 3)
            {
            case 1: 
                id = new Integer(reader.readInt32());
                break;

            case 2: 
                detail = new ServiceOption();
                detail.parseFrom(reader.readMessage());
                break;

            case 3: 
                flagged = new Boolean(reader.readBool());
                break;

            case 4: 
                // The boolean is read so the reader moves past the field, and the value is
                // discarded.
                new Boolean(reader.readBool());
                break;

            case 5: 
                new Boolean(reader.readBool());
                break;

            case 6: 
                ServiceEntry item = new ServiceEntry();
                item.parseFrom(reader.readMessage());
                itemList.addElement(item);
                break;

            default:
                reader.skipField(tag);
                break;
            }
        }
        // Always a new array, empty when field 6 is absent; a failed nested parse throws before it
        // is assigned.
        list = new ServiceEntry[itemList.size()];
        for (int i=0; i<itemList.size(); i++)
        {
        	list[i] = (ServiceEntry) itemList.elementAt(i);
        }
    }
}
