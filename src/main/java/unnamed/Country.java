package unnamed;

/**
 * A country: name, code, phone prefix pattern (its digits prefill the phone field) and the
 * longest phone number (0 or null: 15).
 */
public final class Country {
  public String name;
  public String code;
  public String pattern;
  public Integer maxLength;

  public Country(String name, String code, String pattern, Integer maxLength) {
    this.name = name;
    this.code = code;
    this.pattern = pattern;
    this.maxLength = maxLength;
  }

  /** Fields: 1 name, 2 code, 3 pattern, 4 int32 maxLength. */
  static Country parseFrom(byte[] buffer) throws ProtoParseException {
    // Fields missing from the buffer stay null.
    Country country = new Country(null, null, null, null);
    CodedInputReader reader = CodedInputReader.newInstance(buffer);
    // Tag 0 ends the buffer. The field number is the tag shifted right by 3, and unknown fields
    // are skipped rather than failing the parse.
    for (int tag; (tag = reader.readTag()) != 0;) {
      switch (tag >>> 3) {
      case 1:
        country.name = reader.readString();
        break;
      case 2:
        country.code = reader.readString();
        break;
      case 3:
        country.pattern = reader.readString();
        break;
      case 4:
        // maxLength stays null unless field 4 is present.
        country.maxLength = new Integer(reader.readInt32());
        break;
      default:
        reader.skipField(tag);
        break;
      }
    }
    return country;
  }
}
