package unnamed;

/**
 * The update dialog that is open now, or null.
 */
final class ActiveDialog {
  static OptionPane current;

  /**
   * Only a holder for the static field; never instantiated.
   */
  private ActiveDialog() {
  }
}
