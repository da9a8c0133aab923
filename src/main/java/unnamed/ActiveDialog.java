package unnamed;

/**
 * The update dialog that is open now, or null.
 */
final class ActiveDialog {
  static OfflineNotice current;

  private ActiveDialog() {
  }
}
