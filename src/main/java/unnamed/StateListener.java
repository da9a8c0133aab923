package unnamed;

/**
 * Interface for event listening.
 */
public interface StateListener {

  /**
   * Indicates the game state has changed.
   *
   * @param fromState previous game state.
   * @param toState   current game state.
   */
  void onStateChanged(int fromState, int toState);
}
