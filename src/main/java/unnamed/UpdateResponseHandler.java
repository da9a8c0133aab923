package unnamed;

/**
 * @brief Business Logic: UpdateRespose class.
 * This module is responsible for analyzing update response messages
 *
 */
public final class UpdateResponseHandler implements ByteParser
{
	private UpdateManager owner;			//!< pointer for UpdateManager
		public ServerConnection transport;		//!< pointer for the server connection
	
	
	/**
	 * @brief the constructor of UpdateResponse class - initializes members owner and tranport.
	 * @param transport the transport to set as member
	 * @param owner owner to set as private memer
	 */
	public UpdateResponseHandler(ServerConnection transport, UpdateManager owner)
	{
		this.owner = owner;
		this.transport = transport;
	}
	
	/**
	 * @brief implementation of ByteParser  interface
	 * Business Logic analysis of the passing message
	 * @param bytes the message to parse
	 * @throws ProtoParseException if there is an error while parsing
	 */
	public final void parseFrom(byte[] bytes) throws ProtoParseException
	{
		// The loop ends when readTag returns 0, the end-of-input tag for this wire format.
		int fieldTag;			//!< the current tag of the outer message
		for (CodedInputReader reader = CodedInputReader.newInstance(bytes); (fieldTag = reader.readTag()) != 0;)
		{
			// The field number is the tag shifted right by 3; the low 3 bits are the wire type.
			switch (fieldTag >>> 3)
			{
			case 2:
				// Field 2 carries a nested message holding severity (1), title (2), url (3) and
				// version (4).
				CodedInputReader payloadReader = CodedInputReader.newInstance(reader.readBytes());
				// Records whether severity was present; a missing severity throws instead of
				// defaulting to 0, which would read as up to date.
				boolean hasSeverity = false;
				int severity = 0;
				String title = null;
				String version = null;
				String url = null;

				for (int tag = payloadReader.readTag(); tag != 0; tag = payloadReader.readTag())
				{
					switch (tag >>> 3)
					{
					case 1:
						severity = payloadReader.readSInt32();
						hasSeverity = true;
						break;
					case 2:
						title = payloadReader.readString();
						break;
					case 3:
						url = payloadReader.readString();
						break;
					case 4:
						version = payloadReader.readString();
						break;
					case 5:
						// Field 5 is read and discarded.
						payloadReader.readString();
						break;
					default: 
						payloadReader.skipField(tag);
						break;
					}
				}
				if (!hasSeverity)
				{
					throw ProtoParseException.missingRequiredField();
				}else
				{
					// The handler is invoked once per field 2 occurrence; title, url and version
					// may be null if absent.
					this.owner.handleUpdateResponse(severity, title, url, version);
				}
				break;
			default: 
				reader.skipField(fieldTag);
				break;
			}
		}
	}

};
