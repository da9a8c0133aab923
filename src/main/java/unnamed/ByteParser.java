package unnamed;

/**
 * Receives the body (an envelope) of every frame of the service it is registered for.
 */
public interface ByteParser {
  /**
   * Gets the whole envelope body; malformed data is reported by throwing ProtoParseException.
   */
  void parseFrom(byte[] body) throws ProtoParseException;
}
