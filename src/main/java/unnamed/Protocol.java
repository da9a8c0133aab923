package unnamed;

/**
 * Client side of one service: sends typed requests and splits the received envelopes into
 * (type, message) for the subclass.
 */
public abstract class Protocol implements ByteParser {
  protected final ServerConnection connection;

  protected Protocol(ServerConnection connection) {
    this.connection = connection;
  }

  /** Sends the message as request type on the service this protocol is registered under. */
  public final boolean sendRequest(int type, byte[] message) {
    return connection.send(this, ServerConnection.envelope(type, message));
  }

  public final void parseFrom(byte[] body) throws ProtoParseException {
    CodedInputReader reader = CodedInputReader.newInstance(body);
    // Tag 0 ends the body. Length-delimited fields (wire type 2) are messages whose field number
    // is the type: tag 0x3A is type 7. Other wire types are skipped.
    for (int tag; (tag = reader.readTag()) != 0;) {
      if ((tag & 7) == 2) {
        onMessage(tag >>> 3, reader.readBytes());
      } else {
        reader.skipField(tag);
      }
    }
  }

  /** One received message of the given type (reply = request type + 1, pushes from 100). */
  protected abstract void onMessage(int type, byte[] message) throws ProtoParseException;
}
