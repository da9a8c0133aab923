package unnamed;

/**
 * Replies and pushes of the user-info service; requestId is the id the request was sent with.
 */
public interface UserInfoCallback {
  /**
   * The array is empty when the reply listed nothing.
   */
  void onStrings(String[] strings, int requestId);

  void onUser(UserInfo user, int requestId);

  /**
   * ok is null when the reply carried no result field.
   */
  void onBoolean(Boolean ok, int requestId);

  /** type 1 JM, 2 chips; blocked may be null (unchanged). */
  void onAccountChanged(int type, int total, Integer blocked);

  /** Never null. */
  void onUsersChanged(UserSummary[] summaries);
}
