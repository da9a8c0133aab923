/*
 * Fills a profile from one encoded message, one field per case. Fields the message leaves out keep
 * their current values, so a fresh instance leaves them null and gender 0. Strings and int64
 * values are stored as read, wrapped where the field is an object type.
 */
package unnamed;

/**
 * A user's profile (user-info service); unset fields stay null (gender 0).
 */
public final class UserInfo {
  public String nick;
  public String name;
  public String countryCode;
  public Long birthday;
  /** Index into UserSession.genders; 0 = unset. */
  public int gender;
  public String country;
  public String city;
  public String phoneModel;
  public String about;
  public Long lastLogin;
  public Long regDate;
  public Boolean vip;
  public String status;
  /** "GoldVip" or "Vip". */
  public String vipType;

  /**
   * Fields: 1 nick, 2 name, 3 countryCode, 4 int64 birthday, 5 uint32 gender, 6 country, 7 city,
   * 8 phoneModel, 9 about, 10 int64 lastLogin, 11 int64 regDate, 12 bool vip, 13 status,
   * 14 vipType.
   */
  public final void parseFrom(byte[] buffer) throws ProtoParseException {
    CodedInputReader reader = CodedInputReader.newInstance(buffer);
    // A tag of 0 ends the input; field numbers other than 1 to 14 are skipped by their tag.
    for (int tag; (tag = reader.readTag()) != 0;) {
      switch (tag >>> 3) {
      case 1:
        nick = reader.readString();
        break;
      case 2:
        name = reader.readString();
        break;
      case 3:
        countryCode = reader.readString();
        break;
      case 4:
        birthday = new Long(reader.readInt64());
        break;
      case 5:
        // Stored as a plain int, so an absent gender cannot be told apart from a sent 0.
        gender = reader.readUInt32();
        break;
      case 6:
        country = reader.readString();
        break;
      case 7:
        city = reader.readString();
        break;
      case 8:
        phoneModel = reader.readString();
        break;
      case 9:
        about = reader.readString();
        break;
      case 10:
        lastLogin = new Long(reader.readInt64());
        break;
      case 11:
        regDate = new Long(reader.readInt64());
        break;
      case 12:
        // Uses the shared Boolean constants rather than new instances.
        vip = reader.readBool() ? Boolean.TRUE : Boolean.FALSE;
        break;
      case 13:
        status = reader.readString();
        break;
      case 14:
        vipType = reader.readString();
        break;
      default:
        reader.skipField(tag);
        break;
      }
    }
  }
}
