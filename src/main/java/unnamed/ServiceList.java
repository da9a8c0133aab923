/*
 * Decodes repeated ServiceEntry messages from field 1 into items, in input order, and skips any
 * other field.
 */
package unnamed;

import java.util.Vector;

public final class ServiceList
{
    public ServiceEntry items[];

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
                ServiceEntry item = new ServiceEntry();
                item.parseFrom(reader.readMessage());
                itemList.addElement(item);
                break;

            default:
                reader.skipField(tag);
                break;
            }
        }
        // Assigned after the loop, so items is an empty array rather than null when no entry was
        // present, and stays unchanged if a nested parse throws.
        items = new ServiceEntry[itemList.size()];
        for (int i=0; i<itemList.size(); i++)
        {
        	items[i] = (ServiceEntry) itemList.elementAt(i);
        }
    }
}
