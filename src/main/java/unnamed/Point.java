/*
 * Mutable pair of int coordinates; the empty constructor leaves both zero.
 */
package unnamed;

// simple point implementation
public final class Point {
  public int x;
  public int y;
  public Point() {
  }
  public Point(int x, int y) {
    this.x = x;
    this.y = y;
  }
}
