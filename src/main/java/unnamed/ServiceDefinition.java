/*
 * Decodes a definition record of thirteen fields: strings, unsigned ints, booleans, nested
 * ServiceData values for the default, minimum, maximum and a repeated item list, and a repeated
 * list of strings. parseFrom reads tags in one pass, buffers the two repeated fields in Vectors
 * and copies them to arrays at the end. It fails with a missing-field error unless the input held
 * field 1 or field 3.
 */
package unnamed;

import java.util.Vector;

public final class ServiceDefinition
{
    public String name;
    public String description;
    public int type;
    public int form;
    public ServiceData defaultValue;
    public Boolean enabled;
    public ServiceData minValue;
    public ServiceData maxValue;
    public ServiceData items[];
    public String tags[];
    public int list;
    public Boolean userSetting;
    public Boolean hidden;

    public final void parseFrom(byte buffer[]) throws ProtoParseException
    {
        int tag;
        // Presence flags for the final check; type is a plain int whose 0 default would otherwise
        // hide whether it was sent.
        boolean hasName = false, hasType = false;
        CodedInputReader reader = CodedInputReader.newInstance(buffer);
        Vector itemList = new Vector();
        Vector tagList = new Vector();

        for(; (tag = reader.readTag()) != 0;)
        {
            switch(tag >>> 3)
            {
            case 1: 
                name = reader.readString();
                hasName = true;
                break;
                
			case 2: 
				description = reader.readString();
                break;
                
			case 3: 
				// type, form and list default to 0 when absent, indistinguishable from an
				// explicit 0.
				type = reader.readUInt32();
                hasType = true;
                break;
                
			case 4: 
				form = reader.readUInt32();
                break;
                
			case 5: 
				defaultValue = new ServiceData();
				defaultValue.parseFrom(reader.readMessage());
                break;
                
			case 6: 
				// Boolean wrappers stay null when absent, so null means the field was not sent and
				// is distinct from false.
				enabled = new Boolean(reader.readBool());
                break;
                
			case 7: 
				minValue = new ServiceData();
				minValue.parseFrom(reader.readMessage());
                break;
                
			case 8: 
				maxValue = new ServiceData();
				maxValue.parseFrom(reader.readMessage());
                break;
                
			case 9: 
				ServiceData it = new ServiceData();
				it.parseFrom(reader.readMessage());
				itemList.addElement(it);
                break;
                
			case 10: 
				tagList.addElement(reader.readString());
                break;
                
			case 11: 
				list = reader.readUInt32();
                break;
                
			case 12: 
				userSetting = new Boolean(reader.readBool());
                break;
                
			case 13: 
				hidden = new Boolean(reader.readBool());
                break;
                
            default:
                reader.skipField(tag);
                break;
            }
        }
        // Either field alone passes the check. An input with neither, including an empty buffer,
        // throws before items and tags are assigned.
        if (!((hasName) || (hasType)))
            throw ProtoParseException.missingRequiredField();

        // Reached only after the check passes, so both arrays are non-null, possibly empty, after
        // a successful parse.
        items = new ServiceData[itemList.size()];
        for (int i=0; i<itemList.size(); i++)
        {
        	items[i] = (ServiceData) itemList.elementAt(i);
        }
        
        tags = new String[tagList.size()];
        for (int i=0; i<tagList.size(); i++)
        {
        	tags[i] = (String) tagList.elementAt(i);
        }
    }

}
