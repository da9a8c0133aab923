package unnamed;

import java.io.UnsupportedEncodingException;

/**
 * Writes protocol messages in a protocol buffer format
 * within a memory byte array.
 */
public final class ProtoWriter {

  private byte[] buffer;
  private int position;
  private int limit;

  /** Creates a new writer on the given byte array. */
  private ProtoWriter(byte[] buffer) {
    this.buffer = buffer;
    this.position = 0;
    this.limit = buffer.length;
  }

  /**
   * Returns a ProtoWriter with a buffer of 4K bytes.
   *
   * @return a new writer
   */
  public static ProtoWriter create() {
  	  return new ProtoWriter(new byte[1024 * 4]);
  }

	/** Writes the tag for a field with the specified wire type. */
	private void writeTag(int fieldNumber, int wireType) {
		// The field number sits above the three low wire-type bits; field 1 with type 2 gives tag
		// 0x0A.
		writeVarint32(fieldNumber << 3 | wireType);
	}

	public final void writeInt64(int fieldNumber, long value) {
		writeTag(fieldNumber, 0 /* WIRETYPE_VARINT */);
		writeVarint64(value);
	}

	public final void writeInt32(int fieldNumber, int value) {
		writeTag(fieldNumber, 0 /* WIRETYPE_VARINT */);
		// Negative ints are written as ten-byte 64-bit varints so readers that sign-extend get the
		// same value.
		if (value >= 0) {
			writeVarint32(value);
		} else {
			// Must sign-extend.
			writeVarint64(value);
		}
	}

	public final void writeBool(int fieldNumber, boolean value) {
		writeTag(fieldNumber, 0 /* WIRETYPE_VARINT */);
		// One byte is a complete varint for 0 or 1.
		writeRawByte(value ? 1 : 0);
	}

	public final void writeString(int fieldNumber, String value) {
		writeTag(fieldNumber, 2 /* WIRETYPE_LENGTH_DELIMITED */);
		byte[] bytes;
		try {
			// UTF-8 is required by the format; the length written next counts bytes, not
			// characters.
			bytes = value.getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			bytes = value.getBytes();
		}

		writeVarint32(bytes.length);
		writeRawBytes(bytes);
	}

	public final void writeBytes(int fieldNumber, byte[] value) {
		writeTag(fieldNumber, 2 /* WIRETYPE_LENGTH_DELIMITED */);
		writeVarint32(value.length);
		writeRawBytes(value);
	}




	/**
	 * A negative value is written as its unsigned 32-bit pattern in five bytes, not sign-extended.
	 */
	public final void writeUInt32(int fieldNumber, int value) {
		writeTag(fieldNumber, 0 /* WIRETYPE_VARINT */);
		writeVarint32(value);
	}
	
	
    /**
     * Writes the given bytes as a length-delimited field.
     *
     * @param fieldNumber The field's field number, which is the same as that in the .proto file.
     * @param value the bytes to be written
     */
    public final void writeByteArrayField(int fieldNumber, byte[] value) {
      writeTag(fieldNumber, 2 /* WIRETYPE_LENGTH_DELIMITED */);
      writeVarint32(value.length);
      writeRawBytes(value);

    }



	/** Returns the byte array trimmed at the proper length. */
	public final byte[] toByteArray() {
		// Only the written bytes are copied; the spare capacity past position is dropped.
		byte[] data = new byte[position];
		System.arraycopy(buffer, 0, data, 0, position);
		return data;
	}


	// Encoders.

	private void writeVarint32(int value) {
		while (true) {
			// Stops once no bits above the low seven remain; 300 encodes as 0xAC 0x02.
			if ((value & ~0x7F) == 0) {
				writeRawByte(value);
				return;
			} else {
				writeRawByte((value & 0x7F) | 0x80);
				// Unsigned shift lets negative values terminate after five bytes instead of
				// looping forever.
				value >>>= 7;
			}
		}
	}

	private void writeVarint64(long value) {
		while (true) {
			if ((value & ~0x7FL) == 0) {
				writeRawByte((int) value);
				return;
			} else {
				writeRawByte(((int) value & 0x7F) | 0x80);
				// A negative long always takes ten bytes because the sign bit must be shifted
				// down.
				value >>>= 7;
			}
		}
	}

	private void writeRawByte(int value) {
		byte b = (byte) value;

		// Grows by 1 KB whenever the buffer is full, so a single byte always fits afterwards.
		if (position == limit) { // at the end of the buffer
			ensureCapacity(1024);
		}
		buffer[position++] = b;
	}

	private void writeRawBytes(byte[] value) {
		int length = value.length;

		if (limit - position < length) { // do not fit
			// Grows by exactly the shortfall plus 1 KB; with 10 bytes free and a 50-byte array the
			// buffer grows by 1064.
			ensureCapacity(length - (limit - position) + 1024);
		}

		System.arraycopy(value, 0, buffer, position, length);
		position += length;
	}

	private void ensureCapacity(int minIncrease) {
		// Growth is linear, so each growth copies the whole buffer.
		byte[] data = new byte[buffer.length + minIncrease];
		System.arraycopy(buffer, 0, data, 0, buffer.length);
		buffer = data;
		limit = buffer.length;
	}
}
