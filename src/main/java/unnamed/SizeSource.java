package unnamed;

/**
 * Interface for something that reports a size.
 */
public interface SizeSource {

  /**
   * Returns the size.
   *
   * @return size
   */
  int size();
}
