/*
 * Holds a root ServiceEntry and three lists of ServiceEntry, and converts them to and from
 * protobuf-style bytes. toBytes writes the root as field 1 and each list element as its own
 * occurrence of field 2, 3 or 4. parseFrom reverses this, gathering repeated occurrences in
 * Vectors and turning them into arrays after the tag loop. Every nested entry goes through
 * ServiceEntry.toBytes or ServiceEntry.parseFrom.
 */
package unnamed;

import java.util.Vector;

public final class ServiceBundle
{
    public ServiceEntry root;
    public ServiceEntry children[];
    public ServiceEntry inputs[];
    public ServiceEntry outputs[];

    /**
     * The arrays are stored by reference, so a caller's later changes to them show up in this
     * bundle and in toBytes output.
     */
    public ServiceBundle(ServiceEntry root, ServiceEntry childEntries[], ServiceEntry inputEntries[], ServiceEntry outputEntries[])
    {
        this.root = root;
        children = childEntries;
        inputs = inputEntries;
        outputs = outputEntries;
    }

    public ServiceBundle()
    {
    }

    /**
     * Null arrays are skipped and an empty array writes nothing, so both decode as empty arrays.
     */
    public final byte[] toBytes()
    {
        ProtoWriter protowriter = ProtoWriter.create();
        if(root != null)
        {
            protowriter.writeByteArrayField(1, root.toBytes());
        }
        if(children != null)
        {
            // Element order is kept, because parseFrom appends occurrences in the order read and
            // so rebuilds the same array order.
            for(int j = 0; j < children.length;)
            {
                protowriter.writeByteArrayField(2, children[j].toBytes());
                j++;
            }

        }
        if(inputs != null)
        {
            for(int l = 0; l < inputs.length;)
            {
                protowriter.writeByteArrayField(3, inputs[l].toBytes());
                l++;
            }

        }
        if(outputs != null)
        {
            for(int j1 = 0; j1 < outputs.length;)
            {
                protowriter.writeByteArrayField(4, outputs[j1].toBytes());
                j1++;
            }

        }
        return protowriter.toByteArray();
    }

    /**
     * Fills the object in place: root keeps its old value when field 1 is absent, while the three
     * arrays are always replaced.
     */
    public final void parseFrom(byte buffer[])
        throws ProtoParseException
    {
        int tag;
        
        CodedInputReader reader = CodedInputReader.newInstance(buffer);
        Vector childList = new Vector();
        Vector inList = new Vector();
        Vector outItemList = new Vector();
        for(; (tag = reader.readTag()) != 0;)
        {
            switch(tag >>> 3)
            {
            case 1: 
                root = new ServiceEntry();
                root.parseFrom(reader.readMessage());
                break;

            case 2: 
                ServiceEntry elem = new ServiceEntry();
                elem.parseFrom(reader.readMessage());
                childList.addElement(elem);
                break;

            case 3: 
                ServiceEntry in = new ServiceEntry();
                in.parseFrom(reader.readMessage());
                inList.addElement(in);
                break;

            case 4: 
                ServiceEntry outItem = new ServiceEntry();
                outItem.parseFrom(reader.readMessage());
                outItemList.addElement(outItem);
                break;

            default:
                reader.skipField(tag);
                break;
            }
        }
        
        // The arrays are assigned only after the whole input is read, so an exception from a
        // nested parse leaves all three unchanged.
        inputs = new ServiceEntry[inList.size()];
        for (int i=0; i<inList.size(); i++)
        {
        	inputs[i] = (ServiceEntry) inList.elementAt(i);
        }
        
        children = new ServiceEntry[childList.size()];
        for (int i=0; i<childList.size(); i++)
        {
        	children[i] = (ServiceEntry) childList.elementAt(i);
        }
        
        outputs = new ServiceEntry[outItemList.size()];
        for (int i=0; i<outItemList.size(); i++)
        {
        	outputs[i] = (ServiceEntry) outItemList.elementAt(i);
        }
    }

}
