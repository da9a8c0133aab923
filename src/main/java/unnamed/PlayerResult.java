/*
 * Decodes a player's result: three strings in fields 1 to 3, repeated ServiceEntry messages in
 * fields 4 and 5, and repeated int32 values in field 6. Repeated fields are buffered in Vectors
 * during the tag loop and copied into arrays afterwards, so each array is non-null, possibly
 * empty, once parseFrom returns.
 */
package unnamed;

import java.util.Vector;

public final class PlayerResult
{
    public String playerName;
    public String outcome;
    public String endReason;
    public ServiceEntry values[];
    private ServiceEntry dependencies[];
    public int scores[];

    public final void parseFrom(byte buffer[]) throws ProtoParseException
    {
        int tag;
        CodedInputReader reader;
        Vector valueList = new Vector();
        Vector depList = new Vector();
        Vector scoreList = new Vector();

        for(reader = CodedInputReader.newInstance(buffer); (tag = reader.readTag()) != 0;)
        {
            switch(tag >>> 3)
            {
			case 1: 
				playerName = reader.readString();
                break;
			case 2: 
				outcome = reader.readString();
                break;
			case 3: 
				endReason = reader.readString();
                break;
			case 4: 
				ServiceEntry value = new ServiceEntry();
				value.parseFrom(reader.readMessage());
				valueList.addElement(value);
                break;               
			case 5: 
				ServiceEntry dependency = new ServiceEntry();
				dependency.parseFrom(reader.readMessage());
				depList.addElement(dependency);
                break;               
			case 6: 
				// Vector holds only objects, so each int is boxed here and unboxed when scores is
				// built; every occurrence of field 6 appends one value in input order.
				scoreList.addElement( new Integer( reader.readInt32() ));
                break;
                
            default:
                reader.skipField(tag);
                break;
            }
        }

        // The arrays are built after the loop, so a failed nested parse leaves all three arrays as
        // they were before the call.
        dependencies   = new ServiceEntry[depList.size()];
        for (int i=0; i<depList.size(); i++)
        {
        	dependencies[i] = (ServiceEntry) depList.elementAt(i);
        }

        values       = new ServiceEntry[valueList.size()];
        for (int i=0; i<valueList.size(); i++)
        {
        	values[i] = (ServiceEntry) valueList.elementAt(i);
        }
        
        scores     = new int[scoreList.size()];
        for (int i=0; i<scoreList.size(); i++)
        {
        	scores[i] = ((Integer) scoreList.elementAt(i)).intValue();
        }
    }
}
