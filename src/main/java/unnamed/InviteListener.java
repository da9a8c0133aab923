package unnamed;

/**
 * Answer to an invitation to a table (dialog "_yes" = 1 / "_no" = 2): sent to the server as the
 * result of the invitation's dialog id; on "yes" the server enters the user at the table.
 */
final class InviteListener implements ItemEventListener {

  private final Integer inviteId;

  InviteListener(Integer inviteId) {
    this.inviteId = inviteId;
  }

  public final void onItemEvent(int event, Component source, Component dest) {
    // Only event 2 answers, and only when an invitation id was given.
    if (event == 2 && inviteId != null) {
      int option = ((TitledWindow) dest).state;
      // State 1 is sent as yes; any other state is sent as no.
      TableClient.sendDialogResult(inviteId, option == 1 ? Boolean.TRUE : Boolean.FALSE, "", false);
    }
  }
}
