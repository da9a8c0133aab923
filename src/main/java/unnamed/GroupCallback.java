package unnamed;

/**
 * Pushes of the group service (9), called by GroupProtocol on the network thread.
 */
public interface GroupCallback {
  /**
   * For push 100; key and memberId are null when their fields were absent, and ids is empty when
   * none came.
   */
  void forwardGroup(StatusInfo response, GroupEntry[] entries, Integer key, Integer memberId, int[] ids);

  void forwardPlain(StatusInfo response);

  void forwardArray(StatusInfo response, GroupEntry[] entries);
}
