/*
 * Receives replies and account or user updates for the user-info service. Replies are routed by
 * request id to the callback stored in UserInfoService.callbacks, while account and user updates
 * are written straight into UserSession.
 */
package unnamed;

final class ResponseDispatcher implements UserInfoCallback {
  public void onStrings(String[] strings, int requestId) {
    UserInfoCallback callback = (UserInfoCallback) UserInfoService.callbacks.get(new Integer(requestId));
    if (callback != null) {
      callback.onStrings(strings, requestId);
    }
    // The entry is removed even when no callback was found, so a later reply with the same id
    // finds nothing.
    UserInfoService.callbacks.remove(new Integer(requestId));
  }

  public void onUser(UserInfo user, int requestId) {
    UserInfoCallback callback = (UserInfoCallback) UserInfoService.callbacks.get(new Integer(requestId));
    if (callback != null) {
      callback.onUser(user, requestId);
    }
    UserInfoService.callbacks.remove(new Integer(requestId));
  }

  public void onBoolean(Boolean accept, int requestId) {
    UserInfoCallback callback = (UserInfoCallback) UserInfoService.callbacks.get(new Integer(requestId));
    if (callback != null) {
      callback.onBoolean(accept, requestId);
    }
    UserInfoService.callbacks.remove(new Integer(requestId));
  }

  /**
   * Type 1 updates the JM totals, type 2 the chip totals, and any other type is only logged; a
   * null blocked leaves the stored blocked count as it was.
   */
  public void onAccountChanged(int type, int total, Integer blocked) {
    switch (type) {
    case 1:
      UserSession.setTotalJm(total);
      if (blocked != null) {
        UserSession.setBlockedJm(blocked.intValue());
      }
      AppContext.getLogger().info("JM account changed: "
          + total + " blocked: " + blocked);
      break;
    case 2:
      UserSession.setTotalChips(total);
      if (blocked != null) {
        UserSession.setBlockedChips(blocked.intValue());
      }
      AppContext.getLogger().info("Chips account changed: "
          + total + " blocked: " + blocked);
      break;
    default:
      AppContext.getLogger().warn("Unknown account type: " +
          type + " stack=" + total);
    }
  }

  public void onUsersChanged(UserSummary[] summaries) {
    // Each summary sets the VIP expiry for its nick; an empty array changes nothing.
    for (int i = 0; i < summaries.length; i++) {
      UserSummary summary = summaries[i];
      UserSession.setVipExpiry(summary.nick, summary.expiry);
    }
  }
}
