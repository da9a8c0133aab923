package unnamed;

import java.util.Vector;

public final class ApplicationInfo
{
    public String appId;
    public String appVersion;
    public String appUrl;
    public ServiceEntry services[];
    private ServiceEntry dependencies[];
    public int serviceIds[];

    /**
     * Repeated fields are gathered in vectors and copied into arrays after the loop, so each array
     * is empty, never null, after a parse.
     */
    public final void parseFrom(byte buffer[]) throws ProtoParseException
    {
        int tag;
        CodedInputReader reader;
        Vector serviceList = new Vector();
        Vector depList = new Vector();
        Vector depIdList = new Vector();

        for(reader = CodedInputReader.newInstance(buffer); (tag = reader.readTag()) != 0;)
        {
            switch(tag >>> 3)
            {
			case 1: 
				appId = reader.readString();
                break;
			case 2: 
				appVersion = reader.readString();
                break;
			case 3: 
				appUrl = reader.readString();
                break;
			case 4: 
				ServiceEntry elem0 = new ServiceEntry();
				elem0.parseFrom(reader.readMessage());
				serviceList.addElement(elem0);
                break;               
			case 5: 
				ServiceEntry elem1 = new ServiceEntry();
				elem1.parseFrom(reader.readMessage());
				depList.addElement(elem1);
                break;               
			// Field 6 is a repeated int32; each occurrence adds one id, duplicates included.
			case 6: 
				depIdList.addElement( new Integer( reader.readInt32() ));
                break;
                
            default:
                reader.skipField(tag);
                break;
            }
        }

        // The arrays are rebuilt on each call, replacing any values from an earlier parse.
        dependencies   = new ServiceEntry[depList.size()];
        for (int i=0; i<depList.size(); i++)
        {
        	dependencies[i] = (ServiceEntry) depList.elementAt(i);
        }

        services       = new ServiceEntry[serviceList.size()];
        for (int i=0; i<serviceList.size(); i++)
        {
        	services[i] = (ServiceEntry) serviceList.elementAt(i);
        }
        
        serviceIds     = new int[depIdList.size()];
        for (int i=0; i<depIdList.size(); i++)
        {
        	serviceIds[i] = ((Integer) depIdList.elementAt(i)).intValue();
        }
    }
}
