/*
 * Decodes a list of ServiceDefinition messages, one per occurrence of field 1, kept in input
 * order; other fields are skipped.
 */
package unnamed;

import java.util.Vector;

public final class ServiceGroupList
{
    public ServiceDefinition items[];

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
                ServiceDefinition item = new ServiceDefinition();
                // ServiceDefinition.parseFrom throws when an item has neither field 1 nor field 3,
                // which fails this whole list.
                item.parseFrom(reader.readMessage());
                itemList.addElement(item);
                break;

            default:
                reader.skipField(tag);
                break;
            }
        }
        
        items = new ServiceDefinition[itemList.size()];
        for (int i=0; i<itemList.size(); i++)
        {
        	items[i] = (ServiceDefinition) itemList.elementAt(i);
        }

    }
}
