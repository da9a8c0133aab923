package unnamed;

import java.io.IOException;

/**
 * Thrown when trying to parse malformed protocol messages but
 * also when a required field is missing.
 */
public final class ProtoParseException extends IOException {

    /**
     * Creates an exception with an arbitrary error message.
     */
    public ProtoParseException(String message) {
        // Subclassing IOException lets parse failures travel through I/O signatures.
        super(message);
    }


    /** Creates the exception for a missing required field. */
    public static ProtoParseException missingRequiredField() {
        // Raised for absent required fields as well as malformed input, so callers see one
        // exception type.
        return new ProtoParseException("Message required field is not defined.");
    }

    /** Creates the exception for a truncated message. */
    static ProtoParseException truncatedMessage() {
        return new ProtoParseException("Message is truncated.");
    }

    /** Creates the exception for an (embedded) string or message with negative length. */
    static ProtoParseException negativeSize() {
        return new ProtoParseException("Embedded string or message have negative size.");
    }

    /** Creates the exception for a malformed varint. */
    static ProtoParseException malformedVarint() {
        return new ProtoParseException("Message has a malformed varint.");
    }
}
