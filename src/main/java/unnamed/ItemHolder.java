/*
 * Wraps one Vector, created empty, that callers fill and read directly.
 */
package unnamed;

import java.util.Vector;

public final class ItemHolder {
  public Vector items;

  public ItemHolder(){
    super();
    items  = new Vector();
  }
}
