/*
 * Decodes a group: an optional ServiceDefinition header in field 1 and any number of
 * ServiceGroupList messages in field 2, collected in order into entries. A missing-field error
 * from any nested parse propagates and ends the whole parse.
 */
package unnamed;

import java.util.Vector;

public final class ServiceGroup
{
    public ServiceDefinition header;
    public ServiceGroupList entries[];

    public final void parseFrom(byte buffer[]) throws ProtoParseException
    {
        int tag;
        CodedInputReader reader = CodedInputReader.newInstance(buffer);
        Vector groupList = new Vector();

        for(; (tag = reader.readTag()) != 0;)
        {
            switch(tag >>> 3)
            {
            case 1: 
                header = new ServiceDefinition();
                header.parseFrom(reader.readMessage());
                break;
                
			case 2: 
				ServiceGroupList group = new ServiceGroupList();
				group.parseFrom(reader.readMessage());
				groupList.addElement(group);
                break;
                
            default:
                reader.skipField(tag);
                break;
            }
        }
        
        // Always replaced, with length 0 when field 2 never occurs.
        entries = new ServiceGroupList[groupList.size()];
        for (int i=0; i<groupList.size(); i++)
        {
        	entries[i] = (ServiceGroupList) groupList.elementAt(i);
        }
    }
}
