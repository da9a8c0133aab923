package unnamed;

import java.io.UnsupportedEncodingException;

/**
 * Reads protocol messages in a protocol buffer format
 * from a memory byte array; the whole array is one message.
 */
public final class CodedInputReader {

  private final byte[] buffer;
  private int position;
  private final int limit;

  private CodedInputReader(byte[] buffer) {
    this.buffer = buffer;
    this.position = 0;
    this.limit = buffer.length;
  }

  /** Returns a reader over the whole given array. */
  public static CodedInputReader newInstance(byte[] buffer) {
    return new CodedInputReader(buffer);
  }

  /** Reads a field tag; returns 0 at the end of the input. */
  public int readTag() throws ProtoParseException {
    // 0 is returned only at the array's end. Otherwise a tag with field number 0 throws.
    if (position == limit) {
      return 0;
    }
    int tag = readVarint32();
    if ((tag >>> 3) == 0) {
      // Field number 0 is never valid.
      throw new ProtoParseException("Protocol message contained an invalid tag (zero).");
    }
    return tag;
  }

  /** Skips the field of the given tag; wire types 0, 1, 2 and 5. */
  public void skipField(int tag) throws ProtoParseException {
    // The low three bits hold the wire type. Group types 3 and 4 are rejected.
    switch (tag & 7) {
      case 0:
        readVarint64();
        break;
      case 1:
        skipRawBytes(8);
        break;
      case 2:
        skipRawBytes(readLength());
        break;
      case 5:
        skipRawBytes(4);
        break;
      default:
        throw new ProtoParseException("Protocol message tag had invalid wire type.");
    }
  }

  public int readInt32() throws ProtoParseException {
    // A negative int32 arrives as a ten-byte varint; the low 32 bits are the value.
    return (int) readVarint64();
  }

  public int readUInt32() throws ProtoParseException {
    // Values above 2^31 - 1 come back as negative ints with the same bits.
    return (int) readVarint64();
  }

  public int readSInt32() throws ProtoParseException {
    int n = readVarint32();
    // ZigZag decoding: 0 gives 0, 1 gives -1, 2 gives 1, 3 gives -2.
    return (n >>> 1) ^ -(n & 1);
  }

  public long readInt64() throws ProtoParseException {
    return readVarint64();
  }

  public boolean readBool() throws ProtoParseException {
    return readVarint64() != 0;
  }

  public String readString() throws ProtoParseException {
    byte[] bytes = readBytes();
    try {
      return new String(bytes, "UTF-8");
    } catch (UnsupportedEncodingException e) {
      // Falls back to the platform's default encoding.
      return new String(bytes);
    }
  }

  public byte[] readBytes() throws ProtoParseException {
    int size = readLength();
    // Compared as limit - position, so a large size cannot overflow the addition.
    if (size > limit - position) {
      throw ProtoParseException.truncatedMessage();
    }
    byte[] data = new byte[size];
    System.arraycopy(buffer, position, data, 0, size);
    position += size;
    return data;
  }

  /** Reads an embedded message as its bytes, for the nested message's parseFrom. */
  public byte[] readMessage() throws ProtoParseException {
    return readBytes();
  }

  private int readLength() throws ProtoParseException {
    int size = readVarint32();
    // A length above Integer.MAX_VALUE, or a ten-byte negative varint, turns negative when cut to
    // int.
    if (size < 0) {
      throw ProtoParseException.negativeSize();
    }
    return size;
  }

  private void skipRawBytes(int size) throws ProtoParseException {
    if (size > limit - position) {
      throw ProtoParseException.truncatedMessage();
    }
    position += size;
  }

  private byte readRawByte() throws ProtoParseException {
    if (position == limit) {
      throw ProtoParseException.truncatedMessage();
    }
    return buffer[position++];
  }

  private int readVarint32() throws ProtoParseException {
    return (int) readVarint64();
  }

  private long readVarint64() throws ProtoParseException {
    int shift = 0;
    long result = 0;
    // At most ten bytes are read, at shifts 0 to 63. Bits beyond 64 are dropped. If the tenth byte
    // still has its continuation bit set, the varint is malformed.
    while (shift < 64) {
      byte b = readRawByte();
      result |= (long) (b & 0x7F) << shift;
      if ((b & 0x80) == 0) {
        return result;
      }
      shift += 7;
    }
    throw ProtoParseException.malformedVarint();
  }
}
